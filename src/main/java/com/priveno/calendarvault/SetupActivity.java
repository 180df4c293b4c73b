/*
 * First-run setup: the user types a four-digit passcode on an on-screen keypad, then types it
 * again to confirm, and the confirmed value is stored as the real passcode. A security question
 * dialog follows, and both saving an answer and skipping mark setup complete, open the home screen
 * and finish this one. The keypad handler appends each digit to enteredPasscode and then calls
 * updatePinDots, which lights the matching dot and, at four digits, drives the enter-then-confirm
 * sequence through firstPasscode. Closing the dialog without using either button backs out of
 * setup, leaving the passcode stored but setup not marked complete.
 */
package com.priveno.calendarvault;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.PreferenceStore;

public class SetupActivity extends PActivity implements View.OnClickListener {

    TextView pin1Text, pin2Text, pin3Text, pin4Text, captionText;
    private LinearLayout passcodeLayout;
    private FrameLayout number7Layout, number8Layout, number9Layout, number4Layout, number5Layout, number6Layout, number1Layout, number2Layout,
            number3Layout, deletePinLayout, number0Layout;
    /**
     * firstPasscode stays null until the first four digits are entered and holds them during
     * confirmation; enteredPasscode holds the zero to four digits typed so far.
     */
    String firstPasscode = null, enteredPasscode = "";
    PreferenceStore prefs;
    AlertDialog securityDialog;
    /**
     * Set before the dialog's own buttons dismiss it, so the dismiss listener can tell those
     * closes apart from a cancel.
     */
    boolean answerSaved;

    private void bindViews() {
        passcodeLayout = findViewById(R.id.llPasscodeView);
        number1Layout = findViewById(R.id.frameLayout_number1);
        number2Layout = findViewById(R.id.frameLayout_number2);
        number3Layout = findViewById(R.id.frameLayout_number3);
        number4Layout = findViewById(R.id.frameLayout_number4);
        number5Layout = findViewById(R.id.frameLayout_number5);
        number6Layout = findViewById(R.id.frameLayout_number6);
        number7Layout = findViewById(R.id.frameLayout_number7);
        number8Layout = findViewById(R.id.frameLayout_number8);
        number9Layout = findViewById(R.id.frameLayout_number9);
        number0Layout = findViewById(R.id.frameLayout_number0);
        captionText = findViewById(R.id.tvEnterPasscodeCaption);
        deletePinLayout = findViewById(R.id.frameLayout_deletePin);
        pin1Text = findViewById(R.id.textView_pin1);
        pin2Text = findViewById(R.id.textView_pin2);
        pin3Text = findViewById(R.id.textView_pin3);
        pin4Text = findViewById(R.id.textView_pin4);
        findViewById(R.id.tvForgotPasscode).setVisibility(View.GONE);
    }

