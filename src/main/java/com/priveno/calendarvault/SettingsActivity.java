/*
 * Settings screen whose three rows lead to CPActivity, to SFPActivity, or to a single-choice
 * dialog for the slideshow delay. The delay is stored as a string from SLIDE_DELAYS under
 * KEY_SLIDE_DELAY. The dialog finds its preselected row by looking that stored string up in the
 * same array.
 */
package com.priveno.calendarvault;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.priveno.calendarvault.Utility.PreferenceStore;

import java.util.Arrays;

public class SettingsActivity extends PActivity implements View.OnClickListener {

    /**
     * Kept as strings because they are stored with putString and matched with indexOf; each label
     * adds " seconds", so "6" shows as "6 seconds".
     */
    static final String[] SLIDE_DELAYS = {"2", "4", "6", "8", "10"};
    PreferenceStore prefs;

    private void showSlideshowSpeedDialog() {
        String[] labels = new String[SLIDE_DELAYS.length];
        for (int i = 0; i < SLIDE_DELAYS.length; i++) {
            labels[i] = SLIDE_DELAYS[i] + " seconds";
        }
        // A stored "6" gives index 2; an unset or unknown value gives -1, which leaves no row
        // checked.
        int checked = Arrays.asList(SLIDE_DELAYS).indexOf(prefs.getString(PreferenceStore.KEY_SLIDE_DELAY, ""));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogTheme);
        builder.setTitle("Slideshow speed");
        builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes labels, which were built in the same order as SLIDE_DELAYS, so it
                // picks the matching value.
                prefs.putString(PreferenceStore.KEY_SLIDE_DELAY, SLIDE_DELAYS[which]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSettingsChangePasscode) {
            startActivity(new Intent(SettingsActivity.this, CPActivity.class));
        } else if (id == R.id.tvSettingsFakePasscode) {
            startActivity(new Intent(SettingsActivity.this, SFPActivity.class));
        } else if (id == R.id.tvSettingsSlideshowSpeed) {
            showSlideshowSpeedDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbarSettings);
        setSupportActionBar(toolbar);
        // prefs must be set before any row listener can fire, so it is assigned before the click
        // listeners are attached.
        prefs = PreferenceStore.getInstance(this);
        findViewById(R.id.tvSettingsChangePasscode).setOnClickListener(this);
        findViewById(R.id.tvSettingsFakePasscode).setOnClickListener(this);
        findViewById(R.id.tvSettingsSlideshowSpeed).setOnClickListener(this);
    }
}
