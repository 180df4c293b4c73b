/*
 * Works through the grid of one vault folder passed as "folderPath": opening a video, edit-mode
 * selection, unhiding into the restore folder from StoragePaths, deleting and sharing. setUp
 * resets static storage flags and writes three one-byte .lock files with falling timestamps, so
 * the grid order is a, b, c. It keeps the controller so a test can destroy the activity later. The
 * helpers tap, menu and confirm each idle the main looper, so every assertion sees the UI after
 * posted work has run.
 */
package com.priveno.calendarvault.CalendarVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A vault folder's videos: open, select, open one, unhide, delete, share. */
@RunWith(RobolectricTestRunner.class)
public class CalendarVideosHiddenActivityTest {
    File dir;
    File restore;
    ActivityController<CalendarVideosHiddenActivity> controller;
    CalendarVideosHiddenActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static fields keep their values across tests, so they are reset before the
        // activity reads them.
        AppUtils.useAltStorage = false;
        AppUtils.unlockedPaths = null;
        dir = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Videos/Trips");
        dir.mkdirs();
        // newest first in the grid: a, b, c
        write(new File(dir, "a.mp4.lock"), 3000000);
        write(new File(dir, "b.mp4.lock"), 2000000);
        write(new File(dir, "c.mp4.lock"), 1000000);
        // Restored files are expected under the restore path in a folder named after the vault
        // folder; only the parent is created here.
        restore = new File(new StoragePaths().getRestorePath(), "Trips");
        restore.getParentFile().mkdirs();
        controller = Robolectric.buildActivity(CalendarVideosHiddenActivity.class,
                new Intent().putExtra("folderPath", dir.getAbsolutePath())).setup();
        activity = controller.get();
        idle();
    }

    static void write(File file, long modified) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        file.setLastModified(modified);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int position) {
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void opensSelectsAndUnhidesTheSelectionOnly() {
        assertEquals(3, activity.adapter.items.size());
        assertEquals("Trips", activity.toolbar.getTitle());

        // Outside edit mode a tap opens the player with the tapped index as "position".
        tap(1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarVideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));

        menu(R.id.menuImagesVideosActivityEdit);
        // In edit mode taps toggle: 0 and 2 on, 1 on and off again, which leaves 2 of 3 selected.
        tap(0);
        tap(2);
        tap(1);
        tap(1);
        assertEquals("2/3", activity.toolbar.getTitle());

        menu(R.id.menuImagesVideosActivityUnlock);
        confirm();
        assertTrue(new File(restore, "a.mp4").exists());
        assertTrue(new File(restore, "c.mp4").exists());
        assertFalse(new File(restore, "b.mp4").exists());
        // Only b.mp4.lock stays in the folder, the restored copies lose the .lock suffix, and the
        // title returns to the folder name once selection ends.
        assertEquals(1, dir.list().length);
        assertEquals(1, activity.adapter.items.size());
        assertEquals(new File(dir, "b.mp4.lock").getAbsolutePath(), activity.adapter.items.get(0).getPath());
        assertEquals("Trips", activity.toolbar.getTitle());
    }

    @Test
    public void unhideOntoTakenNamesStillLeavesTheGrid() throws Exception {
        // every free name up to "499a.mp4" is taken: the last one is overwritten by the fallback copy
        restore.mkdirs();
        write(new File(restore, "a.mp4"), 1);
        for (int i = 1; i < 500; i++) {
            write(new File(restore, i + "a.mp4"), 1);
        }
        menu(R.id.menuImagesVideosActivityEdit);
        tap(0);
        menu(R.id.menuImagesVideosActivityUnlock);
        confirm();
        assertFalse(new File(dir, "a.mp4.lock").exists());
        // Even with every candidate name taken, a.mp4.lock leaves the folder and the grid drops
        // from three items to two.
        assertEquals(2, activity.adapter.items.size());
    }

    @Test
    public void selectAllTogglesAndDeleteRemovesTheSelectionOnly() {
        menu(R.id.menuImagesVideosActivityEdit);
        // Select all is a toggle: the first press gives 3/3 and the second 0/3.
        menu(R.id.menuImagesVideosActivitySelectAll);
        assertEquals("3/3", activity.toolbar.getTitle());
        menu(R.id.menuImagesVideosActivitySelectAll);
        assertEquals("0/3", activity.toolbar.getTitle());

        tap(1);
        menu(R.id.menuImagesVideosActivityDelete);
        confirm();
        assertFalse(new File(dir, "b.mp4.lock").exists());
        assertTrue(new File(dir, "a.mp4.lock").exists());
        assertTrue(new File(dir, "c.mp4.lock").exists());
        assertEquals(2, activity.adapter.items.size());
    }

    @Test
    public void sharesOneOrManyAndLocksThemAgainOnClose() {
        menu(R.id.menuImagesVideosActivityEdit);
        tap(0);
        menu(R.id.menuImagesVideosActivityShare);
        // Share starts a chooser that wraps the real intent in EXTRA_INTENT; with one file it is
        // ACTION_SEND, and the file is renamed without .lock and must exist while shared.
        Intent one = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals(Uri.fromFile(new File(dir, "a.mp4")), one.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(dir, "a.mp4").exists());

        // Adding c makes two selected, which switches the intent to ACTION_SEND_MULTIPLE with two
        // stream uris.
        tap(2);
        menu(R.id.menuImagesVideosActivityShare);
        Intent many = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        ArrayList<Uri> uris = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        // Destroying the activity gives the shared files their .lock names back.
        controller.destroy();
        assertTrue(new File(dir, "a.mp4.lock").exists());
        assertTrue(new File(dir, "c.mp4.lock").exists());
        assertFalse(new File(dir, "a.mp4").exists());
    }
}
