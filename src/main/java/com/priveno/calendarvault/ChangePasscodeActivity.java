/*
 * Lets the user replace the stored 4-character passcode after seeing the current one. onCreate
 * binds the views and sets the toolbar as the action bar. showCurrentPasscode then loads PrefStore
 * into prefs, which savePasscode relies on, so this order must hold. On save, the two inputs are
 * checked in turn for emptiness, length, equality and a clash with the fake passcode, each failure
 * shown as a toast. Success stores the value and leaves the screen.
 */
package com.priveno.calendarvault;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import common.AppState;
import common.PrefStore;

public class ChangePasscodeActivity extends BaseActivity implements View.OnClickListener {

    PrefStore prefs;

    Toolbar toolbar;
    EditText newPasscodeField, confirmPasscodeField;
    Button saveButton;
    TextView currentPasscodeText;

    private void showCurrentPasscode() {
        prefs = PrefStore.getInstance(ChangePasscodeActivity.this);
        String oldPasscode = prefs.getString(PrefStore.PASSCODE, "");
        // An empty stored passcode hides the label instead of showing it with nothing after the
        // colon.
        if (!oldPasscode.equalsIgnoreCase("")) {
            currentPasscodeText.setText("Current passcode: " + oldPasscode);
        } else {
            currentPasscodeText.setVisibility(View.GONE);
        }
        newPasscodeField.requestFocus();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbarSettingChangePasscode);
        setSupportActionBar(toolbar);
        newPasscodeField = findViewById(R.id.edtActivityChangePasscodeNew);
        confirmPasscodeField = findViewById(R.id.edtActivityChangePasscodeConfirm);
        saveButton = findViewById(R.id.btnActivityChangePasscodeSave);
        currentPasscodeText = findViewById(R.id.tvChangePasscodeCurrent);
    }

    private void savePasscode() {
        // The rules run in a fixed order and only the first failure is reported. Every comparison
        // uses trimmed text.
        if (!newPasscodeField.getText().toString().trim().isEmpty()) {
            if (!confirmPasscodeField.getText().toString().trim().isEmpty()) {
                // Only the length is checked here, counted in characters.
                if (newPasscodeField.getText().toString().trim().length() == 4 && confirmPasscodeField.getText().toString().trim().length() == 4) {
                    // The match ignores case, so "abcd" and "ABCD" count as equal. The value saved
                    // is the one from the new field.
                    if (newPasscodeField.getText().toString().trim().equalsIgnoreCase(confirmPasscodeField.getText().toString().trim())) {

                        // Unlike the match check above, this comparison is case-sensitive. When no
                        // fake passcode is stored, the literal default "null" is compared.
                        String fakePasscode = prefs.getString(PrefStore.FAKE_PASSCODE, "null");
                        if (newPasscodeField.getText().toString().trim().equals(fakePasscode)) {
                            AppState.showToast(ChangePasscodeActivity.this, "Real and Fake passcode are same");
                        } else {
                            prefs.putString(PrefStore.PASSCODE, newPasscodeField.getText().toString().trim());
                            AppState.showToast(ChangePasscodeActivity.this, "Passcode changed");
                            onBackPressed();
                        }
                    } else {
                        AppState.showToast(ChangePasscodeActivity.this, "Passcodes not match");
                    }
                } else {
                    AppState.showToast(ChangePasscodeActivity.this, "Please enter 4 digit passcode");
                }
            } else {
                AppState.showToast(ChangePasscodeActivity.this, "Please enter Confirm passcode");
            }
        } else {
            AppState.showToast(ChangePasscodeActivity.this, "Please enter New passcode");
        }
    }

    private void setupListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnActivityChangePasscodeSave) {
            savePasscode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);
        bindViews();
        showCurrentPasscode();
        setupListeners();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
