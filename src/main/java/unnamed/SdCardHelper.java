package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SD card's document tree that the user picked, prefs file "UriPref". save() keeps the backup
 * folder's document URI inside the tree (what copies write into), the picked folder's name and
 * MIME type, the tree URI itself and a path. All values are "" until a tree has been picked.
 */
public class SdCardHelper {
    public SharedPreferences preferences;

    public SdCardHelper(Context context) {
        preferences = context.getSharedPreferences("UriPref", Context.MODE_PRIVATE);
    }

    public void save(String directoryUri, String displayName, String mimeType, String treeUri, String path) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uri", directoryUri);
        editor.putString("name", displayName);
        editor.putString("mime", mimeType);
        editor.putString("treeuri", treeUri);
        editor.putString("path", path);
        editor.commit();
    }

    /** The backup folder's document URI in the tree: copies to the card are created in it. */
    public String getSdCardUri() {
        return preferences.getString("uri", "");
    }

    /** The backup folder's document URI, as getSdCardUri(); "" while no tree has been picked. */
    public String getTreeUri() {
        return getSdCardUri();
    }

    /** The picked tree's URI: deletes walk from its root by the file's path on the card. */
    public String getUri() {
        return preferences.getString("treeuri", "");
    }
}
