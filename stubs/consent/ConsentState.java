// Stand-in for the consent SDK's consent information: with no consent service here, every update
// succeeds at once, no form is available and consent is not required.
package consent;

import android.app.Activity;

public class ConsentState {
    public static final int NOT_REQUIRED = 1;

    public interface UpdateSuccessListener {
        void onUpdated();
    }

    public interface UpdateFailureListener {
        void onUpdateFailed(ConsentError error);
    }

    public void requestUpdate(Activity activity, ConsentRequest request, UpdateSuccessListener onSuccess, UpdateFailureListener onFailure) {
        onSuccess.onUpdated();
    }

    public boolean isFormAvailable() {
        return false;
    }

    public int getStatus() {
        return NOT_REQUIRED;
    }
}
