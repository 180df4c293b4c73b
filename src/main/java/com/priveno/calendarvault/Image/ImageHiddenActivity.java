/*
 * Lists the files of AppState.folderPath in a three-column grid and lets the user select, unhide,
 * delete or share them. reloadFileList reads the folder on a worker thread and hands the sorted
 * items to the adapter on the main thread. Unhide and delete copy adapter.items into files, run
 * UnhideTask or DeleteTask on a single-thread executor, and their finishers give the adapter what
 * the task left in files. Sharing renames selected .lock files to plain names and records them in
 * AppState.sharedPaths, and onDestroy renames them back.
 */
package com.priveno.calendarvault.Image;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.LayoutInflater;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.priveno.calendarvault.BaseActivity;
import com.priveno.calendarvault.CalendarImage.CalendarImageAlbumsActivity;
import com.priveno.calendarvault.CalendarImage.CalendarImageFullActivity;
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

import gallery.ImageGridAdapter;
import gallery.ImageItem;
import utils.AppState;
import utils.FileUriHelper;
import utils.FolderPickerDialog;
import utils.StoragePaths;

/**
 * Grid of the files in AppState.folderPath with selection, unhide, delete and share. An item state
 * of View.VISIBLE (check mark shown) marks it selected and View.GONE unselected. The menu, the
 * tasks and the share code all test for View.VISIBLE.
 */
