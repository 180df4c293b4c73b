/*
 * Walks the full-screen image viewer through one folder of locked images: paging, rotation,
 * toggling the bars, the timed slideshow, then unhide, delete and share. A second test checks the
 * decoy variant, which reads AppUtils.folderPath when no "path" extra is given. Modification times
 * set the page order, and the slideshow delay comes from PreferenceStore, so the idleFor durations
 * are fixed against a 2 s delay. Share exposes a file without its ".lock" suffix, and destroying
 * the activity is expected to lock it again.
 */
package com.priveno.calendarvault.CalendarImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPathProvider;
import com.priveno.calendarvault.Utility.PreferenceStore;
import com.priveno.calendarvault.Utility.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses OK on the newest dialog, then idles so the work it starts completes.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browseRotateSlideshowUnhideDeleteShare() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppUtils.useAltStorage = false;
        new FolderPathProvider(RuntimeEnvironment.getApplication()).init();
        // The slideshow delay is stored as the string "2", which the later timing checks treat as
        // two seconds.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.KEY_SLIDE_DELAY, "2");
        String folder = new FolderPathProvider(RuntimeEnvironment.getApplication()).getFoldersPath() + "/Trips";
        new File(folder).mkdirs();
        for (int i = 0; i < 4; i++) {
            File file = new File(folder, i + ".jpg.lock");
            ImageFoldersTest.write(file);
            // Times fall by 1 s per index, so 0.jpg is newest and the pages run 0, 1, 2, 3.
            file.setLastModified(1_000_000_000_000L - i * 1000L);
        }
        ActivityController<CalendarImageFullActivity> controller = Robolectric.buildActivity(CalendarImageFullActivity.class,
                new Intent().putExtra("path", folder).putExtra("position", 0)).setup();
        CalendarImageFullActivity activity = controller.get();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpagerImageSlide);
        ImagePagerAdapter adapter = (ImagePagerAdapter) pager.getAdapter();
        View toolbar = activity.findViewById(R.id.toolbar);
        // The title shows the file name without ".lock".
        assertEquals("0.jpg", ((androidx.appcompat.widget.Toolbar) toolbar).getTitle().toString());
        assertEquals(40, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());

        // Next, previous, rotate, a tap on the page hides the bars and Back shows them
        activity.findViewById(R.id.ivActivityImagePreviewRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1.jpg", ((androidx.appcompat.widget.Toolbar) toolbar).getTitle().toString());
        activity.findViewById(R.id.ivActivityImagePreviewLeft).performClick();
        activity.findViewById(R.id.ivActivityImagePreviewMenu).performClick();
        activity.findViewById(R.id.tvFullImageMenuRotate).performClick();
        // Rotation is kept on the item model, and one rotate adds 90 degrees; choosing an entry
        // also closes the menu panel.
        assertEquals(90, adapter.items.get(0).getRotation());
        assertEquals(View.GONE, activity.findViewById(R.id.llFullImageMenus).getVisibility());
        // A tap on the page hides the bars, and Back shows them again instead of leaving.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // Slideshow every 2 s to the last page, then the bars come back; none from the last page
        activity.findViewById(R.id.ivActivityImagePreviewPlay).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        // After 1.9 s the 2 s delay has not passed, so the page is still 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, pager.getCurrentItem());
        // Within the next 8 s three steps reach the last page, where the slideshow stops and the
        // bars come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Starting from the last page there is nothing to advance to, so only a toast appears.
        activity.findViewById(R.id.ivActivityImagePreviewPlay).performClick();
        assertEquals("last image", ShadowToast.getTextOfLatestToast());

        // Unhide the last one into the restore folder named after the vault folder
        activity.findViewById(R.id.tvFullImageMenuUnhide).performClick();
        String restore = new StoragePaths().getRestorePath() + "/Trips";
        // The dialog fills in the restore path plus the vault folder's own name, "Trips".
        assertEquals(restore, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtEdittextDialogFolderPath)).getText().toString());
        confirm();
        assertTrue(new File(restore, "3.jpg").exists());
        assertEquals(3, adapter.items.size());
        // Unhiding the last page, 3.jpg, leaves three items and moves the pager back to index 2.
        assertEquals(2, pager.getCurrentItem());

        // Delete the one shown
        activity.findViewById(R.id.tvFullImageMenuDelete).performClick();
        confirm();
        assertFalse(new File(folder, "2.jpg.lock").exists());
        assertEquals(2, adapter.items.size());

        // Share: it goes out without .lock and gets it back when the viewer closes
        activity.findViewById(R.id.tvFullImageMenuShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent, whose stream URI points at the file with ".lock"
        // removed.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(folder, "1.jpg").getAbsolutePath(), stream.getPath());
        assertTrue(new File(folder, "1.jpg").exists());

        // Delete the shared one: its file goes and nothing is relocked; share the last one
        activity.findViewById(R.id.tvFullImageMenuDelete).performClick();
        confirm();
        // Deleting a shared page removes its unlocked file, so nothing is left to lock again on
        // close.
        assertFalse(new File(folder, "1.jpg").exists());
        activity.findViewById(R.id.tvFullImageMenuShare).performClick();
        assertTrue(new File(folder, "0.jpg").exists());
        // Destroying the viewer locks the still-shared 0.jpg again; 1.jpg stays gone.
        controller.pause().stop().destroy();
        assertFalse(new File(folder, "1.jpg.lock").exists());
        assertTrue(new File(folder, "0.jpg.lock").exists());
    }

    @Test
    public void decoyViewerListsOpenFolderAndUnhidesToDecoyFolder() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppUtils.useAltStorage = true;
        File folder = new File(new FolderPathProvider(RuntimeEnvironment.getApplication()).getAltFoldersPath(), "Fake");
        folder.mkdirs();
        new File(folder, "x.jpg.lock").createNewFile();
        // No "path" extra is passed, so the viewer takes its folder from this static path.
        AppUtils.folderPath = folder.getAbsolutePath();
        CalendarImageFullActivity activity = Robolectric.buildActivity(CalendarImageFullActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        idle();
        assertEquals("x.jpg", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        activity.findViewById(R.id.tvFullImageMenuUnhide).performClick();
        // In decoy mode the unhide target is the alternate restore path plus the folder name,
        // "Fake".
        assertEquals(new StoragePaths().getAltRestorePath() + "/Fake",
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtEdittextDialogFolderPath)).getText().toString());
        AppUtils.useAltStorage = false;
    }
}
