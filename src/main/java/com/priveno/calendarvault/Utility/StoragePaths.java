package com.priveno.calendarvault.Utility;

import android.os.Environment;

/** The public folders that unhidden files go back to, for the real vault and for the decoy one. */
public class StoragePaths {

    public String getRestorePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CalendarVault";
    }

    public String getAltRestorePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CalendarVault Files";
    }
}
