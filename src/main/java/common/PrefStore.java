/*
 * A PreferenceStore over the same file with two more keys; SIGNED_UP is the same key as
 * SETUP_COMPLETE, not a separate setting.
 */
package common;

import android.content.Context;

import com.priveno.calendarvault.Utility.PreferenceStore;

public class PrefStore extends PreferenceStore {
    public static final String SIGNED_UP = SETUP_COMPLETE;
    public static final String CONSENT_DONE = "consent_done";

    PrefStore(Context context) {
        super(context);
    }

    public static PrefStore getInstance(Context context) {
        return new PrefStore(context);
    }
}
