/*
 * Drives the audio picker screen under Robolectric against a fake media store and a vault folder
 * on external storage. Each test seeds music rows with addAudio, opens the activity with open(),
 * taps rows with tapRow and invokes the hide menu item. It then checks the toolbar title, the
 * toasts and which files end up in the vault folder. setUp points the shared static
 * AppUtils.folderPath at that folder, so hidden files land where the assertions read them.
 */
package com.priveno.calendarvault.CalendarAudio;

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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

    File folder;

    @Before
    public void setUp() {
        // Robolectric's paused AsyncTask shadow then runs background work inline, so the audio
        // load and the hide finish once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Audios/My Audios");
        folder.mkdirs();
        // The hide action writes into this static path, which is why the first test can list the
        // folder to see what was hidden.
        AppUtils.folderPath = folder.getAbsolutePath();
    }

    // A music row in the media store; its file is written unless content is null
    static String addAudio(String name, String content) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The size of 3 matches the three characters of "abc" that the tests write as the file
        // body.
        values.put(MediaStore.Audio.Media.SIZE, 3);
        values.put(MediaStore.Audio.Media.ALBUM, "Album");
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The media store picks the file path itself, so the DATA column is read back rather than
        // built from the display name.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        // A null content leaves a row with no file on disk, which is how "Gone.mp3" is made in the
        // first test.
        if (content != null) FileUtils.writeStringToFile(new File(path), content, "UTF-8");
        return path;
    }

    CalendarAudioListActivity open() {
        CalendarAudioListActivity activity = Robolectric.buildActivity(CalendarAudioListActivity.class).setup().get();
        // Idling the main looper lets the posted list load finish before any assertion reads the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws rather than tapping nothing.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void selectedAudiosAreHiddenIntoTheOpenFolder() throws Exception {
        String jazz = addAudio("Jazz.mp3", "abc");
        String pop = addAudio("Pop.mp3", "abc");
        String rock = addAudio("Rock.mp3", "abc");
        addAudio("Gone.mp3", null);
        CalendarAudioListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvAudioList);
        Toolbar toolbar = activity.findViewById(R.id.toolBarAudioList);
        // the row without a file is left out; the rest are in path order
        assertEquals(3, list.getAdapter().getItemCount());

        // Rows are in path order Jazz, Pop, Rock, so positions 0 and 2 pick Jazz and Rock and the
        // title reads selected over total, "2/3".
        tapRow(list, 0);
        tapRow(list, 2);
        assertEquals("2/3", toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menuAudioListActivityHide);
        shadowOf(Looper.getMainLooper()).idle();

        String[] hidden = folder.list();
        Arrays.sort(hidden);
        // Each hidden file keeps its own name with ".lock" appended, and sorting makes the
        // comparison independent of listing order.
        assertEquals(Arrays.asList(new File(jazz).getName() + ".lock", new File(rock).getName() + ".lock"), Arrays.asList(hidden));
        assertFalse(new File(jazz).exists());
        // Pop was not selected, so its file must stay where it was.
        assertTrue(new File(pop).exists());
        // A successful hide closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersByNameAndSelectionCanBeUndone() throws Exception {
        addAudio("Rock.mp3", "abc");
        addAudio("Jazz.mp3", "abc");
        addAudio("rocket.mp3", "abc");
        CalendarAudioListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvAudioList);
        Toolbar toolbar = activity.findViewById(R.id.toolBarAudioList);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.menuAudioListActivitySearch).getActionView();

        // The query "ROCK" matches both "Rock.mp3" and "rocket.mp3", which shows the filter
        // ignores case.
        searchView.setQuery("ROCK", false);
        assertEquals(2, list.getAdapter().getItemCount());
        // Clearing the query brings back the full list of three.
        searchView.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());

        // a second tap unselects, and the title goes back
        shadowOf(Looper.getMainLooper()).idle();
        // Both taps hit the same row, so the count drops back to zero.
        tapRow(list, 1);
        tapRow(list, 1);
        assertEquals("Audios", toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menuAudioListActivityHide);
        // With no selection the hide is refused with a toast, the screen stays open and nothing is
        // written to the vault.
        assertEquals("Select Audio first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, folder.list().length);
    }
}
