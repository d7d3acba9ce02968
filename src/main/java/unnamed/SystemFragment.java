package unnamed;

import com.lorronor.apkbackup.restore.tool.activity.MainActivity;

/** System tab (setting "systemapp"): the system apps, backed up like the user apps. */
public class SystemFragment extends BackupFragment {
    @Override
    public boolean listsSystemApps() {
        return true;
    }

    @Override
    public void onAppsLoaded() {
        MainActivity.systemLoaded = false;
    }
}
