/*
 * Robolectric tests of CalendarAudioFoldersActivity, run against real folders under
 * Environment.getExternalStorageDirectory(). Each test creates folders and ".lock" files, opens
 * the screen, and then drives its grid, options menu and long-press dialog. It then checks the
 * files on disk, adapter counts, toasts and the started activity. The tests cover adding and
 * opening a folder, unhiding from the decoy vault, and refusing to unhide an empty folder or a
 * loose file while delete still works.
 */
package com.priveno.calendarvault.CalendarAudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioFoldersTest {

    File root = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Audios");
    /**
     * The decoy tree mirrors the real one under ".decoy", matching the roots that
     * FolderPathProvider builds.
     */
    File decoyRoot = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/.decoy/Audios");

    @Before
    public void setUp() {
        // Runs AsyncTasks inline, so loading and unhiding finish before the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flag is static and outlives a test, so it is reset here to start each test in the
        // real vault.
        AppUtils.useAltStorage = false;
    }

    static File folderWith(File root, String name, String... files) throws Exception {
        File folder = new File(root, name);
        folder.mkdirs();
        // The files are created empty; only their names and number matter to these tests.
        for (String file : files) new File(folder, file).createNewFile();
        return folder;
    }

    CalendarAudioFoldersActivity open() {
        CalendarAudioFoldersActivity activity = Robolectric.buildActivity(CalendarAudioFoldersActivity.class).setup().get();
        // Lets posted main-thread work run, so the grid is laid out before any tile is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View tile(CalendarAudioFoldersActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rvPhotoVideoMainActivity);
        // Only positions that are laid out have a holder; for any other position this is null.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    // Long press on a tile, then Unhide (0) or Delete (1)
    static void longPressChoose(CalendarAudioFoldersActivity activity, int position, int choice) {
        tile(activity, position).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is made on the spot because performItemClick needs a view for the clicked
        // row.
        items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createFolderAndTapOpensHidingIntoIt() throws Exception {
        File mine = folderWith(root, "My Audios", "a.mp3.lock");
        CalendarAudioFoldersActivity activity = open();
        // One ".lock" file in the folder shows as a count of "1".
        assertEquals("1", ((TextView) tile(activity, 0).findViewById(R.id.tvAudioFolderItemCount)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New Folder", ((EditText) dialog.findViewById(R.id.edtEdittextDialog)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(root, "New Folder").isDirectory());
        // The new empty folder appears second, with a count of "0".
        assertEquals("0", ((TextView) tile(activity, 1).findViewById(R.id.tvAudioFolderItemCount)).getText().toString());

        tile(activity, 0).performClick();
        assertEquals(mine.getAbsolutePath(), AppUtils.folderPath);
        assertEquals(CalendarAudioListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unhideInDecoyVaultRestoresFilesWithoutLock() throws Exception {
        AppUtils.useAltStorage = true;
        folderWith(root, "Real", "real.mp3.lock");
        File secret = folderWith(decoyRoot, "Secret", "song.mp3.lock");
        CalendarAudioFoldersActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rvPhotoVideoMainActivity);
        // Only the decoy root is listed, so the "Real" folder does not appear.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Secret", ((TextView) tile(activity, 0).findViewById(R.id.tvAudioFolderItemName)).getText().toString());

        longPressChoose(activity, 0, 0);
        // Unhiding strips ".lock" and moves the file to the decoy restore folder, so
        // "song.mp3.lock" comes back as "song.mp3".
        assertTrue(new File(new StoragePaths().getAltRestorePath(), "song.mp3").exists());
        assertFalse(secret.exists());
        // The emptied folder is removed from both disk and grid, and the empty-state text is
        // shown.
        assertEquals(0, grid.getAdapter().getItemCount());
        TextView empty = activity.findViewById(R.id.tvPhotoVideoFoldersEmptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void emptyFolderOrLooseFileUnhideIsRefusedAndDeleteRemovesIt() throws Exception {
        File empty = folderWith(root, "Empty");
        File full = folderWith(root, "Full", "x.mp3.lock", "y.mp3.lock");
        File loose = new File(root, "loose.mp3.lock");
        loose.createNewFile();
        CalendarAudioFoldersActivity activity = open();

        // The tiles are expected in the order Empty, Full, loose file, at positions 0, 1 and 2.
        longPressChoose(activity, 0, 0);
        assertEquals("Folder is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.exists());
        // Choosing unhide on a loose file leaves it in place.
        longPressChoose(activity, 2, 0);
        assertTrue(loose.exists());

        longPressChoose(activity, 1, 1);
        assertFalse(full.exists());
        assertTrue(empty.exists());
        // Once Full is deleted the loose file moves up to position 1, and deleting it leaves only
        // Empty in the grid.
        longPressChoose(activity, 1, 1);
        assertFalse(loose.exists());
        RecyclerView grid = activity.findViewById(R.id.rvPhotoVideoMainActivity);
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
