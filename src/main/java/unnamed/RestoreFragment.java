/*
 * Lists APK backups found in a backup folder on internal storage or the SD card in a grid, and
 * lets the user install, delete, share, email, inspect or upload them to Google Drive.
 * onCreateView finds the views, wires the listeners and calls loadBackups. loadBackups scans the
 * folder on background threads into backupFiles and a size total, then posts a UI step that builds
 * a fresh BackupAdapter. Selection flows through the modal multi-choice grid, the select-all box
 * and the bottom buttons. A Drive upload runs UploadTask, then findDriveFile and its query
 * callback, then createDriveFile; the pending fields carry the chosen file between these steps.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.activity.AddDriveActivity;
import com.lorronor.apkbackup.restore.tool.activity.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own connection and failure listener for the Drive client built in
 * connectDrive, so onConnected, onConnectionSuspended and onConnectionFailed get that client's
 * events.
 */
public class RestoreFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /***************************************************************
     *                     MASTER  VARIABLES                       *
     **************************************************************/
    // ---------  Key Variables  ---------//
    public View rootView;
    /**
     * The grid runs in modal multi-choice mode. The action-mode listener copies each row's checked
     * state into the adapter item flags, which the delete and restore actions read.
     */
    public GridView backupGrid;
    /**
     * Holds the mode handed to onCreateActionMode.
     */
    public ActionMode actionMode = null;
    /**
     * A new instance replaces this at the end of every loadBackups. Listeners therefore read the
     * field when an event fires rather than keeping their own copy.
     */
    public BackupAdapter backupAdapter;
    public LinearLayout menuBar;
    // ---------  Class Variables  ---------//
    public TextView quantityText;
    /**
     * Static, so every instance shares it, and each onCreateView replaces it. Its getUri value is
     * parsed as the base URI for deletes when the storage type is not "internal".
     */
    public static SdCardHelper storageLocation;
    public TextView sizeText;
    /**
     * Stays null until connectDrive finds a non-empty account name. The null checks in onResume
     * and in the upload branch of showItemDialog rely on that.
     */
    public GoogleApiClient driveClient;
    public MainActivity mainActivity;
    public TextView restoreButton;
    public ImageView uninstallButton;
    /**
     * The first scan in loadBackups writes this and the posted UI step reads it. It is replaced by
     * a new list each time, never changed in place.
     */
    public List<BackupItem> backupFiles = new ArrayList<>();

    public LinearLayout notFoundLayout;


    // ---------  Other Variables  ---------//
    public String backupFolderName = "AppsBackup";
    public CheckBox selectAllBox;
    public DriveAccountHelper appPrefs;
    /**
     * Set just before UploadTask runs and read in its doInBackground. It holds the full local path
     * that createDriveFile opens.
     */
    public String pendingFileName = "";
    public StorageHelper storageType;
    public DriveAccountHelper accountManager;
    /**
     * Flipped by the check-all action item. onDestroyActionMode also applies it to every grid row.
     */
    public boolean allChecked = false;
    /**
     * Set to the backup's version name before an upload. It becomes the Drive file description.
     */
    public String pendingDescription = "";
    /**
     * Created in UploadTask.onPreExecute. The failure paths here dismiss it when an upload can't
     * go on.
     */
    public ProgressDialog uploadDialog;
    /**
     * True only while deselectAll unticks the select-all box. This stops the box listener from
     * resetting the adapter's selection.
     */
    public boolean suppressCheckEvents = false;

    /**
     * Unticks the select-all box without clearing the items' flags. CompoundButton calls its
     * listener inside setChecked, so the flag must be raised before the call and lowered after. If
     * the box is still null before onCreateView, the exception is caught and a toast is shown.
     */
    public void deselectAll() {
        try
        {
            suppressCheckEvents = true;
            selectAllBox.setChecked(false);
            suppressCheckEvents = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    /***************************************************************
     *                     MASTER  METHODS                      *
     **************************************************************/
    public void connectDrive() {
        // Builds the client at most once. Later calls do nothing while a client exists, connected
        // or not; onResume handles reconnecting.
        if (driveClient == null) {
            String mail = accountManager.getAccountName();
            // An empty account name means no account is chosen. No client is built and driveClient
            // stays null.
            if (!mail.equalsIgnoreCase("")) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mainActivity);
                // Requests the Drive API with file and app-folder scopes. It binds the client to
                // the stored account and routes both callback kinds to this fragment.
                builder.addApi(DriveServices.api);
                builder.addScope(DriveServices.fileScope);
                builder.addScope(DriveServices.appFolderScope);
                builder.addConnectionCallbacks(this);
                builder.setAccountName(mail);
                builder.addOnConnectionFailedListener(this);
                driveClient = builder.build();
                // connect is asynchronous. The outcome arrives later in onConnected or
                // onConnectionFailed.
                driveClient.connect();
            }
        }
    }

    // Initialize action mode
    AbsListView.MultiChoiceModeListener modeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Delete goes through the document URI when storage is not "internal", then
                    // the mode ends and the grid is reloaded.
                    if (storageType.getStorageType().equalsIgnoreCase("internal"))
                    {
                        deleteFiles(backupAdapter.getCheckedItems());
                    }
                    else
                    {
                        deleteFilesOnUri(backupAdapter.getCheckedItems(), Uri.parse(storageLocation.getUri()));
                    }
                    mode.finish();
                    loadBackups();
                    return true;
                case R.id.action_check_all:
                    // Starts false, so the first press checks everything and the second unchecks
                    // it.
                    allChecked = !allChecked;
                    // setItemChecked in modal mode also calls onItemCheckedStateChanged for each
                    // row whose state changes. The flag loop below then sets every item directly
                    // as well.
                    for (int i = 0; i < backupAdapter.getCount(); i++) {
                        backupGrid.setItemChecked(i, allChecked);
                    }
                    if (allChecked) {
                        for (int i = 0; i < backupAdapter.getCount(); i++) {
                            backupAdapter.items.get(i).checked = true;
                        }
                        backupAdapter.notifyDataSetChanged();
                    } else {
                        // The unchecking branch hands clearing of the flags to the adapter's
                        // uncheckAll rather than looping.
                        backupAdapter.uncheckAll();
                    }
                    return true;
                case R.id.action_restore:
                    // The mode is not finished here, so the selection stays after the installers
                    // are launched.
                    installApks(backupAdapter.getCheckedItems());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.restore_context_menu, menu);

            // Shows the count of rows checked at the moment the mode starts. Later changes retitle
            // it in onItemCheckedStateChanged.
            mode.setTitle(backupGrid.getCheckedItemCount() + " conversation" + " selected");
            actionMode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Sets every row to the current allChecked value, then has the adapter clear its flags
            // through uncheckAll.
            for (int i = 0; i < backupAdapter.getCount(); i++) {
                backupGrid.setItemChecked(i, allChecked);
            }
            backupAdapter.uncheckAll();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            mode.setTitle(backupGrid.getCheckedItemCount() + " selected");
            // The grid position indexes the adapter's items list directly, so both must keep the
            // same order.
            backupAdapter.items.get(position).checked = checked;
        }
    };

    //Load backup files every time when fragment comes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads whenever the page becomes visible. It then clears MainActivity.needsReload after
        // the reload is scheduled.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadBackups();
            MainActivity.needsReload = false;
        }
    }

    /**
     * Queues three tasks. The first builds the BackupItem list, the second sums the sizes of the
     * listed packages, and the third posts the view update to the grid. Because the UI step is
     * queued last, it sees both results.
     */
    public void loadBackups() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                StorageHelper type = storageType;
                // Refreshes the shared static preferences before reading "backuppath".
                AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(context);
                List<BackupItem> list = new ArrayList<>();
                try {
                    File folder;
                    // Picks the folder. Internal storage uses rootPath plus the "backuppath"
                    // preference. Otherwise the SD card path is used when a card is available, and
                    // rootPath again when it is not. With the preference unset, internal storage
                    // gives rootPath + "AppsBackup" + separator.
                    if (type.getStorageType().equalsIgnoreCase("internal")) {
                        folder = new File(StoragePaths.rootPath + AppUtils.prefs.getString("backuppath", "AppsBackup") + File.separator);
                    } else if (StorageUtils.isSdCardAvailable(context)) {
                        folder = new File(StorageUtils.getSdCardPath(context) + "/" + AppUtils.prefs.getString("backuppath", "AppsBackup") + File.separator);
                    } else {
                        folder = new File(StoragePaths.rootPath + AppUtils.prefs.getString("backuppath", "AppsBackup") + File.separator);
                    }
                    // Creating a missing folder means a first run finds an empty directory and
                    // gets an empty list.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    if (folder.exists() && folder.isDirectory()) {
                        // If listFiles returns null, the exception lands in the catch below and
                        // the list gathered so far is published.
                        for (File apk : folder.listFiles()) {
                            // Only non-empty files whose path ends in lowercase ".apk" are parsed.
                            // "Game.APK" or an empty "x.apk" is skipped.
                            if (apk.length() > 0L && apk.getPath().endsWith(".apk")) {
                                PackageManager packageManager = context.getPackageManager();
                                String path = apk.getPath();
                                PackageInfo info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                                // getPackageArchiveInfo returns null for a file it cannot parse as
                                // a package, so such files never reach the list.
                                if (info != null) {
                                    ApplicationInfo appInfo = info.applicationInfo;
                                    String versionName = info.versionName;
                                    // an archive's info needs its source paths to load icon and label
                                    appInfo.sourceDir = path;
                                    appInfo.publicSourceDir = path;
                                    Drawable icon = appInfo.loadIcon(context.getPackageManager());
                                    BackupItem item = new BackupItem();
                                    item.icon = icon;
                                    item.file = apk;
                                    item.size = item.file.length();
                                    item.version = versionName;
                                    item.path = path;
                                    // loadLabel works here only because sourceDir and
                                    // publicSourceDir were pointed at the archive above.
                                    item.name = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
                                    list.add(item);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The list is declared outside the try, so an exception part way through still
                    // publishes the items collected before it.
                    e.printStackTrace();
                }
                // Replaces the reference in one step; the UI step reads whatever list is current
                // when it runs.
                backupFiles = list;
            }
        });

        // A one-element array, because the anonymous Runnable can only capture an effectively
        // final local yet must hand back a value.
        final long[] size = {0};
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long[] result = size;
                Context context = getActivity();
                StorageHelper type = storageType;
                AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(context);
                File folder;
                if (type.getStorageType().equalsIgnoreCase("internal")) {
                    folder = new File(StoragePaths.rootPath + AppUtils.prefs.getString("backuppath", "AppsBackup") + File.separator);
                } else if (StorageUtils.isSdCardAvailable(context)) {
                    folder = new File(StorageUtils.getSdCardPath(context) + "/" + AppUtils.prefs.getString("backuppath", "AppsBackup") + File.separator);
                } else {
                    folder = new File(StoragePaths.rootPath + AppUtils.prefs.getString("backuppath", "AppsBackup") + File.separator);
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                boolean exists = folder.exists();
                long total = 0L;
                if (exists && folder.isDirectory()) {
                    File[] files = folder.listFiles();
                    total = 0L;
                    // Unlike the first scan, this one treats a null listFiles result as an empty
                    // folder.
                    for (File apk : files != null ? files : new File[0]) {
                        // Uses the same filter and parse test as the first scan, so the total
                        // covers exactly the listed items. Take a folder holding a valid 2 MB
                        // a.apk, an unparseable b.apk and notes.txt: one item is listed and the
                        // total is 2 MB.
                        if (apk.length() > 0L && apk.getPath().endsWith(".apk")) {
                            PackageManager packageManager = context.getPackageManager();
                            String path = apk.getPath();
                            PackageInfo info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                            if (info != null) {
                                ApplicationInfo appInfo = info.applicationInfo;
                                appInfo.sourceDir = path;
                                appInfo.publicSourceDir = path;
                                total += new File(path).length();
                            }
                        }
                    }
                }
                // Published through the shared array and read by the posted UI step.
                result[0] = total;
            }
        });
        // Both scans run in order on AsyncTask's serial executor; the grid takes their results after them.
        AsyncTask.execute(() -> backupGrid.post(() -> {
        // A new adapter for each reload gets the fragment so it can call back into it.
        backupAdapter = new BackupAdapter(getActivity(), backupFiles, RestoreFragment.this);
        quantityText.setText("" + backupFiles.size());
        // StorageUtils.formatSize turns the byte total from the second scan into display text.
        sizeText.setText(StorageUtils.formatSize(getActivity(), size[0]));
        backupGrid.setAdapter(backupAdapter);

        // An empty result shows the not-found layout in place of an empty grid.
        if (backupFiles.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }
        }));
    }

    /**
     * Each view and helper is found or built before the final loadBackups call. The background
     * scan reads storageType as soon as it starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_restore, container, false);
        storageType = new StorageHelper(getActivity());

        // Takes the running activity from MainActivity's static instance field. Installs, toasts
        // and the Drive client all use this reference.
        mainActivity = MainActivity.instance;

        selectAllBox = rootView.findViewById(R.id.selectAll);

        appPrefs = new DriveAccountHelper(MainActivity.instance);
        // accountManager backs every account check in this class: connectDrive, onResume and the
        // upload branch.
        accountManager = new DriveAccountHelper(getActivity());

        backupGrid = rootView.findViewById(R.id.listView);
        backupGrid.setMultiChoiceModeListener(modeListener); // the layout sets multipleChoiceModal
        quantityText = rootView.findViewById(R.id.textViewQuanti);
        // Each new view replaces the static storageLocation that all instances share.
        storageLocation = new SdCardHelper(getActivity());

        sizeText = rootView.findViewById(R.id.textViewSize);

        ProgressBar pb = rootView.findViewById(R.id.progressBar);

        restoreButton = rootView.findViewById(R.id.btnrestore);
        uninstallButton = rootView.findViewById(R.id.btnUnInstall);
        menuBar = rootView.findViewById(R.id.llMenuBar);
        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);

        // In modal mode, a tap while the action mode is open toggles the row's check. Otherwise it
        // reaches this listener and opens the per-item dialog.
        backupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                showItemDialog(position);
            }
        });

        // Ticking the box sets each item flag for positions 0 to getCount()-1 and refreshes the
        // grid. Unticking resets the adapter's selection, except while deselectAll has raised
        // suppressCheckEvents.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Before the first UI step, backupAdapter is still null. The try turns that
                    // into a toast.
                    try
                    {
                        BackupAdapter adapter = backupAdapter;
                        for (int i = 0; i < adapter.getCount(); i++) {
                            adapter.sourceItems.get(i).checked = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wong.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!suppressCheckEvents) {
                        backupAdapter.resetSelection();
                    }
                }
            }
        });

        // This button deletes the selected backup files, not installed apps, and then rescans the
        // folder.
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storageType.getStorageType().equalsIgnoreCase("internal")) {
                    deleteFiles(backupAdapter.getSelectedItems());
                } else {
                    deleteFilesOnUri(backupAdapter.getSelectedItems(), Uri.parse(storageLocation.getUri()));
                }
                loadBackups();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches an installer for each selected backup, then clears the selection.
                installApks(backupAdapter.getSelectedItems());
                backupAdapter.resetSelection();
            }
        });
        // Starts the first scan as soon as the views exist.
        loadBackups();
        return rootView;
    }

    /**
     * On API 24 and later, each backup goes to the installer through a content URI with read
     * permission granted. Before API 24 it goes as a file URI with the APK MIME type and
     * FLAG_ACTIVITY_NEW_TASK. One activity starts per item, so several selections open several
     * installers in turn.
     */
    public void installApks(List<BackupItem> selectedItems) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                // disableDeathOnFileUriExposure is not public SDK, so it is looked up by
                // reflection. A failure is only logged and the install loop still runs.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (BackupItem file : selectedItems) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the file. Otherwise getUriForFile throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(mainActivity, "com.lorronor.apkbackup.restore.tool.fileprovider", file.file);
                Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setData(contentUri);
                // setFlags replaces every flag, leaving only the read grant on this intent.
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(install);
            } else {
                Uri uri = Uri.fromFile(file.file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainActivity.startActivity(intent);
            }
        }
    }

    /**
     * Offers six actions for one backup. The clicked index selects a branch: 0 restore, 1 Drive
     * upload, 2 share, 3 email, 4 info, 5 delete.
     */
    public void showItemDialog(int position) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dialog_choice);
        final ListView lv = dialog.findViewById(R.id.list);
        // The item is taken once, when the dialog opens, so every branch works on that same
        // backup.
        BackupItem backup = backupAdapter.items.get(position);
        lv.setPadding(25, 25, 25, 25);
        lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_dialog, new String[]{"Restore", "Upload to Drive", "Share", "Send Over Email", "Info", "Delete file"}));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                dialog.dismiss();
                // A one-element list lets the single-item actions reuse installApks, deleteFiles
                // and deleteFilesOnUri.
                List<BackupItem> filesList = new ArrayList<>();
                filesList.add(backup);
                if (position == 0) {
                    installApks(filesList);
                } else if (position == 1) {
                    // With no account, an alert sends the user to AddDriveActivity. With an
                    // account but no client, a connection starts and the user is asked to retry.
                    // Only a connected client starts the upload; a client that exists but isn't
                    // connected falls through every branch and nothing happens.
                    if (!accountManager.hasAccount())
                    {
                        // if not logged in then show ask to login alertBox
                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity());

                        alertDialogBuilder1.setTitle("Alert....!");

                        // set dialog message
                        alertDialogBuilder1
                                .setMessage(
                                        "No google account is selected. Please select account")
                                .setCancelable(false)
                                .setPositiveButton("Set Account",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                                // start add drive account activity
                                                getActivity().startActivity(new Intent(getActivity(), AddDriveActivity.class));
                                                getActivity().overridePendingTransition(
                                                        R.anim.slide_in,
                                                        R.anim.slide_out);
                                                // The host activity is closed after AddDriveActivity
                                                // starts, so the user lands on the account screen.
                                                getActivity().finish();
                                            }
                                        });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder1.create();

                        // show it
                        alertDialog.show();
                    }
                    else if(driveClient == null)
                    {
                        // if the connection is failed then connect once again to server and upload the file
                        connectDrive();
                        Toast.makeText(getActivity(), "Failed....Please Try again.", Toast.LENGTH_SHORT).show();
                    }
                    else if(driveClient.isConnected())
                    {
                        // Both pending fields must be set before execute, because doInBackground
                        // reads them from the fragment.
                        pendingDescription = backup.version;
                        pendingFileName = backup.file.getPath();
                        new UploadTask().execute();
                    }
                } else if (position == 2) {
                        Context context = getActivity();
                    // Shares through the ".provider" authority with a wildcard type and a read
                    // grant, so the receiving app can open the file.
                    Uri uri1 = FileProvider.getUriForFile(context, "com.lorronor.apkbackup.restore.tool.provider", backup.file);
                        Intent intent1 = new Intent(Intent.ACTION_SEND);
                        intent1.putExtra(Intent.EXTRA_STREAM, uri1);
                        intent1.setType("*/*");
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent1);
                } else if (position == 3) {
                    sendByEmail(backup.file, backup.name);
                } else if (position == 4) {
                    showInfoDialog(getContext(), backup);
                } else if (position == 5) {
                    if (storageType.getStorageType().equalsIgnoreCase("internal")) {
                        deleteFiles(filesList);
                    } else {
                        deleteFilesOnUri(filesList, Uri.parse(storageLocation.getUri()));
                    }
                    // Rescans after deleting so the grid and totals drop the removed file.
                    loadBackups();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Disconnects while paused. onResume connects the same client again.
        if (driveClient != null) {
            driveClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume. It builds the client if an account exists and none was built,
        // then reconnects an existing client that is not connected.
        loadBackups();
        if (accountManager.hasAccount()) {
            connectDrive();
        }
        if (driveClient != null) {
            if (!driveClient.isConnected()) {
                driveClient.connect();
            }
        }
    }

    /**
     * Changes visibility only when the bar is not already in the requested state. A null bar
     * before onCreateView is caught on the show path.
     */
    public void setMenuBarVisible(boolean visible) {
        if (visible) {
            try
            {
                if (menuBar.getVisibility() == View.GONE) {
                    menuBar.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (menuBar.getVisibility() == View.VISIBLE) {
                menuBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recursive sum of file lengths in bytes. A plain file returns its own length. A folder
     * holding a 3 KB file and a subfolder with a 5 KB file returns 8 KB.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Static, so it needs only a context and an item. setContentView has already built the views,
     * which lets findViewById succeed after show.
     */
    public static void showInfoDialog(Context context, BackupItem file) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.info_dialog);
        dialog.show();
        File rawFile = new File(file.path);
        Date lastModDate = new Date(rawFile.lastModified());
        // Day, abbreviated month name, year and 24-hour time in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
        long fileSize = 0;
        // Whole kilobytes by integer division, shown as megabytes once at least 1024. 5,000,000
        // bytes gives 4882 KB and then "4 Mb", because the fraction is dropped. 500,000 bytes
        // gives "488 Kb".
        long fileLength = getFolderSize(rawFile) / 1024;
        String fileSizeName = "";

        if (fileLength >= 1024) {
            fileSize = fileLength / 1024;
            fileSizeName = fileSize + " Mb";
        } else {
            fileSizeName = fileLength + " Kb";
        }

        ImageView appImage = dialog.findViewById(R.id.iv_image);
        TextView title = dialog.findViewById(R.id.tv_title);
        TextView appName = dialog.findViewById(R.id.tv_appname);
        TextView appPath = dialog.findViewById(R.id.tv_apppath);
        TextView appSize = dialog.findViewById(R.id.tv_appsize);
        TextView date_create = dialog.findViewById(R.id.tv_create_date);

        appImage.setImageDrawable(file.icon);
        // The title and the name line both show the file name, not the app label stored in the
        // item.
        title.setText(rawFile.getName());
        appName.setText(rawFile.getName());
        appPath.setText(rawFile.getAbsolutePath());
        appSize.setText(fileSizeName);
        date_create.setText(dateFormat.format(lastModDate));

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes directly through File. The boolean result is ignored and missing files are skipped.
     */
    public void deleteFiles(List<BackupItem> list) {
        for (BackupItem file : list) {
            if (file.file.exists()) {
                file.file.delete();
            }
        }
    }

    /**
     * Each existing file is deleted through StorageUtils.deleteDocument with the given base URI.
     * An exception ends the loop, leaving later items in place.
     */
    public void deleteFilesOnUri(List<BackupItem> list, Uri uri) {
        try
        {
            for (BackupItem file : list) {
                if (file.file.exists()) {
                    StorageUtils.deleteDocument(file.file, false, getActivity(), uri);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * API 24 and later attach a content URI from the ".provider" authority. Older versions attach
     * a file URI and use a longer message. Either way a chooser lets the user pick the sending
     * app, with the file name as subject.
     */
    public void sendByEmail(File file, String fileName) {
        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Context context = getActivity();
                Uri uri = FileProvider.getUriForFile(context, "com.lorronor.apkbackup.restore.tool.provider", file);

                String msg = "Backup of " + fileName + " from backup restore app for android";
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("*/*");
                // A single empty address leaves the recipient field blank for the user to fill in.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                if (uri != null) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(emailIntent, "Sending email..."));
            } else {
                Uri uri = Uri.fromFile(file);
                String msg = "Backup of " + fileName + " from backup restore app for android." + "\n\n" +
                        "Download app from following link" + "\n" + "https://play.google.com/store/apps/details?id=com.example.apkkeeper ";

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("*/*");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                if (uri != null) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(emailIntent, "Sending email..."));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Queries Drive for a non-trashed folder whose title equals backupFolderName.
     * FolderQueryCallback receives the result together with the path of the file and the
     * description to upload.
     */
    public void findDriveFile(final String fileName, final String description) {
        List<DriveFilter> filters = new ArrayList<>();
        List<String> sortFields = Collections.emptyList();
        Set spaces = Collections.emptySet();
        // not trashed folder named after the backup folder
        DriveFilter folderFilter = FilterFactory.allOf(FilterFactory.equalTo(SearchFields.title, backupFolderName),
                new DriveFilter[]{FilterFactory.equalTo(SearchFields.trashed, false)});
        AppUtils.checkNotNull(folderFilter, "Filter may not be null.");
        // A match-all filter adds no constraint, so it is left out of the AND list.
        if (!(folderFilter instanceof MatchAllFilter)) {
            filters.add(folderFilter);
        }
        // With a single filter in the list, the AND reduces to that filter. Sorting and spaces are
        // passed empty.
        DriveQuery query = new DriveQuery(new CombinedFilter(FilterOperator.AND, filters), null, null, sortFields, false,
                new ArrayList<>(spaces), false);

        // invoke the query asynchronously with the callback object
        DriveServices.driveApi.query(driveClient, query).setResultCallback(new FolderQueryCallback(this, fileName, description));
    }

    /**
     * Asks Drive for fresh contents, streams the local backup into them, then creates a file in
     * the given folder. If the contents request fails or the local backup cannot be read, the
     * upload dialog is closed, a toast is shown and no file is created.
     */
    public void createDriveFile(final DriveId driveId, final String fileName, final String description) {
        DriveServices.driveApi.newContents(driveClient).setResultCallback(new ResultListener() {
                    @Override
                    public void onResult(ApiResult result) {
                        // On failure the dialog is closed and a toast shown, and no file is
                        // created.
                        if (!result.getStatus().isSuccess()) {

                            Log.e("<< DRIVE API >>", "U AR A MORON! Error while trying to create new file contents");

                            uploadDialog.dismiss();
                            Toast.makeText(mainActivity, "Failed To Upload File...", Toast.LENGTH_SHORT).show();

                        } else {
                            ContentsResultImpl contentsResult = (ContentsResultImpl) result;
                            DriveContentsImpl contents = (DriveContentsImpl) contentsResult.contents;
                            // The output stream is taken only once, from open, write-only
                            // contents. Marking it taken makes a second attempt on the same
                            // contents throw.
                            if (contents.closed) {
                                throw new IllegalStateException("Contents have been closed, cannot access the output stream.");
                            }
                            if (contents.holder.getMode() != ParcelFileDescriptor.MODE_WRITE_ONLY) {
                                throw new IllegalStateException("getOutputStream() can only be used with contents opened with MODE_WRITE_ONLY.");
                            }
                            if (contents.outputStreamTaken) {
                                throw new IllegalStateException("getOutputStream() can only be called once per Contents instance.");
                            }
                            contents.outputStreamTaken = true;
                            final OutputStream outputStream = contents.holder.getOutputStream();
                            // The local file is the backup at the given path, in the folder
                            // loadBackups listed. It is copied in 1024-byte chunks.
                            File backupFile = new File(fileName);
                            // try-with-resources closes the input file after the copy, including
                            // when a read fails.
                            try (FileInputStream fis = new FileInputStream(backupFile)) {
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = fis.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, read);
                                }
                            } catch (IOException e) {
                                uploadDialog.dismiss();
                                Toast.makeText(mainActivity, "Failed To Upload", Toast.LENGTH_SHORT).show();
                                Log.i("<< DRIVE API >>", "U AR A MORON! Unable to write file contents.");
                                return;
                            }

                            DriveFolderHandle folder = driveId.asDriveFolder();
                            GoogleApiClient client = driveClient;
                            MetadataBundle bundle = MetadataBundle.newBundle();
                            // The Drive title is the file's last path segment, for example
                            // "app.apk" from a full path ending in "/app.apk".
                            String title = backupFile.getName();
                            AppUtils.checkNotNull(title, "Title cannot be null.");
                            bundle.put(MetadataFields.title, title);
                            // The metadata sets the APK MIME type, the version text as
                            // description, and starred as false.
                            AppUtils.requireNotNull("application/vnd.android.package-archive");
                            bundle.put(MetadataFields.mimeType, "application/vnd.android.package-archive");
                            bundle.put(MetadataFields.description, description);
                            bundle.put(MetadataFields.starred, false);
                            ChangeSet changeSet = new ChangeSet(bundle);
                            DriveContentsHandle newContents = contentsResult.contents;
                            DriveFolderImpl folderImpl = (DriveFolderImpl) folder;
                            // The checks below throw unless the conflict strategy is 0. Completion
                            // notification additionally needs an event service.
                            UploadOptions options = new UploadOptions(null, false, 0);
                            if (options.getConflictStrategy() != 0) {
                                throw new IllegalStateException("May not set a conflict strategy for new file creation.");
                            }
                            // Rejects folder types here and, further down, shortcut types. The
                            // type set above is the APK type.
                            MimeTypeInfo folderType = MimeTypeInfo.from(changeSet.getMimeType());
                            if (folderType != null && folderType.isFolder()) {
                                throw new IllegalArgumentException("May not create folders using this method. Use DriveFolder.createFolder() instead of mime type application/vnd.google-apps.folder");
                            }
                            DriveClientImpl clientImpl = client.getClient(DriveServices.clientKey);
                            if (options.notifyOnCompletion && !clientImpl.hasEventService) {
                                throw new IllegalStateException("Application must define an exported DriveEventService subclass in AndroidManifest.xml to be notified on completion");
                            }
                            // Accepted contents must come from the Drive API implementation, have
                            // no driveId yet and still be open.
                            if (newContents != null) {
                                if (!(newContents instanceof DriveContentsImpl)) {
                                    throw new IllegalArgumentException("Only DriveContents obtained from the Drive API are accepted.");
                                }
                                DriveContentsImpl checkedContents = (DriveContentsImpl) newContents;
                                if (checkedContents.holder.driveId != null) {
                                    throw new IllegalArgumentException("Only DriveContents obtained through DriveApi.newDriveContents are accepted for file creation.");
                                }
                                if (checkedContents.closed) {
                                    throw new IllegalArgumentException("DriveContents are already closed.");
                                }
                            }
                            MimeTypeInfo shortcutType = MimeTypeInfo.from(changeSet.getMimeType());
                            if (shortcutType != null && (shortcutType.isShortcut() || shortcutType.isFolder())) {
                                throw new IllegalArgumentException("May not create shortcut files using this method. Use DriveFolder.createShortcutFile() instead.");
                            }
                            MimeTypeInfo requestType = MimeTypeInfo.from(changeSet.getMimeType());
                            int requestId;
                            // With contents, the request id comes from their holder, and the
                            // contents are released only after that read. Without contents,
                            // shortcut types get 0 and others 1.
                            if (newContents == null) {
                                requestId = requestType != null && requestType.isShortcut() ? 0 : 1;
                            } else {
                                DriveContentsImpl usedContents = (DriveContentsImpl) newContents;
                                requestId = usedContents.holder.getRequestId();
                                usedContents.release();
                            }
                            MimeTypeInfo flagType = MimeTypeInfo.from(changeSet.getMimeType());
                            // The flag is 1 only for shortcut types and 0 otherwise.
                            int shortcutFlag = flagType != null && flagType.isShortcut() ? 1 : 0;

                            // create the file inside the found backup folder
                            client.execute(new CreateFileCall(folderImpl, client, changeSet, requestId, shortcutFlag, options))
                                    .setResultCallback(new UploadResultCallback(RestoreFragment.this));
                        }

                    }
                });
    }

    @Override
    public void onConnected(Bundle hint) {
        // Only logs. Uploads check isConnected when the user asks for them, so nothing waits on
        // this callback.
        Log.v("<< DRIVE API >>", "+++++++++++++++++++ onConnected +++++++++++++++++++");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("<< DRIVE API >>", "onConnectionSuspended [" + cause + "]");
    }

    @Override
    public void onConnectionFailed(FailedConnection result) {

        Log.i("<< DRIVE API >>", "GoogleApiClient connection failed: " + result.toString());

        if (!result.hasResolution()) {// show the localized error dialog.
            ApiAvailability.instance.getErrorDialog(getActivity(), result.errorCode, 0).show();
            return;
        }
        try {
            result.startResolutionForResult(getActivity(), 1337);
        } catch (IntentSender.SendIntentException e) {
            Log.e("<< DRIVE API >>", "U AR A MORON! Exception while starting resolution activity", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only an OK result for the matching request code reconnects. Any other result leaves the
        // client disconnected until onResume.
        if (requestCode == 1337) {
            // The user resolved the problem, so the connection is tried again.
            if (resultCode == Activity.RESULT_OK) {
                driveClient.connect();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog, then only starts the folder query; the upload finishes in the
     * Drive callbacks. A query that throws closes the dialog with a failure toast.
     */
    public class UploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground. The dialog can't be cancelled by the
            // user, so only code dismisses it.
            uploadDialog = new ProgressDialog(getActivity());
            uploadDialog.setMessage("Uploading Please Wait...");
            uploadDialog.setCancelable(false);
            uploadDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try
            {
                // findDriveFile only sends the asynchronous query, so this returns almost at once.
                // The dialog stays up until the Drive callbacks finish.
                findDriveFile(pendingFileName, pendingDescription);
            }
            catch (Exception e)
            {
                // Dialogs and toasts must be touched on the main thread, so the failure handling
                // is posted there.
                mainActivity.runOnUiThread(() -> {
                    uploadDialog.dismiss();
                    Toast.makeText(mainActivity, "Failed To Upload", Toast.LENGTH_SHORT).show();
                });
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            // Only defers to the base class; no progress is published.
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Void result) {
            // Only defers to the base class. The dialog is not closed here, since the upload is
            // still running in the Drive callbacks.
            super.onPostExecute(result);
        }
    }
}
