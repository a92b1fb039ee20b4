/*
 * Asks, when the user leaves while editing, whether to keep the edited text. Cancel closes only
 * this dialog and leaves the editor open; save calls saveNote and then finishes the activity; the
 * third button finishes without writing, so edits since the last save are dropped.
 */
package jatx.cryptonote.android;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

public class SaveDialog extends DialogFragment {
    MainActivity mActivity;

    public static SaveDialog newInstance(MainActivity activity) {
        SaveDialog dlg = new SaveDialog();
        dlg.mActivity = activity;
        return dlg;
    }
    
    public SaveDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking the activity from the host here lets a dialog re-created after rotation work
        // without the factory.
        mActivity = (MainActivity) getActivity();
        int style = DialogFragment.STYLE_NORMAL;
        int theme = androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Dialog dialog = getDialog();
        String title = mActivity.getString(R.string.title_save_dialog);
        dialog.setTitle(title);
        
        View view = inflater.inflate(R.layout.dialog_save, container, false);
        Button cancelButton = view.findViewById(R.id.button_cancel);
        Button saveButton = view.findViewById(R.id.button_save);
        Button exitButton = view.findViewById(R.id.button_not_save);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode stays on, so pressing back again shows this dialog again.
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveNote reads the editor while edit mode is still set; finish is called right
                // after it returns.
                mActivity.saveNote();
                mActivity.finish();
            }
        });
        
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        
        return view;
    }
}
