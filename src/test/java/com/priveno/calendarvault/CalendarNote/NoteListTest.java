/*
 * Tests the note list screen, which stores each note as a text file under a notes root on external
 * storage, or a decoy root when useAltStorage is set. Tests open the activity, use the add menu or
 * tap a row to get the note dialog, and answer it through answer(). They then check both the files
 * on disk and the row text. The rules covered are save, edit, delete with the neutral button,
 * newest-first order, refusing a blank new note and keeping the old text when an edit is emptied.
 */
package com.priveno.calendarvault.CalendarNote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    File notesRoot = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Notes");
    File decoyNotesRoot = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/.decoy/Notes");
    CalendarNoteListActivity activity;
    RecyclerView list;

    @Before
    public void setUp() {
        // The decoy flag is static, so it is cleared before each test.
        AppUtils.useAltStorage = false;
    }

    void open() {
        activity = Robolectric.buildActivity(CalendarNoteListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The notes list uses this view id.
        list = activity.findViewById(R.id.rvPhotoVideoMainActivity);
    }

    // Fills the open note dialog and presses one of its buttons
    void answer(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text leaves the field as the dialog filled it, which suits pressing delete on an
        // existing note.
        if (text != null) ((EditText) dialog.findViewById(R.id.edtNoteDialog)).setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String row(int position) {
        // Each row's item view is the TextView itself.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void addEditAndDeleteANote() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPhotoVideoFoldersEmptyText).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        answer("Buy milk", DialogInterface.BUTTON_POSITIVE);
        File[] files = notesRoot.listFiles();
        assertEquals(1, files.length);
        assertEquals("Buy milk", FileUtils.readFileToString(files[0], "UTF-8"));
        // One save makes one file holding exactly the typed text, and the row shows it.
        assertEquals("Buy milk", row(0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buy milk", ((EditText) dialog.findViewById(R.id.edtNoteDialog)).getText().toString());
        answer("Buy bread", DialogInterface.BUTTON_POSITIVE);
        // The edit rewrites the same file object found after the first save instead of creating a
        // new one.
        assertEquals("Buy bread", FileUtils.readFileToString(files[0], "UTF-8"));
        assertEquals("Buy bread", row(0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The neutral button deletes the note's file and row, and the empty text is shown again.
        answer(null, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, notesRoot.listFiles().length);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPhotoVideoFoldersEmptyText).getVisibility());
    }

    @Test
    public void decoyNotesNewestFirstAndEmptyNoteNotSaved() throws Exception {
        AppUtils.useAltStorage = true;
        // This note is in the normal root, so in decoy mode it must not be listed; the count of 2
        // checks that.
        FileUtils.writeStringToFile(new File(notesRoot, "1.txt"), "real", "UTF-8");
        File older = new File(decoyNotesRoot, "2.txt");
        File newer = new File(decoyNotesRoot, "3.txt");
        FileUtils.writeStringToFile(older, "older", "UTF-8");
        FileUtils.writeStringToFile(newer, "newer", "UTF-8");
        older.setLastModified(1000000000000L);
        // These times put 3.txt ahead of 2.txt in the newest-first list.
        newer.setLastModified(1500000000000L);
        open();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newer", row(0));
        assertEquals("older", row(1));

        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        // Text of only spaces and a newline counts as empty, so no file is added and a toast
        // explains why.
        answer("  \n ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, decoyNotesRoot.listFiles().length);
        assertEquals("Empty note not saved", ShadowToast.getTextOfLatestToast());

        // emptying a note keeps what it had
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 is the older note; saving it with empty text leaves its file unchanged.
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("older", FileUtils.readFileToString(older, "UTF-8"));
    }
}
