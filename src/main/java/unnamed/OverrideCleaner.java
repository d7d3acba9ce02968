package unnamed;

import com.lorronor.apkbackup.restore.tool.activity.AppsReceverActivity;

/**
 * Removes an earlier backup of the package shown by the screen that runs it, when the "override"
 * setting is on.
 */
public class OverrideCleaner implements Runnable {
    public final AppsReceverActivity activity;

    public OverrideCleaner(AppsReceverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteExistingBackup(activity, activity.packageName);
    }
}
