/*
 * Stand-in for Google Play services' GoogleApiAvailability: the error dialog of a failed
 * connection.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class ApiAvailability {
    public static final ApiAvailability instance = new ApiAvailability();

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Drive is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
