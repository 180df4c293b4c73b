/*
 * Covers the passcode pad. First setup asks for the code twice and then for a security question.
 * Login tells the real code from the fake one and from wrong input, and the forgot link checks the
 * stored answer. type taps digit views found by the resource name "frameLayout_number" plus the
 * digit, and signedUp writes the codes and question straight into PreferenceStore before a login
 * screen is built.
 */
package com.priveno.calendarvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** First setup and unlock on the passcode pad. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            int id = activity.getResources().getIdentifier("frameLayout_number" + digit, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        // idleFor runs the tasks due within 600 ms of simulated time, not only those due now, so
        // delayed work after a full entry has run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private PreferenceStore signedUp(String fakePasscode, String question, String answer) {
        // A bare activity is built only to supply a Context for PreferenceStore.
        PreferenceStore prefs = PreferenceStore.getInstance(Robolectric.buildActivity(Activity.class).get());
        prefs.putString(PreferenceStore.PASSCODE, "1234");
        prefs.putString(PreferenceStore.FAKE_PASSCODE, fakePasscode);
        prefs.putString(PreferenceStore.SECURITY_QUESTION, question);
        prefs.putString(PreferenceStore.SECURITY_ANSWER, answer);
        return prefs;
    }

    @Test
    public void setupAsksTwiceThenTheSecurityQuestion() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        type(activity, "1234");
        // A second entry that differs, 1234 then 1235, shows the mismatch toast; the next pair of
        // 1234 then matches and opens the question dialog.
        type(activity, "1235");
        assertEquals("Passcode not match", ShadowToast.getTextOfLatestToast());

        type(activity, "1234");
        type(activity, "1234");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner question = dialog.findViewById(R.id.spinner);
        dialog.findViewById(R.id.btnSecuritySave).performClick();
        // Saving with the spinner at its first entry is refused; index 2 passes.
        assertEquals("Please select quetion", ShadowToast.getTextOfLatestToast());

        question.setSelection(2);
        ((EditText) dialog.findViewById(R.id.edtSecurityAnswer)).setText(" New York ");
        dialog.findViewById(R.id.btnSecuritySave).performClick();
        PreferenceStore prefs = PreferenceStore.getInstance(activity);
        assertEquals("1234", prefs.getString(PreferenceStore.PASSCODE, ""));
        assertEquals("NewYork", prefs.getString(PreferenceStore.SECURITY_ANSWER, ""));
        assertTrue(prefs.getBoolean(PreferenceStore.SETUP_COMPLETE, false));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realFakeAndWrongPasscodes() {
        PreferenceStore prefs = signedUp("9999", "null", "null");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "1111");
        // A wrong code shows a toast, clears enteredPasscode and keeps the screen open.
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        assertEquals("", login.enteredPasscode);
        assertFalse(login.isFinishing());

        type(login, "9999");
        // The fake code 9999 sets both flags, leaves LAUNCH_COUNT at 0 and starts the home screen;
        // the real code clears the flags, raises LAUNCH_COUNT to 1 and finishes login.
        assertTrue(AppUtils.useAltStorage);
        assertTrue(AppUtils.settingsLocked);
        assertEquals(0, prefs.getInt(PreferenceStore.LAUNCH_COUNT, 0));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "1234");
        assertFalse(AppUtils.useAltStorage);
        assertFalse(AppUtils.settingsLocked);
        assertEquals(1, prefs.getInt(PreferenceStore.LAUNCH_COUNT, 0));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasscodeAsksTheSavedQuestion() {
        signedUp("", "null", "null");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPasscode).performClick();
        // With question and answer stored as "null", the link reports that no question was set.
        assertEquals("No security question was set", ShadowToast.getTextOfLatestToast());

        // New values are written after the login screen exists, and the next click uses them, so
        // they are read when the link is pressed.
        signedUp("", "What city were you born in?", "NewYork");
        login.findViewById(R.id.tvForgotPasscode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText answer = editTextIn(dialog.getWindow().getDecorView());
        answer.setText("Paris");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tvForgotPasscode).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("New York");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A correct answer shows the stored passcode in a toast.
        assertEquals("Your passcode is 1234", ShadowToast.getTextOfLatestToast());
    }
}
