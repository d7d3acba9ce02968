/* Stand-in for the permission library's checks, result dispatch and callbacks. */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks permissions through ContextCompat and routes grant results to callbacks and marked
 * methods by reflection.
 */
public final class EasyPermissions {
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells each receiver that is a PermissionCallbacks which permissions were granted and denied;
     * when all were granted, runs each receiver's methods marked @AfterPermissionGranted with this
     * request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                // Only the receiver's own class is searched, and a marked method with parameters
                // fails in invoke; the library also walks superclasses and rejects such methods
                // itself.
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    AfterPermissionGranted mark = method.getAnnotation(AfterPermissionGranted.class);
                    if (mark != null && mark.value() == requestCode) {
                        try {
                            method.setAccessible(true);
                            method.invoke(receiver);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            throw new RuntimeException("Cannot run " + method.getName(), e);
                        }
                    }
                }
            }
        }
    }

    /** The permission library's callbacks: the permissions of a request granted and denied. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> granted);

        void onPermissionsDenied(int requestCode, List<String> denied);
    }
}
