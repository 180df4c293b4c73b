/*
 * Base activity for the passcode and home screens. It registers a receiver for the system
 * close-dialogs broadcast in onCreate and unregisters it in onDestroy. When the broadcast's reason
 * is the home key, the receiver clears the interstitial flags in AppUtils and closes the task.
 */
package com.priveno.calendarvault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.priveno.calendarvault.Utility.AppUtils;

public class PActivity extends AppCompatActivity {

    HomeKeyReceiver homeKeyReceiver;
    IntentFilter closeDialogsFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeKeyReceiver= new HomeKeyReceiver();
        closeDialogsFilter = new IntentFilter( Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, closeDialogsFilter );
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unregistering, such as the receiver not being registered, is
            // ignored so that destruction continues.
            unregisterReceiver( homeKeyReceiver );
        } catch (Exception exp){}
        super.onDestroy();
    }

    // Closes the app when the home key is pressed
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) ) {
                String reason = intent.getStringExtra("reason");
                if ( reason != null ) {
                    if ( reason.equals("homekey") ) {
                        AppUtils.interstitialEnabled = false;
                        AppUtils.interstitialShown = false;
                        // Above Lollipop the task is also removed from recents. On older versions,
                        // finishAffinity closes this activity and the activities below it in the
                        // task that share its affinity.
                        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finishAffinity();

                    }
                }
            }
        }
    }
}
