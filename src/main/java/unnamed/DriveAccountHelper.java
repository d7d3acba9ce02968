package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Google Drive account the user connected: prefs file "drivePref", "loggedin" (set once Drive
 * answered) and "acname" (the account's name). AddDriveActivity writes both through the editor.
 */
public class DriveAccountHelper {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public DriveAccountHelper(Context context) {
        preferences = context.getSharedPreferences("drivePref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public boolean isSignedIn() {
        return preferences.getBoolean("loggedin", false);
    }

    /** An account name is stored, so Drive can be connected with it. */
    public boolean hasAccount() {
        return !getAccountName().equals("");
    }

    public String getAccountName() {
        return preferences.getString("acname", "");
    }
}
