/*
 * Lists installed apps and backs them up. In onCreateView, LoadAppsTask reads packages off the
 * main thread, keeping those whose system flag matches listsSystemApps(). It then fills an
 * AppAdapter and hides the spinner. A tap, or the Backup item of the modal selection, passes the
 * chosen apps to backup(). That method starts BackupTask, which copies the apps one by one through
 * AppListener, works out the backup folder, and opens AnimationActivity on it. actionMode and
 * backupDialog are shared between the callbacks and the tasks.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.activity.AnimationActivity;
import com.lorronor.apkbackup.restore.tool.activity.AppListener;
import com.lorronor.apkbackup.restore.tool.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backup tab: the installed user apps. A tap backs up that app; a long press starts the selection
 * mode, whose Backup item backs up every checked app. SystemFragment lists the system apps.
 */
public class BackupFragment extends Fragment {
    /**
     * Non-null only while the long-press selection mode is open.
     */
    public ActionMode actionMode;
    public AppAdapter appAdapter;
    public ListView appList;
    public ProgressBar progressBar;
    /**
     * Shown in BackupTask.onPreExecute and dismissed in its onPostExecute, so both steps must run
     * for the same task.
     */
    public ProgressDialog backupDialog;

    public AbsListView.MultiChoiceModeListener modeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.backup_context_menu, menu);
            actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any other item is left unhandled, and the mode stays open.
            if (item.getItemId() != R.id.action_backup) {
                return false;
            }
            // The checked apps are gathered before finish(), because ending the mode runs
            // onDestroyActionMode, which unchecks everything.
            backup(appAdapter.getCheckedItems());
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Runs on Backup and on back alike, so no check marks outlive the mode.
            appAdapter.uncheckAll();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The count comes from the ListView's own choice state, not from the adapter's flags.
            mode.setTitle(appList.getCheckedItemCount() + " selected");
            // position indexes the shown list, the same list the adapter's rows come from.
            appAdapter.items.get(position).checked = checked;
            appAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        appList = rootView.findViewById(R.id.appList);
        progressBar = rootView.findViewById(R.id.appProgress);
        // In this mode a long press opens the action mode and routes checks to modeListener, while
        // a plain tap still reaches the item click listener below.
        appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        appList.setMultiChoiceModeListener(modeListener);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A single tap backs up just that app; the one-element list is only read by
                // toArray.
                backup(Collections.singletonList(appAdapter.items.get(position)));
            }
        });
        // The application context keeps the background task from holding the activity; a new load
        // starts each time the view is created.
        new LoadAppsTask(getActivity().getApplicationContext()).execute();
        return rootView;
    }

    public boolean listsSystemApps() {
        return false;
    }

    /** Lets MainActivity open the settings once every app list has loaded. */
    public void onAppsLoaded() {
        MainActivity.backupLoaded = false;
    }

    public void backup(List<AppAdapter.AppItem> apps) {
        // AsyncTask takes varargs, so the list becomes an array; an empty list still shows the
        // dialog and then opens the folder.
        new BackupTask(getActivity()).execute(apps.toArray(new AppAdapter.AppItem[0]));
    }

    public class LoadAppsTask extends AsyncTask<Void, Void, List<AppAdapter.AppItem>> {
        public final Context context;

        public LoadAppsTask(Context context) {
            this.context = context;
        }

        @Override
        public List<AppAdapter.AppItem> doInBackground(Void... params) {
            PackageManager packageManager = context.getPackageManager();
            List<AppAdapter.AppItem> apps = new ArrayList<>();
            for (PackageInfo info : packageManager.getInstalledPackages(0)) {
                ApplicationInfo app = info.applicationInfo;
                // Skips packages with no ApplicationInfo and keeps only those whose system flag
                // equals listsSystemApps(), which is false here, leaving user apps.
                if (app == null || ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) != listsSystemApps()) {
                    continue;
                }
                AppAdapter.AppItem item = new AppAdapter.AppItem();
                item.icon = app.loadIcon(packageManager);
                item.name = app.loadLabel(packageManager).toString();
                item.version = info.versionName;
                item.packageName = info.packageName;
                // The installed APK path; the adapter shows this file's length as the app's size.
                item.apkFile = new File(app.publicSourceDir);
                apps.add(item);
            }
            // Sorted by label, ignoring case, so "alpha" comes before "Beta".
            Collections.sort(apps, new Comparator<AppAdapter.AppItem>() {
                @Override
                public int compare(AppAdapter.AppItem a, AppAdapter.AppItem b) {
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
            return apps;
        }

        @Override
        public void onPostExecute(List<AppAdapter.AppItem> apps) {
            // The fragment may be detached, or its view may be gone, by the time loading ends; the
            // result is dropped then.
            if (getActivity() == null || appList == null) {
                return;
            }
            appAdapter = new AppAdapter(getActivity(), apps);
            appList.setAdapter(appAdapter);
            progressBar.setVisibility(View.GONE);
            onAppsLoaded();
        }
    }

    /**
     * Copies each APK by AppListener's storage rules (internal root plus "backuppath", or the
     * card's tree; "override" first removes the package's earlier backup), then shows the folder
     * on AnimationActivity.
     */
    public class BackupTask extends AsyncTask<AppAdapter.AppItem, Void, String> {
        public final Context context;

        public BackupTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            // context is the activity passed by backup(), which a dialog needs in order to show.
            backupDialog = new ProgressDialog(context);
            backupDialog.setMessage("Backing up, please wait...");
            // Not cancelable, so the dialog cannot be dismissed while files are being copied.
            backupDialog.setCancelable(false);
            backupDialog.show();
        }

        @Override
        public String doInBackground(AppAdapter.AppItem... apps) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            StorageHelper storageHelper = new StorageHelper(context);
            for (AppAdapter.AppItem app : apps) {
                // A new AppListener is filled with the fields its inner BackupTask reads; the
                // preferences and the StorageHelper are shared, but each app gets its own
                // SdCardHelper.
                AppListener listener = new AppListener();
                listener.context = context;
                listener.preferences = preferences;
                listener.storageHelper = storageHelper;
                listener.sdCardHelper = new SdCardHelper(context);
                listener.appName = app.name;
                listener.versionName = app.version;
                listener.packageName = app.packageName;
                listener.apkFile = app.apkFile;
                // Calls the inner task's doInBackground directly on this worker thread, so apps
                // are copied one after another. A null result stops the loop: later apps are not
                // backed up, and the returned null reports failure.
                if (listener.new BackupTask().doInBackground() == null) {
                    return null;
                }
            }
            // With no "backuppath" preference the folder is "AppsBackup" plus a separator, so
            // internal storage gives StoragePaths.rootPath + "AppsBackup/".
            String folder = preferences.getString("backuppath", "AppsBackup") + File.separator;
            // Falls back to the internal root whenever no card is available, even if the storage
            // type says otherwise.
            if (storageHelper.getStorageType().equalsIgnoreCase("internal") || !StorageUtils.isSdCardAvailable(context)) {
                return StoragePaths.rootPath + folder;
            }
            return StorageUtils.getSdCardPath(context) + "/" + folder;
        }

        @Override
        public void onPostExecute(String path) {
            // The dialog is closed before either outcome is reported.
            backupDialog.dismiss();
            if (path == null) {
                Toast.makeText(context, "App backup failed", Toast.LENGTH_LONG).show();
            } else {
                // The folder path travels to AnimationActivity as the "path" extra.
                context.startActivity(new Intent(context, AnimationActivity.class).putExtra("path", path));
            }
        }
    }
}
