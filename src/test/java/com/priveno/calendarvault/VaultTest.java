/*
 * Drives the vault's home, settings, change-passcode and fake-passcode screens under Robolectric
 * and checks their outcomes. It checks which activity each control starts, what toast each
 * passcode rule gives, and what PreferenceStore holds afterwards. Preferences are written through
 * PreferenceStore before an activity is built, so the activity sees them during setup. The static
 * AppUtils.settingsLocked flag is shared with the home screen's menu handling, so the test that
 * uses it sets it explicitly.
 */
package com.priveno.calendarvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.priveno.calendarvault.CalendarAudio.CalendarAudioFoldersActivity;
import com.priveno.calendarvault.CalendarImage.CalendarImageFoldersActivity;
import com.priveno.calendarvault.CalendarNote.CalendarNoteListActivity;
import com.priveno.calendarvault.CalendarVideo.CalendarVideoFoldersActivity;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The vault home, settings, change and fake passcode and the home key. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /**
     * Pops the next queued start from the activity's shadow, so each call consumes one intent. A
     * click that started nothing gives null.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeOpensEachPartAndSettingsUnlessLocked() {
        AppUtils.settingsLocked = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Building HomeActivity is what creates the vault folders under external storage, checked
        // here through the My Images folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".CalendarVault/Images/My Images").isDirectory());
        // Each tile click should queue exactly one start, which the following started call
        // consumes.
        home.findViewById(R.id.llImages).performClick();
        assertEquals(CalendarImageFoldersActivity.class.getName(), started(home));
        home.findViewById(R.id.llVideos).performClick();
        assertEquals(CalendarVideoFoldersActivity.class.getName(), started(home));
        home.findViewById(R.id.llAudios).performClick();
        assertEquals(CalendarAudioFoldersActivity.class.getName(), started(home));
        home.findViewById(R.id.llNotes).performClick();
        assertEquals(CalendarNoteListActivity.class.getName(), started(home));
        // clickMenuItem goes through the activity's options-item handling, as a tap on the menu
        // would.
        shadowOf(home).clickMenuItem(R.id.menuVaultActivitySetting);
        assertEquals(SettingsActivity.class.getName(), started(home));

        AppUtils.settingsLocked = true;
        // With settings locked, the same menu item starts nothing.
        shadowOf(home).clickMenuItem(R.id.menuVaultActivitySetting);
        assertNull(started(home));
        AppUtils.settingsLocked = false;
    }

    @Test
    public void ratePromptAfterFourUnlocksUnlessNeverAsk() {
        // The bare Activity only supplies a context, and HomeActivity reads the same stored
        // values, as the count check at 123 shows.
        PreferenceStore prefs = PreferenceStore.getInstance(Robolectric.buildActivity(Activity.class).get());
        // A stored count of 3 shows no dialog, while 4 does and resets the count to 0.
        prefs.putInt(PreferenceStore.LAUNCH_COUNT, 3);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        prefs.putInt(PreferenceStore.LAUNCH_COUNT, 4);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, prefs.getInt(PreferenceStore.LAUNCH_COUNT, -1));
        // Clears the remembered latest dialog, so the null check at 129 sees only what the third
        // build shows.
        ShadowDialog.reset();

        prefs.putInt(PreferenceStore.LAUNCH_COUNT, 4);
        // With never-ask set, a count of 4 still shows nothing.
        prefs.putBoolean(PreferenceStore.RATE_NEVER_ASK, true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsRows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tvSettingsChangePasscode).performClick();
        assertEquals(CPActivity.class.getName(), started(settings));
        settings.findViewById(R.id.tvSettingsFakePasscode).performClick();
        assertEquals(SFPActivity.class.getName(), started(settings));
        settings.findViewById(R.id.tvSettingsSlideshowSpeed).performClick();
        ListView speeds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 (the third entry, with the view passed as null) is stored as the string "6",
        // not as a number.
        speeds.performItemClick(null, 2, 2);
        assertEquals("6", PreferenceStore.getInstance(settings).getString(PreferenceStore.KEY_SLIDE_DELAY, ""));
    }

    /**
     * getTextOfLatestToast returns the most recent toast. If a click shows none, it compares
     * against the previous message instead.
     */
    private static void save(Activity activity, int saveId, String message) {
        activity.findViewById(saveId).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The order of the steps follows the order the activity checks its rules. Each step fixes one
     * fault so the next rule is reached.
     */
    @Test
    public void changePasscodeMessages() {
        PreferenceStore prefs = PreferenceStore.getInstance(Robolectric.buildActivity(Activity.class).get());
        prefs.putString(PreferenceStore.PASSCODE, "1234");
        prefs.putString(PreferenceStore.FAKE_PASSCODE, "9999");
        CPActivity activity = Robolectric.buildActivity(CPActivity.class).setup().get();
        EditText newField = activity.findViewById(R.id.edtActivityChangePasscodeNew);
        EditText confirmField = activity.findViewById(R.id.edtActivityChangePasscodeConfirm);
        int save = R.id.btnActivityChangePasscodeSave;
        save(activity, save, "Please enter New passcode");
        newField.setText("5678");
        save(activity, save, "Please enter Confirm passcode");
        // The new field already holds 4 digits, so this length message comes from the 3-digit
        // confirm field.
        confirmField.setText("567");
        save(activity, save, "Please enter 4 digit passcode");
        confirmField.setText("5679");
        save(activity, save, "Passcodes not match");
        // 9999 is the stored fake passcode, so a matching pair is still refused.
        newField.setText("9999");
        confirmField.setText("9999");
        save(activity, save, "Real and Fake passcode are same");
        newField.setText("5678");
        confirmField.setText("5678");
        save(activity, save, "Passcode changed");
        assertEquals("5678", prefs.getString(PreferenceStore.PASSCODE, ""));
        // A successful save also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fakePasscodeMessages() {
        PreferenceStore prefs = PreferenceStore.getInstance(Robolectric.buildActivity(Activity.class).get());
        prefs.putString(PreferenceStore.PASSCODE, "1234");
        SFPActivity activity = Robolectric.buildActivity(SFPActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.edtActivityFakePasscode);
        int save = R.id.btnActivityFakePasscodeSave;
        // The steps check, in turn, an empty field, 2 digits, the real passcode 1234, and then a
        // valid value.
        save(activity, save, "Please enter Fake passcode");
        field.setText("12");
        save(activity, save, "Please enter 4 digit passcode");
        field.setText("1234");
        save(activity, save, "Fake and Real Passcode are same");
        field.setText("9999");
        save(activity, save, "Fake passcode set successfully");
        assertEquals("9999", prefs.getString(PreferenceStore.FAKE_PASSCODE, ""));
    }

    @Test
    public void homeKeyClosesTheVaultAndTheCalendar() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        // A close-system-dialogs broadcast with reason "lock" must leave both screens open.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        // Broadcast delivery is posted to the main looper, so it is idled before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing() || calendar.isFinishing());
        // Reason "homekey" finishes both HomeActivity and CalenderActivity, so each screen
        // receives the broadcast.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(calendar.isFinishing());
    }
}
