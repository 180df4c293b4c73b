/*
 * Puts one video into a device album through the MediaStore and points AppUtils.folderPath at a
 * vault folder, then walks the albums screen. It taps into the album's grid, tries to hide with
 * nothing selected, selects the one video and hides it. The test expects the source file to be
 * gone, a copy with a .lock suffix inside the vault folder, and the activity to finish.
 */
package com.priveno.calendarvault.CalendarVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Hide videos from an album of the device into the open vault folder. */
@RunWith(RobolectricTestRunner.class)
public class CalendarVideoAlbumsActivityTest {
    File vault;
    File video;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work runs inline on the calling thread, so the hide has finished by the time
        // the menu click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        vault = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Videos/Trips");
        vault.mkdirs();
        // The hide target is read from this static field, so it must be set before the activity is
        // built.
        AppUtils.folderPath = vault.getAbsolutePath();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // The relative path puts the video in an album named Holiday, which is the title expected
        // once the album is tapped.
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Holiday/");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri row = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The DATA column holds the file path the MediaStore gave the new row; a one-byte file is
        // then written there so a real file exists to move.
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            video = new File(cursor.getString(0));
        }
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(1);
        }
    }

    @Test
    public void hidesTheSelectedVideoIntoTheOpenFolder() {
        CalendarVideoAlbumsActivity activity = Robolectric.buildActivity(CalendarVideoAlbumsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video Albums", activity.tb.getTitle());
        assertEquals(1, activity.adapter.getItemCount());

        activity.rvList.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.rlGrid.getVisibility());
        assertEquals("Holiday", activity.tb.getTitle());

        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());

        activity.rvGrid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With the grid's only video selected, the title reads selected over total, here 1/1.
        assertEquals("1/1", activity.tb.getTitle());
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertTrue(new File(vault, video.getName() + ".lock").exists());
        assertTrue(activity.isFinishing());
    }
}
