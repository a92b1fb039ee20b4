/*
 * Hosts a password-encrypted note kept as a file: it shows the start dialog, opens or creates a
 * note through the dialog fragments, and shows the note in a read-only viewer or in an editor,
 * switched by action bar buttons. The dialogs call back into the public methods here: createNote
 * or openNote set mNoteFile, PasswordDialog sets the password and then calls saveNote or loadNote,
 * and SaveDialog handles leaving edit mode. Each file holds the password hash followed directly by
 * the encoded note; saveNote writes that layout and loadNote checks and strips the prefix.
 * mNoteFile and mPassword must be set before saveNote or loadNote runs.
 */
package jatx.cryptonote.android;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import jatx.cryptonote.lib.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity {   
    /**
     * Save and load both pass this value to Util, so encoding and decoding use the same choice.
     */
    public static final int ALG = Util.ALG_SHA256;
    public static final int REQUEST_CREATE_NOTE = 767;
    public static final int REQUEST_OPEN_NOTE = 565;

    /**
     * Set by createNote or openNote; saveNote writes it and loadNote reads it.
     */
    private File mNoteFile;
    /**
     * True while the editor is shown; closeNote checks it to offer saving before leaving, and
     * saveNote takes the text from the editor only when it is set.
     */
    private boolean mEditMode = false;
    /**
     * Plain text as last loaded, saved or restored; the viewer displays it and opening the editor
     * copies it in.
     */
    private String mNoteText = "";
    /**
     * Set only through setPassword from PasswordDialog; it both derives the hash prefix and keys
     * the encoding.
     */
    private String mPassword;
    private boolean mStartDialogShown;
    
    private TextView mNoteViewer;
    private EditText mNoteEditor;
    
    private ImageButton mEditorOpenButton;
    private ImageButton mEditorSaveButton;
    private ImageButton mExitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Once onStart sets this to true, later onStart calls skip the start dialog. Returning to
        // the foreground, or a re-created activity, does not show it again.
        mStartDialogShown = false;
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(R.layout.action_bar_main, null);
        mEditorOpenButton = customActionBarView.findViewById(R.id.action_bar_button_editor_open);
        mEditorSaveButton = customActionBarView.findViewById(R.id.action_bar_button_editor_save);
        mExitButton = customActionBarView.findViewById(R.id.action_bar_button_exit);
        
        // Switches to edit mode: hides the edit button and the viewer, shows the save button and
        // the editor, and loads the current text into the editor.
        mEditorOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditMode = true;
                mEditorOpenButton.setVisibility(View.GONE);
                mEditorSaveButton.setVisibility(View.VISIBLE);
                mNoteViewer.setVisibility(View.GONE);
                mNoteEditor.setVisibility(View.VISIBLE);
                mNoteEditor.setText(mNoteText);
            }
        });
        
        mEditorSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNote();
            }
        });
        
        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNote();
            }
        });
        
        actionBar.setCustomView(customActionBarView);
        
        // The listeners above touch these views only when clicked, so finding them after wiring
        // the listeners works; the restore block below, whose performClick uses them, must stay
        // after this lookup.
        mNoteViewer = findViewById(R.id.note_viewer);
        mNoteEditor = findViewById(R.id.note_editor);
        // A re-created activity (rotation, process restore) takes back the open note, so the
        // dialogs that the fragment manager restores find the file and password they need.
        if (savedInstanceState != null) {
            mStartDialogShown = savedInstanceState.getBoolean("startDialogShown");
            mNoteFile = (File) savedInstanceState.getSerializable("noteFile");
            mPassword = savedInstanceState.getString("password");
            mNoteText = savedInstanceState.getString("noteText");
            mNoteViewer.setText(mNoteText);
            mEditorOpenButton.setVisibility(savedInstanceState.getInt("editorOpenVisibility"));
            // The editor's own saved state then restores the text being edited.
            if (savedInstanceState.getBoolean("editMode")) mEditorOpenButton.performClick();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("startDialogShown", mStartDialogShown);
        outState.putSerializable("noteFile", mNoteFile);
        outState.putString("password", mPassword);
        outState.putString("noteText", mNoteText);
        outState.putInt("editorOpenVisibility", mEditorOpenButton.getVisibility());
        outState.putBoolean("editMode", mEditMode);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (mStartDialogShown) return;
        mStartDialogShown = true;
        OpenCreateDialog.newInstance(this).show(getSupportFragmentManager(), "OpenCreateDialog");
    }
    
    @Override
    public void onBackPressed() {
        // Back never steps through dialogs or history here: in edit mode it asks whether to save,
        // otherwise it finishes the activity.
        closeNote();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Requests storage permission through TedPermission and lets the given listener decide what
     * runs. On API 30 and above only read access is requested; below that, write access is
     * requested too. The granted or denied callback does the actual work.
     */
    private void checkSDCardPermissionsAndRun(PermissionListener permissionListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
        } else {
            TedPermission.with(this)
                    .setPermissionListener(permissionListener)
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        }
    }
    
    public void showCreateDialog() {
        CreateDialog.newInstance(this).show(getSupportFragmentManager(), "CreateDialog");
    }
    
    /**
     * Builds the note path from the given name inside the public Documents directory. An existing
     * file only produces a toast, so create refuses it, though mNoteFile has already been pointed
     * at it. The file itself is written later, when the password dialog calls saveNote.
     */
    public void createNote(final String noteName) {
        checkSDCardPermissionsAndRun(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                File documentsDirPublic = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS);
                mNoteFile = new File(documentsDirPublic, noteName);
                if(!mNoteFile.exists()) {
                    createNote();
                } else {
                    Toast.makeText(MainActivity.this, R.string.toast_file_already_exists,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(MainActivity.this, R.string.toast_no_sdcard_access,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Create mode: the password dialog asks for a confirmed password and then saves the current
     * mNoteText, so a new note starts with whatever text is held, empty on a fresh start.
     */
    private void createNote() {
        PasswordDialog.newInstance(this, true).show(getSupportFragmentManager(), "PasswordDialog");
    }
    
    /**
     * Called from the file chooser; the note is read only after the password dialog supplies a
     * password.
     */
    public void openNote(File noteFile) {
        mNoteFile = noteFile;
        openNote();
    }
    
    /**
     * Open mode; loadNote also calls this to ask again after a hash mismatch.
     */
    private void openNote() {
        PasswordDialog.newInstance(this, false).show(getSupportFragmentManager(), "PasswordDialog");
    }
    
    public void saveNote() {
        // The UI leaves edit mode and shows the text before the write. The screen updates even if
        // the permission check or the write does not succeed; a failed write shows a toast. In
        // edit mode, both the editor's save button and the save dialog write what the editor holds.
        if(mEditMode) mNoteText = mNoteEditor.getText().toString();
        mEditMode = false;
        mEditorSaveButton.setVisibility(View.GONE);
        mEditorOpenButton.setVisibility(View.VISIBLE);
        mNoteViewer.setVisibility(View.VISIBLE);
        mNoteEditor.setVisibility(View.GONE);
        mNoteViewer.setText(mNoteText);
        // mNoteFile must be set here; the log dereferences it before any permission check.
        Log.i("save note", mNoteFile.getAbsolutePath());
        checkSDCardPermissionsAndRun(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    String passwordHash = Util.getPasswordHash(mPassword);
                    String encodedNote = Util.encodeMessageWithKey(mNoteText, mPassword, ALG);
                    // Opening the file empties it, so it is opened only once the note is encoded.
                    PrintWriter out = new PrintWriter(mNoteFile);
                    // There is no separator: the hash comes first, and loadNote recognises it with
                    // startsWith.
                    out.print(passwordHash + encodedNote);
                    out.flush(); 
                    out.close(); 
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Не удалось сохранить заметку",
                            Toast.LENGTH_LONG).show();
                } catch (Util.MessageEncodeException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Не удалось сохранить заметку",
                            Toast.LENGTH_LONG).show();
                } catch (Util.HexEncodeException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Не удалось сохранить заметку",
                            Toast.LENGTH_LONG).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Не удалось сохранить заметку",
                            Toast.LENGTH_LONG).show();
                }
            }
            
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(MainActivity.this, R.string.toast_no_sdcard_access,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Reads the file with the current password and shows the decoded text. With checkHash set, a
     * file whose start does not match the password's hash is rejected: a wrong password gives a
     * different hash, startsWith fails, a toast shows and the password dialog opens again. Without
     * checkHash the hash is stripped anyway and decoding is tried, so the outcome rests on
     * decodeMessageWithKey.
     */
    public void loadNote(boolean checkHash) {
        Log.i("load note", mNoteFile.getAbsolutePath());
        try {
            String passwordHash = Util.getPasswordHash(mPassword);
            // Unlike saveNote, no permission check runs before reading; a missing file ends in the
            // FileNotFoundException branch.
            Scanner in = new Scanner(mNoteFile);
            // The "\\A" delimiter makes next() return the whole file as a single token. An empty
            // file has no token and reads as empty text.
            in.useDelimiter("\\A");
            String encodedNote = in.hasNext() ? in.next() : "";
            in.close();
            if(!encodedNote.startsWith(passwordHash)) {
                if(!checkHash) {                    
                    // replace removes every occurrence of the hash string, not only a leading one.
                    encodedNote = encodedNote.replace(passwordHash, "");
                } else {
                    Toast.makeText(this, "Неверный пароль", Toast.LENGTH_LONG).show();
                    // The new password dialog appears before the caller's dismiss closes the
                    // current one; the return leaves the shown text unchanged.
                    openNote();
                    return;
                }
            } else {
                encodedNote = encodedNote.replace(passwordHash, "");
            }
            // The edit button becomes visible only after decoding succeeds. On a caught exception,
            // a toast tells that the note could not be opened.
            mNoteText = Util.decodeMessageWithKey(encodedNote, mPassword, ALG);
            mEditorOpenButton.setVisibility(View.VISIBLE);
            mNoteViewer.setText(mNoteText);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Не удалось открыть заметку", Toast.LENGTH_LONG).show();
        } catch (Util.MessageDecodeException e) {
            e.printStackTrace();
            Toast.makeText(this, "Не удалось открыть заметку", Toast.LENGTH_LONG).show();
        } catch (Util.HexEncodeException e) {
            e.printStackTrace();
            Toast.makeText(this, "Не удалось открыть заметку", Toast.LENGTH_LONG).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(this, "Не удалось открыть заметку", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Only stores the password; nothing checks it until saveNote or loadNote uses it.
     */
    public void setPassword(String password) {
        mPassword = password;
    }
    
    /**
     * In edit mode SaveDialog chooses between cancel, save and leaving; otherwise the activity
     * finishes at once and nothing is written.
     */
    public void closeNote() {
        if(mEditMode) {
            SaveDialog.newInstance(this).show(getSupportFragmentManager(), "SaveDialog");
        } else {
            finish();
        }
    }
}