public class ImageHiddenActivity extends BaseActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    ImageGridAdapter adapter;
    TextView emptyView;
    /**
     * targetFolder is the unhide destination read by UnhideTask; it is set when the unhide dialog
     * opens and changed afterwards only by the folder picker.
     */
    String folderName, targetFolder;
    /**
     * Decides which toolbar items onCreateOptionsMenu shows and whether back leaves selection mode
     * or the screen.
     */
    boolean selectionMode;
    /**
     * The menu actions, the title and the progress dialogs all read this count.
     */
    public int selectedCount = 0;
    /**
     * Scratch list: reloadFileList builds the grid in it, and before a task it is filled from
     * adapter.items, pruned by the task, handed to the adapter by the finisher, then cleared.
     */
    ArrayList<ImageItem> files;

    /**
     * Written by the worker task and read by the progress updaters on the main thread.
     */
    int processedCount = 0;

    StoragePaths storageHelper;

    /**
     * Destination paths filled by UnhideTask and drained by scanMediaFiles.
     */
    List<String> scannedPaths;
    private EditText folderEditText;
    // Launcher that reloads the list when a started screen returns
    ActivityResultLauncher<Intent> imageLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // The result code is not checked, so even a cancelled screen leads to a
                    // reload.
                    reloadFileList();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_images);

        // Replace the VM policy with an empty one
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // Bind views and infer context from intent
        bindViews();
        readFolderFromIntent();
        setupPlaceholder();
        loadBannerAd();

        // Comes last because it needs the bound views and the folder path read above.
        reloadFileList();
    }

    /** Inflate menu and adjust item visibility based on selection state */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_hidden, menu);
        // Items are addressed by position in toolbar_menu_hidden, so reordering that menu changes
        // which actions appear; in selection mode the first four show and the last two hide.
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

            // The adapter is null until the first reload finishes; item 4 shows only when the grid
            // has items.
            if (adapter == null) {
                menu.getItem(4).setVisible(false);
            } else if (adapter.items.size() > 0) {
                menu.getItem(4).setVisible(true);
            } else {
                menu.getItem(4).setVisible(false);
            }
            menu.getItem(5).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Handle toolbar actions */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Goes through imageLauncher so the grid reloads on return.
        if(id == R.id.action_pick_images){
            Intent intent = new Intent(ImageHiddenActivity.this, CalendarImageAlbumsActivity.class);
            imageLauncher.launch(intent);
        }else if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_select_all) {
            enterSelectionModeAll();
        } else if (id == R.id.action_state) {
            showUnhideDialog();
        } else if (id == R.id.action_delete) {
            confirmDelete();
        } else if (id == R.id.action_share) {
            shareSelected();
        } else if (id == R.id.action_select_unselect_all) {
            // Toggle: with 5 of 5 selected it clears, with 4 of 5 it selects all.
            if (selectedCount == adapter.items.size()) {
                clearSelection();
            } else {
                selectAll();
            }
        }

        // Every branch still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /** Ask for the destination folder, then unhide the selected files */
    private void showUnhideDialog() {
        // Without a selection only a message is shown.
        if (selectedCount > 0) {
            // The default destination is folderName under the external or internal root, chosen by
            // AppState.useAltStorage.
            storageHelper = new StoragePaths();
            if (AppState.useAltStorage) {
                // The default is folderName under the chosen root, e.g. folderName Vault gives the
                // restore path plus /Vault.
                targetFolder = storageHelper.getAltRestorePath() + "/" + folderName;
            } else {
                targetFolder = storageHelper.getRestorePath() + "/" + folderName;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_pick_folder, null);

            folderEditText = dialogLayout.findViewById(R.id.etFolderPath);
            ImageView browseButton = dialogLayout.findViewById(R.id.ivBrowse);
            folderEditText.setText(targetFolder);
            // Places the cursor at the end of the path.
            folderEditText.setSelection(folderEditText.getText().toString().length());

            alertDialog.setView(dialogLayout);
            alertDialog.setMessage("Select the folder where you want to unhide?");

            alertDialog.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Copies every item, selected or not, on the main thread before UnhideTask
                    // starts; the task removes the moved ones.
                    if (files != null) {
                        files.clear();
                    } else {
                        files = new ArrayList<>();
                    }
                    files.addAll(adapter.items);
                    unhideSelected();
                }
            });
            alertDialog.setNegativeButton("cancel", null);
            alertDialog.show();


            browseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FolderPickerDialog pickerDialog = new FolderPickerDialog();
                    pickerDialog.setListener(new FolderPickerDialog.FolderPickerListener() {
                        @Override
                        public String onFolderPicked(String folderPathFront) {
                            // An empty result leaves the field and targetFolder unchanged; text
                            // typed into the field by hand is not read back when Unhide is
                            // pressed.
                            if (!folderPathFront.equalsIgnoreCase("")) {
                                folderEditText.setText(folderPathFront);
                                folderEditText.setSelection(folderEditText.getText().toString().length());
                                targetFolder = folderPathFront;
                            }
                            return null;
                        }
                    });
                    pickerDialog.show(ImageHiddenActivity.this);
                }
            });
        } else {
            AppState.showMessage(ImageHiddenActivity.this,"Select photo first" );
        }

    }


    /** Move selected lock files back to target media folder and trigger progress updates */
    private void unhideSelected() {
        // A fresh list for UnhideTask to fill and UnhideFinisher to drain through scanMediaFiles.
        scannedPaths = new ArrayList<>();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Please wait.." );
        // this is set the view from XML inside AlertDialog
        View progressView = getLayoutInflater().inflate(R.layout.progres_update, null);
        alertDialog.setView(progressView);
        ProgressBar progressBar = progressView.findViewById(R.id.pb_progress);
        TextView progressTxt = progressView.findViewById(R.id.tv_progress);
        TextView percentText = progressView.findViewById(R.id.tv_percentage);
        progressTxt.setText("0/" + selectedCount);
        percentText.setText("0%");
        // The bar's range equals selectedCount, matching the processedCount the updaters report.
        progressBar.setMax(selectedCount);

        AlertDialog dialog = alertDialog.create();
        // disallow cancel of AlertDialog on click of back button and outside touch
        dialog.setCancelable(false);
        dialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The main-looper handler is how the worker's progress and finish runnables reach the
        // views.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new UnhideTask(this, handler, progressBar, progressTxt, percentText, dialog));
        // Shutdown lets the one queued task finish and then ends the thread.
        executor.shutdown();
    }

    /** Sort files newest first by last-modified time */
    private void sortFilesByDate() {
        // Newest first: if second was modified later, diff is positive and 1 puts first after
        // second, e.g. times 100 and 200 give diff 100, so the 200 item leads; a null on either
        // side returns -1.
        Collections.sort(files, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem first, ImageItem second) {
                if (first != null && second != null) {
                    File firstFile = new File(first.getPath());
                    long diff = new File(second.getPath()).lastModified() - firstFile.lastModified();
                    if (diff > 0L) {
                        return 1;
                    }
                    if (diff == 0L) {
                        return 0;
                    }
                }
                return -1;
            }
        });
    }

    /** Ask the media scanner to index the unhidden files */
    final void scanMediaFiles() {
        // Copies then clears, so each unhide scans only its own paths; the completion callback
        // does nothing.
        String[] paths = scannedPaths.toArray(new String[scannedPaths.size()]);
        scannedPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {}
                });
    }

    /** Select all visible files */
    private void selectAll() {
        // Every item, selected or not, becomes VISIBLE and the count becomes the total.
        for (int i = 0; i < adapter.items.size(); ++i) {
            adapter.items.get(i).setState(View.VISIBLE);
            selectedCount = adapter.items.size();
        }
        updateTitle();
        adapter.refreshSelection();
    }

    /** Clear all selections */
    private void clearSelection() {
        // Every item becomes GONE and the count drops to 0.
        for (int i = 0; i < adapter.items.size(); ++i) {
            adapter.items.get(i).setState(View.GONE);
            selectedCount = 0;
        }
        updateTitle();
        adapter.refreshSelection();
    }

    private void setupPlaceholder() {

    }

    /** Load banner ad */
    private void loadBannerAd() {
        final BannerView banner = findViewById(R.id.bvBanner);
        // Stays hidden until the listener reports a loaded ad.
        banner.setVisibility(View.GONE);
        banner.loadAd(new BannerAdRequest());
        banner.setBannerListener(
                new BannerListener() {
                    @Override
                    public void onAdLoaded(String placementId, AppnextAdCreativeType adCreativeType) {
                        super.onAdLoaded(placementId, adCreativeType);
                        banner.setVisibility(View.VISIBLE);
                    }
                });

    }

    /** Enter selection mode */
    public void enterSelectionModeAll() {
        adapter.startSelection();
        updateTitle();
        selectionMode = true;
        // selectionMode is set before the menu is rebuilt, so the selection actions appear.
        invalidateOptionsMenu();
    }

    /** Reset selection back to default count\title */
    public void resetSelection() {
        selectedCount = 0;
        adapter.endSelection();
        // Restores the folder name as title and rebuilds the menu without the selection actions.
        toolbar.setTitle(folderName);
        selectionMode = false;
        invalidateOptionsMenu();
    }

    /** Launch viewer activity for a specific image with position and path */
    public void openImage(int position, String folderPath) {
        Intent intent = new Intent(ImageHiddenActivity.this, CalendarImageFullActivity.class)
                .putExtra("position", position)
                .putExtra("path", folderPath);
        // Launched through imageLauncher, so the grid reloads when the viewer returns.
        imageLauncher.launch(intent);
    }

    /** Update toolbar title with selected count */
    public void updateTitle() {
        // e.g. 3 selected out of 12 shows 3/12.
        toolbar.setTitle(selectedCount + "/" + adapter.getTotalCount());
    }

    /** Populate local state list with hidden files */
    private void loadHiddenFiles() {

        File folder = new File(AppState.folderPath);
        // Runs on the worker thread from reloadFileList; listFiles returns null when the path is
        // missing or not a folder, and then nothing is added, while subfolders are listed like
        // files, each unselected.
        File[] allfiles = folder.listFiles();
        if (allfiles != null && allfiles.length > 0) {
            for (File file : allfiles) {
                ImageItem item = new ImageItem(file.getAbsolutePath(), View.GONE);
                files.add(item);
            }
        }
    }

    /** Reload items from disk and refresh grid and empty state */
    private void reloadFileList() {

        // Starts the load from an empty files list.
        if (files != null) {
            files.clear();
        } else {
            files = new ArrayList<>();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        alertDialog.setView(getLayoutInflater().inflate(R.layout.progress_livewall, null));
        Dialog dialog = alertDialog.create();
        // disallow cancel of AlertDialog on click of back button and outside toched
        dialog.setCancelable(false);
        // A non-cancelable dialog blocks the screen while the folder is read.
        dialog.show();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Fills files on the worker thread; everything after touches views and so is
                // posted to the main looper.
                loadHiddenFiles();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {}
                        try {
                            // Sorting is skipped for fewer than two items, and an exception from
                            // the sort leaves the order as listed.
                            if (files.size() > 1) {
                                sortFilesByDate();
                            }
                        } catch (Exception e) {
                        }

                        // The first run builds the adapter and the three-column grid; later runs
                        // only replace the items.
                        if (adapter == null) {
                            adapter = new ImageGridAdapter(ImageHiddenActivity.this);
                            adapter.setItems(files);
                            recyclerView.setLayoutManager(new GridLayoutManager(ImageHiddenActivity.this, 3));
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setItems(files);
                        }
                        // Emptied once handed to the adapter, like the finishers do.
                        files.clear();
                        if (adapter.items.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("Tap on (+) icon to hide images");
                        }
                        // Rebuilds the menu so the item shown only for a non-empty grid follows
                        // the new count.
                        invalidateOptionsMenu();
                    }
                });
            }
        });
        executor.shutdown();
    }

    /** Guard back navigation to clear selection first, then exit */
    @Override
    public void onBackPressed() {
        try {
            // In selection mode back leaves the mode instead of the screen; any exception falls
            // back to finish.
            if (selectionMode) {
                clearSelection();
                resetSelection();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /** Prepare UI by reading intent values (folder) */
    private void readFolderFromIntent() {
        // Without extras the previous AppState.folderPath is reused.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            AppState.folderPath = bundle.getString("folderPath");
        }
        // The last path segment names the folder: /a/b/Vault gives Vault, and a trailing slash is
        // ignored because split drops trailing empty strings.
        String[] arrayPath = AppState.folderPath.split("/");
        folderName = arrayPath[arrayPath.length - 1];
        setTitle(folderName);
    }

    /** Cache view references used throughout this screen */
    private void bindViews() {
        recyclerView = findViewById(R.id.rvFiles);
        toolbar = findViewById(R.id.toolbar);
        emptyView = findViewById(R.id.tv_empty);
        setSupportActionBar(toolbar);
    }

    /** Re-lock files that were unlocked for sharing */
    @Override
    protected void onDestroy() {
        // Each shared file gets .lock appended again, e.g. /v/a.jpg becomes /v/a.jpg.lock, without
        // checking the rename result; the list is then nulled so shareSelected starts a new one.
        if (AppState.sharedPaths != null && AppState.sharedPaths.size() > 0) {
            for (String sharedPath : AppState.sharedPaths) {
                File sharedFile = new File(sharedPath);
                String parentPath = sharedFile.getParent();
                String filesName = sharedFile.getName();
                File photoFile = new File(parentPath, filesName + ".lock");
                sharedFile.renameTo(photoFile);
            }
            AppState.sharedPaths.clear();
            AppState.sharedPaths = null;
        }
        super.onDestroy();
    }

    /**
     * Any failure is swallowed and returns false, so the caller can keep the item.
     */
    final boolean moveFileSafely(File inputFile, File outputFile) {
        // Returns true only when moveFile completes without throwing.
        try{
            moveFile(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
            return true;
        }catch (Exception e){return false;}
    }

    public void moveFile(String inputPath, String outputPath) throws IOException {

        // Copies in 1024-byte chunks until read returns -1, deletes the source before either
        // stream closes, and the nested finally blocks close output before input.
        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // delete the original file
                new File(inputPath).delete();
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
    }

    private void confirmDelete() {

        // Without a selection only a message is shown.
        if (selectedCount > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setMessage("sure want to delete?" );

            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Copies every item on the main thread before DeleteTask starts; the task
                    // removes the deleted ones and the finisher hands the rest to the adapter.
                    if (files != null) {
                        files.clear();
                    } else {
                        files = new ArrayList<>();
                    }
                    files.addAll(adapter.items);
                    showDeleteProgress();
                }
            });

            alertDialog.setNegativeButton("cancel", null);
            alertDialog.show();
        } else {
            AppState.showMessage(this, "Select photo first");
        }

    }

    private void showDeleteProgress() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Please wait.." );
        // this is set the view from XML inside AlertDialog
        View progressView = getLayoutInflater().inflate(R.layout.progres_update, null);
        alertDialog.setView(progressView);
        ProgressBar progressBar = progressView.findViewById(R.id.pb_progress);
        TextView progressTxt = progressView.findViewById(R.id.tv_progress);
        TextView percentText = progressView.findViewById(R.id.tv_percentage);
        progressTxt.setText("0/" + selectedCount);
        percentText.setText("0%");
        // Range matches the count the updaters report.
        progressBar.setMax(selectedCount);

        AlertDialog dialog = alertDialog.create();
        // disallow cancel of AlertDialog on click of back button and outside touch
        dialog.setCancelable(false);
        dialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new DeleteTask(this, handler, progressBar, progressTxt, percentText, dialog));
        // Shutdown lets the one queued task finish and then ends the thread.
        executor.shutdown();
    }

    private void shareSelected() {
        // Created on the first share and nulled by onDestroy after the files are relocked.
        if (AppState.sharedPaths == null) {
            AppState.sharedPaths = new ArrayList<>();
        }

        ArrayList<Uri> uriiList = new ArrayList<>();
        if (selectedCount > 0) {
            // At most 10 files per share; 11 or more only shows a message.
            if (selectedCount < 11) {
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i).getState() == View.VISIBLE) {
                        File photoFile = new File(adapter.items.get(i).getPath());
                        String parentPath = photoFile.getParent();
                        String fileName = photoFile.getName();
                        // Strips a case-insensitive .lock suffix, e.g. a.jpg.lock becomes a.jpg;
                        // the rename result is not checked.
                        if (fileName.length() > 5 && fileName.substring(fileName.length() - 5).equalsIgnoreCase(".lock")) {
                            fileName = fileName.substring(0, fileName.length() - 5);
                        }
                        File newPhoto = new File(parentPath, fileName);
                        photoFile.renameTo(newPhoto);
                        // The item follows the file, so later open, delete and unhide find it.
                        adapter.items.set(i, new ImageItem(newPhoto.getAbsolutePath(), View.VISIBLE));
                        adapter.notifyItemChanged(i);
                        // Kept free of duplicates so a file shared twice is relocked once in
                        // onDestroy.
                        if (!AppState.sharedPaths.contains(newPhoto.getAbsolutePath())) {
                            AppState.sharedPaths.add(newPhoto.getAbsolutePath());
                        }
                        Uri fileUri = new FileUriHelper().getUri(ImageHiddenActivity.this, newPhoto);
                        uriiList.add(fileUri);
                    }
                }
                // All URIs go in one ACTION_SEND_MULTIPLE intent with read and write grants for
                // the receiving app.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.setType("image/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriiList);
                startActivity(Intent.createChooser(share, "Share with"));
            } else {
                AppState.showMessage(this, "You can share maximum 10 files");
            }
        } else {
            AppState.showMessage(this, "Select photo first");
        }

    }


}
