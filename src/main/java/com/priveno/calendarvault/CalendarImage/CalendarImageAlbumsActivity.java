/*
 * Lists the device's image folders found through MediaStore, opens one folder as a three-column
 * grid of its images, and moves the checked images into ".lock" files under AppUtils.folderPath.
 * LoadAlbumList queries MediaStore off the main thread, keeps one Album per parent folder with its
 * newest image and image count, and shows the albums sorted by name. openAlbum swaps the album
 * list for the grid and refills the shared photos list that the grid adapter holds. Selection is
 * stored as each PhotoItem's check visibility and counted in selectionCounter, which the title,
 * the menu actions and HidePhotosTask all read; the task moves each checked file, then finishes
 * the activity and hands the old paths to the media scanner.
 */
package com.priveno.calendarvault.CalendarImage;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import org.apache.commons.io.FileUtils;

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

public class CalendarImageAlbumsActivity extends PActivity  {
    Toolbar toolbar;
    RelativeLayout albums_listview_rl, image_gridview_rl;
    RecyclerView albums_listview, image_gridview;
    AlbumListAdapter adapter_albums;
    PhotoGridAdapter gridAdapter;
    /**
     * Filled by LoadAlbumList and handed to AlbumListAdapter once the scan is done.
     */
    ArrayList<Album> albums;
    /**
     * The single list the grid adapter was built with; openAlbum clears and refills it instead of
     * replacing it, so the adapter keeps showing current contents.
     */
    ArrayList<PhotoItem> photos;
    /**
     * Name of the open folder, used as the toolbar title whenever no photo is selected.
     */
    String selected_pos_name;
    TextView albums_listview_emptyTV;
    /**
     * Decides whether the select-all menu item selects every photo or clears the selection.
     */
    boolean isAllSelected;
    /**
     * Number of checked photos; the hide action, the progress dialog and updateTitle read it,
     * while selectAll and clearSelection set it outright.
     */
    int selectionCounter;
    /**
     * True while the grid is showing; onCreateOptionsMenu reads it to show or hide the grid
     * actions.
     */
    boolean viewPosts;
    /**
     * Original paths of the files HidePhotosTask moved away; the task creates it and
     * scanRemovedFiles empties it.
     */
    List<String> hiddenPaths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.album_list_activity);
        // Views must be bound before the task starts, because its onPreExecute already writes to
        // albums_listview_emptyTV.
        initViews();

        // The MediaStore query and folder listing run in the task's background step, keeping them
        // off the main thread.
        new LoadAlbumList().execute();


    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        albums_listview_rl = (RelativeLayout) findViewById(R.id.rlCustomGalleryList);
        image_gridview_rl = (RelativeLayout) findViewById(R.id.rlCustomGalleryGrid);
        albums_listview = (RecyclerView) findViewById(R.id.rvCustomGalleryList);
        image_gridview = (RecyclerView) findViewById(R.id.rvCustomGalleryGrid);
        albums_listview_emptyTV = (TextView) findViewById(R.id.tvCustomGalleryListEmptyText);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_album_grid_activity, menu);

        // Menu items are addressed by position, so the first two entries of the menu resource must
        // be the grid actions; invalidateOptionsMenu after viewPosts changes makes this run again.
        if (viewPosts) {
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

        // Select-all works as a toggle: a second press clears every check mark.
        if (item.getItemId() == R.id.menuAlbumGridActivitySelectAll) {
            if (!isAllSelected) {
                selectAll();
                isAllSelected = true;

            } else {
                clearSelection();
                isAllSelected = false;
            }
        } else if (item.getItemId() == R.id.menuAlbumGridActivityHide) {

            // A count of zero means nothing is checked, so no hide task is started.
            if (selectionCounter == 0) {
                AppUtils.showToast(this, "Select image first");
            } else {
                bulkHide();
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item, handled here or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void bulkHide() {
        new HidePhotosTask().execute();
    }

    // Copies the input file to the output path, then deletes the input file.
    public void copyFile(String inputPath, String outputPath) throws IOException {
        // The source is deleted only after the copy loop ends without an exception; an exception
        // in read or write skips the delete and goes straight to the finally blocks.
        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop; data moves in 1024-byte
                // chunks.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                File file = new File(inputPath);
                file.delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Any exception from the copy is dropped and returns false, so the hide loop skips that file
     * and carries on with the next selected one.
     */
    private boolean copyFileSafely(File file, File lockFile) {
        try {
            String inputPath = file.getAbsolutePath();
            String outputPath = lockFile.getAbsolutePath();
            // copyFile deletes the source after copying, so success here amounts to a move.
            copyFile(inputPath, outputPath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Hands the original paths to the media scanner so the gallery drops the moved files.
    private void scanRemovedFiles() {
        // The array is taken before the list is cleared, so the scan still gets every path while
        // hiddenPaths is left empty.
        String[] paths = hiddenPaths.toArray(new String[hiddenPaths.size()]);
        hiddenPaths.clear();
        // Passing null mime types lets the scanner judge each path itself; the completion callback
        // does nothing.
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    private void sortAlbumList() {
        Collections.sort(albums, new Comparator<Album>() {
            public int compare(Album m1, Album m2) {
                // Case-insensitive by folder name, so "camera" sorts before "Downloads".
                return m1.getFolderName().compareToIgnoreCase(m2.getFolderName());
            }
        });
    }

    private void loadAlbumList() {

        // Each run builds a new albums list in its onPreExecute and again in its background step.
        new LoadAlbumList().execute();

    }

    private void selectAll() {
        // Marks every photo as checked; for example 12 photos set the counter to 12 and the title
        // to "12/12".
        for (int i = 0; i < photos.size(); i++){
            photos.get(i).setCheckVisibility(View.VISIBLE);

        }
        gridAdapter.notifyDataSetChanged();

        selectionCounter = photos.size();
        updateTitle();
        isAllSelected = true;

    }

    private void clearSelection() {
        for (int i = 0; i < photos.size(); i++){
            photos.get(i).setCheckVisibility(View.GONE);
        }
        gridAdapter.notifyDataSetChanged();
        selectionCounter = 0;
        // The title goes straight back to the folder name, because the count is now zero.
        toolbar.setTitle(selected_pos_name);
        isAllSelected = false;
    }

    @Override
    public void onBackPressed() {
        try {
            // Back inside the grid first clears a selection; only a press with nothing selected
            // returns to the album list. Outside the grid it leaves normally.
            if (image_gridview_rl.getVisibility() == View.VISIBLE) {
                if (selectionCounter == 0) {
                    image_gridview_rl.setVisibility(View.GONE);
                    albums_listview_rl.setVisibility(View.VISIBLE);
                    viewPosts = false;
                    invalidateOptionsMenu();
                    toolbar.setTitle("Photo albums");
                } else {
                    clearSelection();
                }

            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any exception in the branch above falls back to the default back behaviour.
            super.onBackPressed();

        }
    }

    public void updateTitle() {
        // For example, 3 checked out of 20 photos gives the title "3/20".
        if (selectionCounter == 0) {
            toolbar.setTitle(selected_pos_name);
        } else {
            toolbar.setTitle(selectionCounter + "/" + photos.size());
        }
    }


    public void openAlbum(String fullPath) {
        File directory = new File(fullPath);

        // The last path segment serves both as the title now and as the title restored when the
        // selection is cleared.
        selected_pos_name = directory.getName();
        if (photos == null) {
            photos = new ArrayList<PhotoItem>();
        } else {
            photos.clear();
        }
        albums_listview_rl.setVisibility(View.GONE);
        image_gridview_rl.setVisibility(View.VISIBLE);
        toolbar.setTitle(selected_pos_name);

        String selectedImage;
        // If the path is not a directory, photos stays empty, yet the grid is still shown.
        if (directory.isDirectory()) {
            File[] listFile = directory.listFiles();

            // listFiles can return null, for example when the folder cannot be read, so the loop
            // condition checks for it.
            for (int i = 0; listFile != null && i < listFile.length; i++) {
                if (!listFile[i].isDirectory()) {
                    selectedImage = String.valueOf(listFile[i].getAbsoluteFile());
                    // Zero-length files are skipped. The extension test that follows is a
                    // case-sensitive endsWith over the listed spellings, so a name such as
                    // "photo.Jpg" is not matched.
                    if ((int) listFile[i].length() <= 0) {
                        // skip empty files
                    } else if (selectedImage.endsWith("jpg") || selectedImage.endsWith("JPG") || selectedImage.endsWith("jpeg") || selectedImage.endsWith("JPEG") || selectedImage.endsWith("bmp") || selectedImage.endsWith("BMP") || selectedImage.endsWith("png") || selectedImage.endsWith("PNG") || selectedImage.endsWith("webp") || selectedImage.endsWith("WEBP") || selectedImage.endsWith("WebP") || selectedImage.endsWith("gif") || selectedImage.endsWith("GIF") || selectedImage.endsWith("heic") || selectedImage.endsWith("HEIC") || selectedImage.endsWith("heif") || selectedImage.endsWith("HEIF")) {

                        // Every new item starts unchecked, with visibility GONE.
                        PhotoItem galleryPicture = new PhotoItem(listFile[i].getAbsolutePath(),View.GONE);
                        photos.add(galleryPicture);

                    }
                }
            }
            // newest first
            Collections.sort(photos, new Comparator<PhotoItem>() {

                @Override
                public int compare(PhotoItem picFile1, PhotoItem picFile2) {

                    File file1 = new File(picFile1.getPath());
                    File file2 = new File(picFile2.getPath());

                    // The sign of the long difference is returned, not the difference itself; for
                    // example, if file2 is newer by 5000 ms the result is 1, and file2 sorts ahead
                    // of file1.
                    long k = file2.lastModified() - file1.lastModified();

                    if (k > 0) {
                        return 1;
                    } else if (k == 0) {
                        return 0;
                    } else {
                        return -1;
                    }

                }
            });
        }

        // The grid adapter is built once, with photos. Later calls clear and refill that same
        // list and only notify the adapter.
        if(gridAdapter==null) {
            // Three columns per row.
            image_gridview.setLayoutManager(new GridLayoutManager(this, 3));
            gridAdapter = new PhotoGridAdapter(CalendarImageAlbumsActivity.this, photos) ;
            image_gridview.setAdapter(gridAdapter);
        }else{
            gridAdapter.notifyDataSetChanged();
        }

        // The same adapter is reused across albums, so the grid is scrolled back to the top for
        // each newly opened folder.
        image_gridview.scrollToPosition(0);
        // Marks the grid as active so that the rebuilt menu shows select-all and hide.
        viewPosts = true;
        invalidateOptionsMenu();

    }

    private class LoadAlbumList extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dil;
        AlertDialog alert;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable loading dialog stays up until onPostExecute dismisses it.
            dil = new AlertDialog.Builder(CalendarImageAlbumsActivity.this, R.style.AlphaDialog);
            LayoutInflater inflater = getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.loading_progress, null);

            dil.setView(dialogView);
            alert = dil.create();
            alert.setCancelable(false);
            alert.show();

            albums = new ArrayList<>();
            // The empty-text view is shown but blank while loading; it reads "No Photos" only when
            // the scan finds no album.
            albums_listview_emptyTV.setVisibility(View.VISIBLE);
            albums_listview_emptyTV.setText("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            String data_tempGrid = "";
            String imageCount = "";

            albums = new ArrayList<>();
            ArrayList<String> folder_namesarray = new ArrayList<String>();

            String columns[] = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
            Uri allimagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // No selection or sort order is given, so every image row is returned, many of them
            // from the same folder.
            Cursor cursor = getContentResolver().query(allimagesuri, columns, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                do {
                    String bucketName =
                            cursor.getString(bucketColumn);
                    String path =
                            cursor.getString(pathColumn);


                    // Rows whose bucket name is null or empty are not counted toward any album.
                    if (bucketName == null || bucketName.length() <= 0) {
                        // skip images without a bucket
                    } else {
                        File imageFile = new File(path);

                        // Albums are keyed by the parent folder of the DATA path, not by bucket
                        // name, so two folders with the same name in different places become
                        // separate albums.
                        File albumFolder = new File(imageFile.getParent());
                        String name = albumFolder.getName();
                        String full_path = "" + albumFolder;

                        // one entry per folder
                        if (!folder_namesarray.contains(albumFolder.getAbsolutePath())) {
                            // getDetails lists a folder only the first time one of its images
                            // appears; contains is a linear search through the folders already
                            // seen.
                            ArrayList<String> data_temp = getDetails(albumFolder);

                            data_tempGrid = data_temp.get(0);
                            imageCount = data_temp.get(1);

                            folder_namesarray.add(albumFolder.getAbsolutePath());

                            // Album gets the folder name, its path as a string, its absolute path,
                            // the newest image path and the image count as text.
                            albums.add(new Album(name, full_path, albumFolder.getAbsolutePath(), data_tempGrid, imageCount));
                        }
                    }
                } while (cursor.moveToNext());
            }

            // The cursor is closed whether or not any row was read.
            if (cursor != null) cursor.close();


            return null;
        }

        // Returns the newest image path of the folder (or "") and the image count.
        private ArrayList<String> getDetails(File albumFolder) {

            ArrayList<String> data_inner = new ArrayList<String>();
            String full_path = "";

            ArrayList<File> decodedImageFiles = new ArrayList<File>();

            int imageCount = 0;
            String selectedImage = "";

            // Uses the same size and extension filters as openAlbum, so the count shown for an
            // album matches the photos its grid shows.
            File[] listFile = albumFolder.listFiles();
            if(listFile!=null) {
                for (int i = 0; i < listFile.length; i++) {
                    if (!listFile[i].isDirectory()) {
                        selectedImage = String.valueOf(listFile[i].getAbsoluteFile());
                        if ((int) listFile[i].length() <= 0) {
                            // skip empty files
                        } else {
                            if (selectedImage.endsWith("jpg") || selectedImage.endsWith("JPG") || selectedImage.endsWith("jpeg") || selectedImage.endsWith("JPEG") || selectedImage.endsWith("bmp") || selectedImage.endsWith("BMP") || selectedImage.endsWith("png") || selectedImage.endsWith("PNG") || selectedImage.endsWith("webp") || selectedImage.endsWith("WEBP") || selectedImage.endsWith("WebP") || selectedImage.endsWith("gif") || selectedImage.endsWith("GIF") || selectedImage.endsWith("heic") || selectedImage.endsWith("HEIC") || selectedImage.endsWith("heif") || selectedImage.endsWith("HEIF")) {
                                decodedImageFiles.add(listFile[i]);
                            }
                        }
                    }
                }

                // Newest first, with the same sign-of-difference comparison as in openAlbum.
                Collections.sort(decodedImageFiles, new Comparator<File>() {

                    @Override
                    public int compare(File picFile1, File picFile2) {
                        long k = picFile2.lastModified() - picFile1.lastModified();
                        if (k > 0) {
                            return 1;
                        } else if (k == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }
            // For example, a folder with 3 images gives [newest path, "3"], and an empty or
            // unreadable folder gives ["", "0"].
            if (decodedImageFiles.size() > 0) {
                full_path = decodedImageFiles.get(0).getAbsolutePath();
                data_inner.add(full_path);
                imageCount = decodedImageFiles.size();
                data_inner.add(imageCount + "");
            } else {
                full_path = "";
                data_inner.add(full_path);
                imageCount = 0;
                data_inner.add(imageCount + "");
            }

            return data_inner;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Any exception from dismissing the dialog is ignored.
                if (alert != null && alert.isShowing())
                    alert.dismiss();
            } catch (Exception e) {
            }

            // The layout manager, divider and adapter are set up only when at least one album was
            // found; otherwise the empty text is filled in.
            if (albums.size() > 0) {
                sortAlbumList();
                albums_listview.setLayoutManager(new LinearLayoutManager(CalendarImageAlbumsActivity.this));
                albums_listview.addItemDecoration(new DividerItemDecoration(CalendarImageAlbumsActivity.this, new LinearLayoutManager(CalendarImageAlbumsActivity.this).getOrientation()));
                adapter_albums = new AlbumListAdapter(CalendarImageAlbumsActivity.this, albums);
                albums_listview.setAdapter(adapter_albums);


                albums_listview_emptyTV.setVisibility(View.GONE);
            } else {
                albums_listview_emptyTV.setText("No Photos");
            }

        }

    }

    public class HidePhotosTask extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;
        ProgressBar pb;
        TextView tvProgressCounter,tvProgressViewPercentageCounter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list for each run, filled in the background step and read later by
            // scanRemovedFiles.
            hiddenPaths=new ArrayList<>();

            dialogBuilder = new AlertDialog.Builder(CalendarImageAlbumsActivity.this);
            String title = "Please wait..";
            dialogBuilder.setTitle(title);
            View dialogView = getLayoutInflater().inflate(R.layout.progressview, null);
            dialogBuilder.setView(dialogView);

            pb = (ProgressBar) dialogView.findViewById(R.id.pb);
            tvProgressCounter= (TextView)dialogView.findViewById(R.id.tvProgressViewCounter);
            tvProgressViewPercentageCounter= (TextView)dialogView.findViewById(R.id.tvProgressViewPercentageCounter);
            // The total is taken from selectionCounter as it stands when the task starts, and it
            // sets the maximum of the progress bar.
            tvProgressCounter.setText("0/" + selectionCounter);

            tvProgressViewPercentageCounter.setText("0%");
            pb.setMax(selectionCounter);
            dialog = dialogBuilder.create();

            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            int counter = 0;
            // Checked photos are those whose check visibility is VISIBLE; the loop walks the
            // shared photos list on the background thread.
            for (int i = 0; i < photos.size(); i++) {
                if(photos.get(i).getCheckVisibility()==View.VISIBLE){
                    final String filename = new File(photos.get(i).getPath()).getName();
                    // The lock name is the file name plus ".lock" in AppUtils.folderPath; for
                    // "a.jpg" it tries "a.jpg.lock", then "1a.jpg.lock", "2a.jpg.lock", and so on.
                    String lockPath = AppUtils.folderPath + "/" + filename + ".lock";
                    // find a lock file name that is not taken yet
                    int counterR = 1;
                    // Stops at the first name not in use, or after the numbered prefix has reached
                    // 499.
                    while (counterR < 500 && new File(lockPath).exists()) {
                        lockPath = AppUtils.folderPath + "/" + counterR + filename + ".lock";
                        counterR = counterR + 1;
                    }
                    File file= new File(photos.get(i).getPath());
                    File lockfile = new File(lockPath);
                    try {
                        // A plain move is tried first; on IOException the fallback copies the
                        // bytes and then deletes the source. A file that fails both ways is
                        // neither recorded nor counted.
                        FileUtils.moveFile(file, lockfile);
                    } catch (IOException e) {
                        // continue skips both the path record and the progress count for this
                        // file.
                        if (!copyFileSafely(file, lockfile)) continue;
                    }
                    // The original path is recorded whichever branch moved it, so
                    // scanRemovedFiles later reports every hidden path to the media scanner.
                    hiddenPaths.add(photos.get(i).getPath());


                    counter = counter + 1;
                    // The running count is sent as text and parsed again in onProgressUpdate.
                    publishProgress("" + counter);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            try {
                pb.setProgress(Integer.parseInt(progress[0]));
                tvProgressCounter.setText(progress[0]+"/"+selectionCounter);

                int progressV = Integer.parseInt(progress[0]);
                int totalValue=selectionCounter;
                // Integer percentage, truncated; for example 7 of 20 gives 35%. Any exception in
                // this block is ignored, leaving the previous values on screen.
                int percentage=(progressV*100)/totalValue;
                String percentageValue = percentage+"%";
                tvProgressViewPercentageCounter.setText(percentageValue);

            }catch (Exception e){

            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
            }

            // Cleared before leaving, since every checked file has been processed.
            selectionCounter=0;

            finish();
            // The scan uses the application context, so it does not depend on the activity that
            // finish has just closed.
            scanRemovedFiles();
        }
    }








}
