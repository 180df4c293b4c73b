/*
 * Tests the hidden-folder browser and its video subclass on real files under the vault roots that
 * FolderPathProvider provides. setUp clears the shared useAltStorage flag, then calls init before
 * getFoldersPath, which gives the image root. The helpers write decodable PNGs, start an activity,
 * lay out and fetch a folder tile, and pick an entry from a tile's long-press dialog. The tests
 * cover creating, opening, unhiding and deleting folders, the video variant's root and target
 * screen, and the decoy root used when useAltStorage is true.
 */
package com.priveno.calendarvault.CalendarImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.CalendarVideo.CalendarVideoFoldersActivity;
import com.priveno.calendarvault.CalendarVideo.CalendarVideosHiddenActivity;
import com.priveno.calendarvault.Image.ImageHiddenActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPathProvider;
import com.priveno.calendarvault.Utility.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageFoldersTest {
    String root;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // useAltStorage is a static flag shared by all tests, so each test starts from the normal
        // root.
        AppUtils.useAltStorage = false;
        new FolderPathProvider(RuntimeEnvironment.getApplication()).init();
        root = new FolderPathProvider(RuntimeEnvironment.getApplication()).getFoldersPath();
    }

    static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40x30 PNG is written even under a ".lock" name, so the cover check can decode
            // it and compare its width.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The bound on T lets the same helper start CalendarVideoFoldersActivity, which extends the
     * image folders activity.
     */
    static <T extends CalendarImageFoldersActivity> T start(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View tile(CalendarImageFoldersActivity activity, int position) {
        RecyclerView rv = activity.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Position and id are both the choice index; in these tests choice 0 is unhide and choice 1 is
     * delete.
     */
    static void longPressChoose(CalendarImageFoldersActivity activity, int position, int choice) {
        tile(activity, position).performLongClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createOpenUnhideAndDeleteFolders() throws Exception {
        write(new File(root + "/Trips/a.jpg.lock"));
        write(new File(root + "/Trips/b.png.lock"));
        // An a.jpg already in the restore folder forces a clash when Trips is unhidden.
        String restore = new StoragePaths().getRestorePath();
        write(new File(restore + "/a.jpg"));
        CalendarImageFoldersActivity activity = start(CalendarImageFoldersActivity.class);

        // Create: the dialog suggests the first free default name
        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog unchanged uses its suggested name, and the next assertion shows
        // that name is "New Folder".
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(root + "/New Folder").isDirectory());
        assertEquals(2, activity.adapter.getItemCount());
        // A name with "/" or one taken is refused
        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) create.findViewById(R.id.edtEdittextDialog)).setText("Trips");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());

        // Sorted by name: New Folder, Trips; the tile shows the count and the latest image as cover
        assertEquals("Trips", activity.folders.get(1).getName());
        View trips = tile(activity, 1);
        assertEquals("2", ((android.widget.TextView) trips.findViewById(R.id.tvImagesFolderCount)).getText().toString());
        ImageView cover = trips.findViewById(R.id.ivImagesFolderThumbnail);
        // A width of 40 shows the cover was decoded from one of the ".lock" files written above.
        assertEquals(40, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        trips.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageHiddenActivity.class.getName(), opened.getComponent().getClassName());
        // A tap opens the hidden image screen and passes the folder's full path in the
        // "folderPath" extra.
        assertEquals(root + "/Trips", opened.getStringExtra("folderPath"));

        // Unhide an empty folder is refused; unhide Trips strips .lock and numbers a clash
        longPressChoose(activity, 0, 0);
        assertEquals("Folder is empty", ShadowToast.getTextOfLatestToast());
        longPressChoose(activity, 1, 0);
        // Unhiding removes ".lock"; a.jpg clashed and became "1a.jpg", b.png had no clash. The
        // Trips folder is then deleted and the list drops to one.
        assertTrue(new File(restore + "/1a.jpg").exists());
        assertTrue(new File(restore + "/b.png").exists());
        assertFalse(new File(root + "/Trips").exists());
        assertEquals(1, activity.adapter.getItemCount());

        // Delete New Folder
        longPressChoose(activity, 0, 1);
        assertFalse(new File(root + "/New Folder").exists());
        assertEquals(0, activity.adapter.getItemCount());
        // Once the last folder is deleted, the empty text prompts the user to create one.
        assertEquals("Tap on (+) icon to create folders", activity.emptyText.getText().toString());
    }

    @Test
    public void videoFoldersListVideoRootAndOpenVideoScreen() throws Exception {
        // The video root is the image root with "/Images" replaced by "/Videos".
        String videoRoot = new FolderPathProvider(RuntimeEnvironment.getApplication()).getFoldersPath().replace("/Images", "/Videos");
        write(new File(videoRoot + "/Clips/v.mp4.lock"));
        CalendarImageFoldersActivity activity = start(CalendarVideoFoldersActivity.class);
        assertEquals(videoRoot, activity.rootPath);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("Clips", activity.folders.get(0).getName());
        tile(activity, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The video subclass opens the hidden video screen instead of the image one.
        assertEquals(CalendarVideosHiddenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(videoRoot + "/Clips", opened.getStringExtra("folderPath"));
    }

    @Test
    public void decoyFoldersUseDecoyRootAndRestoreFolder() throws Exception {
        // With the decoy flag on, both the folder root and the restore target switch to their
        // alternate paths.
        AppUtils.useAltStorage = true;
        String altRoot = new FolderPathProvider(RuntimeEnvironment.getApplication()).getAltFoldersPath();
        write(new File(altRoot + "/Fake/a.jpg.lock"));
        CalendarImageFoldersActivity activity = start(CalendarImageFoldersActivity.class);
        assertEquals(altRoot, activity.rootPath);
        longPressChoose(activity, 0, 0);
        assertTrue(new File(new StoragePaths().getAltRestorePath() + "/a.jpg").exists());
        // The flag is static, so it is cleared to keep later tests off the decoy paths.
        AppUtils.useAltStorage = false;
    }
}
