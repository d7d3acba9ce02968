/*
 * Shows an installed app named by the "pack" extra — icon, label, version and APK size — with
 * buttons to launch it or back up its APK. onCreate resolves the package through PackageManager
 * into fields that the inner BackupTask reads on a worker thread. The task copies the APK into a
 * folder picked by API level and storage type, running an OverrideCleaner first when "override" is
 * on. Its onPostExecute turns the result into status text, a toast with the location, or the
 * backup button again. After a successful automatic backup by AppListener, onCreate only shows
 * success.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronor.apkbackup.restore.tool.R;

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
import unnamed.OverrideCleaner;

public class AppsReceverActivity extends Activity {

    public ImageView imageView;
    public ProgressBar pb;
    /**
     * success is the status line: it shows the progress text or the success message, and is hidden
     * after a failure.
     */
    public TextView name, title, success, version, size;
    public PackageManager packageManager;
    public String appName, versionName;
    /**
     * Stays null when the lookup in onCreate fails, which makes every backup attempt from this
     * screen fail.
     */
    public File apkFile;
    public LinearLayout openLayout, backupLayout;
    /**
     * Comes from the "pack" extra and is used both for the lookup and for the launch button.
     */
    public String packageName = "";
    public String packagechk = "";
    public SharedPreferences preferences;
    public StorageHelper storageHelper;
    public SdCardHelper sdCardHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_recever);
        // The helpers are created before anything else reads them; BackupTask and
        // deleteExistingBackup rely on both.
        storageHelper = new StorageHelper(this);
        sdCardHelper = new SdCardHelper(this);
        Intent intent = getIntent();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        packageName = intent.getStringExtra("pack");
        imageView = findViewById(R.id.image);
        pb = findViewById(R.id.progressBar2);
        name = findViewById(R.id.name);
        title = findViewById(R.id.TitleName);
        success = findViewById(R.id.success);
        version = findViewById(R.id.version);
        size = findViewById(R.id.size);
        backupLayout =  findViewById(R.id.LLBackup);
        openLayout = findViewById(R.id.LLOpen);

        packageManager = getApplicationContext().getPackageManager();
        // Both lookups must succeed before any view is filled. On NameNotFoundException the views
        // keep their layout contents and apkFile stays null.
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            Drawable icon = packageManager.getApplicationIcon(app);
            appName = String.valueOf(packageManager.getApplicationLabel(app));
            versionName = packageInfo.versionName;
            packagechk = packageInfo.packageName;
            apkFile = new File(packageInfo.applicationInfo.publicSourceDir);
            // Formatter.formatFileSize turns the APK's byte length into a size string with units
            // for the current locale.
            size.setText(Formatter.formatFileSize(this, apkFile.length()));
            imageView.setImageDrawable(icon);
            title.setText(appName);
            name.setText(appName);
            version.setText("Version : " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "error in getting icon", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null for packages without a launcher activity;
                // the click then does nothing.
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        backupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task, which reads the fields set earlier in onCreate.
                new BackupTask().execute();
            }
        });

        // With autobackup on, AppListener opens this screen from its own task's onPostExecute.
        // Success is therefore shown here without running a task, and the manual button is hidden;
        // when that backup failed ("backedup" false) the screen offers the manual button instead.
        if (preferences.getBoolean("autobackup", true) && intent.getBooleanExtra("backedup", true)) {
            backupLayout.setVisibility(View.GONE);
            success.setText("Backup Successful.");
            Toast.makeText(this, "Backup Successful... Location : " + StoragePaths.rootPath + preferences.getString("backuppath", "AppsBackup") + File.separator, Toast.LENGTH_LONG).show();
            success.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same copy logic as AppListener.BackupTask, except that override cleanup runs through an
     * OverrideCleaner and the result drives the on-screen status.
     */
    public class BackupTask extends AsyncTask<Void, Integer, File> {

        @Override
        public File doInBackground(Void... params) {
            // Without the package's APK (its lookup failed) there is nothing to copy: null is a
            // failed backup.
            if (apkFile == null)
                return null;
            // Same naming as in the receiver: the label and an underscore, to which
            // StringUtils.joinName adds the version name and ".apk".
            String filename = StringUtils.joinName(new StringBuilder().append(appName).append("_"), versionName, ".apk");
            File f = null;
            // From Lollipop on, the choice is internal storage, else the SD card through the tree
            // URI when available, else rootPath. Earlier versions use internal storage, else the
            // SD card path with plain files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Any storage type other than "internal", in any letter case, counts as external.
                if (storageHelper.getStorageType().equalsIgnoreCase("internal")) {
                    if (preferences.getBoolean("override",false)){
                        // Runs on this thread before the copy below, so it removes only the earlier
                        // backup, never the new copy.
                        new OverrideCleaner(AppsReceverActivity.this).run();
                    }

                    // With the default preference the folder is rootPath + "AppsBackup" +
                    // separator; a "backuppath" value replaces the middle part.
                    File savedFile = new File(StoragePaths.rootPath +preferences.getString("backuppath","AppsBackup")+ File.separator);

                    // If mkdirs fails, createNewFile below throws IOException and the task returns
                    // null.
                    if (!savedFile.exists())
                        savedFile.mkdirs();

                    File file = new File(StringUtils.joinPath(savedFile, new StringBuilder(), "/", filename));

                    try {
                        // An existing file with the same name is not an error: createNewFile
                        // returns false, and the output stream truncates and rewrites it.
                        file.createNewFile();

                        try (FileInputStream apkStream = new FileInputStream(apkFile);
                             FileOutputStream fos = new FileOutputStream(file)) {
                            final int BUFFER = 1024;
                            byte[] data = new byte[BUFFER];
                            int read;

                            // Copies 1024 bytes at a time until read returns -1; for example, 3000
                            // bytes go as 1024, 1024 and 952.
                            while ((read = apkStream.read(data)) > 0) {
                                fos.write(data, 0, read);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Either exception abandons the copy. The null result makes onPostExecute
                        // show the failure state and the backup button.
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    // 0 is the only value published. onProgressUpdate passes it to the bar, and
                    // onPostExecute hides the bar when the task ends.
                    publishProgress(0);
                    // Returning the folder rather than the file is enough, because onPostExecute
                    // only tests for null and rebuilds the location itself.
                    f = savedFile;
                } else {
                    // The tree URI string from sdCardHelper is parsed and handed to
                    // StorageUtils.copyFileToTree for the write.
                    if (StorageUtils.isSdCardAvailable(AppsReceverActivity.this)) {
                        if (preferences.getBoolean("override", false)) {
                            new OverrideCleaner(AppsReceverActivity.this).run();
                        }
                        // On success the source APK is returned, on failure null
                        f = apkFile;
                        // Success depends only on copyFileToTree's boolean; f is cleared on false
                        // so that the failure state appears.
                        boolean copied = StorageUtils.copyFileToTree(f.getPath(), filename, Uri.parse(sdCardHelper.getSdCardUri()), AppsReceverActivity.this);
                        if (copied) {
                            publishProgress(0);
                        } else {
                            publishProgress(0);
                            f = null;
                        }
                    } else {
                        // Without an available card, the backup lands in the rootPath folder,
                        // which is also the location onPostExecute reports in this case.
                        if (preferences.getBoolean("override", false)) {
                            new OverrideCleaner(AppsReceverActivity.this).run();
                        }
                        File savedFile = new File(StoragePaths.rootPath + preferences.getString("backuppath","AppsBackup") + File.separator);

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
                // Pre-Lollipop internal storage repeats the rootPath copy above.
                if (storageHelper.getStorageType().equalsIgnoreCase("internal")) {
                    if (preferences.getBoolean("override",false)){
                        new OverrideCleaner(AppsReceverActivity.this).run();
                    }
                    File savedFile = new File(StoragePaths.rootPath +preferences.getString("backuppath","AppsBackup")+ File.separator);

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
                    if (preferences.getBoolean("override",false)){
                        new OverrideCleaner(AppsReceverActivity.this).run();
                    }
                    // Older versions write straight to the SD card path from
                    // StorageUtils.getSdCardPath, the same path onPostExecute shows for them.
                    File savedFile = new File(StorageUtils.getSdCardPath(AppsReceverActivity.this) + "/" + preferences.getString("backuppath","AppsBackup") + File.separator);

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
            // Non-null only when a branch completed its copy.
            return f;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so the bar and "Backing up...."
            // appear before copying starts.
            pb.setVisibility(View.VISIBLE);
            success.setText("Backing up....");
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // progress[0] is the single value passed to publishProgress.
            pb.setProgress(progress[0]);
        }

        @Override
        public void onPostExecute(File file) {
            // pb comes from findViewById, which returns null when the layout lacks that id; the
            // check avoids calling methods on null.
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }

            // null is returned when there is no APK to copy or the copy fails.
            if (file != null) {
                success.setText("Backup Successful.");
                String path = "";
                // The location is rebuilt from the current preferences: internal first, then the
                // SD card path (before Lollipop always, as doInBackground writes there; later only
                // when a card is available), otherwise the root folder.
                if (storageHelper.getStorageType().equalsIgnoreCase("internal")) {
                    path = StoragePaths.rootPath +preferences.getString("backuppath","AppsBackup")+ File.separator;
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || StorageUtils.isSdCardAvailable(AppsReceverActivity.this)) {
                        path = StorageUtils.getSdCardPath(AppsReceverActivity.this) + "/" + preferences.getString("backuppath","AppsBackup") + File.separator;
                    } else {
                        path = StoragePaths.rootPath + preferences.getString("backuppath","AppsBackup") + File.separator;
                    }

                }
                Toast.makeText(AppsReceverActivity.this, "Backup Successful... Location : " + path, Toast.LENGTH_LONG).show();
                success.setVisibility(View.VISIBLE);
            } else {
                // On failure the status line is hidden and the backup button is shown, so the user
                // can retry.
                success.setVisibility(View.GONE);
                backupLayout.setVisibility(View.VISIBLE);
                Toast.makeText(AppsReceverActivity.this, "App backup failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /*deleteExistingBackup started*/
    public boolean deleteExistingBackup(Context context, String packageName){
        // The result is false only when an exception is caught, for instance when listFiles
        // returns null; a missing match or a missing folder still yields true.
        boolean isAlreadyThereApp = true;
        try {
            File backupDir;
            // The folder choice mirrors the Lollipop logic of doInBackground: internal storage,
            // else the SD card path when a card is available, else rootPath.
            if (storageHelper.getStorageType().equalsIgnoreCase("internal")) {
                backupDir = new File(StoragePaths.rootPath+ preferences.getString("backuppath", "AppsBackup")+File.separator);
            } else {
                if (StorageUtils.isSdCardAvailable(context)) {
                    backupDir = new File(StorageUtils.getSdCardPath(context) + "/" + preferences.getString("backuppath", "AppsBackup") +File.separator);
                } else {
                    backupDir = new File(StoragePaths.rootPath + preferences.getString("backuppath", "AppsBackup")+File.separator);
                }
            }
            // A missing folder is created so that the scan below sees an empty listing.
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            if (backupDir.exists() && backupDir.isDirectory()) {

                File files[] = backupDir.listFiles();

                for(File file:files){
                    // Zero-length files are skipped, and only names ending in lowercase ".apk" are
                    // parsed.
                    if (file.length()>0){
                        if (file.getPath().endsWith(".apk")) {
                            PackageManager packageManager = context.getPackageManager();
                            // getPackageArchiveInfo reads the package name from inside the
                            // archive, so renamed backups still match. It returns null for files
                            // it cannot parse, and those are passed over.
                            PackageInfo info = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
                            if (info != null) {
                                final ApplicationInfo applicationInfo = info.applicationInfo;

                                // Package names are matched ignoring case.
                                if (applicationInfo.packageName.equalsIgnoreCase(packageName)){
                                    isAlreadyThereApp = true;
                                    // From Lollipop on, deletion goes through
                                    // StorageUtils.deleteDocument with the SD card tree URI. Older
                                    // versions call File.delete and ignore its result.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        StorageUtils.deleteDocument(file, false, context, Uri.parse(sdCardHelper.getSdCardUri()));
                                    }else {
                                        file.delete();
                                    }
                                    // The loop stops at the first match, so one call removes at
                                    // most one backup even if several versions are stored.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                isAlreadyThereApp =  true;
            }
        }catch(Exception e){
            isAlreadyThereApp = false;
            e.printStackTrace();
        }
        return isAlreadyThereApp;
    }
    /*deleteExistingBackup ended*/
}
