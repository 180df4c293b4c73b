// Stand-in for the consent SDK's form: there is no form to show here, so it is dismissed at once.
package consent;

import android.app.Activity;

public class ConsentDialog {
    public interface DismissListener {
        void onDismissed(ConsentError error);
    }

    public void show(Activity activity, DismissListener listener) {
        listener.onDismissed(null);
    }
}
