/*
 * Stand-in for Google Play services' ConnectionResult of a failed connection. The local Drive
 * has nothing a user could resolve, so there is never a resolution.
 */
package unnamed;

import android.app.Activity;
import android.content.IntentSender;

public class FailedConnection {
    public final int errorCode;

    public FailedConnection(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
    }

    @Override
    public String toString() {
        return "FailedConnection{errorCode=" + errorCode + "}";
    }
}
