package com.priveno.calendarvault.Utility;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** A file Uri for sharing; the screens that share clear StrictMode's VM policy so it may leave the app. */
public class FileUriHelper {
    public Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
