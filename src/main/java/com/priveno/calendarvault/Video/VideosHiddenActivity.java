/*
 * Shows the files of one hidden folder (AppState.folderPath) in a three-column grid and lets the
 * user select several to unhide, delete or share. Loading runs on a single-thread executor behind
 * a loading dialog and returns to the main thread through a Handler. Unhide and delete work the
 * same way through UnhideTask and DeleteTask, which read and write this activity's package fields:
 * adapter, videos, selectedCount, processedCount, targetFolder and scannedPaths. An item whose
 * state is View.VISIBLE counts as selected. Sharing strips the .lock suffix from files in place,
 * and onDestroy puts it back.
 */
package com.priveno.calendarvault.Video;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.priveno.calendarvault.BaseActivity;
import com.priveno.calendarvault.CalendarVideo.CalendarVideoAlbumsActivity;
import com.priveno.calendarvault.R;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import r2.AppState;
import r2.FileUriHelper;
import r2.FolderPickerDialog;
import r2.StoragePaths;
import s2.VideoItem;

public class VideosHiddenActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Created on the first load and null until then, which onCreateOptionsMenu checks for.
     */
    VideoAdapter adapter;
    /**
     * number of selected items. The progress dialogs and progress updaters use it as the total,
     * so it must be current before a task starts.
     */
    public int selectedCount = 0;
    /**
     * True between enterSelectionMode and exitSelectionMode; it decides which menu items are shown
     * and what Back does.
     */
    boolean selectionMode;

    String folderName;
    /**
     * Working list: scanHiddenFiles fills it, it is handed to the adapter, and then it is emptied.
     * Before unhide or delete it is refilled with every adapter item, and the task removes each
     * item it handles, leaving what should still be shown.
     */
    ArrayList<VideoItem> videos;
    /**
     * Written by a task's worker thread and read by the progress updaters on the main thread.
     */
    int processedCount = 0;

    /**
     * Destination for unhide: showUnhideDialog sets it from StoragePaths or the folder picker, and
     * UnhideTask reads it.
     */
    String targetFolder;
    private EditText folderInput;
    /**
     * New paths of the files moved by the current unhide run; created in startUnhideTask and
     * emptied by notifyMediaScanner.
     */
    List<String> scannedPaths;
    StoragePaths storagePaths;


    /**
     * Reloads the grid whenever the albums screen returns, whatever its result.
     */
    ActivityResultLauncher<Intent> albumsLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    reloadVideos();
                }
            });
    TextView emptyView;


    /**
     * Must run before loadFolderName, which sets the title on the toolbar found here.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.grdImages);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        emptyView = (TextView) findViewById(R.id.emptyView);
        setSupportActionBar(toolbar);
    }


    /**
     * returns false on any failure, so the caller can skip the item.
     */
    final boolean moveFileQuietly(File source, File destination) {
        try {
            moveFile(source.getAbsolutePath(), destination.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * newest first. If v1 was modified at 1000 and v2 at 2000, then diff = 1000 > 0 and the result
     * is 1, so v2 sorts ahead. Any pair with a null item returns -1.
     */
    private void sortByDateModified() {
        Collections.sort(videos, new Comparator<VideoItem>() {
            public int compare(VideoItem v1, VideoItem v2) {
                if (v1 != null && v2 != null) {
                    File firstFile = new File(v1.getPath());
                    File secondFile = new File(v2.getPath());
                    long diff = secondFile.lastModified() - firstFile.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                }
                return -1;
            }
        });
    }


    private void showDeleteDialog() {
        if (selectedCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("sure want to delete?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // videos gets every adapter item, not only the selected ones: DeleteTask
                    // removes the ones it deletes and DeleteFinisher shows the rest.
                    if (videos == null)
                        videos = new ArrayList<>();
                    else
                        videos.clear();

                    videos.addAll(adapter.items);
                    startDeleteTask();
                }
            });
            builder.setNegativeButton(
                    "cancel",
                    null);
            builder.show();
        } else {
            AppState.showToast(
                    this,
                    "Select video first");
        }
    }


    private void startDeleteTask() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setMessage("Please wait..");
        View customView = getLayoutInflater().inflate(R.layout.dialoge_progress, null);
        builder.setView(customView);
        ProgressBar progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
        TextView progressText = (TextView) customView.findViewById(R.id.progress);
        TextView percentage = (TextView) customView.findViewById(R.id.percentage);
        progressText.setText("0/" + selectedCount);
        percentage.setText("0%");
        // The bar's maximum equals the selected count, which is the value processedCount reaches
        // when every selected file has been handled.
        progressBar.setMax(selectedCount);
        AlertDialog dialog = builder.create();
        // Not cancelable, so it stays up until DeleteFinisher dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        // Calling shutdown after execute still lets the queued task run to the end; the executor
        // only stops taking new work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The updaters and the finisher touch views, so they are posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new DeleteTask(
                this,
                handler,
                progressBar,
                progressText,
                percentage,
                dialog
        ));
        executor.shutdown();
    }


    private void clearItemStates() {
        // state View.VISIBLE marks an item as selected, View.GONE as not selected
        for (VideoItem videoItem : adapter.items) {
            videoItem.setState(View.GONE);
            selectedCount = 0;
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }


    private void initOptionalViews() {
    }


    /**
     * The banner stays hidden until the listener reports that an ad has loaded.
     */
    private void loadBannerAd() {
        final BannerView banner = (BannerView) findViewById(R.id.banner);
        banner.setVisibility(View.GONE);
        banner.loadAd(new BannerAdRequest());
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String placementId, AppnextAdCreativeType adType) {
                super.onAdLoaded(placementId, adType);
                banner.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Runs on the worker thread. Each entry in the folder, whether file or subfolder, becomes an
     * unselected item. listFiles returns null when the path is not a readable directory, which
     * leaves videos empty.
     */
    private void scanHiddenFiles() {
        File folder = new File(AppState.folderPath);
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                videos.add(new VideoItem(f.getAbsolutePath(), View.GONE));
            }
        }
    }


    /**
     * Clears videos and scans the folder off the main thread behind a non-cancelable loading
     * dialog. Back on the main thread it sorts the list newest first and hands it to the adapter.
     */
    private void reloadVideos() {
        final Handler handler;
        if (videos == null)
            videos = new ArrayList<>();
        else
            videos.clear();

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this,
                R.style.AlertDialogAppCompat);
        builder.setView(getLayoutInflater().inflate(R.layout.dialoge_loading, null));
        final AlertDialog loadingDialog = builder.create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                scanHiddenFiles();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        } catch (Exception e) {
                        }

                        try {
                            // A failed sort is swallowed and leaves the scan order.
                            if (videos.size() > 1)
                                sortByDateModified();
                        } catch (Exception e) {
                        }

                        // The adapter and grid are set up on the first load only; later loads only
                        // swap the items.
                        if (adapter == null) {
                            adapter = new VideoAdapter(VideosHiddenActivity.this);
                            adapter.setItems(videos);
                            recyclerView.setLayoutManager(new GridLayoutManager(VideosHiddenActivity.this, 3));
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setItems(videos);
                        }

                        // videos is emptied only after the adapter has been given it.
                        videos.clear();
                        if (adapter.items.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("Tap on (+) icon to hide videos");
                        }
                        // Rebuilds the menu, since one item is shown only when the adapter has
                        // items.
                        invalidateOptionsMenu();
                    }
                });
            }
        });
        executor.shutdown();
    }


    /**
     * Copies the paths out and empties scannedPaths before scanning, so a later run starts from
     * nothing; the scan-completion callback does nothing.
     */
    final void notifyMediaScanner() {
        String[] paths = scannedPaths.toArray(new String[scannedPaths.size()]);
        scannedPaths.clear();
        android.media.MediaScannerConnection.scanFile(
                getApplicationContext(), paths, null,
                new android.media.MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String
                                                        path, Uri uri) {
                    }
                });
    }


    private void selectAll() {
        for (VideoItem videoItem : adapter.items) {
            videoItem.setState(View.VISIBLE);
            // Every item is selected, so the count equals the item count: with 12 items the title
            // reads 12/12.
            selectedCount = adapter.items.size();
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }


    /**
     * Shares up to 10 selected videos. Each selected file is renamed in place to drop .lock, and
     * its new path is recorded once in AppState.sharedFiles so onDestroy can relock it. A content
     * Uri from FileUriHelper is added to a single ACTION_SEND_MULTIPLE chooser.
     */
    private void shareSelected() {
        if (AppState.sharedFiles == null)
            AppState.sharedFiles = new ArrayList<>();

        ArrayList<Uri> uris = new ArrayList<>();
        if (selectedCount > 0) {
            // A selectedCount from 1 to 10 is shared; 11 or more shows a toast instead.
            if (selectedCount < 11) {
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i).getState() == View.VISIBLE) {
                        File file = new File(adapter.items.get(i).getPath());

                        // the .lock suffix is removed so the file can be shared; onDestroy adds it back
                        String fileParent = file.getParent();
                        String fileName = file.getName();
                        if (fileName.length() > 5) {
                            String type = fileName.substring(fileName.length() - 5);
                            if (type.equalsIgnoreCase(".lock")) {
                                fileName = fileName.substring(0, fileName.length() - 5);
                            }
                        }


                        File unlockedFile = new File(fileParent, fileName);
                        // The Uri points to the renamed file, while the adapter item keeps its old
                        // .lock path; this is why DeleteTask and UnhideTask fall back to the
                        // unlocked name.
                        file.renameTo(unlockedFile);
                        if (!AppState.sharedFiles.contains(unlockedFile.getAbsolutePath())) {
                            AppState.sharedFiles.add(unlockedFile.getAbsolutePath());
                        }

                        FileUriHelper fileUriHelper = new FileUriHelper();
                        uris.add(fileUriHelper.getUri(this, unlockedFile));
                    }
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("video/*");
                // Both grants let the receiving app open the Uris.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            } else {
                AppState.showToast(this, "You can share maximum 10 files");
                onResume();
            }
        } else {
            AppState.showToast(this, "Select video first");
        }
    }


    /**
     * Sets targetFolder to the primary or alternative restore root plus this folder's name and
     * shows it in an editable field. On Unhide it copies every adapter item into videos and starts
     * UnhideTask, which reads targetFolder; after this point only the folder picker changes it.
     */
    private void showUnhideDialog() {
        if (selectedCount > 0) {
            storagePaths = new StoragePaths();

            if (AppState.usePrimaryPath) {
                targetFolder = (storagePaths.getRestorePath() + "/" + folderName);
            } else {
                targetFolder = (storagePaths.getAltRestorePath() + "/" + folderName);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Select the folder where you want to unhide?");
            View dialogLayout = getLayoutInflater().inflate(R.layout.dailoge_hide_files, null);
            folderInput = (EditText) dialogLayout.findViewById(R.id.input);
            ImageView browseButton = (ImageView) dialogLayout.findViewById(R.id.mainImgFolder);

            folderInput.setText(targetFolder);
            folderInput.setSelection(folderInput.getText().toString().length());
            builder.setView(dialogLayout);

            builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (videos == null)
                        videos = new ArrayList<>();
                    else
                        videos.clear();

                    videos.addAll(adapter.items);
                    startUnhideTask();
                }
            });
            builder.setNegativeButton(
                    "cancel",
                    null);

            builder.show();

            browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FolderPickerDialog pickerDialog = new FolderPickerDialog();
                    pickerDialog.setListener(new FolderPickerDialog.FolderPickerListener() {
                        @Override
                        public String onFolderSelected(String path) {
                            // An empty path from the picker leaves both the field and targetFolder
                            // unchanged.
                            if (!path.equalsIgnoreCase("")) {
                                folderInput.setText(path);
                                folderInput.setSelection(folderInput.getText().toString().length());
                                targetFolder = path;
                            }
                            return null;
                        }
                    });
                    pickerDialog.show(VideosHiddenActivity.this);
                }
            });
        } else {
            AppState.showToast(
                    this,
                    "Select video first");
        }
    }


    private void startUnhideTask() {
        // Must exist before UnhideTask adds the moved paths to it.
        scannedPaths = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setMessage("Please wait..");
        View customView = getLayoutInflater().inflate(R.layout.dialoge_progress, null);
        builder.setView(customView);
        ProgressBar progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
        TextView progressText = (TextView) customView.findViewById(R.id.progress);
        TextView percentage = (TextView) customView.findViewById(R.id.percentage);
        progressText.setText("0/" + selectedCount);
        percentage.setText("0%");
        progressBar.setMax(selectedCount);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new UnhideTask(
                this,
                handler,
                progressBar,
                progressText,
                percentage,
                dialog
        ));
        executor.shutdown();
    }


    /**
     * Takes folderPath from the launching intent's extras when they are present; otherwise it
     * keeps AppState's current value. The title is the last path segment: /storage/x/Movies gives
     * Movies, and because split drops trailing empty strings, /storage/x/Movies/ also gives
     * Movies.
     */
    private void loadFolderName() {
        if (getIntent().getExtras() != null) {
            AppState.folderPath = getIntent().getExtras().getString("folderPath");
        }
        String arr[] = AppState.folderPath.split("/");
        folderName = arr[arr.length - 1];
        toolbar.setTitle(folderName);
    }


    /**
     * Resets the selected count, restores the folder name as the title and rebuilds the menu for
     * the non-selection state.
     */
    public void exitSelectionMode() {
        selectedCount = 0;
        adapter.exitSelectionMode();
        toolbar.setTitle(folderName);
        selectionMode = false;
        invalidateOptionsMenu();
    }


    public void enterSelectionMode() {
        adapter.enterSelectionMode();
        updateTitle();
        selectionMode = true;
        invalidateOptionsMenu();
    }


    /**
     * The title is selected over total, for example 3/12.
     */
    public void updateTitle() {
        toolbar.setTitle(selectedCount + "/" + adapter.items.size());
    }


    /**
     * In selection mode, Back clears the selection instead of closing; any exception falls back to
     * finishing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (selectionMode) {
                clearItemStates();
                exitSelectionMode();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }


    /**
     * Order matters: views come first, because loadFolderName sets the toolbar title and
     * reloadVideos needs the grid and the empty view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_exploresr);
        // A VmPolicy built with no options enables no checks and replaces any VM policy already
        // set.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        initViews();
        loadFolderName();
        initOptionalViews();
        loadBannerAd();
        reloadVideos();
    }


    /**
     * Menu positions 0 to 3 show only in selection mode. Outside it, position 4 shows only when
     * the adapter has items, and position 5 always shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_files_explorer, menu);
        if (selectionMode) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(false);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            if (adapter != null) {
                if (adapter.items.size() > 0) {
                    menu.getItem(4).setVisible(true);
                } else {
                    menu.getItem(4).setVisible(false);
                }
            } else {
                menu.getItem(4).setVisible(false);
            }
            menu.getItem(5).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Appends .lock to each path that shareSelected unlocked, then drops the shared list so the
     * same files are not renamed again.
     */
    @Override
    protected void onDestroy() {
        if (AppState.sharedFiles != null && AppState.sharedFiles.size() > 0) {
            for (String filePath : AppState.sharedFiles) {
                File file = new File(filePath);
                String fileParent = file.getParent();
                String fileName = file.getName();
                File lockedFile = new File(fileParent, fileName + ".lock");
                file.renameTo(lockedFile);
            }
            AppState.sharedFiles.clear();
            AppState.sharedFiles = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.albums) {
            Intent intent = new Intent(this, CalendarVideoAlbumsActivity.class);
            albumsLauncher.launch(intent);
        } else if (id == R.id.select) {
            enterSelectionMode();
        } else if (id == R.id.unhide) {
            showUnhideDialog();
        } else if (id == R.id.delete) {
            showDeleteDialog();
        } else if (id == R.id.share) {
            shareSelected();
        } else if (id == R.id.select_all) {
            // Acts as a toggle: when every item is already selected, it clears them all instead.
            if (selectedCount == adapter.items.size()) {
                clearItemStates();
            } else {
                selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Copies in 1024-byte chunks until read returns -1, then deletes the source before either
     * stream is closed. If opening the output fails, the outer finally still closes the input.
     */
    public void moveFile(String inputPath, String outputPath) throws IOException {
        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                new File(inputPath).delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
