/*
 * Reuses the passcode pad of SetupActivity, but once four digits are in it compares them with the
 * stored passcodes and opens a vault. The real passcode opens the normal vault and counts one more
 * launch. The fake passcode sets the static AppUtils flags for the decoy vault with settings
 * locked, and anything else clears the pad. A "forgot" link shows the stored security question and
 * answers a matching reply with a message.
 */
package com.priveno.calendarvault;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.PreferenceStore;

/** The passcode pad of SetupActivity, checking the passcode instead of setting one. */
public class LoginActivity extends SetupActivity {

    @Override
    void updatePinDots() {
        // Entries of fewer than four digits are left to the parent's dot drawing.
        if (enteredPasscode.length() != 4) {
            super.updatePinDots();
            return;
        }
        pin4Text.setBackgroundResource(R.drawable.selected_item_passcodeview);
        // The real passcode is tested before the fake one, so if both were stored with the same
        // value the real vault would open.
        if (enteredPasscode.equals(prefs.getString(PreferenceStore.PASSCODE, ""))) {
            prefs.putInt(PreferenceStore.LAUNCH_COUNT, prefs.getInt(PreferenceStore.LAUNCH_COUNT, 0) + 1);
            openVault(false);
        } else if (enteredPasscode.equals(prefs.getString(PreferenceStore.FAKE_PASSCODE, ""))) {
            openVault(true);
        } else {
            AppUtils.showToast(this, "Wrong passcode");
            clearPasscodeDots();
        }
    }

    /** The fake passcode opens the decoy vault with the settings locked. */
    private void openVault(boolean decoy) {
        AppUtils.useAltStorage = decoy;
        AppUtils.settingsLocked = decoy;
        // finish() takes the pad off the back stack, so Back from HomeActivity does not return to
        // it.
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        finish();
    }

    private void showSecurityQuestion() {
        // The literal "null" is the default that marks no stored question.
        String question = prefs.getString(PreferenceStore.SECURITY_QUESTION, "null");
        if (question.equals("null")) {
            AppUtils.showMessage(this, "No security question was set");
            return;
        }
        final EditText answerField = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogTheme);
        builder.setTitle(question);
        builder.setView(answerField);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reply is trimmed and all whitespace is removed before an exact,
                // case-sensitive compare, so " my pet " matches a stored "mypet".
                String answer = answerField.getText().toString().trim().replaceAll("\\s", "");
                if (answer.equals(prefs.getString(PreferenceStore.SECURITY_ANSWER, "null"))) {
                    AppUtils.showMessage(LoginActivity.this, "Your passcode is " + prefs.getString(PreferenceStore.PASSCODE, ""));
                } else {
                    AppUtils.showMessage(LoginActivity.this, "Wrong answer");
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById here relies on super.onCreate having already set the pad's layout.
        View forgotText = findViewById(R.id.tvForgotPasscode);
        forgotText.setVisibility(View.VISIBLE);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecurityQuestion();
            }
        });
    }
}
