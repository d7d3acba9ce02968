/* Stand-in for Play services' availability check (plain): Play services are always there on this host. */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class xq {
    public static final xq d = new xq();

    /** The availability status, 0 for available. */
    public int c(Context context) {
        return 0;
    }

    /** The dialog that tells of an unavailable status. */
    public Dialog a(Activity activity, int statusCode, int requestCode, DialogInterface.OnCancelListener onCancel) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + statusCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(onCancel)
                .create();
    }
}
