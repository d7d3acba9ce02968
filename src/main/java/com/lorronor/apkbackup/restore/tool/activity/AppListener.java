/*
 * Backs up the APK of a newly installed app when the system broadcasts that a package was added.
 * onReceive reads the package name from the broadcast, resolves its label, version and installed
 * APK through PackageManager, and leaves them in fields that the inner BackupTask reads on a
 * worker thread. With "autobackup" on (the default), the task copies the APK into a folder picked
 * by API level and storage type, after optionally removing an older backup through
 * deleteExistingBackup. Its onPostExecute then opens AppsReceverActivity or shows a toast. With
 * autobackup off, onReceive opens that activity directly when "showautonotification" allows.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.StorageHelper;
import unnamed.SdCardHelper;
import unnamed.StoragePaths;
import unnamed.StorageUtils;
import unnamed.StringUtils;

public class AppListener extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive and read later by BackupTask and deleteExistingBackup, so
     * these fields must be filled before the task runs.
     */
    public Context context;
    public PackageManager packageManager;
    /**
     * Starts empty; onReceive sets it first from the broadcast and then, when the lookup succeeds,
     * from PackageInfo.
     */
    public String packageName = "";
    public String appName, versionName;
    /**
     * Targets AppsReceverActivity with FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
     * receiver's context requires. It carries "pack" and, after an automatic backup, "backedup".
     */
    public Intent notifyIntent;
    /**
     * The installed APK to copy; null marks a failed lookup, which doInBackground reports as a
     * failed backup.
     */
    public File apkFile;
    public SharedPreferences preferences;
    /**
     * Both helpers are recreated for each package-added broadcast. The storage type from
     * storageHelper decides where backups go, and sdCardHelper supplies the SD card tree URI as a
     * string.
     */
    public StorageHelper storageHelper;
    public SdCardHelper sdCardHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The data URI has the form "package:<name>", so its scheme-specific part is the bare
            // package name; for example "package:com.example.app" gives "com.example.app".
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            storageHelper = new StorageHelper(context);
            sdCardHelper = new SdCardHelper(context);
            notifyIntent = new Intent(context, AppsReceverActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.packageName = packageName;
            // The extra is put before the lookup below, so the activity still receives the
            // broadcast's name if the lookup fails.
            notifyIntent.putExtra("pack", this.packageName);
            packageManager = context.getApplicationContext().getPackageManager();
            // appName, versionName and apkFile are assigned only when both lookups succeed. On
            // NameNotFoundException apkFile is cleared, so BackupTask reports a failed backup
            // rather than copying an APK of an earlier broadcast.
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

                appName = String.valueOf(packageManager.getApplicationLabel(app));
                versionName = packageInfo.versionName;
                // Replaces the broadcast's name with the one PackageManager reports;
                // deleteExistingBackup compares stored archives against this value.
                this.packageName = packageInfo.packageName;
                // publicSourceDir is the readable path of the installed base APK, which the task
                // copies byte for byte.
                apkFile = new File(packageInfo.applicationInfo.publicSourceDir);
            } catch (PackageManager.NameNotFoundException e) {
                apkFile = null;
                Toast.makeText(context, "error in getting icon", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // Both preferences default to true when never set, so a fresh install backs up
            // automatically and then shows the activity.
            if (preferences.getBoolean("autobackup", true)) {
                // execute() returns at once; the copy runs after onReceive has returned and reads
                // the fields set above.
                new BackupTask().execute();
            } else {
                if (preferences.getBoolean("showautonotification", true)) {
                    context.startActivity(notifyIntent);
                }
            }

        }
    }

    /**
     * Copies the installed APK on a worker thread. The branch depends on API level, storage type
     * and whether SD card access via StorageUtils is in use.
     */
    public class BackupTask extends AsyncTask<Void, Integer, File> {

        @Override
        public File doInBackground(Void... params) {
            // Without the package's APK (its lookup failed) there is nothing to copy: null is a
            // failed backup.
            if (apkFile == null)
                return null;
            // The builder is seeded with the label and an underscore; StringUtils.joinName adds
            // the version name and the ".apk" suffix to form the backup's file name.
            String filename = StringUtils.joinName(new StringBuilder().append(appName).append("_"), versionName, ".apk");
            File f = null;
            // From Lollipop on, external storage is reached through the SD card tree URI when a
            // card is available. Older versions write to the SD card path with plain file streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Any storage type other than "internal", in any letter case, takes the external
                // branch.
                if (storageHelper.getStorageType().equalsIgnoreCase("internal")) {
                    // The older backup of this package is removed before the copy, so the fresh
                    // file is never the one matched and deleted.
                    if (preferences.getBoolean("override", false)) {
                        deleteExistingBackup(context, packageName);
                    }

                    // The folder is rootPath followed by the "backuppath" preference and a
                    // separator; with the default this is rootPath + "AppsBackup" + separator.
                    File savedFile = new File(StoragePaths.rootPath + preferences.getString("backuppath", "AppsBackup") + File.separator);
                    // If mkdirs fails, createNewFile below throws IOException and the task returns
                    // null.
                    if (!savedFile.exists())
                        savedFile.mkdirs();

                    // StringUtils.joinPath combines the folder, a "/" and the file name into the
                    // target path.
                    File file = new File(StringUtils.joinPath(savedFile, new StringBuilder(), "/", filename));

                    try {
                        // If the file already exists, createNewFile just returns false and the
                        // FileOutputStream then truncates it, so a backup with the same name is
                        // overwritten.
                        file.createNewFile();

                        try (FileInputStream apkStream = new FileInputStream(apkFile);
                             FileOutputStream fos = new FileOutputStream(file)) {
                            final int BUFFER = 1024;
                            byte[] data = new byte[BUFFER];
                            int read;

                            // read returns -1 at the end of the APK, which ends the loop. A
                            // 2500-byte APK is copied as chunks of 1024, 1024 and 452 bytes.
                            while ((read = apkStream.read(data)) > 0) {
                                fos.write(data, 0, read);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // FileNotFoundException is caught before its superclass IOException. Both
                        // log the error and end the task with null, which onPostExecute reports as
                        // failure.
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    publishProgress(0);
                    // The folder, not the file, is returned; onPostExecute only checks it against
                    // null.
                    f = savedFile;
                } else {
                    // With a card present, the copy goes through the stored SD card tree URI
                    // instead of a File path.
                    if (StorageUtils.isSdCardAvailable(context)) {
                        if (preferences.getBoolean("override", false)) {
                            deleteExistingBackup(context, packageName);
                        }
                        // On success the source APK is returned, on failure null
                        f = apkFile;
                        // copyFileToTree writes the APK under the file name into the granted tree;
                        // only its boolean result decides success.
                        boolean copied = StorageUtils.copyFileToTree(f.getPath(), filename, Uri.parse(sdCardHelper.getSdCardUri()), context);
                        if (copied) {
                            publishProgress(0);
                        } else {
                            publishProgress(0);
                            f = null;
                        }
                    } else {
                        // No card is available, so the backup falls back to the same rootPath
                        // folder used for internal storage.
                        if (preferences.getBoolean("override", false)) {
                            deleteExistingBackup(context, packageName);
                        }

                        File savedFile = new File(StoragePaths.rootPath + preferences.getString("backuppath", "AppsBackup") + File.separator);

                        if (!savedFile.exists())
                            savedFile.mkdirs();

                        File file = new File(StringUtils.joinPath(savedFile, new StringBuilder(), "/", filename));

                        try {
                            file.createNewFile();

                            try (FileInputStream apkStream = new FileInputStream(apkFile);
                                 FileOutputStream fos = new FileOutputStream(file)) {
                                final int BUFFER = 1024;
                                byte[] data = new byte[BUFFER];
                                int read;

                                while ((read = apkStream.read(data)) > 0) {
                                    fos.write(data, 0, read);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }

                        publishProgress(0);
                        f = savedFile;
                    }
                }
            } else {
                if (storageHelper.getStorageType().equalsIgnoreCase("internal")) {
                    if (preferences.getBoolean("override", false)) {
                        deleteExistingBackup(context, packageName);
                    }
                    File savedFile = new File(StoragePaths.rootPath + preferences.getString("backuppath", "AppsBackup") + File.separator);

                    if (!savedFile.exists())
                        savedFile.mkdirs();

                    File file = new File(StringUtils.joinPath(savedFile, new StringBuilder(), "/", filename));

                    try {
                        file.createNewFile();

                        try (FileInputStream apkStream = new FileInputStream(apkFile);
                             FileOutputStream fos = new FileOutputStream(file)) {
                            final int BUFFER = 1024;
                            byte[] data = new byte[BUFFER];
                            int read;

                            while ((read = apkStream.read(data)) > 0) {
                                fos.write(data, 0, read);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    publishProgress(0);
                    f = savedFile;

                } else {
                    if (preferences.getBoolean("override", false)) {
                        deleteExistingBackup(context, packageName);
                    }
                    // Pre-Lollipop external storage writes directly to StorageUtils.getSdCardPath
                    // plus the backup folder, and isSdCardAvailable is not consulted here.
                    File savedFile = new File(StorageUtils.getSdCardPath(context) + "/" + preferences.getString("backuppath", "AppsBackup") + File.separator);

                    if (!savedFile.exists())
                        savedFile.mkdirs();

                    File file = new File(StringUtils.joinPath(savedFile, new StringBuilder(), "/", filename));
                    try {
                        file.createNewFile();
                        try (FileInputStream apkStream = new FileInputStream(apkFile);
                             FileOutputStream fos = new FileOutputStream(file)) {
                            final int BUFFER = 1024;
                            byte[] data = new byte[BUFFER];
                            int read;
                            while ((read = apkStream.read(data)) > 0) {
                                fos.write(data, 0, read);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                    publishProgress(0);
                    f = savedFile;
                }
            }
            // Non-null only after a branch's copy succeeded; every failure path either returned
            // null earlier or cleared f.
            return f;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public void onPostExecute(File file) {
            // A null file is a failed backup. With "showautonotification" on the screen opens and
            // is told whether the backup was written; otherwise a toast tells which.
            if (preferences.getBoolean("showautonotification", true)) {
                // The extra is added to the intent built in onReceive; AppsReceverActivity reads
                // it and treats a missing extra as true.
                notifyIntent.putExtra("backedup", file != null);
                context.startActivity(notifyIntent);
            } else {
                Toast.makeText(context, file != null ? "Backup Created Successfully" : "App backup failed", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /*deleteExistingBackup started*/
    public boolean deleteExistingBackup(Context context, String packageName) {
        // Returns false only when an exception is caught, for example when listFiles returns null.
        // No match, or an absent folder, still returns true. The caller in this class ignores the
        // result.
        boolean isAlreadyThereApp = true;
        try {
            File backupDir;
            // The folder is chosen like the Lollipop branches of doInBackground: internal storage,
            // else the SD card path when a card is available, else the rootPath folder.
            if (storageHelper.getStorageType().equalsIgnoreCase("internal")) {
                backupDir = new File(StoragePaths.rootPath + preferences.getString("backuppath", "AppsBackup") + File.separator);
            } else {
                if (StorageUtils.isSdCardAvailable(context)) {
                    backupDir = new File(StorageUtils.getSdCardPath(context) + "/" + preferences.getString("backuppath", "AppsBackup") + File.separator);
                } else {
                    backupDir = new File(StoragePaths.rootPath + preferences.getString("backuppath", "AppsBackup") + File.separator);
                }
            }
            // Creating a missing folder makes the listing below empty rather than absent.
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            if (backupDir.exists() && backupDir.isDirectory()) {

                // listFiles returns null when the folder cannot be read; the for-each then throws
                // NullPointerException, which is caught below and returns false.
                File files[] = backupDir.listFiles();

                for (File file : files) {
                    if (file.length() > 0) {
                        // Empty files were skipped just above. This suffix test is case-sensitive,
                        // so names ending in ".APK" are not considered.
                        if (file.getPath().endsWith(".apk")) {
                            PackageManager packageManager = context.getPackageManager();
                            // Parsing the archive gives the package name stored inside it,
                            // independent of the file name. Files that do not parse give null and
                            // are skipped.
                            PackageInfo info = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
                            if (info != null) {
                                final ApplicationInfo applicationInfo = info.applicationInfo;

                                // Package names are compared ignoring case.
                                if (applicationInfo.packageName.equalsIgnoreCase(packageName)) {
                                    isAlreadyThereApp = true;
                                    // From Lollipop on, the file is removed through
                                    // StorageUtils.deleteDocument with the SD card tree URI.
                                    // Earlier versions use File.delete, whose result is not
                                    // checked.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        StorageUtils.deleteDocument(file, false, context, Uri.parse(sdCardHelper.getSdCardUri()));
                                    } else {
                                        file.delete();
                                    }
                                    // At most one file is deleted per call: if several backups of
                                    // this package exist, only the first one listed goes.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                isAlreadyThereApp = true;
            }
        } catch (Exception e) {
            isAlreadyThereApp = false;
            e.printStackTrace();
        }
        return isAlreadyThereApp;
    }
    /*deleteExistingBackup ended*/
}
