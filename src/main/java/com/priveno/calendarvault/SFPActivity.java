/*
 * Sets the fake passcode, a second passcode stored next to the real one and kept different from
 * it. The screen shows any existing fake passcode and hides the hint when one is set. The save
 * button validates the entry, rejects one equal to the real passcode, then stores it and closes.
 * The preference store is fetched while the current value is shown, so that step must happen
 * before a save.
 */
package com.priveno.calendarvault;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.PreferenceStore;

public class SFPActivity extends PActivity implements View.OnClickListener {

    Toolbar toolbar;
    EditText fakePasscodeField;
    Button saveButton;
    TextView currentFakeText, hintText;
    PreferenceStore preferenceStore;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbarActivityFakePasscode);
        setSupportActionBar(toolbar);

        saveButton = findViewById(R.id.btnActivityFakePasscodeSave);
        fakePasscodeField = findViewById(R.id.edtActivityFakePasscode);
        currentFakeText = findViewById(R.id.tvChangeFakePasscodeCurrent);
        hintText = findViewById(R.id.tvFakePasscodeHint);
    }

    private void showCurrentFakePasscode() {
        preferenceStore = PreferenceStore.getInstance(this);
        fakePasscodeField.requestFocus();

        String curFakePasswd = preferenceStore.getString(PreferenceStore.FAKE_PASSCODE, "");
        // An empty stored value means no fake passcode has been set; the current-value label is
        // then hidden and the hint stays visible.
        if (!curFakePasswd.equalsIgnoreCase("")) {
            currentFakeText.setText("Current fake passcode: " + curFakePasswd);
            hintText.setVisibility(View.GONE);
        }
        else {
            currentFakeText.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String message;
        int id = v.getId();
        switch (id) {
            case R.id.btnActivityFakePasscodeSave:
                // Emptiness is tested on trimmed text, but the length test uses the raw text, so
                // at least four characters are required and there is no upper limit. For example,
                // "123" shows the four-digit message, while "12345" passes.
                if (fakePasscodeField.getText().toString().trim().length() < 1)
                    message = "Please enter Fake passcode";
                else if(fakePasscodeField.getText().toString().length() < 4)
                    message = "Please enter 4 digit passcode";
                else {
                    // check if Real and fake passcode is same or not
                    String realPasscode = preferenceStore.getString(PreferenceStore.PASSCODE, "");
                    // The comparison with the real passcode ignores case and uses the untrimmed
                    // text, while the value that gets stored is trimmed.
                    if (!realPasscode.equalsIgnoreCase(fakePasscodeField.getText().toString())) {
                        preferenceStore.putString(PreferenceStore.FAKE_PASSCODE, fakePasscodeField.getText().toString().trim());
                        AppUtils.showToast(this, "Fake passcode set successfully");
                        onBackPressed();
                        return;
                    } else {
                        // This branch shows its own long toast and returns, so the shared message
                        // toast below is skipped.
                        Toast.makeText(this, "Fake and Real Passcode are same", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached only by the two validation failures.
                AppUtils.showToast(this, message);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_fake_passcode);
        bindViews();
        showCurrentFakePasscode();
        setClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
