/*
 * Tests the hidden-image grid for a folder under the FolderPathProvider path: opening, picking,
 * viewing, selection, unhide through a restore-path dialog and folder picker, delete, the share
 * limit, and relocking shared files when the screen closes. The activity's loading and file work
 * finish outside the test's control, so waitFor polls with real sleeps and looper idles until a
 * condition holds. tile measures and lays out the RecyclerView so view holders exist before a tap.
 */
package com.priveno.calendarvault.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.priveno.calendarvault.CalendarImage.CalendarImageAlbumsActivity;
import com.priveno.calendarvault.CalendarImage.CalendarImageFullActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPathProvider;
import com.priveno.calendarvault.Utility.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageHiddenTest {
    String folder;

    @Before
    public void setUp() {
        AppUtils.useAltStorage = false;
        new FolderPathProvider(RuntimeEnvironment.getApplication()).init();
        folder = new FolderPathProvider(RuntimeEnvironment.getApplication()).getFoldersPath() + "/Trips";
        new File(folder).mkdirs();
    }

    // Files named n.jpg.lock, the first one newest
    void write(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            File file = new File(folder, i + ".jpg.lock");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            // Each file is one second older than the one before, so 0.jpg.lock is newest and sits
            // at grid position 0.
            file.setLastModified(1_000_000_000_000L - i * 1000L);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; the assert after the loop fails the test
        // if the condition never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    ActivityController<ImageHiddenActivity> open() throws Exception {
        ActivityController<ImageHiddenActivity> controller = Robolectric.buildActivity(ImageHiddenActivity.class,
                new Intent().putExtra("folderPath", folder)).setup();
        final ImageHiddenActivity activity = controller.get();
        // Returns only once the activity has assigned its adapter field, so the grid has items to
        // count and tap.
        waitFor(() -> activity.adapter != null);
        return controller;
    }

    static View tile(ImageHiddenActivity activity, int position) {
        // Measuring at 720 by 1280 and laying out makes the list bind its visible tiles, so
        // findViewHolderForAdapterPosition returns a holder and not null.
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 720, 1280);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addOpenSelectUnhideAndDelete() throws Exception {
        write(3);
        String restore = new StoragePaths().getRestorePath() + "/Trips";
        new File(restore).mkdirs();
        // An existing 0.jpg in the restore folder makes the unhide of 0 pick another name.
        new File(restore, "0.jpg").createNewFile();
        final ImageHiddenActivity activity = open().get();
        assertEquals("Trips", activity.toolbar.getTitle().toString());
        assertEquals(3, activity.adapter.getTotalCount());

        shadowOf(activity).clickMenuItem(R.id.action_pick_images);
        assertEquals(CalendarImageAlbumsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Outside selection mode a tap opens the full viewer with the folder as "path" and the
        // tapped index as "position".
        tile(activity, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarImageFullActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(folder, viewer.getStringExtra("path"));
        assertEquals(1, viewer.getIntExtra("position", -1));

        // Select 0 and 1, unhide them: .lock is dropped and a taken name gets a number
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        tile(activity, 0).performClick();
        tile(activity, 1).performClick();
        assertEquals("2/3", activity.toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_state);
        AlertDialog unhide = (AlertDialog) ShadowDialog.getLatestDialog();
        // The unhide dialog prefills the restore path followed by the folder name.
        assertEquals(restore, ((EditText) unhide.findViewById(R.id.etFolderPath)).getText().toString());
        confirm();
        waitFor(() -> !activity.selectionMode);
        // 0.jpg was taken, so the first image comes back as 10.jpg, with a 1 put in front of its
        // name, while 1.jpg keeps its name.
        assertTrue(new File(restore, "10.jpg").exists());
        assertTrue(new File(restore, "1.jpg").exists());
        assertTrue(new File(folder, "2.jpg.lock").exists());
        assertEquals(1, activity.adapter.getTotalCount());
        assertEquals("Trips", activity.toolbar.getTitle().toString());

        // Select all, delete: the folder is empty
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        // action_select_unselect_all selects every tile; after delete the folder is empty, the
        // empty view shows its hint and select-all is hidden from the menu.
        shadowOf(activity).clickMenuItem(R.id.action_select_unselect_all);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();
        waitFor(() -> !activity.selectionMode);
        assertEquals(0, new File(folder).list().length);
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals("Tap on (+) icon to hide images", activity.emptyView.getText().toString());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_select_all).isVisible());
    }

    @Test
    public void shareLimitEmptySelectionAndRelock() throws Exception {
        write(11);
        ActivityController<ImageHiddenActivity> controller = open();
        ImageHiddenActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_select_unselect_all);
        // Eleven selected is one over the share limit of 10, so share is refused with a toast and
        // 0.jpg.lock keeps its name.
        assertEquals(11, activity.selectedCount);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals("You can share maximum 10 files", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "0.jpg.lock").exists());

        // Nothing selected: each action asks for a selection
        shadowOf(activity).clickMenuItem(R.id.action_select_unselect_all);
        assertEquals(0, activity.selectedCount);
        for (int id : new int[]{R.id.action_share, R.id.action_state, R.id.action_delete}) {
            // Clearing toasts first means each check sees the toast raised by this click and not
            // one left from an earlier action.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(id);
            assertEquals("Select photo first", ShadowToast.getTextOfLatestToast());
        }

        // Share two: they go out without .lock and get it back when the screen closes
        tile(activity, 0).performClick();
        tile(activity, 2).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser's EXTRA_INTENT carries the file uris; the first is 0.jpg, the name without
        // .lock.
        ArrayList<Uri> streams = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals(new File(folder, "0.jpg").getAbsolutePath(), streams.get(0).getPath());
        assertTrue(new File(folder, "2.jpg").exists());
        assertFalse(new File(folder, "2.jpg.lock").exists());
        // The shared items follow their files
        assertEquals(new File(folder, "2.jpg").getAbsolutePath(), activity.adapter.items.get(2).getPath());
        // Closing through pause, stop and destroy puts .lock back on both shared files.
        controller.pause().stop().destroy();
        assertTrue(new File(folder, "0.jpg.lock").exists());
        assertTrue(new File(folder, "2.jpg.lock").exists());
        assertFalse(new File(folder, "2.jpg").exists());
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Depth-first search for the first ListView; views that are not groups end the loop at
        // once, and null means none was found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every entry whose text equals name; the view argument is null, so only the
            // position and id reach the list's click listener.
            if (list.getItemAtPosition(i).equals(name)) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void decoyUnhideDefaultsToDecoyRestoreFolderAndThePickerChangesIt() throws Exception {
        write(1);
        AppUtils.useAltStorage = true;
        ImageHiddenActivity activity = open().get();
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        tile(activity, 0).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_state);
        AlertDialog unhide = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = unhide.findViewById(R.id.etFolderPath);
        String altRestore = new StoragePaths().getAltRestorePath();
        // With useAltStorage set, the field holds the alt restore path plus the folder name rather
        // than the normal restore path.
        assertEquals(altRestore + "/Trips", field.getText().toString());
        AppUtils.useAltStorage = false;

        // The picker lists no hidden folder; a tap goes in, ".." goes up, Select hands the folder shown
        unhide.findViewById(R.id.ivBrowse).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = listIn(picker.getWindow().getDecorView());
        // Every entry after index 0 is checked for a leading dot.
        for (int i = 1; i < list.getCount(); i++) assertFalse(((String) list.getItemAtPosition(i)).startsWith("."));
        // Going into the alt restore folder, up with "..", and in again ends inside that folder,
        // so Select fills the field with altRestore itself, without /Trips.
        tap(list, new File(altRestore).getName());
        tap(list, "..");
        tap(list, new File(altRestore).getName());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(altRestore, field.getText().toString());

        // Cancel hands "" and keeps the folder
        unhide.findViewById(R.id.ivBrowse).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(altRestore, field.getText().toString());
        unhide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming unhides into the path now in the field, so 0.jpg appears directly in
        // altRestore.
        waitFor(() -> new File(altRestore, "0.jpg").exists());
    }
}
