/*
 * Lets the user replace the stored real passcode. The screen shows the current passcode, and the
 * save button runs the new and confirm entries through a fixed chain of checks; the first check
 * that fails becomes the single toast shown. The preference store is fetched while the current
 * passcode is displayed, so that step must run before a save can happen.
 */
package com.priveno.calendarvault;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.PreferenceStore;

public class CPActivity extends PActivity implements View.OnClickListener {

    Toolbar toolbar;
    EditText newPasscodeField, confirmPasscodeField;
    Button saveButton;
    TextView currentPasscodeText;
    PreferenceStore prefs;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbarSettingChangePasscode);
        setSupportActionBar(toolbar);

        newPasscodeField = findViewById(R.id.edtActivityChangePasscodeNew);
        confirmPasscodeField = findViewById(R.id.edtActivityChangePasscodeConfirm);
        saveButton = findViewById(R.id.btnActivityChangePasscodeSave);
        currentPasscodeText = findViewById(R.id.tvChangePasscodeCurrent);
    }

    /**
     * Each failed check assigns a message and falls through to the toast at the end, and only a
     * successful save returns early and closes the screen. For example, new "1234" with confirm
     * "12345" fails the length test and shows the four-digit message.
     */
    private void savePasscode() {
        String message;
        if (newPasscodeField.getText().toString().trim().isEmpty()) {
            message = "Please enter New passcode";
        } else {
            if (confirmPasscodeField.getText().toString().trim().isEmpty()) {
                message = "Please enter Confirm passcode";
            } else {
                // Length is counted after trimming, so both entries need exactly four characters,
                // and inner spaces still count toward the four.
                if (newPasscodeField.getText().toString().trim().length() == 4 && confirmPasscodeField.getText().toString().trim().length() == 4) {
                    // The two entries are compared ignoring case, so text that differs only in
                    // letter case counts as a match.
                    if (newPasscodeField.getText().toString().trim().equalsIgnoreCase
                            (confirmPasscodeField.getText().toString().trim())) {

                        // The new passcode must differ from the stored fake passcode; when no fake
                        // passcode is stored, the comparison is made against the literal default
                        // given here.
                        String fake = prefs.getString(PreferenceStore.FAKE_PASSCODE, "null");
                        if (!newPasscodeField.getText().toString().trim().equals(fake)) {
                            prefs.putString(PreferenceStore.PASSCODE, newPasscodeField.getText().toString().trim());
                            AppUtils.showToast(this, "Passcode changed");
                            // Leaves the screen after saving, and the return skips the trailing
                            // toast.
                            onBackPressed();
                            return;
                        } else {
                            message = "Real and Fake passcode are same";
                        }
                    } else {
                        message = "Passcodes not match";
                    }
                } else {
                    message = "Please enter 4 digit passcode";
                }
            }
        }
        AppUtils.showToast(this, message);
    }
    private void showCurrentPasscode(){
        // prefs is assigned here rather than in onCreate, so savePasscode depends on this method
        // having run first.
        prefs = PreferenceStore.getInstance(this);
        newPasscodeField.requestFocus();
        String oldPasscode = prefs.getString(PreferenceStore.PASSCODE, "");
        // With no stored passcode the label is hidden rather than showing an empty value.
        if(!oldPasscode.equalsIgnoreCase("")){
            currentPasscodeText.setText("Current passcode: " + oldPasscode);
        }
        else {
            currentPasscodeText.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnActivityChangePasscodeSave:
                savePasscode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);
        bindViews();
        showCurrentPasscode();
        setClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
