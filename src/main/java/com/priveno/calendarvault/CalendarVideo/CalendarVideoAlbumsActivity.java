/*
 * Lists the device's video folders and moves chosen videos into the app's lock folder. A
 * background media-store query builds one album per distinct parent folder of a video, holding its
 * newest video and a count, then lists the albums by name. Opening an album swaps the list for a
 * three-column grid of that folder's videos, newest first, and shows the first two menu items.
 * Hiding runs a background task that moves each selected video into AppUtils.folderPath with a
 * .lock suffix and shows progress against selectedCount. It then asks the media scanner to rescan
 * the old paths and closes the activity.
 */
package com.priveno.calendarvault.CalendarVideo;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class CalendarVideoAlbumsActivity extends PActivity {

    Toolbar tb;

    /**
     * Only one of these containers is meant to be visible at a time: rlList for albums, rlGrid for
     * the opened album's videos.
     */
    RelativeLayout rlList, rlGrid;
    RecyclerView rvList, rvGrid;

    TextView tvEmpty;

    /**
     * Replaced twice per load: once on the UI thread in LoadAlbumsTask.onPreExecute and again by
     * queryAlbums on the background thread.
     */
    ArrayList<AlbumItem> albumList;
    AlbumListAdapter adapter;

    /**
     * The same list instance is handed to the grid adapter, so it is cleared and refilled rather
     * than replaced, and notifyDataSetChanged then shows the new contents.
     */
    ArrayList<VideoItem> videoList;
    VideoGridAdapter videoGridAdapter;

    /**
     * Makes the select-all menu item a toggle: the next press clears the selection when this is
     * true.
     */
    boolean isSelectAllVideos;
    /**
     * Drives the toolbar title, the guard before hiding, the progress bar maximum and the
     * percentage shown while hiding.
     */
    int selectedCount;

    /**
     * Read by onCreateOptionsMenu to decide whether the grid-only menu items show.
     */
    boolean isVideo;

    String selectedFolderName;

    /**
     * Filled by HideVideosTask with the original paths of moved videos and emptied by rescanFiles.
     */
    List<String> filePaths;

    private void initViews() {
        tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        setTitle("Video Albums");

        rlList = findViewById(R.id.rlCustomGalleryList);
        rlGrid = findViewById(R.id.rlCustomGalleryGrid);
        rvList = findViewById(R.id.rvCustomGalleryList);
        rvGrid = findViewById(R.id.rvCustomGalleryGrid);
        tvEmpty = findViewById(R.id.tvCustomGalleryListEmptyText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list_activity);
        // initViews must run before loadAlbums because LoadAlbumsTask.onPreExecute writes to
        // tvEmpty.
        initViews();
        loadAlbums();
        setupViews();
    }

    /**
     * Fills videoList with the qualifying files directly inside folderPath, not its subfolders,
     * and switches the screen to grid mode. Because videoList and the adapter are reused, a second
     * album replaces the first in place.
     */
    public void openAlbum(String folderPath) {
        File f = new File(folderPath);
        selectedFolderName = f.getName();
        if (videoList == null) {
            videoList = new ArrayList<>();
        } else {
            videoList.clear();
        }

        rlList.setVisibility(View.GONE);
        rlGrid.setVisibility(View.VISIBLE);
        tb.setTitle(selectedFolderName);

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles returns null for a folder that cannot be read, which leaves the grid empty
            // instead of throwing.
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    String fileFullName = String.valueOf(files[i].getAbsoluteFile());
                    long file_size = files[i].length();

                    // Empty files are skipped, and the suffix test is case-sensitive apart from
                    // the listed forms, so "clip.mp4" and "clip.MP4" match but "clip.Mp4" does
                    // not.
                    if (file_size != 0 && (fileFullName.endsWith("3gp") || fileFullName.endsWith("3GP") || fileFullName.endsWith("flv") || fileFullName.endsWith("FLV")
                            || fileFullName.endsWith("mov") || fileFullName.endsWith("MOV") || fileFullName.endsWith("mpeg") || fileFullName.endsWith("MPEG")
                            || fileFullName.endsWith("mp4") || fileFullName.endsWith("MP4") || fileFullName.endsWith("mkv") || fileFullName.endsWith("MKV") || fileFullName.endsWith("webm")
                            || fileFullName.endsWith("WEBM") || fileFullName.endsWith("avi") || fileFullName.endsWith("AVI") || fileFullName.endsWith("wmv") || fileFullName.endsWith("WMV")
                    )) {
                        // New items start as View.GONE, the same state clearSelection uses for
                        // unselected.
                        videoList.add(new VideoItem(files[i].getAbsolutePath(), View.GONE));
                    }
                }
            }
            // Compares signs instead of casting the long difference to int, which could overflow.
            // Example: v1 modified at 1000 and v2 at 2000 gives 2000 - 1000 > 0, so 1, placing the
            // newer v2 first.
            Collections.sort(videoList, new Comparator<VideoItem>() {
                public int compare(VideoItem v1, VideoItem v2) {
                    File f1 = new File(v1.getPath());
                    File f2 = new File(v2.getPath());

                    // Descending
                    return f2.lastModified() - f1.lastModified() > 0 ? 1
                            : (f2.lastModified() - f1.lastModified() == 0 ? 0 : -1);
                }
            });
        }

        // The layout manager and adapter are attached once; later albums only notify the existing
        // adapter.
        if (videoGridAdapter == null) {
            rvGrid.setLayoutManager(new GridLayoutManager(CalendarVideoAlbumsActivity.this, 3));
            videoGridAdapter = new VideoGridAdapter(CalendarVideoAlbumsActivity.this, videoList);
            rvGrid.setAdapter(videoGridAdapter);
        } else {
            videoGridAdapter.notifyDataSetChanged();
        }

        // The grid is reused, so without this a new album could open at the scroll position of the
        // previous one.
        rvGrid.scrollToPosition(0);
        isVideo = true;
        // Rebuilds the menu so onCreateOptionsMenu sees isVideo set to true.
        invalidateOptionsMenu();
    }

    private void setupViews() {
    }

    /**
     * Shows the folder name when nothing is selected, otherwise the selected and total counts,
     * e.g. 12 of 12 selected gives "12/12".
     */
    public void updateTitle() {
        if (selectedCount == 0) {
            tb.setTitle(selectedFolderName);
        } else {
            tb.setTitle(selectedCount + "/" + videoList.size());
        }
    }

    /**
     * In the grid, back first clears any selection and a second press returns to the album list;
     * only from the list does the activity close. Any exception here falls back to the default
     * back behaviour.
     */
    @Override
    public void onBackPressed() {
        try {
            if (rlGrid.getVisibility() == View.VISIBLE) {
                if (selectedCount == 0) {
                    rlGrid.setVisibility(View.GONE);
                    rlList.setVisibility(View.VISIBLE);
                    isVideo = false;
                    tb.setTitle("Video albums");
                    invalidateOptionsMenu();
                } else {
                    clearSelection();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the first two items of the inflated menu are toggled; any others keep their
        // visibility from the menu resource.
        getMenuInflater().inflate(R.menu.menu_album_grid_activity, menu);
        if (isVideo) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuAlbumGridActivitySelectAll) {
            if (!isSelectAllVideos) {
                selectAll();
            } else {
                clearSelection();
            }
        } else if (item.getItemId() == R.id.menuAlbumGridActivityHide) {
            // This guard also keeps selectedCount above zero for the progress maximum and the
            // percentage division in HideVideosTask.
            if (selectedCount == 0) {
                AppUtils.showMessage(CalendarVideoAlbumsActivity.this, "Select video first");
            } else {
                new HideVideosTask().execute();
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every item is marked with View.VISIBLE and the count is set to the list size, so the count
     * matches the marks by construction.
     */
    private void selectAll() {
        for (VideoItem item : videoList) {
            item.setCheckState(View.VISIBLE);
        }
        videoGridAdapter.notifyDataSetChanged();
        selectedCount = videoList.size();
        updateTitle();
        isSelectAllVideos = true;
    }

    /**
     * Sets the title directly instead of calling updateTitle; with selectedCount at zero both give
     * the folder name.
     */
    private void clearSelection() {
        for (VideoItem item : videoList) {
            item.setCheckState(View.GONE);
        }
        videoGridAdapter.notifyDataSetChanged();
        selectedCount = 0;
        tb.setTitle(selectedFolderName);
        isSelectAllVideos = false;
    }

    /**
     * Runs on AsyncTask's order: onPreExecute on the UI thread resets filePaths and shows the
     * dialog, doInBackground moves files, onProgressUpdate updates the dialog, and onPostExecute
     * rescans and closes the activity.
     */
    public class HideVideosTask extends AsyncTask<Void, String, Void> {

        ProgressBar pb;
        AlertDialog.Builder ab;
        AlertDialog ad;
        TextView tvCounter, tvPerc;

        @Override
        protected Void doInBackground(Void... voids) {
            // Counts only successful moves, so a skipped video leaves the shown progress below
            // selectedCount.
            int k = 0;
            for (int i = 0; i < videoList.size(); i++) {
                // View.VISIBLE marks a selected item, as set by selectAll. Unselected items are
                // skipped.
                if (videoList.get(i).getCheckState() == View.VISIBLE) {
                    String name = new File(videoList.get(i).getPath()).getName();
                    // Example for "clip.mp4": the target is folderPath/clip.mp4.lock; if that
                    // exists, 1clip.mp4.lock, then 2clip.mp4.lock and so on. After prefix 499 the
                    // loop stops and that name is used whether or not it exists.
                    String filename = AppUtils.folderPath + "/" + name + ".lock";
                    // Prefix a number until the name is free in the lock folder
                    int counter = 1;
                    while (counter < 500 && new File(filename).exists()) {
                        filename = AppUtils.folderPath + "/" + counter + name + ".lock";
                        counter++;
                    }
                    File source = new File(videoList.get(i).getPath());
                    File dest = new File(filename);
                    try {
                        org.apache.commons.io.FileUtils.moveFile(source, dest);
                    } catch (IOException e1) {
                        // If the first transfer throws IOException, a stream copy is tried. A video
                        // that copy fails on too is skipped.
                        if (!moveFileQuietly(source, dest)) {
                            continue;
                        }
                    }
                    // Every moved original path is recorded for the media rescan in
                    // onPostExecute.
                    filePaths.add(videoList.get(i).getPath());
                    k++;
                    publishProgress("" + k);
                }
            }
            return null;
        }

        /**
         * Wraps the activity's stream-copy moveFile and turns any exception into false, so one
         * failing video does not end the loop.
         */
        private boolean moveFileQuietly(File source, File dest) {
            try {
                moveFile(source.getAbsolutePath(), dest.getAbsolutePath());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (ad != null) {
                    if (ad.isShowing()) {
                        ad.dismiss();
                    }
                }
            } catch (Exception e) {
            }

            rescanFiles();
            selectedCount = 0;
            finish();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                pb.setProgress(Integer.parseInt(values[0]));
                tvCounter.setText(values[0] + "/" + selectedCount);
                int perc = (Integer.parseInt(values[0]) * 100 / selectedCount);
                tvPerc.setText(perc + "%");
            } catch (Exception e) {
            }
        }

        /**
         * The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it; the
         * bar's maximum is the selected count taken at start.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            filePaths = new ArrayList<>();
            ab = new AlertDialog.Builder(CalendarVideoAlbumsActivity.this);
            ab.setMessage("Please wait..");
            View view = getLayoutInflater().inflate(R.layout.progressview, null);
            ab.setView(view);
            pb = view.findViewById(R.id.pb);
            tvCounter = view.findViewById(R.id.tvProgressViewCounter);
            tvPerc = view.findViewById(R.id.tvProgressViewPercentageCounter);
            tvCounter.setText("0/" + selectedCount);
            tvPerc.setText("0%");
            pb.setMax(selectedCount);
            ad = ab.create();
            ad.setCancelable(false);
            ad.show();
        }
    }

    /**
     * Copies the paths to an array before clearing the shared list, then lets the media scanner
     * look at the old locations. The completion callback does nothing.
     */
    private void rescanFiles() {

        String[] files = filePaths.toArray(new String[filePaths.size()]);
        filePaths.clear();

        MediaScannerConnection.scanFile(getApplicationContext(), files, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Shows a non-cancellable loading dialog while queryAlbums runs off the UI thread, then builds
     * the album list UI from albumList.
     */
    private class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder ab;
        AlertDialog ad;

        @Override
        protected Void doInBackground(Void... voids) {
            queryAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            try {
                if (ad != null) {
                    if (ad.isShowing()) {
                        ad.dismiss();
                    }
                }
            } catch (Exception e) {
            }

            // When no album is found, tvEmpty stays visible from onPreExecute and its text changes
            // from "Loading..." to "No Videos".
            if (albumList.size() > 0) {

                sortAlbums();

                rvList.setLayoutManager(new LinearLayoutManager(CalendarVideoAlbumsActivity.this));

                // A new LinearLayoutManager is vertical by default, so the divider is drawn
                // between rows.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(CalendarVideoAlbumsActivity.this,
                        new LinearLayoutManager(CalendarVideoAlbumsActivity.this).getOrientation()
                );

                // A decoration is added on every load; loadAlbums is only called from onCreate
                // here, so one is added per activity.
                rvList.addItemDecoration(dividerItemDecoration);
                adapter = new AlbumListAdapter(CalendarVideoAlbumsActivity.this, albumList);
                rvList.setAdapter(adapter);

                tvEmpty.setVisibility(View.GONE);

            } else {
                tvEmpty.setText("No Videos");
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ab = new AlertDialog.Builder(CalendarVideoAlbumsActivity.this, R.style.AlphaDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            ab.setView(view);
            ad = ab.create();
            ad.setCancelable(false);
            ad.show();

            albumList = new ArrayList<>();
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("Loading...");
        }
    }

    /**
     * Compares folder names ignoring case, so "beach" sorts before "Camera".
     */
    private void sortAlbums() {
        Collections.sort(albumList, new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem o1, AlbumItem o2) {
                return o1.getFolderName().compareToIgnoreCase(o2.getFolderName());
            }
        });
    }

    private void loadAlbums() {
        new LoadAlbumsTask().execute();
    }

    /**
     * Takes each video's bucket name and file path from the media store and skips rows with a null
     * or empty bucket name. Albums are keyed by the parent folder's absolute path, so two folders
     * with the same name in different places become separate albums.
     */
    private void queryAlbums() {

        albumList = new ArrayList<>();
        ArrayList<String> albumPathList = new ArrayList<>();

        Uri allVideosuri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(allVideosuri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int vidsColumnName = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int vidsColumnData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                String vidsAlbumName;
                String vidsData;
                do {
                    vidsAlbumName = cursor.getString(vidsColumnName);
                    vidsData = cursor.getString(vidsColumnData);
                    if (vidsAlbumName != null && vidsAlbumName.length() > 0) {
                        File f = new File(vidsData);
                        // getParent can return null for a path without a parent, which would make
                        // this constructor throw.
                        File parentDir = new File(f.getParent());

                        String folderName = parentDir.getName();
                        String folderPath = String.valueOf(parentDir);

                        // The duplicate check scans albumPathList linearly for every media-store
                        // row.
                        if (!albumPathList.contains(parentDir.getAbsolutePath())) {
                            // Get first vid path in this album.
                            ArrayList<String> resultList = getFolderVideoInfo(parentDir);
                            String firstVidsPath = resultList.get(0);
                            String count = resultList.get(1);

                            albumPathList.add(parentDir.getAbsolutePath());
                            albumList.add(new AlbumItem(folderName, folderPath, parentDir.getAbsolutePath(), firstVidsPath, count));
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Returns two strings: the newest qualifying file's path and the number of qualifying files.
     * Example: a.mp4 modified at 5 and b.MKV at 9 gives [".../b.MKV", "2"]; a folder with none
     * gives ["", "0"].
     */
    private ArrayList<String> getFolderVideoInfo(File parentDir) {

        String firstImaPath;
        ArrayList<String> resultList = new ArrayList<>();

        ArrayList<File> filesList = new ArrayList<>();
        File f = new File(parentDir.getAbsolutePath());
        File[] files = f.listFiles();

        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    String fileFullName = String.valueOf(files[i].getAbsoluteFile());
                    long file_size = files[i].length();

                    // Uses the same suffix test and empty-file rule as openAlbum, so the counts
                    // here match what the grid shows for the folder.
                    if (file_size > 0 && (fileFullName.endsWith("3gp") || fileFullName.endsWith("3GP") || fileFullName.endsWith("flv") || fileFullName.endsWith("FLV")
                            || fileFullName.endsWith("mov") || fileFullName.endsWith("MOV") || fileFullName.endsWith("mpeg") || fileFullName.endsWith("MPEG")
                            || fileFullName.endsWith("mp4") || fileFullName.endsWith("MP4") || fileFullName.endsWith("mkv") || fileFullName.endsWith("MKV") || fileFullName.endsWith("webm")
                            || fileFullName.endsWith("WEBM") || fileFullName.endsWith("avi") || fileFullName.endsWith("AVI") || fileFullName.endsWith("wmv") || fileFullName.endsWith("WMV")
                    )) {
                        filesList.add(files[i]);
                    }
                }
            }
            Collections.sort(filesList, new Comparator<File>() {
                public int compare(File v1, File v2) {
                    // Gives the same newest-first order as the comparator in openAlbum, without
                    // casting the long difference to int.
                    long diff = v2.lastModified() - v1.lastModified();
                    if (diff > 0) {
                        return 1;
                    }
                    if (diff == 0) {
                        return 0;
                    }
                    return -1;
                }
            });
        }

        if (filesList.size() > 0) {
            firstImaPath = filesList.get(0).getAbsolutePath();
            resultList.add(firstImaPath);
            resultList.add(String.valueOf(filesList.size()));
        } else {
            firstImaPath = "";
            resultList.add(firstImaPath);
            resultList.add("0");
        }

        return resultList;
    }

    /**
     * Copies the file in 1024-byte chunks and then deletes the source, without checking the result
     * of delete. An exception during the copy propagates before the delete, so the source is kept.
     */
    public void moveFile(String inputPath, String outputPath) throws IOException {

        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                // delete the original file
                new File(inputPath).delete();
            } finally {
                // The nested finally blocks close the output first and then the input, even when
                // the copy throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
