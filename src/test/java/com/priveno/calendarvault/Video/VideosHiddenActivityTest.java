/*
 * Checks that unhiding a video whose restore names are all taken still removes it from the
 * hidden-folder grid. The test hides two .lock videos and fills the fallback restore folder with
 * every candidate name for one of them. It then selects that video, confirms unhide, and waits out
 * the progress dialog. The locked file must be gone, and the grid must keep only the other video.
 */
package com.priveno.calendarvault.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.priveno.calendarvault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import r2.StoragePaths;

/** The other version's folder screen: an unhide that lands on the fallback copy leaves the grid. */
@RunWith(RobolectricTestRunner.class)
public class VideosHiddenActivityTest {

    /**
     * Writes a single byte, creating the file or truncating an existing one.
     */
    static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper so results posted by
     * the background task run. On timeout it returns silently and the assertions that follow fail
     * instead. A null dialog throws NullPointerException.
     */
    static void waitFor(Dialog dialog) throws Exception {
        for (int i = 0; i < 250 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unhideOntoTakenNamesStillLeavesTheGrid() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Videos/Trips");
        dir.mkdirs();
        write(new File(dir, "a.mp4.lock"));
        write(new File(dir, "b.mp4.lock"));
        // every name the task may pick is taken, so the commons-io move refuses the last one
        File target = new File(new StoragePaths().getAltRestorePath(), "Trips");
        target.mkdirs();
        // Files a.mp4 and 1a.mp4 through 499a.mp4, 500 in all, are created.
        write(new File(target, "a.mp4"));
        for (int i = 1; i < 500; i++) {
            write(new File(target, i + "a.mp4"));
        }

        VideosHiddenActivity activity = Robolectric.buildActivity(VideosHiddenActivity.class,
                new Intent().putExtra("folderPath", dir.getAbsolutePath())).setup().get();
        // Waits for the loading dialog before counting the grid's items.
        waitFor(ShadowDialog.getLatestDialog());
        assertEquals(2, activity.adapter.items.size());

        shadowOf(activity).clickMenuItem(R.id.select);
        // The adapter's order is not fixed, so the position of a.mp4.lock is found first.
        int a = activity.adapter.items.get(0).getPath().endsWith("a.mp4.lock") ? 0 : 1;
        // Idling lets the RecyclerView lay out, otherwise findViewHolderForAdapterPosition can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.findViewHolderForAdapterPosition(a).itemView.performClick();
        shadowOf(activity).clickMenuItem(R.id.unhide);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the unhide task's dialog to close before checking the files and the grid.
        waitFor(ShadowDialog.getLatestDialog());

        assertFalse(new File(dir, "a.mp4.lock").exists());
        assertEquals(1, activity.adapter.items.size());
        assertEquals(new File(dir, "b.mp4.lock").getAbsolutePath(), activity.adapter.items.get(0).getPath());
    }
}
