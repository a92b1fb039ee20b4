/*
 * Asks for the note password in one of two modes chosen by mNeedConfirm. In create mode it needs
 * the password twice and at least five characters, then stores it on the activity and saves the
 * note. In open mode it stores the password and loads the note, with a checkbox choosing whether
 * the hash prefix must match. The mode survives re-creation through the saved state.
 */
package jatx.cryptonote.android;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class PasswordDialog extends DialogFragment {
    /**
     * True when creating a note, false when opening one; it picks the layout parts shown and what
     * the button does.
     */
    boolean mNeedConfirm;
    MainActivity mActivity;
    
    /**
     * Both fields are set here, and onCreateView reads both. A dialog that the system re-creates
     * takes the activity from its host and mNeedConfirm from its saved state.
     */
    public static PasswordDialog newInstance(MainActivity activity, boolean needConfirm) {
        PasswordDialog dlg = new PasswordDialog();
        dlg.mActivity = activity;
        dlg.mNeedConfirm = needConfirm;
        return dlg;
    }
    
    public PasswordDialog() {}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        if(savedInstanceState != null) mNeedConfirm = savedInstanceState.getBoolean("needConfirm");
        int style = DialogFragment.STYLE_NORMAL;
        int theme = androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("needConfirm", mNeedConfirm);
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Dialog dialog = getDialog();
        String title = mActivity.getString(R.string.title_password_dialog);
        dialog.setTitle(title);
        
        View view = inflater.inflate(R.layout.dialog_password, container, false);
        Button button = view.findViewById(R.id.button_enter);
        LinearLayout layoutPasswordConfirm = view.findViewById(R.id.layout_password_confirm);
        EditText editPassword = view.findViewById(R.id.edit_password);
        EditText editPasswordConfirm = view.findViewById(R.id.edit_password_confirm);
        CheckBox checkPasswordHash = view.findViewById(R.id.check_password_hash);
        
        // Only visibility changes, so both fields exist in either mode; the click handler reads
        // the confirmation field only in create mode.
        if(mNeedConfirm) {
            button.setText(mActivity.getString(R.string.button_create));
            checkPasswordHash.setVisibility(View.GONE);
        } else {
            button.setText(mActivity.getString(R.string.button_open));
            layoutPasswordConfirm.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNeedConfirm) {
                    String password = editPassword.getText().toString();
                    String passwordConfirm = editPasswordConfirm.getText().toString();
                    
                    // The checks run in this order: match and length first, then mismatch, else
                    // too short. For example "abcd" typed twice fails the length test and gets the
                    // too-short toast, while "abcde" and "abcdf" get the mismatch toast. On either
                    // failure the dialog stays open for another try.
                    if(password.equals(passwordConfirm) && password.length() >= 5) {
                        mActivity.setPassword(password);
                        // saveNote needs the password set first, since it hashes and encodes with
                        // it.
                        mActivity.saveNote();
                        dismiss();
                    } else if(!password.equals(passwordConfirm)) {
                        Toast.makeText(mActivity, "Пароли не совпадают", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "Пароль слишком короткий", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    String password = editPassword.getText().toString();
                    mActivity.setPassword(password);
                    // The dialog is dismissed whatever loadNote finds; on a hash mismatch loadNote
                    // has already opened a fresh password dialog.
                    mActivity.loadNote(checkPasswordHash.isChecked());
                    dismiss();
                }
            }
        });
        
        return view;
    }
}
