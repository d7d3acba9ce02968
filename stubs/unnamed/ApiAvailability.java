/*
 * Stand-in for Google Play services' GoogleApiAvailability: the availability check (Play services
 * are always there on this host) and the error dialog of a failed connection or an unavailable
 * status.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ApiAvailability {
    public static final ApiAvailability instance = new ApiAvailability();

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Drive is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The availability status, 0 for available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** The dialog that tells of an unavailable status. */
    public Dialog getErrorDialog(Activity activity, int statusCode, int requestCode, DialogInterface.OnCancelListener onCancel) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + statusCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(onCancel)
                .create();
    }
}
