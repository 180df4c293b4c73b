/*
 * Lists the subfolders of the vault's audio folder in a two-column grid and lets the user create
 * folders, move a folder's files out to a restore location, or delete a folder. Whether the
 * primary or the alternate storage paths are used depends on AppUtils.useAltStorage. On resume,
 * InitialLoadTask runs the first time and builds the adapter; RefreshFoldersTask runs on later
 * resumes. Both fill the shared folders list through loadFolders on a background thread. The
 * public entry points startMove and startDelete store the chosen folder, its file snapshot, the
 * count and the row position in fields that MoveFilesTask and DeleteFilesTask then read. A move
 * records each target path in movedPaths, and those paths are handed to the media scanner.
 */
package com.priveno.calendarvault.CalendarAudio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.PActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPathProvider;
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

public class CalendarAudioFoldersActivity extends PActivity {

    /**
     * Set by loadFolders to the audio root, and used by the create-folder dialog as the parent of
     * new folders, so it stays null until the first load has run.
     */
    String currentPath;
    RecyclerView recyclerView;
    TextView emptyText;
    FolderAdapter folderAdapter;
    Toolbar toolbar;
    /**
     * Created in InitialLoadTask.onPreExecute and then reused: refreshes clear and refill this
     * same list, and the adapter is handed this list object on every rebind.
     */
    ArrayList<FolderItem> folders;
    /**
     * Root that moved files are written to, fixed once in initStorage.
     */
    String destinationPath;
    /**
     * The fields from here to fileCount and sourceFiles describe the folder picked by startMove or
     * startDelete, and the tasks read them from their own threads after execute.
     */
    File selectedFolder;
    int selectedPosition;
    int fileCount;
    File[] sourceFiles;
    /**
     * Created anew by each MoveFilesTask, appended to in the background loop, and emptied by
     * scanMediaFiles.
     */
    List<String> movedPaths;

