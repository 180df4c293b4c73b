/*
 * Shows the images of one folder full screen in a swipeable pager, where the user can rotate,
 * share, delete or move an image out to a restore folder, and run a timed slideshow. onCreate
 * finds the views, reads the intent and preferences, and then starts LoadImagesTask. That task
 * lists the folder off the UI thread, sorts the images newest first, builds the adapter and calls
 * setupViewPager. After that, the menu actions work on adapter.items at currentPosition, which the
 * page-change listener keeps up to date. Files stored with a .lock suffix are shown and shared
 * under their name without it. onDestroy renames the shared files back.
 */
package com.priveno.calendarvault.CalendarImage;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.priveno.calendarvault.PActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPickerDialog;
import com.priveno.calendarvault.Utility.PreferenceStore;
import com.priveno.calendarvault.Utility.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CalendarImageFullActivity extends PActivity implements View.OnClickListener {
    /**
     * Keeps currentPosition and the toolbar title in step with the page shown; the delete and
     * unhide actions also call it directly.
     */
    ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Milliseconds between slideshow pages, set in loadIntentData from the stored preference.
     */
    int slideDelay;
    ArrayList<CalendarImageItem> images;
    String imagePath;
    /**
     * Set by stopSlideshow so a slideshow callback already queued does not post itself again.
     */
    boolean slideshowStopped = false;
    /**
     * True only while the slideshow runs; onBackPressed checks it first so Back stops the
     * slideshow instead of leaving the activity.
     */
    boolean slideshowActive = false;
    final Handler slideHandler = new Handler();
    PreferenceStore prefs;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private String unhideFolderPath;
    private EditText folderPathEdit;
    /**
     * Index into adapter.items that share, delete and unhide act on; it starts from the intent's
     * "position" extra.
     */
    private int currentPosition;
    /**
     * Last segment of imagePath; showUnhideDialog appends it to the restore root.
     */
    String folderName;

    ImageView leftArrow, rightArrow, playButton, menuButton;
    RelativeLayout bottomBar;
    LinearLayout menuLayout;
    TextView menuRotate, menuUnhide, menuDelete, menuShare;

    public CalendarImageFullActivity() {
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(final int state) {
            }

            public void onPageSelected(final int currentPosition) {
                // Any page change, whether from a swipe, an arrow or the slideshow, updates the
                // index that the menu actions use.
                CalendarImageFullActivity.this.currentPosition = currentPosition;
                final String name = new File(CalendarImageFullActivity.this.adapter.items.get(currentPosition).getPath()).getName();
                String unlockedName = name;
                // A name must be longer than the 5 characters of ".lock" to be stripped, so
                // "a.jpg.lock" becomes "a.jpg", while ".lock" alone stays as it is; the match
                // ignores case.
                if (name.length() > 5) {
                    unlockedName = name;
                    if (name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                        unlockedName = name.substring(0, name.length() - 5);
                    }
                }
                CalendarImageFullActivity.this.toolbar.setTitle(unlockedName);
            }
        };
    }

    private void bindClickListeners() {
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        playButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        menuRotate.setOnClickListener(this);
        menuUnhide.setOnClickListener(this);
        menuDelete.setOnClickListener(this);
        menuShare.setOnClickListener(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpagerImageSlide);
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rlActivityImagePreview);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.rlActivityImagePreviewBottomBar);
        this.rightArrow = (ImageView) findViewById(R.id.ivActivityImagePreviewRight);
        this.leftArrow = (ImageView) findViewById(R.id.ivActivityImagePreviewLeft);
        this.playButton = (ImageView) findViewById(R.id.ivActivityImagePreviewPlay);
        this.menuButton = (ImageView) findViewById(R.id.ivActivityImagePreviewMenu);

        menuLayout = (LinearLayout) findViewById(R.id.llFullImageMenus);
        menuRotate = (TextView) findViewById(R.id.tvFullImageMenuRotate);
        menuUnhide = (TextView) findViewById(R.id.tvFullImageMenuUnhide);
        menuDelete = (TextView) findViewById(R.id.tvFullImageMenuDelete);
        menuShare = (TextView) findViewById(R.id.tvFullImageMenuShare);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tvFullImageMenuDelete:
                menuLayout.setVisibility(View.GONE);
                showDeleteDialog();
                break;
            case R.id.tvFullImageMenuRotate:
                menuLayout.setVisibility(View.GONE);
                rotateCurrentImage();
                break;
            case R.id.tvFullImageMenuShare:
                menuLayout.setVisibility(View.GONE);
                shareCurrentImage();
                break;
            case R.id.tvFullImageMenuUnhide:
                menuLayout.setVisibility(View.GONE);
                showUnhideDialog();
                break;
            case R.id.ivActivityImagePreviewLeft:
                showPreviousImage();
                break;
            case R.id.ivActivityImagePreviewMenu:
                // Pressing the menu button shows the menu when it is hidden and hides it when it
                // is shown.
                if (menuLayout.getVisibility() == View.GONE) {
                    menuLayout.setVisibility(View.VISIBLE);
                } else {
                    menuLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ivActivityImagePreviewPlay:
                // Nothing follows the last page, so the slideshow is refused there with a toast,
                // and the menu stays as it was.
                if (this.viewPager.getCurrentItem() == this.adapter.items.size() - 1) {
                    AppUtils.showToast(this, "last image");
                    return;
                }
                menuLayout.setVisibility(View.GONE);
                this.startSlideshow();
                break;
            case R.id.ivActivityImagePreviewRight:
                showNextImage();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The content view must be set before initViews. initViews must run before loadIntentData,
        // which puts a listener on bottomBar, and both must run before bindClickListeners.
        this.setContentView(R.layout.activity_image_preview);
        this.initViews();
        this.loadIntentData();
        this.bindClickListeners();
        new LoadImagesTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Re-lock the files that were unlocked for sharing
        if (AppUtils.sharedFilePaths != null && AppUtils.sharedFilePaths.size() > 0) {
            // Appends ".lock" to each recorded path, so /x/a.jpg becomes /x/a.jpg.lock again.
            for (String path : AppUtils.sharedFilePaths) {
                final File file = new File(path);
                final String parent = file.getParent();
                final String name = file.getName();
                file.renameTo(new File(parent, name + ".lock"));
            }
            AppUtils.sharedFilePaths.clear();
            // Setting the list to null makes the next share start a new list.
            AppUtils.sharedFilePaths = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The Up arrow goes through the same steps as Back, so it may first stop a slideshow
            // or restore the controls before it finishes the activity.
            this.onBackPressed();
        }
        return true;
    }

    private void loadIntentData() {
        prefs = PreferenceStore.getInstance(this);
        // parseInt throws if the stored text is not a whole number; the default "1000" matches no
        // case below and stays 1000 ms.
        slideDelay = Integer.parseInt(prefs.getString(PreferenceStore.KEY_SLIDE_DELAY, "1000"));
        // Stored choices are seconds; convert them to milliseconds
        if (slideDelay == 2) {
            slideDelay = 2000;
        } else if (slideDelay == 4) {
            slideDelay = 4000;
        } else if (slideDelay == 6) {
            slideDelay = 6000;
        } else if (slideDelay == 8) {
            slideDelay = 8000;
        } else if (slideDelay == 10) {
            slideDelay = 10000;
        }

        // Consuming every touch on the bottom bar stops taps on it from reaching the views
        // underneath.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The launching intent must carry extras. Without "path", the shared image folder is used.
        // folderName is the folder's last segment and later names the unhide subfolder.
        imagePath = getIntent().getExtras().getString("path") != null ? getIntent().getExtras().getString("path") : AppUtils.folderPath;
        folderName = new File(imagePath).getName();
        Intent intent = getIntent();
        // The position must lie inside the loaded list, because setupViewPager reads the item at
        // this index.
        if (intent != null) currentPosition = intent.getIntExtra("position", 0);
        else currentPosition = 0;

    }

    private void loadImageFiles() {
        // listFiles returns null when the folder is missing or is not a directory, and then the
        // list stays empty. Each entry is added with no filter on its type.
        final File[] listFiles = new File(imagePath).listFiles();
        if (listFiles != null && listFiles.length > 0) {
            final int length = listFiles.length;
            for (int i = 0; i < length; ++i) {
                final CalendarImageItem item = new CalendarImageItem(listFiles[i].getAbsolutePath(), View.GONE);
                this.images.add(item);
            }
        }
    }

    private void showNextImage() {
        // ViewPager clamps the index, so pressing next on the last page, or previous on the first,
        // leaves the page where it is.
        this.viewPager.setCurrentItem(1 + this.viewPager.getCurrentItem());
    }

    private void showPreviousImage() {
        this.viewPager.setCurrentItem(-1 + this.viewPager.getCurrentItem());
    }

    private void rotateCurrentImage() {
        // Turns the image a quarter turn clockwise, 0 to 90 to 180 to 270 and back to 0; any other
        // stored angle is left unchanged. refresh then redraws the pages with the new angle.
        switch (this.adapter.items.get(this.viewPager.getCurrentItem()).getRotation()) {
            case 0:
                this.adapter.items.get(this.viewPager.getCurrentItem()).setRotation(90);
                break;
            case 90:
                this.adapter.items.get(this.viewPager.getCurrentItem()).setRotation(180);
                break;
            case 180:
                this.adapter.items.get(this.viewPager.getCurrentItem()).setRotation(270);
                break;
            case 270:
                this.adapter.items.get(this.viewPager.getCurrentItem()).setRotation(0);
                break;
        }
        this.adapter.refresh();
    }

    private void setupViewPager() {
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        // Moves to the starting page without animation. The title is then set directly, so it is
        // correct from the first frame.
        this.viewPager.setCurrentItem(this.currentPosition, false);
        final String name = new File(this.adapter.items.get(this.currentPosition).getPath()).getName();
        String unlockedName = name;
        if (name.length() > 5) {
            unlockedName = name;
            if (name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                unlockedName = name.substring(0, name.length() - 5);
            }
        }
        this.toolbar.setTitle(unlockedName);
    }

    private void shareCurrentImage() {
        // The list is held in AppUtils so that onDestroy can re-lock every image shared during
        // this screen's lifetime.
        if (AppUtils.sharedFilePaths == null) {
            AppUtils.sharedFilePaths = new ArrayList<>();
        }
        final String path = this.adapter.items.get(this.currentPosition).getPath();
        final File file = new File(path);
        final String parent = file.getParent();
        final String name = file.getName();
        String unlockedName = name;
        if (name.length() > 5) {
            unlockedName = name;
            if (name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                unlockedName = name.substring(0, name.length() - 5);
            }
        }
        // Drop the .lock suffix so the receiving app can open the image
        final File unlockedFile = new File(parent, unlockedName);
        file.renameTo(unlockedFile);
        // The path is recorded before the chooser opens, so onDestroy adds ".lock" back to it even
        // if the user cancels the share.
        AppUtils.sharedFilePaths.add(unlockedFile.getAbsolutePath());
        file.renameTo(unlockedFile);
        // The item follows the file, so a later delete or unhide finds it.
        final CalendarImageItem sharedItem = new CalendarImageItem(unlockedFile.getAbsolutePath(), View.GONE);
        // The new item keeps the current rotation, so the image does not jump back to upright
        // after sharing.
        sharedItem.setRotation(this.adapter.items.get(this.currentPosition).getRotation());
        this.adapter.items.set(this.currentPosition, sharedItem);
        final Uri uri = Uri.fromFile(unlockedFile);
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", uri);
        // The intent carries the file Uri as its stream extra, with read permission granted, and
        // the chooser lets the user pick the app that receives it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(Intent.createChooser(intent, "Share with"));
    }

    private void startSlideshow() {
        this.slideshowStopped = false;
        // The slideshow starts only while the controls are shown; it hides them, and stopSlideshow
        // shows them again.
        if (this.bottomBar.getVisibility() == View.VISIBLE) {
            if (this.viewPager.getCurrentItem() == this.adapter.items.size() - 1) {
                AppUtils.showToast(this, "last image");
            } else {
                this.slideshowActive = true;
                this.toolbar.setVisibility(View.GONE);
                this.bottomBar.setVisibility(View.GONE);
                // Each run moves one page and posts itself again after slideDelay. For example,
                // three images starting at index 0 with 2000 ms: at 2 s the pager shows index 1,
                // at 4 s index 2, and at 6 s it sees the last page and stops.
                this.slideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CalendarImageFullActivity.this.viewPager.getCurrentItem() == CalendarImageFullActivity.this.adapter.items.size() - 1) {
                            CalendarImageFullActivity.this.slideshowActive = false;
                            CalendarImageFullActivity.this.slideHandler.removeCallbacks(this);
                            CalendarImageFullActivity.this.stopSlideshow();
                        } else if (!CalendarImageFullActivity.this.slideshowStopped) {
                            CalendarImageFullActivity.this.viewPager.setCurrentItem(1 + CalendarImageFullActivity.this.viewPager.getCurrentItem());
                            CalendarImageFullActivity.this.slideHandler.postDelayed(this, CalendarImageFullActivity.this.slideDelay);
                        }
                    }
                }, this.slideDelay);
            }
        }
    }

    private void unhideImage() {
        String path = this.adapter.items.get(this.currentPosition).getPath();
        String name = new File(path).getName();
        // The restored copy takes the name without ".lock", so "p.jpg.lock" is restored as
        // "p.jpg".
        if (name.length() > 5 && name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
            name = name.substring(0, name.length() - 5);
        }
        final File unhideFolder = new File(this.unhideFolderPath);
        if (!unhideFolder.exists()) {
            unhideFolder.mkdir();
        }
        // Find a free target name by prefixing a counter
        path = unhideFolder + "/" + name;
        // If "p.jpg" is taken, it tries "1p.jpg", then "2p.jpg", and so on. The loop stops at n =
        // 500 whether or not the name is free, so the last candidate is "499p.jpg".
        int n = 1;
        while (true) {
            if (n >= 500 || !new File(path).exists()) {
                break;
            }
            path = unhideFolder + "/" + n + name;
            n++;
        }
        try {
            String sourcePath = this.adapter.items.get(this.currentPosition).getPath();
            final File storedFile = new File(sourcePath);
            // If the stored path is gone, for example because sharing renamed it, the file of the
            // same name without ".lock" in the same folder is moved instead.
            if (!storedFile.exists()) {
                sourcePath = storedFile.getName();
                if (sourcePath.length() > 5 && sourcePath.substring(sourcePath.length() - 5).equalsIgnoreCase(".lock")) {
                    sourcePath = sourcePath.substring(0, sourcePath.length() - 5);
                }
                sourcePath = new File(storedFile.getParent(), sourcePath).getAbsolutePath();
            } else {
                sourcePath = storedFile.getAbsolutePath();
            }
            final File sourceFile = new File(sourcePath);
            final File targetFile = new File(path);
            try {
                // The move from Apache Commons IO throws on any failure, including an existing
                // target, and then the copy-and-delete fallback below is tried.
                org.apache.commons.io.FileUtils.moveFile(sourceFile, targetFile);
                this.adapter.items.remove(this.currentPosition);
                MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(final String path, final Uri uri) {
                    }
                });
            } catch (final Exception ex) {
                // If the fallback moved the file, the item leaves the list and the new path is
                // scanned so it shows up in the media store; otherwise the item stays.
                if (!this.moveFileFallback(sourceFile, targetFile)) return;
                this.adapter.items.remove(this.currentPosition);
                MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(final String path, final Uri uri) {
                    }
                });
            }
            // When the last image leaves the list, onBackPressed finishes the activity, provided
            // no slideshow runs, the controls are shown and the menu is closed.
            if (this.adapter.items.size() == 0) {
                this.onBackPressed();
            } else {
                this.adapter.refresh();
                // No page-selected event fires when the page index stays, so the title is set here.
                this.pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Suggests the restore root, which depends on the alt-storage setting, plus the current folder
     * name; unhideImage reads unhideFolderPath, which is set here and by the picker.
     */
    private void showUnhideDialog() {
        StoragePaths stoPaths = new StoragePaths();
        if (AppUtils.useAltStorage) {
            unhideFolderPath = stoPaths.getAltRestorePath() + "/" + folderName;
        } else {
            unhideFolderPath = stoPaths.getRestorePath() + "/" + folderName;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select the folder where you want to unhide?");
        final View inflate = this.getLayoutInflater().inflate(R.layout.dialog_unhide, null);
        this.folderPathEdit = (EditText) inflate.findViewById(R.id.edtEdittextDialogFolderPath);
        final ImageView imageView = (ImageView) inflate.findViewById(R.id.ivSelectFolder);
        this.folderPathEdit.setText(this.unhideFolderPath);
        this.folderPathEdit.setSelection(this.folderPathEdit.getText().toString().length());
        builder.setView(inflate);
        builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int which) {
                CalendarImageFullActivity.this.unhideImage();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
        // The picker is wired after show; the button lives in the inflated view, which exists by
        // then.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final FolderPickerDialog folderPickerDialog = new FolderPickerDialog();
                folderPickerDialog.setListener(new FolderPickerDialog.FolderChooserListener() {
                    @Override
                    public String onFolderSelected(final String text) {
                        // An empty selection is ignored, and the earlier path stays.
                        if (!text.equalsIgnoreCase("")) {
                            CalendarImageFullActivity.this.folderPathEdit.setText(text);
                            CalendarImageFullActivity.this.folderPathEdit.setSelection(CalendarImageFullActivity.this.folderPathEdit.getText().toString().length());
                            CalendarImageFullActivity.this.unhideFolderPath = text;
                        }
                        return null;
                    }
                });
                folderPickerDialog.show(CalendarImageFullActivity.this);
            }
        });
    }

    private void showDeleteDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int which) {
                CalendarImageFullActivity.this.deleteCurrentImage();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void deleteCurrentImage() {
        final File file = new File(this.adapter.items.get(this.currentPosition).getPath());
        file.delete();
        this.adapter.items.remove(this.currentPosition);
        // Scanning the deleted path lets the media store drop its entry.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        if (this.adapter.items.size() == 0) {
            this.onBackPressed();
        } else {
            this.adapter.refresh();
            // No page-selected event fires when the page index stays, so the title is set here.
            this.pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Returns false when copyFile throws, so unhideImage leaves the item in the list.
     */
    private boolean moveFileFallback(final File source, final File target) {
        try {
            this.copyFile(source.getAbsolutePath(), target.getAbsolutePath());
            return true;
        } catch (final Exception ex) {
            return false;
        }
    }

    public void copyFile(final String sourcePath, final String targetPath) throws IOException {
        final FileInputStream fileInputStream = new FileInputStream(sourcePath);
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            try {
                // Copies in 1 KB chunks until read returns 0 or -1, which marks the end of the
                // source.
                final byte[] buffer = new byte[1024];
                while (true) {
                    final int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                // Remove the source after copying
                final File file = new File(sourcePath);
                final String name = file.getName();
                // If the source path is missing, the name without ".lock" in the same folder is
                // deleted instead; this matches the source lookup in unhideImage.
                if (file.exists()) {
                    file.delete();
                } else {
                    String unlockedName = name;
                    if (name.length() > 5) {
                        unlockedName = name;
                        if (name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                            unlockedName = name.substring(0, name.length() - 5);
                        }
                    }
                    new File(file.getParent(), unlockedName).delete();
                }
            } finally {
                // The output stream is closed first and the input stream last, and each is closed
                // even if a read or write throws.
                fileOutputStream.close();
            }
        } finally {
            fileInputStream.close();
        }
    }

    public void onBackPressed() {
        // Each press undoes one layer, in this order: a running slideshow, then hidden controls,
        // then the open menu, and only then does it finish the activity. Any exception also
        // finishes it.
        try {
            if (slideshowActive) {
                stopSlideshow();
            } else if (this.toolbar.getVisibility() == View.GONE) {
                toggleControls();
            } else if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.setVisibility(View.GONE);
            } else {
                this.finish();
            }
        } catch (Exception e) {
            this.finish();
        }

    }

    public void toggleControls() {
        // An open menu is closed first; otherwise the toolbar and bottom bar are hidden or shown
        // together, taking the toolbar's state as the guide.
        if (this.menuLayout.getVisibility() == View.VISIBLE) {
            this.menuLayout.setVisibility(View.GONE);
        } else {
            final int visibility = (this.toolbar.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
            this.toolbar.setVisibility(visibility);
            this.bottomBar.setVisibility(visibility);
        }
    }

    /**
     * A pending slideshow callback is removed, so a slideshow started again runs alone.
     */
    public void stopSlideshow() {
        this.slideshowActive = false;
        this.slideshowStopped = true;
        this.slideHandler.removeCallbacksAndMessages(null);
        // Clears any page animation by putting in a transformer that does nothing.
        this.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            public void transformPage(final View view, final float n) {
            }
        });
        this.toolbar.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
    }

    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder progressBuilder;
        AlertDialog progressDialog;

        @Override
        protected Void doInBackground(final Void... voids) {
            // Runs off the UI thread and only fills the images list; the views are touched only in
            // onPostExecute.
            CalendarImageFullActivity.this.loadImageFiles();
            return null;
        }

        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (final Exception ex) {
            }
            try {
                // Newest first
                if (CalendarImageFullActivity.this.images.size() > 1) {
                    // Sorts newest first. For example, if first was modified at 100 and second at
                    // 200, the difference is 100, so the result is 1 and first moves after second.
                    Collections.sort(CalendarImageFullActivity.this.images, new Comparator<CalendarImageItem>() {
                        public int compare(final CalendarImageItem first, final CalendarImageItem second) {
                            final File file = new File(first.getPath());
                            final long lastModified = new File(second.getPath()).lastModified();
                            final long difference = lastModified - file.lastModified();
                            if (difference > 0L) {
                                return 1;
                            }
                            if (difference == 0L) {
                                return 0;
                            }
                            return -1;
                        }
                    });
                }
            } catch (final Exception e) {
            }
            // The adapter is built only after loading ends, so setupViewPager and every menu
            // action need this task to have finished.
            CalendarImageFullActivity.this.adapter = new ImagePagerAdapter(CalendarImageFullActivity.this);
            CalendarImageFullActivity.this.adapter.setItems(CalendarImageFullActivity.this.images);
            CalendarImageFullActivity.this.images.clear();
            CalendarImageFullActivity.this.setupViewPager();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The list is created on the first run and emptied on later runs, so repeated loads do
            // not add the same files twice.
            if (CalendarImageFullActivity.this.images == null) {
                CalendarImageFullActivity.this.images = new ArrayList<CalendarImageItem>();
            } else {
                CalendarImageFullActivity.this.images.clear();
            }
            this.progressBuilder = new AlertDialog.Builder(CalendarImageFullActivity.this, R.style.AlphaDialog);
            final View inflate = CalendarImageFullActivity.this.getLayoutInflater().inflate(R.layout.loading_progress, null);
            this.progressBuilder.setView(inflate);
            (this.progressDialog = this.progressBuilder.create()).setCancelable(false);
            this.progressDialog.show();
        }
    }
}
