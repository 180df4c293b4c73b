/*
 * Lists the subfolders of an image folder root as a two-column grid of cards, each with a file
 * count, a name and the newest file as its thumbnail, and lets the user create a folder, delete a
 * folder with its files, or move a folder's files into a restore directory. onResume runs
 * LoadFoldersTask on the first show, which builds the adapter, and RefreshFoldersTask after that,
 * which reloads the shared folders list into the existing adapter. Both tasks call loadFolders on
 * a worker thread and sort by name on the UI thread. The public startDelete and startMove store
 * the chosen folder, its files, their count and its list position in fields that DeleteFolderTask
 * and MoveFolderTask then read. Destination paths of moved files collect in movedPaths and go to
 * the media scanner when the move ends.
 */
package com.priveno.calendarvault.CalendarImage;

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

public class CalendarImageFoldersActivity extends PActivity {
    RecyclerView recyclerView;
    /**
     * Shared card list: created in LoadFoldersTask.onPreExecute, filled by loadFolders on a worker
     * thread, then sorted, extended or shrunk on the UI thread; indexes here must match adapter
     * positions passed to startDelete and startMove.
     */
    ArrayList<FolderItem> folders;
    FolderAdapter adapter;
    /**
     * Set by loadFolders, so it stays null until the first load runs; the create dialog builds its
     * paths from it.
     */
    String rootPath;
    Toolbar toolbar;
    TextView emptyText;
    /**
     * Number of entries in the selected folder; the delete and move tasks use it as the progress
     * bar maximum and as the divisor for the percentage.
     */
    int fileCount;
    /**
     * Selection fields set together by startDelete or startMove and read by the task that call
     * starts; a later start call replaces them.
     */
    File selectedFolder;
    File[] selectedFiles;
    /**
     * Restore directory chosen once in initStorage; every file moved by MoveFolderTask lands
     * directly inside it.
     */
    String destinationPath;
    /**
     * Destination paths of files moved by the current MoveFolderTask; reset in its onPreExecute
     * and emptied by scanMovedFiles.
     */
    List<String> movedPaths;
    int selectedPosition;
    StoragePaths storage;