    StoragePaths storageHelper;

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of super, so the toolbar's home item and the back key both
        // just close this screen.
        finish();
    }


    /**
     * Builds and shows the create-folder dialog, and on confirm adds the new folder to the list in
     * place rather than reloading the disk.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Folder");

        View view = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        builder.setView(view);

        final EditText nameInput = view.findViewById(R.id.edtEdittextDialog);
        String defaultName = "New Folder";
        int index = 1;

        // Finds a free suggestion: "New Folder", then "New Folder(1)", "New Folder(2)" and so on.
        // If "New Folder" and "New Folder(1)" exist, the field shows "New Folder(2)". After 50
        // tries the loop stops and the last name is shown even if it exists.
        while (index <= 50 && new File(currentPath + "/" + defaultName).exists()) {
            defaultName = "New Folder(" + index + ")";
            index++;
        }

        nameInput.setText(defaultName);
        nameInput.setSelection(defaultName.length());

        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // A blank or whitespace-only name returns without creating anything, and the
                // dialog still closes.
                if (nameInput.getText().toString().trim().equals("") || nameInput.getText().toString().trim().equals(null)) {
                    return;
                }

                // A slash would make the name a nested path below currentPath, so such names are
                // refused.
                if (nameInput.getText().toString().contains("/")) {
                    AppUtils.showMessage(CalendarAudioFoldersActivity.this, "failed to create folder");
                    return;
                }

                // The untrimmed text is used from here on, so a name with leading or trailing
                // spaces passes the blank check and keeps those spaces on disk.
                File folderFile = new File(currentPath + "/" + nameInput.getText().toString());
                if (folderFile.exists()) {
                    AppUtils.showMessage(CalendarAudioFoldersActivity.this, "folder already exists");
                    return;
                }

                if (!folderFile.mkdir()) {
                    AppUtils.showMessage(CalendarAudioFoldersActivity.this, "Can't create folder");
                    return;
                }

                // The item is built by hand to match what loadFolders would produce, except that
                // content state is null here where a loaded empty folder gets "2".
                FolderItem folderItem = new FolderItem();
                folderItem.setPath(currentPath + "/" + nameInput.getText().toString());
                folderItem.setName(nameInput.getText().toString());
                folderItem.setContentState(null);
                folderItem.setFileCount("0");

                folders.add(folderItem);
                // Re-sorting keeps the new entry in the same case-insensitive name order the load
                // tasks use.
                Collections.sort(folders, new FolderNameComparator());

                recyclerView.removeAllViews();
                folderAdapter.setFolders(folders);

                // There is now at least one item, so the empty hint is hidden.
                emptyText.setVisibility(View.GONE);
            }
        });

        builder.setNegativeButton("cancel", null);

        final Dialog dialog = builder.create();
        // The keyboard is requested only once the dialog window is showing, because the field has
        // no window before that.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens the create dialog, and the toolbar home arrow goes through
        // onBackPressed, which finishes the activity.
        if (item.getItemId() == R.id.menuFoldersAdd) {
            showCreateFolderDialog();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_video_folders_activity);
        // Views come first because the tasks started from onResume write to recyclerView and
        // emptyText.
        initViews();
        initStorage();
        initEmptyHook();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created only in InitialLoadTask.onPostExecute, so the first resume takes
        // the initial path and later resumes reload from disk to pick up changes made elsewhere.
        if (folderAdapter == null)
            new InitialLoadTask().execute();
        else
            new RefreshFoldersTask().execute();

    }

    private void initViews() {
        recyclerView = findViewById(R.id.rvPhotoVideoMainActivity);
        emptyText = findViewById(R.id.tvPhotoVideoFoldersEmptyText);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Audios");
    }

    private void initStorage() {
        storageHelper = new StoragePaths();
        // The export root is chosen once per activity instance. A later change to
        // useAltStorage takes effect only after the activity is recreated.
        destinationPath = AppUtils.useAltStorage ? storageHelper.getAltRestorePath() : storageHelper.getRestorePath();
    }

    private void initEmptyHook() {
    }

    /**
     * Returns three strings in a fixed order that loadFolders reads by index: entry count, name,
     * and a state of "1" when the folder has entries or "2" when it is empty or cannot be listed.
     * A folder with 3 entries gives ["3", name, "1"]; an unreadable one gives ["0", name, "2"].
     * Subfolders count as entries too.
     */
    private ArrayList<String> buildFolderInfo(String folderPath) {
        ArrayList<String> info = new ArrayList<>();
        File folder = new File(folderPath);
        String folderName = folder.getName();
        File[] files = folder.listFiles();
        String fileCount = files != null ? (files.length + "") : "0";

        info.add(fileCount);
        info.add(folderName);
        info.add(files == null || files.length <= 0 ? "2" : "1");
        return info;
    }

    /**
     * Appends to folders without clearing it, so each caller must supply an empty list: the
     * refresh task clears it first and the initial task creates a new one. It runs on a background
     * thread and also sets currentPath there.
     */
    private void loadFolders() {
        FolderPathProvider pathProvider = new FolderPathProvider(this);
        File mainFolder;
        if (AppUtils.useAltStorage) {
            currentPath = pathProvider.getAltAudiosPath();
            mainFolder = new File(currentPath);
        } else {
            currentPath = pathProvider.getAudiosPath();
            mainFolder = new File(currentPath);
        }

        File[] files = mainFolder.listFiles();
        if (files != null && files.length > 0) {
            // Every entry of the audio root becomes an item, including plain files, which list as
            // count "0" and state "2".
            for (File file : files) {
                ArrayList<String> folderInfo = buildFolderInfo(file.getAbsolutePath());

                FolderItem folderItem = new FolderItem();
                folderItem.setPath(file.getAbsolutePath());
                folderItem.setFileCount(folderInfo.get(0));
                folderItem.setName(folderInfo.get(1));
                // buildFolderInfo always returns three values, so the state is always taken from
                // the list.
                folderItem.setContentState(folderInfo.size() > 2 ? folderInfo.get(2) : null);
                folders.add(folderItem);
            }
        }
    }

    /**
     * Moves a file by byte copy: it reads in 1024-byte chunks until read reports the end, then
     * deletes the source. The delete is reached only after the whole copy loop finishes, so a read
     * or write failure leaves the source in place. The delete's result is ignored, and both
     * streams close in finally blocks, the output first.
     */
    public void copyFile(String src, String dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                new File(src).delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * A failure returns false. The source then stays where it was, and the caller carries on
     * with the next file.
     */
    private boolean copyFileSafely(File source, File target) {
        try {
            copyFile(source.getAbsolutePath(), target.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lists the folder once, so files added later are not moved. A folder that cannot be listed
     * counts as empty, and an empty folder only shows a message and starts no task.
     */
    public void startMove(String path, int position) {
        selectedFolder = new File(path);
        sourceFiles = selectedFolder.listFiles();
        if (sourceFiles == null) sourceFiles = new File[0];
        fileCount = sourceFiles.length;
        selectedPosition = position;

        if (fileCount == 0) {
            AppUtils.showMessage(this, "Folder is empty");
            return;
        }

        new MoveFilesTask().execute();
    }

    /**
     * Unlike startMove there is no empty check, so a folder with no files still runs the task, and
     * onPostExecute then deletes the folder and removes its row.
     */
    public void startDelete(String path, int position) {
        selectedFolder = new File(path);
        sourceFiles = selectedFolder.listFiles();
        if (sourceFiles == null) sourceFiles = new File[0];
        fileCount = sourceFiles.length;
        selectedPosition = position;
        new DeleteFilesTask().execute();
    }

    private void scanMediaFiles() {
        // The paths are copied out before clearing so the next move starts with an empty record. A
        // null MIME type list lets the scanner work out each type itself, and the completion
        // callback does nothing.
        String[] paths = movedPaths.toArray(new String[movedPaths.size()]);
        movedPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Reloads the folder list from disk behind a non-cancelable loading dialog, then sorts it and
     * rebinds the existing adapter.
     */
    private class RefreshFoldersTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder builder;
        AlertDialog dialog;

        private RefreshFoldersTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The list is cleared here because loadFolders only appends.
            folders.clear();
            loadFolders();
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            try {
                // Sorting is skipped for fewer than two items, and any exception from the
                // comparator is swallowed, which leaves the list in disk order.
                if (folders.size() > 1) {
                    Collections.sort(folders, new FolderNameComparator());
                }
            } catch (Exception e) {
            }
            if (folders.size() > 0) {
                if (folderAdapter != null) {
                    recyclerView.removeAllViews();
                    folderAdapter.setFolders(folders);
                }
                emptyText.setVisibility(View.GONE);
                return;
            }
            // Reached only when the reload found nothing, so the hint about the (+) icon is shown.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("Tap on (+) icon to create folders");
        }

        protected void onPreExecute() {
            super.onPreExecute();
            builder = new AlertDialog.Builder(CalendarAudioFoldersActivity.this, R.style.AlphaDialog);
            View layoutView = getLayoutInflater().inflate(R.layout.loading_progress, null);
            builder.setView(layoutView);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * First load, which also builds the adapter and the grid once folders are known.
     */
    private class InitialLoadTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder builder;
        AlertDialog dialog;

        private InitialLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolders();
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            try {
                if (folders.size() > 1) {
                    Collections.sort(folders, new FolderNameComparator());
                }
            } catch (Exception e) {
            }
            // The adapter and its two-column layout are set up only here, and this is what
            // switches later resumes to RefreshFoldersTask.
            folderAdapter = new FolderAdapter(CalendarAudioFoldersActivity.this);
            folderAdapter.setFolders(folders);
            recyclerView.setLayoutManager(new GridLayoutManager(CalendarAudioFoldersActivity.this, 2));
            recyclerView.setAdapter(folderAdapter);
            if (folders.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The list is created on the UI thread before doInBackground, so loadFolders always
            // has a list to append to.
            folders = new ArrayList<>();
            builder = new AlertDialog.Builder(CalendarAudioFoldersActivity.this, R.style.AlphaDialog);
            View layoutView = getLayoutInflater().inflate(R.layout.loading_progress, null);
            builder.setView(layoutView);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Deletes the direct entries of the selected folder with a progress dialog, then removes the
     * folder and its row.
     */
    private class DeleteFilesTask extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder builder;
        ProgressBar progressBar;
        AlertDialog dialog;
        TextView percentageCounter;
        TextView progressCounter;

        private DeleteFilesTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            builder = new AlertDialog.Builder(CalendarAudioFoldersActivity.this);
            builder.setMessage("Please wait..");
            View layoutView = getLayoutInflater().inflate(R.layout.progressview, null);
            builder.setView(layoutView);
            progressBar = layoutView.findViewById(R.id.pb);
            progressCounter = layoutView.findViewById(R.id.tvProgressViewCounter);
            percentageCounter = layoutView.findViewById(R.id.tvProgressViewPercentageCounter);
            progressCounter.setText("0/" + fileCount);
            percentageCounter.setText("0%");
            // The bar's maximum is the file count, so each published index moves it one step.
            progressBar.setMax(fileCount);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each file is deleted and then its count so far is published. With 4 files the
            // last update reads "4/4" and 100%, and the dialog closes right after.
            for (int i = 0; i < sourceFiles.length; i++) {
                // The delete result is not checked: an entry that stays, such as a subfolder that
                // still has contents, still counts toward progress.
                sourceFiles[i].delete();
                publishProgress((i + 1) + "");
            }
            return null;
        }

        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
            try {
                // Each update carries the 1-based count of files handled so far as a string.
                progressBar.setProgress(Integer.parseInt(strings[0]));
                progressCounter.setText(strings[0] + "/" + fileCount);
                // Integer division truncates: 1 of 3 files shows 33%. A zero fileCount
                // throws here and is swallowed by the catch.
                percentageCounter.setText(((Integer.parseInt(strings[0]) * 100) / fileCount) + "%");
            } catch (Exception e) {
            }
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            // The row is removed whether or not this delete succeeds, unlike MoveFilesTask, which
            // removes the row only on success.
            selectedFolder.delete();
            folders.remove(selectedPosition);
            recyclerView.removeAllViews();
            folderAdapter.setFolders(folders);
            if (folders.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }
    }

    /**
     * Moves each file of the selected folder into destinationPath, showing progress, then scans
     * the new files and drops the folder if it is left empty.
     */
    private class MoveFilesTask extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder builder;
        ProgressBar progressBar;
        AlertDialog dialog;
        TextView percentageCounter;
        TextView progressCounter;

        private MoveFilesTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            movedPaths = new ArrayList<>();
            builder = new AlertDialog.Builder(CalendarAudioFoldersActivity.this);
            builder.setMessage("Please wait..");
            View layoutView = getLayoutInflater().inflate(R.layout.progressview, null);
            builder.setView(layoutView);
            progressBar = layoutView.findViewById(R.id.pb);
            progressCounter = layoutView.findViewById(R.id.tvProgressViewCounter);
            percentageCounter = layoutView.findViewById(R.id.tvProgressViewPercentageCounter);
            progressCounter.setText("0/" + fileCount);
            percentageCounter.setText("0%");
            progressBar.setMax(fileCount);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < sourceFiles.length; i++) {
                // Checked on every pass; mkdir makes only the last level, so the parent of
                // destinationPath has to exist already.
                File parent = new File(destinationPath);
                if (!parent.exists()) {
                    parent.mkdir();
                }

                String sourcePath = sourceFiles[i].getAbsolutePath();
                String fileName = new File(sourcePath).getName();
                // Strips a trailing ".lock" in any case, so "song.mp3.LOCK" becomes "song.mp3". A
                // name that is exactly ".lock" is kept because its length must be greater than 5.
                if (fileName.length() > 5 && fileName.substring(fileName.length() - 5).equalsIgnoreCase(".lock")) {
                    fileName = fileName.substring(0, fileName.length() - 5);
                }

                String targetPath = parent + "/" + fileName;
                int index = 1;
                // On a name clash a number is put before the name: if "song.mp3" exists the next
                // try is "1song.mp3", then "2song.mp3". After index 499 the loop stops and the
                // last candidate is used even if it exists.
                while (index < 500 && new File(targetPath).exists()) {
                    targetPath = parent + "/" + index + fileName;
                    index++;
                }

                File source = new File(sourceFiles[i].getAbsolutePath());
                File destination = new File(targetPath);
                try {
                    // If the library move throws, the byte-copy fallback runs. If that also fails,
                    // continue skips recording the path and publishing progress, so with 3 files
                    // and a failing second one the updates are 1 and 3.
                    org.apache.commons.io.FileUtils.moveFile(source, destination);
                } catch (IOException e) {
                    if (!copyFileSafely(source, destination)) continue;
                }

                // Every moved target path is recorded for the media scan, whichever copy path ran.
                movedPaths.add(targetPath);
                publishProgress((i + 1) + "");
            }
            return null;
        }

        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
            try {
                progressBar.setProgress(Integer.parseInt(strings[0]));
                progressCounter.setText(strings[0] + "/" + fileCount);
                // The same integer division as in the delete task: 2 of 3 files shows 66%.
                percentageCounter.setText(((Integer.parseInt(strings[0]) * 100) / fileCount) + "%");
            } catch (Exception e) {
            }
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Scanning runs after the dialog closes, using the paths the background loop recorded.
            scanMediaFiles();
            // File.delete removes only an empty directory, so a folder with files that did not
            // move keeps both its files and its row.
            if (selectedFolder.delete()) folders.remove(selectedPosition);
            // The grid is rebound either way so that file counts and order come from the current
            // list.
            recyclerView.removeAllViews();
            folderAdapter.setFolders(folders);
            if (folders.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }
    }

    /**
     * Orders folders by name ignoring case, so "beta" sorts before "Gamma", which a plain
     * compareTo would not do.
     */
    public class FolderNameComparator implements Comparator<FolderItem> {
        public FolderNameComparator() {
        }

        public int compare(FolderItem f1, FolderItem f2) {
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }


}
