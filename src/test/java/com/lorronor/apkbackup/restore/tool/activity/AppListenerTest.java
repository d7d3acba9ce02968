/*
 * Robolectric tests for the package-added path. setUp registers an AppListener for
 * ACTION_PACKAGE_ADDED. install() puts a built APK into the shadow package manager, broadcasts the
 * event, drains the background work and returns the activity intent that was started. The tests
 * then check the backup folder's files and an AppsReceverActivity built from that intent. The
 * preferences autobackup, override and showautonotification, plus the storage choice, pick the
 * branch taken. card() switches storage to a mounted removable volume and can save a picked
 * document tree. After every click or broadcast a test must call settle(), because copies finish
 * on AsyncTask and results come back on the main looper.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import com.lorronor.apkbackup.restore.tool.TestApks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import unnamed.SdCardHelper;
import unnamed.StorageHelper;
import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class AppListenerTest {
    /**
     * Every broadcast from install() names this package, whatever the APK's own package is; an APK
     * of another package is only ever copied into a folder, never installed.
     */
    static final String PKG = "com.example.calc";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    SharedPreferences prefs;
    /**
     * Internal backup folder under StoragePaths.rootPath; tests without a card read their results
     * here.
     */
    File backups;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        backups = new File(StoragePaths.rootPath, "AppsBackup"); // rootPath is read once per run: empty it
        // Deletes only the plain files directly inside; the exists() check keeps listFiles() off a
        // missing folder.
        for (File old : backups.exists() ? backups.listFiles() : new File[0]) old.delete();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // The broadcast carries a "package:" Uri, and an IntentFilter with no data scheme matches
        // only intents without data, so without this scheme the listener would never receive the
        // event.
        filter.addDataScheme("package");
        app.registerReceiver(new AppListener(), filter);
    }

    /** Backups go to a mounted card; with pick, its AppsBackup folder is the tree the user picked. */
    File card(boolean pick) throws Exception {
        // The "removable" storage choice sends backups to the card branch instead of the internal
        // folder.
        new StorageHelper(app).editor.putString("storage", "removable").commit();
        // Registers the provider under the same authority as the tree URIs built below, so
        // document calls on those URIs reach a real provider.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        File card = ShadowEnvironment.addExternalDir("1A2B-3C4D");
        // The volume's id and fsUuid match the card directory's name and the "1A2B-3C4D:"
        // document-id prefix of the tree, which ties the tree to this directory.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("public:1A2B-3C4D",
                card, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).setFsUuid("1A2B-3C4D").build());
        File folder = new File(card, "AppsBackup");
        // Starts the card folder empty, so assertBackups sees only what this test wrote.
        for (File old : folder.exists() ? folder.listFiles() : new File[0]) old.delete();
        folder.mkdirs();
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:");
        // The document id is root-relative: "1A2B-3C4D:" plus "AppsBackup" names the folder
        // created above.
        Uri dir = DocumentsContract.buildDocumentUriUsingTree(tree, "1A2B-3C4D:AppsBackup");
        // With pick false no tree is saved, and the failure tests below expect every card copy to
        // fail in that case.
        if (pick) new SdCardHelper(app).save(dir.toString(), "AppsBackup", DocumentsContract.Document.MIME_TYPE_DIR, tree.toString(), "");
        return folder;
    }

    /** A real APK made by aapt: package pkg, label "Calc", version name version. */
    File apk(String pkg, String version) throws Exception {
        return TestApks.build(new File(tmp.newFolder(), "app.apk"), pkg, "Calc", version);
    }

    /** Installs the APK on the host, sends the package-added broadcast as Android does, returns the activity started. */
    Intent install(File apk) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        // Points the app's source paths at the built file, so a backup copies these exact bytes
        // and the tests can compare them byte for byte.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        settle();
        // Null when nothing was started, as when the notification setting is off.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets the app's background work run out: twice through AsyncTask's serial queue, then the main looper. */
    void settle() throws Exception {
        // Runs queued main-thread work first, since that work may be what queues the background
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            // A no-op marker: on AsyncTask's serial executor it runs only after every task queued
            // before it, so done.get() blocks until those tasks finish.
            FutureTask<Object> done = new FutureTask<>(() -> null);
            AsyncTask.execute(done);
            done.get();
        }
        // Delivers the results the finished tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] bytes(File folder) throws Exception {
        // Reads the backup under the fixed name Calc_1.2.apk, so the call also fails if the file
        // was saved under another name.
        return Files.readAllBytes(new File(folder, "Calc_1.2.apk").toPath());
    }

    void assertBackups(File dir, String... names) {
        // Null if the folder does not exist, which then fails in the sort.
        String[] found = dir.list();
        Arrays.sort(found);
        // Expected names must be passed in sorted order to match.
        assertArrayEquals(names, found);
    }

    @Test
    public void installBacksUpApkAndOpensItsScreen() throws Exception {
        File apk = apk(PKG, "1.2");
        Intent started = install(apk);
        // With autobackup left unset, the install alone produces a byte-identical copy of the APK.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), bytes(backups));
        AppsReceverActivity screen = Robolectric.buildActivity(AppsReceverActivity.class, started).setup().get();
        assertEquals("Calc", screen.name.getText().toString());
        assertEquals("Version : 1.2", screen.version.getText().toString());
        // Size text uses the platform formatter on the APK's length, so it matches whatever units
        // the locale gives.
        assertEquals(Formatter.formatFileSize(app, apk.length()), screen.size.getText().toString());
        assertEquals("Backup Successful.", screen.success.getText().toString());
        // The Backup button is hidden because the copy already exists.
        assertEquals(View.GONE, screen.backupLayout.getVisibility());
    }

    @Test
    public void overrideReplacesOnlyTheOlderBackupOfThatPackage() throws Exception {
        prefs.edit().putBoolean("override", true).commit();
        backups.mkdirs();
        // Pre-existing Calc_1.0.apk belongs to PKG, so override should remove it.
        Files.copy(apk(PKG, "1.0").toPath(), new File(backups, "Calc_1.0.apk").toPath());
        // Other_1.0.apk belongs to another package, so it must survive even though its version
        // matches.
        Files.copy(apk("com.example.other", "1.0").toPath(), new File(backups, "Other_1.0.apk").toPath());
        install(apk(PKG, "1.2"));
        // Result: the old Calc backup is replaced by Calc_1.2.apk, and Other_1.0.apk is kept.
        assertBackups(backups, "Calc_1.2.apk", "Other_1.0.apk");
    }

    /** With autobackup off the install only offers the Backup button; pressing it backs up, and override keeps that copy. */
    @Test
    public void backupButtonWhenAutobackupOff() throws Exception {
        prefs.edit().putBoolean("autobackup", false).putBoolean("override", true).commit();
        File apk = apk(PKG, "1.2");
        AppsReceverActivity screen = Robolectric.buildActivity(AppsReceverActivity.class, install(apk)).setup().get();
        // With autobackup off the install writes nothing.
        assertFalse(new File(backups, "Calc_1.2.apk").exists());
        assertEquals(View.VISIBLE, screen.backupLayout.getVisibility());
        screen.backupLayout.performClick();
        settle();
        assertBackups(backups, "Calc_1.2.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), bytes(backups));
        assertEquals("Backup Successful.", screen.success.getText().toString());
    }

    @Test
    public void withoutNotificationOnlyToasts() throws Exception {
        prefs.edit().putBoolean("showautonotification", false).commit();
        // With notifications off, no activity is started, so install() returns null and only a
        // toast reports the backup.
        assertNull(install(apk(PKG, "1.2")));
        assertEquals("Backup Created Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardBackupGoesThroughTheTree() throws Exception {
        prefs.edit().putBoolean("override", true).commit();
        // Override is on, so the Calc_1.0.apk placed in the card folder must go, and the new copy
        // must arrive through the saved tree.
        File folder = card(true);
        Files.copy(apk(PKG, "1.0").toPath(), new File(folder, "Calc_1.0.apk").toPath());
        File apk = apk(PKG, "1.2");
        install(apk);
        assertBackups(folder, "Calc_1.2.apk");
        // The card copy keeps the installed APK's bytes.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), bytes(folder));
    }

    @Test
    public void failedCardCopyOffersTheButtonAgain() throws Exception {
        prefs.edit().putBoolean("autobackup", false).commit();
        // No saved tree, so the copy to the card cannot be written.
        File folder = card(false);
        AppsReceverActivity screen = Robolectric.buildActivity(AppsReceverActivity.class, install(apk(PKG, "1.2"))).setup().get();
        screen.backupLayout.performClick();
        settle();
        // The failed copy leaves no file behind, not even an empty one.
        assertEquals(0, folder.list().length);
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.success.getVisibility());
        // The Backup button stays visible, so the user can try again.
        assertEquals(View.VISIBLE, screen.backupLayout.getVisibility());
    }

    /** The screen of a package that is no longer installed: pressing Backup reports the failure. */
    @Test
    public void backupOfAPackageNotInstalledFails() throws Exception {
        prefs.edit().putBoolean("autobackup", false).commit();
        AppsReceverActivity screen = Robolectric.buildActivity(AppsReceverActivity.class,
                new Intent(app, AppsReceverActivity.class).putExtra("pack", PKG)).setup().get();
        screen.backupLayout.performClick();
        settle();
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
    }

    /** The installed APK is gone when Backup is pressed: internal storage, then the root folder in place of a missing card. */
    @Test
    public void failedCopyIsNotShownAsSuccess() throws Exception {
        prefs.edit().putBoolean("autobackup", false).commit();
        File apk = apk(PKG, "1.2");
        AppsReceverActivity screen = Robolectric.buildActivity(AppsReceverActivity.class, install(apk)).setup().get();
        // Removes the APK that sourceDir points to, so the copy has nothing to read.
        apk.delete();
        screen.backupLayout.performClick();
        settle();
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
        // Second attempt uses removable storage, but this test registers no card volume.
        new StorageHelper(app).editor.putString("storage", "removable").commit();
        screen.backupLayout.performClick();
        settle();
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
    }

    /** A card copy that fails is not reported as a backup: the screen offers its button, the toast says it failed. */
    @Test
    public void failedAutoBackupIsNotShownAsSuccess() throws Exception {
        card(false);
        AppsReceverActivity screen = Robolectric.buildActivity(AppsReceverActivity.class, install(apk(PKG, "1.2"))).setup().get();
        // The copy to a card without a saved tree failed, so the screen shows no success.
        assertEquals(View.GONE, screen.success.getVisibility());
        assertEquals(View.VISIBLE, screen.backupLayout.getVisibility());
        // A second install, with notifications off, checks that the toast path also reports the
        // failure.
        prefs.edit().putBoolean("showautonotification", false).commit();
        install(apk(PKG, "1.2"));
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
    }
}
