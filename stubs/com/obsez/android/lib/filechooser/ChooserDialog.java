/*
 * Stand-in for the file chooser com.obsez.android.lib.filechooser, which no reachable registry
 * serves: only the members this app calls. It lists a folder's entries in a plain list dialog;
 * choosing a folder lists that folder, choosing a file hands it to the listener.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * build() lists the start folder's entries, sorted and filtered as withFilter sets, so
 * withStartFile must come first; a tapped folder rebuilds the list there, a tapped file goes to
 * the listener. Unlike the library, this stub shows no parent entry and never returns a folder.
 */
public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context mContext;
    private boolean mDirOnly;
    private boolean mAllowHidden;
    private File mFolder;
    private Result mResult;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private AlertDialog mDialog;

    public ChooserDialog(Context context) {
        mContext = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        mDirOnly = dirOnly;
        mAllowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        mFolder = new File(startFile);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        mResult = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        List<File> entries = new ArrayList<>();
        File[] files = mFolder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if ((mAllowHidden || !file.isHidden()) && (!mDirOnly || file.isDirectory())) {
                    entries.add(file);
                }
            }
        }
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            File entry = entries.get(i);
            names[i] = entry.isDirectory() ? entry.getName() + "/" : entry.getName();
        }
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mFolder.getAbsolutePath())
                .setItems(names, (dialog, which) -> choose(entries.get(which)))
                .setOnCancelListener(mOnCancelListener)
                .create();
        return this;
    }

    public AlertDialog show() {
        mDialog.show();
        return mDialog;
    }

    private void choose(File file) {
        if (file.isDirectory()) {
            mFolder = file;
            build().show();
        } else {
            mResult.onChoosePath(file.getAbsolutePath(), file);
        }
    }
}
