/*
 * Shows the files of one hidden video folder in a three-column grid and lets the user select them
 * to delete, share or restore to a visible folder. LoadTask reads the path set by readFolderPath,
 * lists and sorts the files into videoList and passes them to the adapter. Selection is kept as a
 * per-item state, where View.VISIBLE means selected. DeleteTask and UnhideTask work on a copy of
 * the adapter's items in videoList, drop each handled item from it and give the rest back to the
 * adapter. Sharing strips ".lock" from files and records them in the static
 * AppUtils.unlockedPaths, which onDestroy renames back.
 */
package com.priveno.calendarvault.CalendarVideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.PActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPickerDialog;
import com.priveno.calendarvault.Utility.StoragePaths;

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

public class CalendarVideosHiddenActivity extends PActivity {
    /**
     * True while the grid is in selection mode; onCreateOptionsMenu and onBackPressed branch on
     * it.
     */
    boolean selectionMode;
    TextView emptyText;
    /**
     * Last segment of the folder path, used as the toolbar title outside selection mode and as the
     * default restore subfolder.
     */
    String folderName;
    Toolbar toolbar;
    RecyclerView recyclerView;
    CalendarVideoAdapter adapter;
    StoragePaths storageHelper;
    /**
     * Number of selected items; the title, the share limit and both progress dialogs use it as the
     * total, so it has to match the items in state View.VISIBLE.
     */
    public int selectedCount = 0;
    /**
     * Destination folder for UnhideTask, set to a default when the unhide dialog opens and
     * replaced by a folder picker choice.
     */
    private String unhidePath;
    private EditText folderPathEdit;
    /**
     * Target paths of restored files, created fresh by UnhideTask.onPreExecute and drained by
     * scanMediaFiles.
     */
    List<String> restoredPaths;
    /**
     * Working list: LoadTask fills it from disk, and the delete and unhide buttons refill it from
     * adapter.items so the tasks can remove what they handled; it is cleared after each hand-off
     * to the adapter.
     */
    ArrayList<CalendarVideoItem> videoList;

