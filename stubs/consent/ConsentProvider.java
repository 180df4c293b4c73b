// Stand-in for the consent SDK's entry point: it hands out the stand-in consent state; no form
// can be loaded, as no consent service is reachable here.
package consent;

import android.content.Context;

public class ConsentProvider {
    public interface FormLoadedListener {
        void onFormLoaded(ConsentDialog form);
    }

    public interface FormLoadFailedListener {
        void onFormLoadFailed(ConsentError error);
    }

    public static ConsentState getConsentState(Context context) {
        return new ConsentState();
    }

    public static void loadForm(Context context, FormLoadedListener onLoaded, FormLoadFailedListener onFailed) {
        onFailed.onFormLoadFailed(new ConsentError());
    }
}
