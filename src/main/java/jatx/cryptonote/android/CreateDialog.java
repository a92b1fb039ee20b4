/*
 * Asks for the name of a new note and hands it to the main activity. The create button dismisses
 * the dialog, trims the typed name and calls createNote, which checks storage permission, builds
 * the file under the public Documents directory and then opens the password dialog in create mode.
 */
package jatx.cryptonote.android;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

public class CreateDialog extends DialogFragment {
    private MainActivity mActivity;

    /**
     * The activity is stored on the instance here, not passed through arguments. onCreate takes it
     * again from the host, so a dialog that the system re-creates without this factory has it too.
     */
    public static CreateDialog newInstance(MainActivity activity) {
        CreateDialog dlg = new CreateDialog();
        dlg.mActivity = activity;
        return dlg;
    }
    
    public CreateDialog() {}
    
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
        // The title reuses the string of the open-or-create dialog.
        String title = mActivity.getString(R.string.title_create_open_dialog);
        dialog.setTitle(title);
        
        View view = inflater.inflate(R.layout.dialog_create, container, false);
        Button createButton = view.findViewById(R.id.button_create);
        EditText noteNameEditText = view.findViewById(R.id.edit_note_name);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming drops outer spaces only, so "  diary " becomes the file name "diary";
                // the dialog is already gone when createNote shows its toast or the password
                // dialog.
                dismiss();
                String name = noteNameEditText.getText().toString().trim();
                mActivity.createNote(name);
            }
        });
        
        return view;
    }
}
