/*
 * Base activity that listens for the system broadcast sent when system dialogs close, for as long
 * as the activity exists. When the reason is the home key or recent apps, it clears the shared
 * AppState flags and removes the task. The receiver is registered in onCreate and unregistered in
 * onDestroy, so a subclass that overrides either must call through to super to keep the two
 * paired.
 */
package com.priveno.calendarvault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import common.AppState;

public class BaseActivity extends AppCompatActivity {
    IntentFilter closeDialogFilter;
    ScreenCloseReceiver closeDialogReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeDialogReceiver = new ScreenCloseReceiver();
        closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // On O and later the export flag is passed explicitly, and older releases use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(closeDialogReceiver, closeDialogFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(closeDialogReceiver, closeDialogFilter);
        }
    }



    class ScreenCloseReceiver extends BroadcastReceiver {

        final String reasonExtra = "reason";
        final String homeKeyReason = "homekey";
        final String recentAppsReason = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonExtra);
                // A broadcast without a reason extra is ignored, so only the two listed reasons
                // close the app.
                if (reason != null) {
                    if (reason.equals(homeKeyReason) || reason.equals(recentAppsReason)) {
                        // Every AppState flag is cleared before the task is finished and removed
                        // from recents.
                        AppState.unlocked = false;
                        AppState.authenticated = false;
                        AppState.inVault = false;
                        AppState.pickerOpen = false;
                        finishAndRemoveTask();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering throws if the receiver is not registered. Any exception is swallowed so
        // that super.onDestroy still runs.
        try {
            unregisterReceiver(closeDialogReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
