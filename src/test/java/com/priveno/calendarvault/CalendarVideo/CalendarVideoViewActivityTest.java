/*
 * Checks that the player opens the entry at the intent's "position" in the folder from
 * AppUtils.folderPath, ordered newest first by modification time. It also checks that the media
 * controller's next and previous buttons step through that list and stop at either end instead of
 * wrapping.
 */
package com.priveno.calendarvault.CalendarVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.MediaController;

import com.priveno.calendarvault.Utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The player plays the open folder's video at "position" and steps within the folder. */
@RunWith(RobolectricTestRunner.class)
public class CalendarVideoViewActivityTest {

    @Test
    public void playsTheFolderAtPositionAndStopsAtTheEnds() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Videos/Clips");
        dir.mkdirs();
        String[] newestFirst = {"a.mp4.lock", "b.mp4.lock", "c.mp4.lock"};
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, newestFirst[i]);
            file.createNewFile();
            // Timestamps of 3,000,000, 2,000,000 and 1,000,000 ms put a, b, c in newest-first
            // order, so position 2 is c.
            file.setLastModified((3 - i) * 1000000L);
        }
        AppUtils.folderPath = dir.getAbsolutePath();

        CalendarVideoViewActivity activity = Robolectric.buildActivity(CalendarVideoViewActivity.class,
                new Intent().putExtra("position", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(new File(dir, "c.mp4.lock").getAbsolutePath(), video.getVideoPath());

        // the controls with next and previous come with the prepared video
        video.getOnPreparedListener().onPrepared(null);
        Resources system = Resources.getSystem();
        // as the video view anchors its controller once a player has prepared the video
        MediaController controls = activity.mediaController;
        controls.setAnchorView(activity.videoView);
        // The buttons are found by their platform id names, "next" and "prev", resolved through
        // the system resources.
        View next = controls.findViewById(system.getIdentifier("next", "id", "android"));
        View prev = controls.findViewById(system.getIdentifier("prev", "id", "android"));
        // From index 2, the last one, next keeps c; three prev clicks reach index 0 and stay on a;
        // next then moves to b at index 1.
        next.performClick();
        assertEquals(new File(dir, "c.mp4.lock").getAbsolutePath(), video.getVideoPath());
        prev.performClick();
        prev.performClick();
        prev.performClick();
        assertEquals(new File(dir, "a.mp4.lock").getAbsolutePath(), video.getVideoPath());
        next.performClick();
        assertEquals(new File(dir, "b.mp4.lock").getAbsolutePath(), video.getVideoPath());
    }
}