    private void setupViews() {
        recyclerView = findViewById(R.id.rvPhotosVideosActivity);
        toolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.tvPhotosVideosActivityEmptyText);
        // The toolbar becomes the action bar here, so the later setTitle and toolbar.setTitle
        // calls show on it.
        setSupportActionBar(toolbar);
    }

    /**
     * Moves by copying and then deleting the source. Returns false on any failure, so the caller
     * can skip the item.
     */
    private boolean moveFile(File source, File target) {
        // copyFile deletes the source itself after the last byte is read, so a true result means
        // the copy ran to the end and the delete was tried.
        try {
            copyFile(source.getAbsolutePath(), target.getAbsolutePath());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Orders videoList newest first by file modification time. The comparator subtracts first's
     * time from second's: with first at 1000 and second at 2000 the difference is 1000, so it
     * returns 1 and first sorts after second. Equal times give 0, and a null on either side gives
     * -1.
     */
    private void sortByDate() {
        Collections.sort(videoList, new Comparator<CalendarVideoItem>() {
            public int compare(CalendarVideoItem first, CalendarVideoItem second) {
                if (!(first == null || second == null)) {
                    long lastModified = new File(second.getPath()).lastModified() - new File(first.getPath()).lastModified();
                    if (lastModified > 0) {
                        return 1;
                    }
                    if (lastModified == 0) {
                        return 0;
                    }
                }
                return -1;
            }
        });
    }

    /**
     * Asks for confirmation and only then starts DeleteTask; with nothing selected it shows a
     * toast instead.
     */
    private void confirmDelete() {
        if (selectedCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CalendarVideosHiddenActivity.this);
            builder.setMessage("sure want to delete?");

            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Copies the current items into videoList so DeleteTask can remove each
                    // deleted one, leaving the survivors for the adapter.
                    if (CalendarVideosHiddenActivity.this.videoList == null) {
                        CalendarVideosHiddenActivity.this.videoList = new ArrayList<>();
                    } else {
                        CalendarVideosHiddenActivity.this.videoList.clear();
                    }
                    CalendarVideosHiddenActivity.this.videoList.addAll(CalendarVideosHiddenActivity.this.adapter.items);
                    new DeleteTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            builder.show();
        } else {
            AppUtils.showToast(CalendarVideosHiddenActivity.this, "Select video first");
        }
    }

    /**
     * Unselects every item, resets the count and refreshes, so the title reads for example 0/12;
     * the activity stays in selection mode.
     */
    private void clearSelection() {
        for (CalendarVideoItem model : adapter.items) {
            // View.VISIBLE marks an item as selected and View.GONE as unselected; the tasks act
            // only on selected items.
            model.setState(View.GONE);
            selectedCount = 0;
        }
        updateTitleCount();
        adapter.refresh();
    }

    /**
     * When the intent carries a "folderPath" extra it replaces the static AppUtils.folderPath;
     * otherwise the value already stored there is reused. The title is the last path segment:
     * "/storage/Vault/Holiday" gives "Holiday", and because String.split drops trailing empty
     * strings, "/storage/Vault/Holiday/" gives the same.
     */
    private void readFolderPath() {
        if (getIntent().getExtras() != null) {
            AppUtils.folderPath = getIntent().getExtras().getString("folderPath");
        }
        String[] split = AppUtils.folderPath.split("/");
        folderName = split[split.length - 1];
        setTitle(folderName);
    }

    private void setupPlaceholder() {
    }

    /**
     * Runs on LoadTask's background thread and adds every entry of the folder, subfolders
     * included, as an unselected item. listFiles returns null when the path is not a readable
     * directory, which leaves videoList empty.
     */
    private void loadFolderFiles() {
        File[] listFiles = new File(AppUtils.folderPath).listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                videoList.add(new CalendarVideoItem(file.getAbsolutePath(), View.GONE));
            }
        }
    }

    /**
     * Copies the restored paths to an array and empties the list before asking the media scanner
     * to index them, so a later unhide starts clean; null MIME types let the scanner infer each
     * type, and the completion callback does nothing.
     */
    private void scanMediaFiles() {
        String[] paths = new String[restoredPaths.size()];
        restoredPaths.toArray(paths);
        restoredPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Marks every item selected and sets the count to the item total, so the title reads for
     * example 12/12.
     */
    private void selectAll() {
        for (CalendarVideoItem model : adapter.items) {
            model.setState(View.VISIBLE);
            selectedCount = adapter.items.size();
        }
        updateTitleCount();
        adapter.refresh();
    }

    /**
     * Shares between 1 and 10 selected videos through a chooser. Each selected file is renamed
     * without ".lock", for example "clip.mp4.lock" to "clip.mp4", and its new path is recorded
     * once in AppUtils.unlockedPaths. The adapter item keeps its old path, which is why the delete
     * and unhide tasks fall back to the stripped name when that path is missing.
     */
    private void shareSelected() {
        if (AppUtils.unlockedPaths == null) {
            AppUtils.unlockedPaths = new ArrayList<>();
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (selectedCount > 0) {
            if (selectedCount < 11) {

                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i).getState() == View.VISIBLE) {
                        // Strip the ".lock" suffix so the file can be shared; it is restored in onDestroy
                        File file = new File(adapter.items.get(i).getPath());
                        String parent = file.getParent();
                        String name = file.getName();
                        // A name of exactly five characters such as ".lock" is left unchanged,
                        // since the length must exceed 5.
                        if (name.length() > 5 && name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                            name = name.substring(0, name.length() - 5);
                        }
                        File unlockedFile = new File(parent, name);
                        file.renameTo(unlockedFile);
                        if (!AppUtils.unlockedPaths.contains(unlockedFile.getAbsolutePath())) {
                            AppUtils.unlockedPaths.add(unlockedFile.getAbsolutePath());
                        }
                        // These are file Uris; the empty StrictMode VM policy set in onCreate
                        // keeps Android's file-Uri exposure check from rejecting them when the
                        // intent leaves the app.
                        uris.add(Uri.fromFile(unlockedFile));
                    }
                }
                Intent intent = new Intent();
                // One Uri goes out as ACTION_SEND with a single stream extra; two or more use
                // ACTION_SEND_MULTIPLE with a list.
                if (uris.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                intent.setType("video/*");
                // Lets the receiving app read the shared Uris.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share with"));
                return;
            } else {
                // With more than 10 selected, nothing is renamed or shared.
                AppUtils.showToast(CalendarVideosHiddenActivity.this, "You can share maximum 10 files");
                onResume();
                return;
            }
        } else {
            AppUtils.showToast(CalendarVideosHiddenActivity.this, "Select video first");
        }
    }

    /**
     * Opens a dialog with an editable path and a folder-picker button, then runs UnhideTask with
     * unhidePath as the destination.
     */
    private void showUnhideDialog() {
        if (selectedCount > 0) {
            storageHelper = new StoragePaths();
            // The default target is the storage root chosen by AppUtils.useAltStorage plus the
            // hidden folder's name.
            unhidePath = AppUtils.useAltStorage ? storageHelper.getAltRestorePath() + "/" + folderName : storageHelper.getRestorePath() + "/" + folderName;
            AlertDialog.Builder builder = new AlertDialog.Builder(CalendarVideosHiddenActivity.this);
            builder.setMessage("Select the folder where you want to unhide?");
            View inflate = getLayoutInflater().inflate(R.layout.dialog_unhide, null);
            folderPathEdit = inflate.findViewById(R.id.edtEdittextDialogFolderPath);
            final ImageView imageView = inflate.findViewById(R.id.ivSelectFolder);
            folderPathEdit.setText(unhidePath);
            folderPathEdit.setSelection(folderPathEdit.getText().toString().length());
            builder.setView(inflate);

            builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Same hand-off as delete: videoList gets a copy of the items so UnhideTask
                    // can drop each restored one.
                    if (CalendarVideosHiddenActivity.this.videoList == null) {
                        CalendarVideosHiddenActivity.this.videoList = new ArrayList<>();
                    } else {
                        CalendarVideosHiddenActivity.this.videoList.clear();
                    }
                    CalendarVideosHiddenActivity.this.videoList.addAll(CalendarVideosHiddenActivity.this.adapter.items);
                    new UnhideTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            builder.show();

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FolderPickerDialog folderPickerDialog = new FolderPickerDialog();
                    folderPickerDialog.setListener(new FolderPickerDialog.FolderChooserListener() {
                        public String onFolderSelected(String path) {
                            // An empty selection from the picker leaves both the field and
                            // unhidePath as they were.
                            if (!path.equalsIgnoreCase("")) {
                                folderPathEdit.setText(path);
                                folderPathEdit.setSelection(folderPathEdit.getText().toString().length());
                                unhidePath = path;
                            }
                            return null;
                        }
                    });
                    folderPickerDialog.show(CalendarVideosHiddenActivity.this);
                }
            });
        } else {
            AppUtils.showToast(CalendarVideosHiddenActivity.this, "Select video first");
        }
    }

    /**
     * Copies in 1024-byte chunks and deletes the source once read reports end of stream, so any
     * IOException before then leaves the source in place and reaches the caller. Both streams are
     * closed in finally blocks, output first.
     */
    public void copyFile(String sourcePath, String targetPath) throws IOException {
        InputStream fileInputStream = new FileInputStream(sourcePath);
        try {
            OutputStream fileOutputStream = new FileOutputStream(targetPath);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        new File(sourcePath).delete();
                        return;
                    }
                }
            } finally {
                fileOutputStream.close();
            }
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * Leaves selection mode: resets the count, lets the adapter clear its selections, restores the
     * folder name as title and rebuilds the menu so the normal actions return.
     */
    public void exitSelectionMode() {
        selectedCount = 0;
        adapter.clearSelections();
        toolbar.setTitle(folderName);
        selectionMode = false;
        invalidateOptionsMenu();
    }

    /**
     * Enters selection mode with the title showing the count, for example 0/12, and rebuilds the
     * menu to show the selection actions.
     */
    public void enterSelectionMode() {
        adapter.enableSelection();
        updateTitleCount();
        selectionMode = true;
        invalidateOptionsMenu();
    }

    /**
     * Title format is selected/total, so 3 of 12 selected gives "3/12".
     */
    public void updateTitleCount() {
        toolbar.setTitle(selectedCount + "/" + adapter.items.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 555 is the one the add action uses to open CalendarVideoAlbumsActivity; the
        // folder is reloaded whatever the result code, so newly hidden videos appear.
        if (requestCode == 555) {
            new LoadTask().execute();
        }
    }

    /**
     * Back first leaves selection mode and finishes only when not selecting; any exception on the
     * way also finishes the activity.
     */
    public void onBackPressed() {
        try {
            if (selectionMode) {
                clearSelection();
                exitSelectionMode();
            } else {
                finish();
            }
        } catch (Exception unused) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.photos_videos_activity);
        // Replacing the VM policy with one that detects nothing turns off the file-Uri exposure
        // check, which would otherwise stop the file Uris sent by shareSelected.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setupViews();
        // readFolderPath runs after setupViews so the title reaches the toolbar, and before
        // LoadTask, which lists AppUtils.folderPath.
        readFolderPath();
        setupPlaceholder();
        new LoadTask().execute();
    }

    /**
     * Menu items are addressed by position, so this depends on their order in
     * menu_images_videos_activity. Selection mode shows the first four and hides the last two;
     * otherwise the first four are hidden, the fifth shows only when there are items, and the
     * sixth always shows. The invalidateOptionsMenu calls across the class rebuild it after each
     * mode or list change.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images_videos_activity, menu);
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
            if (adapter == null || adapter.items.size() <= 0) {
                menu.getItem(4).setVisible(false);
            } else {
                menu.getItem(4).setVisible(true);
            }
            menu.getItem(5).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Lock again every file that was unlocked for sharing
        // This runs before super.onDestroy. The shared list is cleared and set to null, so the
        // next shareSelected starts a new one.
        if (AppUtils.unlockedPaths != null && AppUtils.unlockedPaths.size() > 0) {
            for (String path : AppUtils.unlockedPaths) {
                File file = new File(path);
                String parent = file.getParent();
                String name = file.getName();
                // Appends ".lock" to each recorded path, so "clip.mp4" becomes "clip.mp4.lock";
                // the list is static, so files unlocked through any instance are relocked here.
                file.renameTo(new File(parent, name + ".lock"));
            }
            AppUtils.unlockedPaths.clear();
            AppUtils.unlockedPaths = null;
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuImagesVideosActivityAdd:
                startActivityForResult(new Intent(this, CalendarVideoAlbumsActivity.class), 555);
                break;
            case R.id.menuImagesVideosActivityDelete:
                confirmDelete();
                break;
            case R.id.menuImagesVideosActivityEdit:
                enterSelectionMode();
                break;
            case R.id.menuImagesVideosActivitySelectAll:
                // Select-all toggles: when every item is already selected it clears them instead.
                if (selectedCount == adapter.items.size()) {
                    clearSelection();
                    break;
                } else {
                    selectAll();
                    break;
                }
            case R.id.menuImagesVideosActivityShare:
                shareSelected();
                break;
            case R.id.menuImagesVideosActivityUnlock:
                showUnhideDialog();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Deletes the selected files in the background while a non-cancelable dialog shows progress
     * out of selectedCount.
     */
    private class DeleteTask extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder progressDialogBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView percentText;
        TextView counterText;

        private DeleteTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int deleted = 0;
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).getState() == View.VISIBLE) {
                    File file = new File(adapter.items.get(i).getPath());
                    String name = file.getName();
                    // When the stored path is missing, as after shareSelected stripped ".lock",
                    // the file under the stripped name is deleted instead.
                    if (file.exists()) {
                        file.delete();
                    } else {
                        if (name.length() > 5 && name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                            name = name.substring(0, name.length() - 5);
                        }
                        new File(file.getParent(), name).delete();
                    }
                    // Removing from videoList leaves only unselected items for onPostExecute; the
                    // running count goes out as a string for onProgressUpdate.
                    videoList.remove(adapter.items.get(i));
                    deleted++;
                    publishProgress("" + deleted);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Replaces the adapter's items with the survivors, shows the empty hint when none
            // remain and leaves selection mode, which resets selectedCount.
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception unused) {
            }
            adapter.setItems(videoList);
            videoList.clear();
            if (adapter.items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to hide videos");
            }
            exitSelectionMode();
            invalidateOptionsMenu();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Percent is count times 100 divided by selectedCount in integer math, so 3 of 12
            // gives 25% and 1 of 3 gives 33%. Any parse or arithmetic exception is swallowed so a
            // display problem never ends the task.
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + selectedCount);
                percentText.setText((Integer.parseInt(values[0]) * 100) / selectedCount + "%");
            } catch (Exception unused) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Builds the progress dialog before doInBackground starts; the bar's maximum is
            // selectedCount, and the user cannot dismiss it.
            super.onPreExecute();
            progressDialogBuilder = new AlertDialog.Builder(CalendarVideosHiddenActivity.this);
            progressDialogBuilder.setMessage("Please wait..");
            View inflate = getLayoutInflater().inflate(R.layout.progressview, null);
            progressDialogBuilder.setView(inflate);
            progressBar = inflate.findViewById(R.id.pb);
            counterText = inflate.findViewById(R.id.tvProgressViewCounter);
            percentText = inflate.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            progressDialog = progressDialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Moves the selected files out of the hidden folder into unhidePath under their names without
     * ".lock", with the same progress dialog as DeleteTask.
     */
    public class UnhideTask extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder progressDialogBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView percentText;
        TextView counterText;

        public UnhideTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int restored = 0;
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).getState() == View.VISIBLE) {
                    String path = adapter.items.get(i).getPath();
                    String name = new File(path).getName();
                    if (name.length() > 5 && name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                        name = name.substring(0, name.length() - 5);
                    }
                    File destFolder = new File(unhidePath);
                    if (!destFolder.exists()) {
                        // mkdir creates only the last path level, so the parent of unhidePath has
                        // to exist already.
                        destFolder.mkdir();
                    }
                    // Find a free target name by prefixing a counter
                    String targetPath = destFolder + "/" + name;
                    // Tries the plain name first, then prefixes a counter: if "clip.mp4" exists
                    // the next candidate is "1clip.mp4", then "2clip.mp4". The loop ends when
                    // counter reaches 500, leaving targetPath at "499clip.mp4" whether or not that
                    // exists.
                    int counter = 1;
                    while (true) {
                        if (counter >= 500) {
                            break;
                        }
                        if (!new File(targetPath).exists()) {
                            break;
                        }
                        targetPath = destFolder + "/" + counter + name;
                        counter++;
                    }
                    File source = new File(adapter.items.get(i).getPath());
                    // A missing stored path means sharing already removed ".lock", so the file
                    // under the stripped name is used as the source.
                    if (!source.exists()) {
                        String sourceName = source.getName();
                        if (sourceName.length() > 5 && sourceName.substring(sourceName.length() - 5).equalsIgnoreCase(".lock")) {
                            sourceName = sourceName.substring(0, sourceName.length() - 5);
                        }
                        source = new File(source.getParent(), sourceName);
                    }
                    File target = new File(targetPath);
                    try {
                        // Apache Commons IO's moveFile renames or copies and deletes. When it
                        // throws IOException the class's own moveFile is tried, and if that also
                        // fails the item is skipped: it stays in videoList and is not counted.
                        org.apache.commons.io.FileUtils.moveFile(source, target);
                        videoList.remove(adapter.items.get(i));
                    } catch (IOException unused) {
                        if (!moveFile(source, target)) {
                            continue;
                        }
                        videoList.remove(adapter.items.get(i));
                    }


                    // Every restored target path is collected so onPostExecute can have the media
                    // scanner index the restored files.
                    restoredPaths.add(targetPath);
                    restored++;
                    publishProgress("" + restored);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Indexes the restored files first, then gives the remaining items to the adapter,
            // shows the empty hint if none are left and leaves selection mode.
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception unused) {
            }
            scanMediaFiles();
            adapter.setItems(videoList);
            videoList.clear();
            if (adapter.items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to hide videos");
            }
            exitSelectionMode();
            invalidateOptionsMenu();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Same integer percentage as DeleteTask: 2 of 8 restored shows "2/8" and 25%.
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + selectedCount);
                percentText.setText((Integer.parseInt(values[0]) * 100) / selectedCount + "%");
            } catch (Exception unused) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // restoredPaths is created before doInBackground, so each run collects only its own
            // targets.
            CalendarVideosHiddenActivity.this.restoredPaths = new ArrayList<>();
            progressDialogBuilder = new AlertDialog.Builder(CalendarVideosHiddenActivity.this);
            progressDialogBuilder.setMessage("Please wait..");
            View inflate = getLayoutInflater().inflate(R.layout.progressview, null);
            progressDialogBuilder.setView(inflate);
            progressBar = inflate.findViewById(R.id.pb);
            counterText = inflate.findViewById(R.id.tvProgressViewCounter);
            percentText = inflate.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            progressDialog = progressDialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Reads the folder in the background behind a non-cancelable loading dialog, then rebuilds the
     * grid and menu.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder loadingBuilder;
        AlertDialog loadingDialog;

        private LoadTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolderFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception unused) {
            }
            try {
                // Sorting runs only with two or more items; any exception from it is swallowed,
                // leaving the list in listing order.
                if (videoList.size() > 1) {
                    sortByDate();
                }
            } catch (Exception unused) {
            }
            // The first load creates the adapter and a three-column grid; later loads, such as
            // after adding videos, only swap the items.
            if (adapter == null) {
                adapter = new CalendarVideoAdapter(CalendarVideosHiddenActivity.this);
                adapter.setItems(videoList);
                recyclerView.setLayoutManager(new GridLayoutManager(CalendarVideosHiddenActivity.this, 3));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(videoList);
            }
            // videoList is emptied after the hand-off; the delete and unhide buttons refill it
            // from adapter.items when they need it.
            videoList.clear();
            if (adapter.items.size() > 0) {
                // The hint shows only when the folder has no videos.
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to hide videos");
            }
            invalidateOptionsMenu();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // videoList is created or emptied here, on the UI thread, before doInBackground
            // appends to it, so a reload never duplicates entries.
            if (videoList == null) {
                videoList = new ArrayList<>();
            } else {
                videoList.clear();
            }
            loadingBuilder = new AlertDialog.Builder(CalendarVideosHiddenActivity.this, R.style.AlphaDialog);
            View inflate = getLayoutInflater().inflate(R.layout.loading_progress, null);
            loadingBuilder.setView(inflate);
            loadingDialog = loadingBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }
}
