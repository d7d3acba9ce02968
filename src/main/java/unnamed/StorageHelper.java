package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backup storage setting: prefs file "StoragePref", key "storage", either "internal" (the
 * default) or "removable" (the SD card). Callers write it through the public editor and commit.
 */
public class StorageHelper {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public StorageHelper(Context context) {
        preferences = context.getSharedPreferences("StoragePref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getStorageType() {
        return preferences.getString("storage", "internal");
    }

    public String getStorage() {
        return getStorageType();
    }
}
