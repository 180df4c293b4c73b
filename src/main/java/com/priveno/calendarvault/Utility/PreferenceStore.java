/*
 * Wraps the app's private SharedPreferences file "calendarvault" with typed getters and setters,
 * keyed by the constants below. Each getInstance call makes a new wrapper, but every wrapper reads
 * and writes the same file.
 */
package com.priveno.calendarvault.Utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public static final String PASSCODE = "passcode";
    public static final String FAKE_PASSCODE = "fake_passcode";
    public static final String SECURITY_QUESTION = "security_question";
    public static final String SECURITY_ANSWER = "security_answer";
    public static final String SETUP_COMPLETE = "setup_complete";
    public static final String RATE_NEVER_ASK = "rate_never_ask";
    public static final String HOME_INITIALIZED = "home_initialized";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String KEY_SLIDE_DELAY = "slide_delay";

    private final SharedPreferences prefs;

    /**
     * Protected so that subclasses such as common.PrefStore can build on it.
     */
    protected PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("calendarvault", Context.MODE_PRIVATE);
    }

    /**
     * No instance is cached; each caller gets and keeps its own wrapper.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after a put already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