    /**
     * Lights only the dot for the current length and relies on earlier presses having lit the
     * earlier dots, so it must be called once after each appended digit.
     */
    void updatePinDots(){
        if(enteredPasscode.length() == 1){
            pin1Text.setBackgroundResource(R.drawable.selected_item_passcodeview);
        }
        else if(enteredPasscode.length() == 2){
            pin2Text.setBackgroundResource(R.drawable.selected_item_passcodeview);
        }
        else if(enteredPasscode.length() == 3){
            pin3Text.setBackgroundResource(R.drawable.selected_item_passcodeview);
        }
        else if(enteredPasscode.length() == 4){
            pin4Text.setBackgroundResource(R.drawable.selected_item_passcodeview);
            // On the first complete entry, the digits are remembered. After a 600 ms pause that
            // lets the fourth dot show, the dots are cleared and the caption switches to
            // confirmation. During the pause the buffer still holds four digits, so digit keys are
            // ignored.
            if (firstPasscode == null) {
                firstPasscode = enteredPasscode;

                // Reset the dots and ask for the passcode again to confirm it
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearPasscodeDots();
                        captionText.setText("Confirm Passcode");
                    }
                }, 600);

            } else {
                // For example, 1234 followed by 1234 stores 1234 and opens the security question,
                // while 1234 followed by 1243 takes the other branch.
                if (firstPasscode.equals(enteredPasscode)) {
                    passcodeLayout.setVisibility(View.GONE); // Passcode match now show next screen
                    //store the passcode in prefs;
                    prefs.putString(PreferenceStore.PASSCODE, enteredPasscode);
                    // show the next screen here

                    AppUtils.showToast(this, "saved");
                    showSecurityQuestionDialog();
                } else {
                    // A mismatch discards both entries and restarts from the first entry, not just
                    // the confirmation, and the toast text includes the digits just typed.
                    firstPasscode = null;
                    clearPasscodeDots();
                    Toast.makeText(getApplicationContext(), "Passcode not match" + enteredPasscode, Toast.LENGTH_SHORT).show();
                    captionText.setText("Enter 4 digit Passcode");
                }
            }
        }
    }

    private void initPrefs(){
        prefs = PreferenceStore.getInstance(this);
    }

    private void setClickListeners() {
        number1Layout.setOnClickListener(this);
        number2Layout.setOnClickListener(this);
        number3Layout.setOnClickListener(this);
        number4Layout.setOnClickListener(this);
        number5Layout.setOnClickListener(this);
        number6Layout.setOnClickListener(this);
        number7Layout.setOnClickListener(this);
        number8Layout.setOnClickListener(this);
        number9Layout.setOnClickListener(this);
        number0Layout.setOnClickListener(this);
        deletePinLayout.setOnClickListener(this);
    }

    void clearPasscodeDots(){
        // Does nothing when the buffer is already empty; otherwise it empties the buffer and
        // resets all four dots.
        if(enteredPasscode!=null && enteredPasscode.length()>0){
            enteredPasscode = "";
            pin1Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pin2Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pin3Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pin4Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
        }
    }

    /**
     * Builds the question dialog; both buttons end setup the same way and differ only in what they
     * store.
     */
    private void showSecurityQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_security_quetion, null);
        builder.setView(layout);
        final Spinner spinner = layout.findViewById(R.id.spinner);
        final EditText answerField = layout.findViewById(R.id.edtSecurityAnswer);
        Button saveButton = layout.findViewById(R.id.btnSecuritySave);
        Button skipButton = layout.findViewById(R.id.btnSecuritySkip);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.arrQueList, R.layout.spinner_textview);
        spinner.setAdapter(adapter);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 of the question list counts as no choice, so a real question has to
                // be picked.
                if (spinner.getSelectedItemPosition() != 0) {
                    if (answerField.getText().toString().trim().length() >= 1) {
                        // answerSaved is set before dismissing so that the dismiss listener does
                        // not also call onBackPressed.
                        answerSaved = true;
                        try{
                            // Any error from dismissing is ignored, so the answer is still stored.
                            securityDialog.dismiss();
                        }
                        catch (Exception e){

                        }
                        // Whitespace is removed everywhere in the answer, not only at the ends;
                        // for example, "my dog" is stored as "mydog".
                        String answer = answerField.getText().toString().trim().replaceAll("\\s", "");
                        // The question is stored as its displayed text rather than its list
                        // position.
                        prefs.putString(PreferenceStore.SECURITY_QUESTION, spinner.getSelectedItem().toString());
                        prefs.putString(PreferenceStore.SECURITY_ANSWER, answer);

                        // Mark setup as complete
                        prefs.putBoolean(PreferenceStore.SETUP_COMPLETE,true);
                        startActivity(new Intent(SetupActivity.this, HomeActivity.class));
                        // Finishing here means back from the home screen does not return to setup.
                        finish();

                    } else // answerField length
                        AppUtils.showToast(SetupActivity.this, "Please enter Answer");
                } else //spinner
                    AppUtils.showToast(SetupActivity.this, "Please select quetion");
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerSaved = true;
                try{
                    securityDialog.dismiss();
                }
                catch (Exception e){

                }
                // Skipping stores the literal string "null" for both the question and the answer,
                // not an empty value.
                prefs.putString(PreferenceStore.SECURITY_QUESTION, "null");
                prefs.putString(PreferenceStore.SECURITY_ANSWER, "null");

                // Mark setup as complete
                prefs.putBoolean(PreferenceStore.SETUP_COMPLETE,true);
                startActivity(new Intent(SetupActivity.this, HomeActivity.class));
                finish();
            }
        });

        securityDialog = builder.create();
        // The dialog can also be closed with back or an outside tap, and that path leaves
        // answerSaved false.
        securityDialog.setCancelable(true);
        securityDialog.setCanceledOnTouchOutside(true);

        securityDialog.show();
        securityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Closing without either button backs out of setup; PASSCODE is already stored,
                // but SETUP_COMPLETE stays unset.
                if (!answerSaved)
                    onBackPressed();
            }
        });
        securityDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frameLayout_number0:
                // Digits are accepted only while fewer than four are held, which caps the buffer
                // at four; the same check guards every digit key below.
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "0";
                    updatePinDots();
                }
                break;

            case R.id.frameLayout_number1:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "1";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number2:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "2";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number3:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "3";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number4:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "4";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number5:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "5";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number6:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "6";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number7:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "7";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number8:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "8";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_number9:
                if(enteredPasscode.length()<=3) {
                    enteredPasscode = enteredPasscode + "9";
                    updatePinDots();
                }
                break;
            case R.id.frameLayout_deletePin:
                // Delete does nothing on an empty buffer. Otherwise it drops the last digit and
                // clears the dot for the position just vacated; for example, "123" becomes "12"
                // and the third dot is cleared.
                if(enteredPasscode.length()!=0){
                    enteredPasscode = enteredPasscode.substring(0,enteredPasscode.length()-1);
                    if(enteredPasscode.length()==3){
                        pin4Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }
                    else if(enteredPasscode.length()==2){
                        pin3Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }
                    else if(enteredPasscode.length()==1){
                        pin2Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }
                    else if(enteredPasscode.length()==0){
                        pin1Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcodeview);
        bindViews();
        // prefs must be ready before updatePinDots stores a confirmed passcode.
        initPrefs();
        setClickListeners();
    }


}
