/*
 * Drives MainActivity under Robolectric through its dialog flows: the start dialog, creating and
 * opening notes, password entry, editing, saving, and surviving recreation. Dialogs are fragments
 * found by tag, so every lookup or click first idles the main looper to let posted transactions
 * and handlers run. Notes are seeded and checked directly in the public Documents folder with Util
 * and MainActivity.ALG, as a 64-character password hash followed by the encoded text. This lets a
 * test plant a note the activity must open, or read back what it saved.
 */
package jatx.cryptonote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jatx.cryptonote.lib.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Non-ASCII password and text, so the tests exercise the key and the message as Unicode rather
     * than plain ASCII.
     */
    private static final String PASSWORD = "пароль1";
    private static final String TEXT = "Секретная заметка";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File documents;

    @Before
    public void setUp() {
        // Robolectric's public Documents folder may not exist yet; creating it lets writeNote and
        // the app's own saves succeed.
        documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        // Storage permission is granted by default;
        // createRefusesDeniedStorageExistingFileAndBadPasswords revokes it to reach the refusal
        // path.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so the start dialog has
        // already been requested when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs every task queued on the paused main looper, such as fragment commits and dialog shows,
     * so later lookups see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a just-committed DialogFragment is attached; it returns null when no fragment
     * carries the tag, which several tests assert.
     */
    private DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Looks the view up inside the dialog's window, so it fails with a NullPointerException if the
     * tagged dialog is not present.
     */
    private <T extends View> T find(String tag, int id) {
        return dialog(tag).getDialog().findViewById(id);
    }

    /**
     * The action bar buttons live in a custom view, not in menu items, so they are reached through
     * getCustomView().
     */
    private <T extends View> T actionBar(int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Both fields are filled before the click. Open mode hides the confirm field, so callers pass
     * an empty confirm there.
     */
    private void enterPassword(String password, String confirm) {
        ((EditText) find("PasswordDialog", R.id.edit_password)).setText(password);
        ((EditText) find("PasswordDialog", R.id.edit_password_confirm)).setText(confirm);
        click(find("PasswordDialog", R.id.button_enter));
    }

    /**
     * Calls showCreateDialog directly, skipping the start dialog; the name is typed before the
     * create click so the activity validates it.
     */
    private void createNote(String name) {
        activity.showCreateDialog();
        ((EditText) find("CreateDialog", R.id.edit_note_name)).setText(name);
        click(find("CreateDialog", R.id.button_create));
    }

    /**
     * Mirrors the stored format, the hash of PASSWORD then the encoded text. It always uses
     * PASSWORD, whatever password a test later types.
     */
    private File writeNote(String name, String text) throws Exception {
        File file = new File(documents, name);
        Files.writeString(file.toPath(), Util.getPasswordHash(PASSWORD)
                + Util.encodeMessageWithKey(text, PASSWORD, MainActivity.ALG));
        return file;
    }

    private String fileText(File file) throws Exception {
        // The hash and encoded text are read as US-ASCII, so this expects only ASCII characters in
        // the file.
        String content = Files.readString(file.toPath(), StandardCharsets.US_ASCII);
        // The prefix check proves the file was saved under PASSWORD. substring(64) then skips that
        // prefix, which UtilTest shows is 64 hex characters.
        assertTrue(content.startsWith(Util.getPasswordHash(PASSWORD)));
        return Util.decodeMessageWithKey(content.substring(64), PASSWORD, MainActivity.ALG);
    }

    /**
     * The hash checkbox must be set before the enter click, because the click triggers the open
     * with whatever the box holds at that moment.
     */
    private void openWithPassword(File file, String password, boolean checkHash) {
        activity.openNote(file);
        ((CheckBox) find("PasswordDialog", R.id.check_password_hash)).setChecked(checkHash);
        enterPassword(password, "");
    }

    /**
     * Leaves the edit unsaved, so callers can exercise the save, cancel and discard paths.
     */
    private void editNote(String text) {
        click(actionBar(R.id.action_bar_button_editor_open));
        ((EditText) activity.findViewById(R.id.note_editor)).setText(text);
    }

    /**
     * recreate() replaces the activity instance as a configuration change would, so the field must
     * be refreshed. Idling lets the restored fragments reattach before lookups.
     */
    private void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    private String viewerText() {
        return ((TextView) activity.findViewById(R.id.note_viewer)).getText().toString();
    }

    @Test
    public void startShowsActionBarAndStartDialogOnce() {
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, actionBar(R.id.action_bar_button_exit).getVisibility());
        assertEquals(View.GONE, actionBar(R.id.action_bar_button_editor_open).getVisibility());
        DialogFragment start = dialog("OpenCreateDialog");
        assertTrue(start.getDialog().isShowing());

        start.dismiss();
        // A full stop and restart cycle without recreation must not show the start dialog again
        // once it has been dismissed.
        controller.pause().stop().restart().start().resume();
        assertNull(dialog("OpenCreateDialog"));
    }

    @Test
    public void exitFromStartDialogFinishes() {
        click(find("OpenCreateDialog", R.id.button_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createNoteWritesHashAndEncodedText() throws Exception {
        click(find("OpenCreateDialog", R.id.button_create_note));
        ((EditText) find("CreateDialog", R.id.edit_note_name)).setText("  новая  ");
        click(find("CreateDialog", R.id.button_create));

        // Create mode shows the confirm field, hides the hash checkbox and labels the button as
        // create.
        assertEquals(View.VISIBLE, find("PasswordDialog", R.id.layout_password_confirm)
                .getVisibility());
        assertEquals(View.GONE, find("PasswordDialog", R.id.check_password_hash).getVisibility());
        assertEquals(activity.getString(R.string.button_create),
                ((TextView) find("PasswordDialog", R.id.button_enter)).getText().toString());
        enterPassword(PASSWORD, PASSWORD);

        assertNull(dialog("PasswordDialog"));
        // A freshly created note is saved as the hash plus an encoding of the empty string.
        assertEquals("", fileText(new File(documents, "новая")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_viewer).getVisibility());
        assertEquals(View.VISIBLE, actionBar(R.id.action_bar_button_editor_open).getVisibility());
    }

    @Test
    public void openNoteFromChooserShowsDecodedText() throws Exception {
        writeNote("b.txt", TEXT);
        writeNote("a.txt", "другая");
        click(find("OpenCreateDialog", R.id.button_open_note));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = chooser.getListView().getAdapter();
        // Exactly two entries are listed. Index 1 is b.txt because the chooser sorts entries and
        // a.txt comes first.
        assertEquals(2, items.getCount());
        assertEquals("b.txt", items.getItem(1));
        shadowOf(chooser).clickOnItem(1);

        // Open mode hides the confirm field and labels the button as open.
        assertEquals(View.GONE, find("PasswordDialog", R.id.layout_password_confirm)
                .getVisibility());
        assertEquals(activity.getString(R.string.button_open),
                ((TextView) find("PasswordDialog", R.id.button_enter)).getText().toString());
        enterPassword(PASSWORD, "");

        assertEquals(TEXT, viewerText());
        assertEquals(View.VISIBLE, actionBar(R.id.action_bar_button_editor_open).getVisibility());
    }

    @Test
    public void editAndSaveRewritesFile() throws Exception {
        File note = writeNote("note", TEXT);
        openWithPassword(note, PASSWORD, true);
        click(actionBar(R.id.action_bar_button_editor_open));
        EditText editor = activity.findViewById(R.id.note_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(TEXT, editor.getText().toString());

        editor.setText("Новый текст");
        click(actionBar(R.id.action_bar_button_editor_save));
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals("Новый текст", viewerText());
        assertEquals("Новый текст", fileText(note));
    }

    /**
     * The first activity is already finishing after the exit click, so back press is checked on a
     * second, fresh instance. With no note being edited, both paths finish straight away.
     */
    @Test
    public void exitAndBackFinishWhenNotEditing() throws Exception {
        click(actionBar(R.id.action_bar_button_exit));
        assertTrue(activity.isFinishing());

        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void saveDialogCancelKeepsEditorAndSaveWritesEditedText() throws Exception {
        File note = writeNote("note", TEXT);
        openWithPassword(note, PASSWORD, true);
        editNote("Правка");
        // With unsaved edits, back press opens the save dialog instead of finishing.
        activity.onBackPressed();
        // Cancel only closes the dialog: the editor stays visible and keeps the edited text.
        click(find("SaveDialog", R.id.button_cancel));
        assertNull(dialog("SaveDialog"));
        EditText editor = activity.findViewById(R.id.note_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("Правка", editor.getText().toString());

        // The exit button goes through the same save dialog; choosing save both writes the edit
        // and finishes.
        click(actionBar(R.id.action_bar_button_exit));
        click(find("SaveDialog", R.id.button_save));
        assertTrue(activity.isFinishing());
        assertEquals("Правка", fileText(note));
    }

    @Test
    public void saveDialogNotSaveLeavesFile() throws Exception {
        File note = writeNote("note", TEXT);
        openWithPassword(note, PASSWORD, true);
        editNote("Правка");
        click(actionBar(R.id.action_bar_button_exit));
        // Choosing not to save still finishes but leaves the file holding the original text.
        click(find("SaveDialog", R.id.button_not_save));
        assertTrue(activity.isFinishing());
        assertEquals(TEXT, fileText(note));
    }

    @Test
    public void createRefusesDeniedStorageExistingFileAndBadPasswords() throws Exception {
        // The start dialog is dismissed first, so the only dialogs present come from createNote.
        dialog("OpenCreateDialog").dismiss();
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage denied, the activity shows a toast and never opens the password dialog.
        createNote("note");
        assertEquals(activity.getString(R.string.toast_no_sdcard_access),
                ShadowToast.getTextOfLatestToast());
        assertNull(dialog("PasswordDialog"));

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        writeNote("note", TEXT);
        createNote("note");
        assertEquals(activity.getString(R.string.toast_file_already_exists),
                ShadowToast.getTextOfLatestToast());
        assertNull(dialog("PasswordDialog"));
        assertEquals(TEXT, fileText(new File(documents, "note")));

        createNote("new");
        // With both a mismatch and a short password, the mismatch message is the latest toast.
        enterPassword("abc", "abd");
        assertEquals("Пароли не совпадают", ShadowToast.getTextOfLatestToast());
        // A matching four-character password is still rejected as too short. The dialog stays open
        // and no file is written.
        enterPassword("abcd", "abcd");
        assertEquals("Пароль слишком короткий", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog("PasswordDialog").getDialog().isShowing());
        assertFalse(new File(documents, "new").exists());
    }

    @Test
    public void openChecksHashOnlyWhenTicked() throws Exception {
        click(find("OpenCreateDialog", R.id.button_open_note));
        // Cancelling the chooser leaves no fragment behind, so no password dialog was started.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        File note = writeNote("note", TEXT);
        // With the hash check ticked, a wrong password is caught before decoding: a toast appears,
        // the dialog stays open and the viewer stays empty.
        openWithPassword(note, "неверный", true);
        assertEquals("Неверный пароль", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog("PasswordDialog").getDialog().isShowing());
        assertEquals("", viewerText());

        dialog("PasswordDialog").dismiss();
        // With the hash check off, the wrong key still decodes. The result is non-empty text that
        // differs from TEXT, and the note is treated as open.
        openWithPassword(note, "неверный", false);
        assertNotEquals("", viewerText());
        assertNotEquals(TEXT, viewerText());
        assertEquals(View.VISIBLE, actionBar(R.id.action_bar_button_editor_open).getVisibility());

        File empty = new File(documents, "empty");
        // A zero-byte file is shorter than the 64-character hash prefix. Opening it without the
        // hash check shows an empty viewer.
        assertTrue(empty.createNewFile());
        openWithPassword(empty, PASSWORD, false);
        assertEquals("", viewerText());
    }

    @Test
    public void failedSaveIsReported() {
        // The name points into a subfolder that does not exist, so writing the new note fails and
        // is reported with a toast.
        createNote("нет такой папки/note");
        enterPassword(PASSWORD, PASSWORD);
        assertEquals("Не удалось сохранить заметку", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsAndNoteSurviveRecreation() throws Exception {
        recreate();
        // After recreation, exactly one fragment exists: the start dialog is restored, not shown a
        // second time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        click(find("OpenCreateDialog", R.id.button_create_note));
        // Each recreate below lands at a different step: create dialog, password dialog, open
        // note, unsaved editor text and save dialog. Each state must be restored for the next step
        // to work.
        recreate();
        ((EditText) find("CreateDialog", R.id.edit_note_name)).setText("note");
        click(find("CreateDialog", R.id.button_create));
        recreate();
        enterPassword(PASSWORD, PASSWORD);
        assertEquals("", fileText(new File(documents, "note")));

        recreate();
        assertEquals(View.VISIBLE, actionBar(R.id.action_bar_button_editor_open).getVisibility());
        editNote("Правка");
        recreate();
        assertEquals("Правка", ((EditText) activity.findViewById(R.id.note_editor)).getText()
                .toString());
        activity.onBackPressed();
        recreate();
        click(find("SaveDialog", R.id.button_save));
        assertEquals("Правка", fileText(new File(documents, "note")));
    }
}
