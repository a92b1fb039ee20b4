/*
 * Offers the first choice of the session: leave the app, pick an existing note with a file
 * chooser, or create a new one. Open and create both dismiss this dialog before handing off to the
 * main activity, which then asks for the password.
 */
package jatx.cryptonote.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.obsez.android.lib.filechooser.ChooserDialog;

public class OpenCreateDialog extends DialogFragment {
    private MainActivity mActivity;

    /**
     * The activity is stored on the instance, and onCreateView uses it. onCreate takes it again
     * from the host, so a dialog that the system re-creates without this factory has it too.
     */
    public static OpenCreateDialog newInstance(MainActivity activity) {
        OpenCreateDialog dlg = new OpenCreateDialog();
        dlg.mActivity = activity;
        return dlg;
    }
    
    public OpenCreateDialog() {}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        int style = DialogFragment.STYLE_NORMAL;
        int theme = androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {        
        Dialog dialog = getDialog();
        String title = mActivity.getString(R.string.title_create_open_dialog);
        dialog.setTitle(title);
        
        View view = inflater.inflate(R.layout.dialog_create_open_note, container, false);
        Button exitButton = view.findViewById(R.id.button_exit);
        Button createNoteButton = view.findViewById(R.id.button_create_note);
        Button openNoteButton = view.findViewById(R.id.button_open_note);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity also takes this dialog away; no note is touched.
                mActivity.finish();
            }
        });
        
        openNoteButton.setOnClickListener((v) -> {
            // This dialog closes first, and onStart does not show it again, so cancelling the
            // chooser leaves the activity with no dialog open.
            dismiss();
            // The chooser starts in the public Documents directory, where createNote puts new
            // notes; a chosen file goes to openNote, which shows the password dialog in open mode.
            new ChooserDialog(mActivity)
                .withFilter(false, false)
                .withStartFile(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS).getAbsolutePath())
                .withChosenListener((path, pathFile) -> mActivity.openNote(pathFile))
                .withOnCancelListener(DialogInterface::dismiss)
                .build()
                .show();
        });

        // Create goes through the name dialog, whose own button leads on to createNote.
        createNoteButton.setOnClickListener((v) -> {
            dismiss();
            mActivity.showCreateDialog();
        });
        
        return view;
    }
}
