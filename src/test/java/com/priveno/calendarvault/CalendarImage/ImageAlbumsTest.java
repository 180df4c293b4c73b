/*
 * Exercises the photo album screen: it groups media store images by folder, opens one album as a
 * grid, and hides the selected images into AppUtils.folderPath. insert creates each media store
 * row together with a real file and a chosen modification time, which sets the order the grid
 * uses. row forces a layout so view holders exist before they are clicked. The test checks album
 * counts, grid order, the selection title and how lock file names are picked when one already
 * exists.
 */
package com.priveno.calendarvault.CalendarImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

@RunWith(RobolectricTestRunner.class)
public class ImageAlbumsTest {
    File vault;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        vault = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vault/Trips");
        vault.mkdirs();
        // The hide writes into this static path, so it must point at the vault directory before
        // the activity starts.
        AppUtils.folderPath = vault.getAbsolutePath();
    }

    // A media store row and its file (the store may add to the name)
    static String insert(String name, long modified) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            // The media store may change the display name, so callers use the returned DATA path
            // instead of "DCIM/Camera/" plus the name.
            path = cursor.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The grid sorts on this time; the test gives a, b and c times of 3,000,000, 2,000,000 and
        // 1,000,000 ms, so a comes first.
        file.setLastModified(modified);
        return path;
    }

    static View row(RecyclerView rv, int position) {
        // An exact 720x1280 measure and layout makes the RecyclerView bind the requested position,
        // so the view holder lookup returns a view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void hideSelectedImagesIntoOpenFolder() throws Exception {
        String a = insert("a.jpg", 3_000_000L);
        String b = insert("b.jpg", 2_000_000L);
        String c = insert("c.jpg", 1_000_000L);
        // A lock file already named after a takes that name, so hiding a must choose another one.
        new File(vault, new File(a).getName() + ".lock").createNewFile();
        // A lowercase .webp beside them, the oldest
        File webp = new File(new File(a).getParent(), "d.webp");
        try (FileOutputStream out = new FileOutputStream(webp)) {
            out.write(new byte[]{1});
        }
        // The webp file has no media store row and has the oldest time, so an album count of "4"
        // shows that files in the folder itself are counted.
        webp.setLastModified(500_000L);
        CalendarImageAlbumsActivity activity = Robolectric.buildActivity(CalendarImageAlbumsActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photo albums", activity.toolbar.getTitle().toString());
        // All four images sit in DCIM/Camera, so there is a single album.
        assertEquals(1, activity.adapter_albums.getItemCount());
        assertEquals("4", activity.albums.get(0).getCount());

        row(activity.albums_listview, 0).performClick();
        assertEquals(View.VISIBLE, activity.image_gridview_rl.getVisibility());
        assertEquals("Camera", activity.toolbar.getTitle().toString());
        assertEquals(a, activity.photos.get(0).getPath());
        // Newest first puts a at index 0 and the 500,000 ms webp at index 3.
        assertEquals(webp.getPath(), activity.photos.get(3).getPath());

        // Hide with nothing selected is refused
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        assertEquals("Select image first", ShadowToast.getTextOfLatestToast());

        // Select a and c; a taken lock name gets a number
        row(activity.image_gridview, 0).performClick();
        row(activity.image_gridview, 2).performClick();
        // Grid positions 0 and 2 are a and c, giving "2/4".
        assertEquals("2/4", activity.toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        shadowOf(Looper.getMainLooper()).idle();
        // Because a's plain lock name was taken, the hide prefixes "1"; c has no clash and keeps
        // its plain name.
        assertTrue(new File(vault, "1" + new File(a).getName() + ".lock").exists());
        assertTrue(new File(vault, new File(c).getName() + ".lock").exists());
        assertFalse(new File(a).exists());
        assertTrue(new File(b).exists());
        // b was not selected and stays; after the hide the activity finishes.
        assertTrue(activity.isFinishing());
    }
}
