/*
 * Lists the device's music files from the media store and lets the user filter them by name and
 * mark some. It then moves the marked files into the app's folder under a .lock name.
 * LoadAudioTask queries and sorts the files off the main thread, then builds the RecyclerView and
 * an adapter over audioItems, so filtering and selection changes to that list show after
 * adapter.refresh(). Selection lives in each item's state and in the selectedCount field, which
 * back navigation and the hide task both read. HideAudiosTask moves each marked file, records its
 * old path, asks the media scanner to rescan those paths and then closes the activity.
 */
package com.priveno.calendarvault.CalendarAudio;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.PActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CalendarAudioListActivity extends PActivity implements  SearchView.OnQueryTextListener{


    /**
     * Vars
     */
    ArrayList<AudioItem> audioItems;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Receives the audioItems list in bindAdapter; filterAudios and clearSelection change that
     * list and then call refresh() on this adapter.
     */
    private AudioListAdapter adapter;
    private Toolbar toolbar;
    private ArrayList<String> audioNames;
    private SearchView searchView;
    /**
     * Holds the full, unfiltered query result; filterAudios rebuilds audioItems from it, so it has
     * to be filled in bindAdapter before any search text can be applied.
     */
    private ArrayList<AudioItem> allAudioItems;
    TextView emptyTextView;
    /**
     * Counts the items in the selected state. Zero makes back navigation finish the activity, and
     * any other value makes it clear the selection instead. It is also the progress maximum and
     * the divisor for percentages in HideAudiosTask.
     */
    int selectedCount = 0;
    /**
     * Holds the original paths of files that HideAudiosTask moved; the task's onPreExecute creates
     * it afresh, and scanMediaFiles empties it after handing the paths to the scanner.
     */
    List<String> pendingScanPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        // Views must be found before loadAudios, because it installs the toolbar as the action bar
        // and the load task later uses the RecyclerView and the empty text.
        initViews();
        loadAudios();
        initExtras();

    }


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolBarAudioList);
        recyclerView = (RecyclerView) findViewById(R.id.rvAudioList);
        emptyTextView = (TextView) findViewById(R.id.tvAudioListActivityEmptyText);
    }

    /**
     * Serves as the fallback when the library move fails: copyFile copies the bytes and deletes
     * the source, and any exception it throws becomes false so the caller can skip that file.
     */
    private boolean moveFileQuietly(File source, File destination) {
        try {
            copyFile(source.getAbsolutePath(), destination.getAbsolutePath());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Resets only the items in the current, possibly filtered audioItems; selectedCount still
     * drops to zero and the title returns to the default.
     */
    private void clearSelection() {
        for (AudioItem item : audioItems) {
            // State View.GONE marks an item as not selected, and View.VISIBLE marks it as selected.
            item.setState(View.GONE);
        }
        adapter.refresh();
        selectedCount = 0;
        setDefaultTitle();
    }

    private void initExtras() {
    }

    /**
     * Runs on the LoadAudioTask worker thread and asks the media store for music rows with title,
     * file path, size and album; the indexes 1, 2 and 3 below are positions in proj. Rows whose
     * stored size is zero are skipped, and so are rows whose file on disk is empty or missing,
     * since File.length() returns 0 then.
     */
    private void queryAudioFiles() {
        Cursor audioCursor;
        String[] proj = {MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.ALBUM
        };
        audioCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj,
                MediaStore.Audio.Media.IS_MUSIC
                        + " != 0",
                null,
                null);
        while (audioCursor != null && audioCursor.moveToNext()) {
            if (0 != audioCursor.getLong(2)) {
                File audioFile = new File(audioCursor.getString(1));
                if (audioFile.length() > 0) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setPath(audioFile.getAbsolutePath());
                    audioItem.setName(audioFile.getName());
                    audioItem.setSize(audioCursor.getLong(2));
                    audioItem.setAlbum(audioCursor.getString(3));
                    // Every item starts unselected.
                    audioItem.setState(View.GONE);
                    audioItems.add(audioItem);
                }
            }
        }
        if (audioCursor != null) audioCursor.close();
        /**
         * Now Audios have been found and are in the array list
         */
        Collections.sort(audioItems, new AudioPathComparator());

    }

    /**
     * Copies the pending paths into an array before clearing the list, so the scanner still gets
     * every path. These are the old locations of moved files, so the media store can update its
     * entries for them; the completion callback does nothing.
     */
    private void scanMediaFiles() {
        String[] filesToScan = new String[pendingScanPaths.size()];
        filesToScan = pendingScanPaths.toArray(filesToScan);
        pendingScanPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), filesToScan, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // nothing to do once the scan completes
                    }
                });
    }


    /**
     * Runs once the query has finished: allAudioItems gets the sorted results, while the adapter
     * works on audioItems, which search later empties and refills.
     */
    private void bindAdapter() {
        allAudioItems.addAll(audioItems);
        adapter = new AudioListAdapter(this, audioItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * LinearLayoutManager gives a vertical list by default, and the divider is drawn in the same
     * orientation.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * Copies in 1024-byte chunks until read returns no more bytes, then deletes the source, so the
     * method acts as a move. If the source cannot be opened, FileInputStream throws before any
     * output file is created.
     */
    public void copyFile(String fromFile, String toFile) throws IOException {
        InputStream in = new FileInputStream(fromFile);
        try {
            OutputStream out = new FileOutputStream(toFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                /**
                 * Deleting file
                 */
                File fileToDelete = new File(fromFile);
                fileToDelete.delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already runs
        // on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterAudios(newText);

        return true;
    }

    /**
     * Rebuilds the shown list from allAudioItems on each text change, matching names
     * case-insensitively in the default locale. For example, typing "Rock" keeps
     * "classic_rock.mp3" but drops "jazz.mp3", and an empty query restores every item. Selection
     * states stay on the item objects, so items filtered out keep their state.
     */
    public void filterAudios(String text) {
        text = text.toLowerCase(Locale.getDefault());
        audioItems.clear();
        if (text.length() == 0) {
            audioItems.addAll(allAudioItems);
        } else {
            for (AudioItem audioItem : allAudioItems) {
                if (audioItem.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    audioItems.add(audioItem);
                }
            }
        }
        adapter.refresh();
    }

    /**
     * Back clears an active selection first and closes the screen only when nothing is selected;
     * if clearing throws, the activity finishes anyway.
     */
    @Override
    public void onBackPressed() {
        try {
            if (selectedCount == 0) {
                finish();
            } else {
                clearSelection();
            }
        } catch (Exception e) {
            finish();
        }
    }

    public void setDefaultTitle() {
        toolbar.setTitle("Audios");
    }

    /**
     * Shows a loading dialog that cannot be cancelled, runs the media query off the main thread,
     * then builds the list on the main thread.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            queryAudioFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // The RecyclerView gets its layout manager and adapter only here, once the data
            // exists; the empty message appears when no file qualified.
            setupRecyclerView();
            bindAdapter();
            if (audioItems.size() < 1) {
                emptyTextView.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(CalendarAudioListActivity.this, R.style.AlphaDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            dialogBuilder.setView(view);
            progressDialog = dialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Starts the move only when at least one item is selected, because selectedCount is also the
     * progress maximum and a divisor in HideAudiosTask.
     */
    private void hideSelectedAudios() {
        if (selectedCount > 0) {
            new HideAudiosTask().execute();
        } else {
            AppUtils.showToast(CalendarAudioListActivity.this, "Select Audio first");
        }
    }


    /**
     * All lists are created before the task starts, since queryAudioFiles adds to audioItems from
     * the worker thread.
     */
    private void loadAudios() {
        setupToolbar();
        audioItems = new ArrayList<>();
        audioNames = new ArrayList<>();
        allAudioItems = new ArrayList<>();
        audioNames.clear();
        new LoadAudioTask().execute();
    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Audios");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_audio_list, menu);
        MenuItem item = menu.findItem(R.id.menuAudioListActivitySearch);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Query changes on this activity drive filterAudios.
        searchView.setOnQueryTextListener(this);
        // The hint field and close icon are looked up by the AppCompat SearchView's own view ids.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint("Search audio");
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        DrawableCompat.setTint(closeIcon.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menuAudioListActivityHide:
                hideSelectedAudios();
                break;
            // The toolbar's up button goes through onBackPressed, so it clears a selection before
            // leaving.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves every selected item of the current list into AppUtils.folderPath with a .lock suffix
     * and shows count and percent progress meanwhile. It then rescans the old paths and closes the
     * activity.
     */
    public class HideAudiosTask extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView counterTextView, percentTextView;

        @Override
        protected Void doInBackground(Void... voids) {
            int counter = 0;
            for (int i = 0; i < audioItems.size(); i++) {
                // state View.VISIBLE marks a selected item
                if (audioItems.get(i).getState() == View.VISIBLE) {
                    File src, dest;
                    String fileName = new File(audioItems.get(i).getPath()).getName();
                    String lockedPath = AppUtils.folderPath + "/" + fileName + ".lock";

                    // On a name clash a number is put in front of the file name, trying 1 to 499.
                    // For "song.mp3", an existing "song.mp3.lock" leads to "1song.mp3.lock", then
                    // "2song.mp3.lock", and the loop stops at the first free name or once k
                    // reaches 500.
                    int k = 1;
                    while (k < 500 && new File(lockedPath).exists()) {
                        lockedPath = AppUtils.folderPath + "/" + k + fileName + ".lock";
                        k++;
                    }
                    src = new File(audioItems.get(i).getPath());
                    dest = new File(lockedPath);
                    try {
                        // If this call throws an IOException, the byte copy below is used instead.
                        // That copy also deletes the source; if it fails, the file is skipped.
                        org.apache.commons.io.FileUtils.moveFile(src, dest);
                    } catch (IOException e) {
                        if (!moveFileQuietly(src, dest)) continue;
                    }
                    // Only files that were actually moved are counted and queued for the scan; the
                    // count is sent as text to onProgressUpdate.
                    pendingScanPaths.add(audioItems.get(i).getPath());
                    counter++;
                    publishProgress("" + counter);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // The scan runs once all moves are done. Because selectedCount is then set to 0,
            // onBackPressed finishes the activity instead of clearing a selection.
            scanMediaFiles();
            selectedCount = 0;
            onBackPressed();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterTextView.setText(values[0] + "/" + selectedCount);
                // Integer division rounds down: 2 moved of 3 selected gives 200 / 3 = 66%.
                int percentage = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentTextView.setText(percentage + "%");
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates a new list on each run; doInBackground fills it and onPostExecute hands it
            // to the scanner.
            pendingScanPaths = new ArrayList<String>();
            dialogBuilder = new AlertDialog.Builder(CalendarAudioListActivity.this);
            dialogBuilder.setMessage("Please wait..");
            View view = getLayoutInflater().inflate(R.layout.progressview, null);
            dialogBuilder.setView(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pb);
            counterTextView = (TextView) view.findViewById(R.id.tvProgressViewCounter);
            percentTextView = (TextView) view.findViewById(R.id.tvProgressViewPercentageCounter);
            counterTextView.setText("0/" + selectedCount);
            percentTextView.setText("0%");
            // The bar runs from 0 to selectedCount. The counter goes up once for each item in
            // state View.VISIBLE that is moved.
            progressBar.setMax(selectedCount);
            progressDialog = dialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Shows the selected count over the number of items now listed, for example "2/15"; after a
     * search the total is the filtered count.
     */
    public void updateTitleCount() {
        toolbar.setTitle(selectedCount + "/" + audioItems.size());
    }

    /**
     * Orders by path ignoring case, so "/music/alpha.mp3" comes before "/music/Beta.mp3", although
     * a plain compareTo would put the uppercase 'B' first. Files in the same folder also end up
     * next to each other.
     */
    public class AudioPathComparator implements Comparator<AudioItem> {

        @Override
        public int compare(AudioItem first, AudioItem second) {
            return first.getPath().compareToIgnoreCase(second.getPath());
        }
    }

}
