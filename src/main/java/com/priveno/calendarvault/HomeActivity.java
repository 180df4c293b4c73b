/*
 * Main screen after setup: four tiles open the image, video, audio and note screens, and the menu
 * opens settings unless AppUtils reports them locked. Each time the screen resumes, it rebuilds
 * the folder path provider and runs its first-run setup while a stored flag is still false. It
 * then either shows a rating prompt or tries to show an interstitial ad. The prompt appears once
 * the stored launch count reaches four and the user has not opted out, and showing it resets the
 * count. Ad display uses static flags in AppUtils, which the base activity clears when the home
 * key closes the app.
 */
package com.priveno.calendarvault;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.priveno.calendarvault.CalendarAudio.CalendarAudioFoldersActivity;
import com.priveno.calendarvault.CalendarImage.CalendarImageFoldersActivity;
import com.priveno.calendarvault.CalendarNote.CalendarNoteListActivity;
import com.priveno.calendarvault.CalendarVideo.CalendarVideoFoldersActivity;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPathProvider;
import com.priveno.calendarvault.Utility.PreferenceStore;

public class HomeActivity extends PActivity implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout imagesLayout, videosLayout, audiosLayout, notesLayout;
    PreferenceStore prefs;
    FolderPathProvider folderPaths;
    AlertDialog rateDialog;

    /**
     * Builds the rating dialog with a "never ask again" checkbox. The opt-out is recorded only
     * when the user taps one of the two buttons with the box ticked, so closing the dialog another
     * way leaves the prompt due again once the count reaches four.
     */
    private void showRatePrompt() {
        View view = getLayoutInflater().inflate(R.layout.check_box, null);

        final CheckBox checkBox = view.findViewById(R.id.cbNeverAskAgain);
        AlertDialog.Builder rateDialogBuilder = new AlertDialog.Builder(this, R.style.dialogTheme);
        rateDialogBuilder.setTitle("Like this app?");
        rateDialogBuilder.setMessage("Give 5 star on play store.");
        rateDialogBuilder.setView(view);
        rateDialogBuilder.setPositiveButton("GIVE 5 STAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    prefs.putBoolean(PreferenceStore.RATE_NEVER_ASK, true);
                }
                // The store listing opens whether or not the box is ticked.
                openMarketListing();
            }
        });

        rateDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    prefs.putBoolean(PreferenceStore.RATE_NEVER_ASK, true);
                }
            }
        });
        rateDialog = rateDialogBuilder.create();
        rateDialog.show();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imagesLayout = findViewById(R.id.llImages);
        videosLayout = findViewById(R.id.llVideos);
        audiosLayout = findViewById(R.id.llAudios);
        notesLayout = findViewById(R.id.llNotes);
    }

    /**
     * Shows the shared interstitial only if ads are enabled, it has not yet been shown, and it has
     * finished loading; otherwise nothing happens and a later resume can try again. Setting
     * interstitialShown keeps it from showing again until that flag is cleared.
     */
    private void showInterstitialAd() {
        if (AppUtils.interstitialEnabled) {
            if (!AppUtils.interstitialShown) {
                if (AppUtils.interstitialAd.isAdLoaded()) {
                    AppUtils.interstitialAd.show();
                    AppUtils.interstitialShown = true;
                }
            }
        }
    }

    private void initUnused() {

    }

    private void setClickListeners() {
        imagesLayout.setOnClickListener(this);
        videosLayout.setOnClickListener(this);
        audiosLayout.setOnClickListener(this);
        notesLayout.setOnClickListener(this);
    }

    private void openMarketListing() {
        // The market scheme targets an installed store app, using this package's own name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of this app's back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each tile id maps to its own screen, and any other id is ignored.
        switch (v.getId()) {
            case R.id.llAudios:
                intent = new Intent(HomeActivity.this, CalendarAudioFoldersActivity.class);
                startActivity(intent);
                break;
            case R.id.llImages:
                intent = new Intent(HomeActivity.this, CalendarImageFoldersActivity.class);
                startActivity(intent);
                break;
            case R.id.llNotes:
                intent = new Intent(HomeActivity.this, CalendarNoteListActivity.class);
                startActivity(intent);
                break;
            case R.id.llVideos:
                intent = new Intent(HomeActivity.this, CalendarVideoFoldersActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_activity);

        // prefs is fetched here because onResume, which runs after onCreate, reads it.
        prefs = PreferenceStore.getInstance(this);
        bindViews();
        initUnused();
        setClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vault_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuVaultActivitySetting) {
            // While settings are locked, the menu item gets only the default handling.
            if (!AppUtils.settingsLocked) {
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new provider is created and initialised on every resume, not only when the activity is
        // created.
        folderPaths = new FolderPathProvider(this);
        folderPaths.init();

        // The flag is written before first-run setup starts, so this block runs only while the
        // stored flag is still false.
        if (!prefs.getBoolean(PreferenceStore.HOME_INITIALIZED, false)) {
            prefs.putBoolean(PreferenceStore.HOME_INITIALIZED, true);
            folderPaths.initFirstRun();
        }

        // Ask for a rating after enough launches, unless the user opted out
        if (prefs.getInt(PreferenceStore.LAUNCH_COUNT, 0) >= 4) {
            if (!prefs.getBoolean(PreferenceStore.RATE_NEVER_ASK, false)) {
                // The count is reset before the prompt is shown, so a stored value of 4 becomes 0
                // and the prompt returns only after the count reaches four again. No ad is
                // attempted on a resume that shows the prompt.
                prefs.putInt(PreferenceStore.LAUNCH_COUNT, 0);
                showRatePrompt();
            } else
                showInterstitialAd();
        } else
            showInterstitialAd();
    }
}
