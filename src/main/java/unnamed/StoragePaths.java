package unnamed;

import android.os.Environment;

/**
 * The root that internal backups live under: the external storage directory, ending in "/".
 * It is read once, when the class is first used.
 */
public class StoragePaths {
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
}
