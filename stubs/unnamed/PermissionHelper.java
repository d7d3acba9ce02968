/*
 * Stand-in for the permission library's helper for an activity: asks for permissions, first
 * showing the rationale when the system says it should be shown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the permissions and, when any needs a rationale, shows it in an AlertDialog built on
 * the activity, unlike the library, which shows its rationale in a dialog fragment.
 */
public class PermissionHelper {
    /** The host activity. */
    public final Object host;

    private PermissionHelper(Activity host) {
        this.host = host;
    }

    public static PermissionHelper newInstance(Activity host) {
        return new PermissionHelper(host);
    }

    public Context getContext() {
        return (Context) host;
    }

    public void requestPermissions(String rationale, String positive, String negative, int theme,
                                   final int requestCode, final String... permissions) {
        final Activity activity = (Activity) host;
        boolean showRationale = false;
        for (String permission : permissions) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        AlertDialog.Builder builder = theme > 0 ? new AlertDialog.Builder(activity, theme) : new AlertDialog.Builder(activity);
        builder.setMessage(rationale)
                .setPositiveButton(positive, (dialog, which) -> ActivityCompat.requestPermissions(activity, permissions, requestCode))
                .setNegativeButton(negative, (dialog, which) -> EasyPermissions.onRequestPermissionsResult(requestCode, permissions, denied(permissions.length), activity))
                .setCancelable(false)
                .show();
    }

    private static int[] denied(int count) {
        int[] results = new int[count];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        return results;
    }
}