    /**
     * Shows a dialog prefilled with a free default name and, on confirm, creates that folder
     * directly under rootPath and adds its card without reloading the list.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Create Folder");
        View dialogView = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        dialog.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.edtEdittextDialog);

        // Suggest the first free default name, trying up to 50 numbered variants
        String folderName = "New Folder";
        // Trace: if "New Folder" and "New Folder(1)" exist, n=1 picks "New Folder(1)", n=2 finds
        // it taken and picks "New Folder(2)", n=3 finds that free and stops; if all tries are
        // taken the last name is shown anyway and confirming reports that it exists.
        for (int n = 1; n <= 50; n++) {
            if (new File(this.rootPath + "/" + folderName).exists()) {
                folderName = "New Folder(" + n + ")";
                continue;
            }
            break;
        }

        editText.setText(folderName);
        // Puts the cursor after the suggested name so typing appends to it.
        editText.setSelection(folderName.length());

        dialog.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A blank or whitespace-only name does nothing and the dialog just closes.
                if (!editText.getText().toString().trim().equals("")) {
                    if (editText.getText().toString().trim().equals(null))
                        return;
                    // A slash is refused so the new folder always stays a direct child of
                    // rootPath.
                    if (editText.getText().toString().contains("/"))
                        AppUtils.showMessage(CalendarImageFoldersActivity.this, "failed to create folder");
                    else {
                        // The untrimmed text is used for the path and the card name, so leading or
                        // trailing spaces stay in the folder name.
                        File directory = new File(rootPath + "/" + editText.getText().toString());
                        if (directory.exists()) {
                            AppUtils.showMessage(CalendarImageFoldersActivity.this, "folder already exists");
                        } else {
                            // mkdir creates only this one level, so it returns false when rootPath
                            // itself is missing.
                            boolean success = directory.mkdir();
                            if (success) {
                                // A new folder is empty, so its card gets count "0" and no
                                // thumbnail, matching what loadFolders would build for it.
                                FolderItem folderItem = new FolderItem();
                                folderItem.setPath(rootPath + "/" + editText.getText().toString());
                                folderItem.setName(editText.getText().toString());
                                folderItem.setThumbnail(null);
                                folderItem.setCount("0");
                                folders.add(folderItem);
                                // Re-sorting places the new card by name; clearing the views and
                                // resetting the items redraws the grid in that order.
                                Collections.sort(folders, new FolderNameComparator());
                                recyclerView.removeAllViews();
                                adapter.setItems(folders);
                                emptyText.setVisibility(View.GONE);
                            } else {
                                AppUtils.showMessage(CalendarImageFoldersActivity.this, "Can't create folder");
                            }
                        }
                    }
                }
            }
        });
        dialog.setNegativeButton("cancel", null);

        final AlertDialog alertDialog = dialog.create();

        // The keyboard is requested only once the dialog is on screen, when the text field can
        // take input.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        alertDialog.show();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rvPhotoVideoMainActivity);
        emptyText = findViewById(R.id.tvPhotoVideoFoldersEmptyText);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Wraps moveFile so any exception becomes false; MoveFolderTask uses it as the fallback after
     * the library move fails.
     */
    private boolean moveFileQuietly(File source, File destination) {
        try {
            moveFile(source.getAbsolutePath(), destination.getAbsolutePath());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns [file count, folder name] plus the newest entry's absolute path when the folder is
     * not empty; loadFolders reads these by index. The count includes every entry listFiles
     * returns, subfolders too.
     */
    private ArrayList<String> getFolderInfo(String path) {
        ArrayList<String> folderInfo = new ArrayList<>();
        File root = new File(path);
        String folderName = root.getName();
        File[] subFiles = root.listFiles();
        if (subFiles != null) {
            folderInfo.add("" + subFiles.length);
        } else {
            folderInfo.add("0");
        }
        folderInfo.add(folderName);
        // The third element exists only for a non-empty folder, so callers must check the size
        // before reading it.
        if (subFiles != null && subFiles.length > 0) {
            File latestFile = getLatestFile(path);
            folderInfo.add(latestFile.getAbsolutePath());
        }
        return folderInfo;
    }


    /**
     * Linear scan that keeps the entry with the largest lastModified value; on ties the earlier
     * entry in listFiles order wins, so times 5, 9, 9 give the second entry.
     */
    private File getLatestFile(String path) {
        File[] f = new File(path).listFiles();
        File lastModifiedFile = f[0];
        if (f == null) {
            return null;
        } else if (f.length == 0) {
            return null;
        } else if (f.length > 0) {
            for (int i = 1; i < f.length; i++) {
                if (lastModifiedFile.lastModified() < f[i].lastModified()) {
                    lastModifiedFile = f[i];
                }
            }
        }
        return lastModifiedFile;
    }

    private void initStorage() {
        storage = new StoragePaths();
        // AppUtils.useAltStorage picks which restore path the move target uses; loadFolders makes
        // the same choice for the folder root.
        destinationPath = AppUtils.useAltStorage ? storage.getAltRestorePath() : storage.getRestorePath();
    }

    private void prepareScreen() {

    }

    /**
     * Runs on a worker thread from both loading tasks and only appends, so callers must supply an
     * empty list first: RefreshFoldersTask clears it and LoadFoldersTask creates a new one.
     */
    private void loadFolders() {
        FolderPathProvider pathProvider = new FolderPathProvider(this);
        if (AppUtils.useAltStorage) {
            this.rootPath = pathProvider.getAltFoldersPath();
        } else {
            this.rootPath = pathProvider.getFoldersPath();
        }

        File rootDirectory = new File(this.rootPath);
        File[] subFolders = rootDirectory.listFiles();
        if (subFolders != null && subFolders.length > 0) {
            // Every entry of the root becomes a card, plain files included, and getFolderInfo
            // gives them a count of "0".
            for (File subFolder : subFolders) {
                ArrayList<String> subFolderInfo = getFolderInfo(subFolder.getAbsolutePath());
                FolderItem folderItem = new FolderItem();
                folderItem.setPath(subFolder.getAbsolutePath());
                folderItem.setCount(subFolderInfo.get(0));
                folderItem.setName(subFolderInfo.get(1));
                // An empty folder has no third element and so gets a null thumbnail.
                folderItem.setThumbnail(subFolderInfo.size() > 2 ? subFolderInfo.get(2) : null);
                this.folders.add(folderItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_video_folders_activity);
        bindViews();
        initStorage();
        prepareScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The plus icon opens the create dialog; the toolbar home button acts like back.
        if (item.getItemId() == R.id.menuFoldersAdd) {
            showCreateFolderDialog();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the first LoadFoldersTask finishes, so the first resume builds
        // the grid and later resumes, such as returning from another screen, reload into it.
        if (adapter == null) {
            new LoadFoldersTask().execute();
        } else {
            new RefreshFoldersTask().execute();
        }
    }


    /**
     * Reloads the folder list into the existing adapter behind a modal loading dialog.
     */
    private class RefreshFoldersTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder loadingAlertDialog;
        AlertDialog alertDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // loadFolders only appends, so the old cards are dropped first to avoid duplicates.
            folders.clear();
            loadFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A failure to dismiss is ignored so the list update below still runs.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception ignored) {
            }

            try {
                // Sorting is needed only with two or more cards.
                if (folders.size() > 1) {
                    Collections.sort(folders, new FolderNameComparator());
                }
            } catch (Exception ignored) {
            }
            if (folders.size() > 0) {
                // The adapter check guards the redraw; the empty text is updated either way.
                if (adapter != null) {
                    recyclerView.removeAllViews();
                    adapter.setItems(folders);
                }
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable dialog with the loading layout, keeping the user from acting on the
            // list while it is rebuilt.
            loadingAlertDialog = new AlertDialog.Builder(CalendarImageFoldersActivity.this, R.style.AlphaDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            loadingAlertDialog.setView(view);
            alertDialog = loadingAlertDialog.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * First load: fills the list, then creates the adapter and the two-column grid on the UI
     * thread.
     */
    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder loadingAlertDialog;
        AlertDialog alertDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            try {
                if (folders.size() > 1) {
                    Collections.sort(folders, new FolderNameComparator());
                }
            } catch (Exception ignored) {
            }
            adapter = new FolderAdapter(CalendarImageFoldersActivity.this);
            adapter.setItems(folders);
            recyclerView.setLayoutManager(new GridLayoutManager(CalendarImageFoldersActivity.this, 2));
            recyclerView.setAdapter(adapter);
            if (folders.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list is created on the UI thread before doInBackground fills it, so
            // loadFolders never sees stale cards.
            folders = new ArrayList<>();
            loadingAlertDialog = new AlertDialog.Builder(CalendarImageFoldersActivity.this, R.style.AlphaDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            loadingAlertDialog.setView(view);
            alertDialog = loadingAlertDialog.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Copies the paths out, then clears the list so the next move starts empty, and asks the media
     * scanner to index the moved files; the completion callback does nothing.
     */
    private void scanMovedFiles() {
        String[] files = movedPaths.toArray(new String[movedPaths.size()]);
        movedPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {

            }
        });
    }

    /**
     * Copies the source into the destination in 1024-byte chunks, then deletes the source; read
     * returns -1 at end of file, which ends the loop.
     */
    public void moveFile(String sourcePath, String destinationPath) throws IOException {

        InputStream in = new FileInputStream(sourcePath);
        try {
            OutputStream out = new FileOutputStream(destinationPath);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                (new File(sourcePath)).delete();
            } finally {
                // The output stream is closed before the input stream, each in its own finally so
                // both close even when a write or read throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Records the folder, its entries, their count and its card position, then deletes on a worker
     * thread; unlike startMove an empty folder goes straight to the task.
     */
    public void startDelete(String folderPath, int position) {
        this.selectedFolder = new File(folderPath);
        this.selectedFiles = this.selectedFolder.listFiles();
        this.fileCount = this.selectedFiles.length;
        this.selectedPosition = position;
        new DeleteFolderTask().execute();
    }

    public void startMove(String folderPath, int position) {
        this.selectedFolder = new File(folderPath);
        this.selectedFiles = this.selectedFolder.listFiles();
        this.fileCount = this.selectedFiles.length;
        this.selectedPosition = position;
        // An empty folder only shows a message; nothing is moved and the card stays.
        if (this.fileCount == 0) {
            AppUtils.showMessage(this, "Folder is empty");
        } else
            new MoveFolderTask().execute();
    }


    /**
     * Deletes each entry of the selected folder on a worker thread, publishing the 1-based count
     * after each one, then deletes the folder and removes its card on the UI thread.
     */
    private class DeleteFolderTask extends AsyncTask<Void, String, Void> {
        ProgressBar progressBar;
        TextView counterText, percentText;
        AlertDialog.Builder progressAlertDialog;
        AlertDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            for (int j = 0; j < selectedFiles.length; j++) {
                // The result of delete is not checked, so progress counts attempts, not successes.
                selectedFiles[j].delete();
                publishProgress("" + (j + 1));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog = new AlertDialog.Builder(CalendarImageFoldersActivity.this);
            progressAlertDialog.setMessage("Please wait..");
            View view = getLayoutInflater().inflate(R.layout.progressview, null);
            progressAlertDialog.setView(view);
            progressBar = view.findViewById(R.id.pb);
            counterText = view.findViewById(R.id.tvProgressViewCounter);
            percentText = view.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + fileCount);
            percentText.setText("0%");
            progressBar.setMax(fileCount);
            progressDialog = progressAlertDialog.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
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
            // Deleting a directory succeeds only when it is empty; the card at selectedPosition is
            // removed whatever that result is.
            selectedFolder.delete();
            folders.remove(selectedPosition);
            recyclerView.removeAllViews();
            adapter.setItems(folders);
            // Removing the last card brings back the empty-list hint.
            if (folders.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + fileCount);
                // Integer division rounds down: entry 3 of 8 gives 300 / 8 = 37 percent.
                int per = (Integer.parseInt(values[0]) * 100) / fileCount;
                percentText.setText(per + "%");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Moves each entry of the selected folder into the restore directory, dropping a ".lock"
     * suffix and renaming on clashes, then scans the moved files and removes the folder card if
     * the folder could be deleted.
     */
    private class MoveFolderTask extends AsyncTask<Void, String, Void> {
        ProgressBar progressBar;
        TextView counterText;
        TextView percentText;
        AlertDialog.Builder progressAlertDialog;
        AlertDialog progressDialog;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Scanning happens before the folder delete and uses the paths gathered in
            // doInBackground.
            scanMovedFiles();
            // The folder itself, and then its list entry, are removed only if every file was
            // moved out.
            if (CalendarImageFoldersActivity.this.selectedFolder.delete())
                CalendarImageFoldersActivity.this.folders.remove(CalendarImageFoldersActivity.this.selectedPosition);
            // The grid is redrawn even when the folder stays, since it may now show fewer files.
            CalendarImageFoldersActivity.this.recyclerView.removeAllViews();
            CalendarImageFoldersActivity.this.adapter.setItems(CalendarImageFoldersActivity.this.folders);
            if (CalendarImageFoldersActivity.this.folders.size() == 0) {
                CalendarImageFoldersActivity.this.emptyText.setVisibility(View.VISIBLE);
                CalendarImageFoldersActivity.this.emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                this.progressBar.setProgress(Integer.parseInt(values[0]));
                this.counterText.setText(values[0] + "/" + CalendarImageFoldersActivity.this.fileCount);
                // Same integer percentage as the delete task: entry 3 of 8 shows 37%.
                this.percentText.setText(((Integer.parseInt(values[0]) * 100) / CalendarImageFoldersActivity.this.fileCount) + "%");
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per move, so paths from an earlier move are never scanned again.
            movedPaths = new ArrayList<String>();
            this.progressAlertDialog = new AlertDialog.Builder(CalendarImageFoldersActivity.this);
            this.progressAlertDialog.setMessage("Please wait..");
            View view = CalendarImageFoldersActivity.this.getLayoutInflater().inflate(R.layout.progressview, null);
            this.progressAlertDialog.setView(view);
            this.progressBar = (ProgressBar) view.findViewById(R.id.pb);
            this.counterText = (TextView) view.findViewById(R.id.tvProgressViewCounter);
            this.percentText = (TextView) view.findViewById(R.id.tvProgressViewPercentageCounter);
            this.counterText.setText("0/" + CalendarImageFoldersActivity.this.fileCount);
            this.percentText.setText("0%");
            this.progressBar.setMax(CalendarImageFoldersActivity.this.fileCount);
            this.progressDialog = this.progressAlertDialog.create();
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int j = 0; j < CalendarImageFoldersActivity.this.selectedFiles.length; j++) {

                // The destination is checked and created inside the loop; mkdir makes only this
                // one level.
                File destinationFolder = new File(destinationPath);
                if (!destinationFolder.exists()) {

                    destinationFolder.mkdir();
                }

                String tempPath = CalendarImageFoldersActivity.this.selectedFiles[j].getAbsolutePath();
                String fileName = new File(tempPath).getName();
                // Strip the ".lock" suffix so the restored file gets its original name
                if (fileName.length() > 5) {
                    // Example: "photo.jpg.lock" has 14 characters, its last five are ".lock", so
                    // the name becomes "photo.jpg"; names of five characters or fewer keep their
                    // name.
                    String extension = fileName.substring(fileName.length() - 5);
                    if (extension.equalsIgnoreCase(".lock")) {
                        fileName = fileName.substring(0, fileName.length() - 5);
                    }
                }
                // Prefix a number while the target name is already taken
                String destinationFile = destinationFolder + "/" + fileName;
                // Example: if "a.jpg" exists the candidate becomes "1a.jpg", then "2a.jpg", with
                // the number replaced rather than stacked; after the last try the final candidate
                // is used without another check.
                for (int n = 1; n < 500; n++) {
                    if (new File(destinationFile).exists()) {
                        destinationFile = destinationFolder + "/" + n + fileName;
                    } else {
                        break;
                    }
                }
                File sourceToMove = new File(CalendarImageFoldersActivity.this.selectedFiles[j].getAbsolutePath());
                File destinationToMove = new File(destinationFile);
                try {
                    // Commons IO moveFile renames the file or copies then deletes it, and throws
                    // an IOException when the destination already exists.
                    org.apache.commons.io.FileUtils.moveFile(sourceToMove, destinationToMove);
                } catch (IOException e) {
                    // An IOException from the first attempt falls back to the stream copy. A file
                    // that fails both ways stays in the source folder and is not recorded.
                    if (!moveFileQuietly(sourceToMove, destinationToMove)) continue;
                }
                // Only files that were moved get recorded and reported, so the counter can stop
                // below fileCount when some fail.
                movedPaths.add(destinationFile);
                publishProgress("" + (j + 1));
            }
            return null;
        }
    }

    /**
     * Orders cards by name ignoring case, so "apple" sorts before "Banana"; names that differ only
     * in case compare equal and keep their order, since Collections.sort is stable.
     */
    public class FolderNameComparator implements Comparator<FolderItem> {
        public int compare(FolderItem left, FolderItem right) {
            return left.getName().compareToIgnoreCase(right.getName());
        }
    }
}
