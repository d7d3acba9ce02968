/*
 * Robolectric tests for uploading backups from the restore tab, checked as files in a temporary
 * folder whose path is passed through the drive.dir system property. setUp writes two APK backups,
 * turns system apps off and grants the app's permissions. openRestoreTab stores an account name in
 * drivePref, builds MainActivity, switches to the restore tab and waits for the backup grid.
 * upload() clicks a grid item, picks the dialog's second option and waits for a toast. The tests
 * then compare uploaded bytes and the Drive tab's list and search. Work runs on real threads, so
 * each step polls with await, which also idles the main looper.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import com.lorronor.apkbackup.restore.tool.TestApks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lorronor.apkbackup.restore.tool.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppPermissions;
import unnamed.RestoreFragment;
import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File drive;
    File backups;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The static fragment reference would otherwise carry a fragment from an earlier test into
        // this activity.
        MainActivity.backupFragment = null;
        // the app reads the root once per run; each test has its own storage
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
        backups = new File(StoragePaths.rootPath + "AppsBackup");
        drive = tmp.newFolder("drive");
        // The upload code reads its target folder from this property; the tests then inspect that
        // folder directly.
        System.setProperty("drive.dir", drive.getPath());
        backup("com.example.calc", "Calc", "1.2");
        backup("com.example.clock", "Clock", "3.0");
        // With system apps off the tabs are Backup, Restore and Drive, so index 1 is the restore
        // tab and index 2 is the Drive tab.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("systemapp", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.PERMISSIONS);
    }

    void backup(String pkg, String label, String version) throws Exception {
        TestApks.build(new File(backups, label + "_" + version + ".apk"), pkg, label, version);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about 5 s in all, idling the main looper each time
        // so posted callbacks can change the condition.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the condition still does not hold after the last poll.
        assertTrue(done.getAsBoolean());
    }

    RestoreFragment openRestoreTab(String account) throws Exception {
        // An empty name means no account is set, and the wait below then skips the connection
        // check.
        RuntimeEnvironment.getApplication().getSharedPreferences("drivePref", 0).edit().putString("acname", account).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabLayout.getTabAt(1).select();
        RestoreFragment tab = activity.restoreFragment;
        // Two items are the two backups written for the test, whichever folder is configured.
        await(() -> tab.backupAdapter != null && tab.backupAdapter.getCount() == 2 && (account.isEmpty() || tab.driveClient.isConnected()));
        return tab;
    }

    void upload(RestoreFragment tab, String label) throws Exception {
        // Clears the last toast, so the wait below returns only for this upload's result.
        ShadowToast.reset();
        // Finds the label's position by checking only the first item, so this works only while the
        // grid holds exactly two backups.
        int i = tab.backupAdapter.items.get(0).name.equals(label) ? 0 : 1;
        tab.backupGrid.performItemClick(null, i, i);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The second entry of the item's option list starts the upload.
        options.performItemClick(null, 1, 1);
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void uploadsTwoBackupsThatTheDriveTabListsAndSearches() throws Exception {
        RestoreFragment tab = openRestoreTab("me@example.com");
        upload(tab, "Calc");
        assertEquals("File Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        // The progress dialog closes once the upload ends.
        assertFalse(tab.uploadDialog.isShowing());
        upload(tab, "Clock");
        assertEquals("File Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        // the first upload made the folder, the second found it
        assertArrayEquals(new String[] {"AppsBackup"}, drive.list());
        for (String name : List.of("Calc_1.2.apk", "Clock_3.0.apk")) {
            assertArrayEquals(Files.readAllBytes(new File(backups, name).toPath()), Files.readAllBytes(new File(drive, "AppsBackup/" + name).toPath()));
        }

        // Tab index 2 is the Drive tab, because system apps are off.
        activity.tabLayout.getTabAt(2).select();
        await(() -> activity.driveFragment.driveAdapter.getCount() == 2);
        // "clo" matches Clock_3.0.apk but not Calc_1.2.apk.
        activity.searchView.setQuery("clo", false);
        await(() -> activity.driveFragment.driveAdapter.getCount() == 1);
        assertEquals("Clock_3.0.apk", activity.driveFragment.driveAdapter.getItem(0));
    }

    @Test
    public void uploadsFromTheConfiguredFolderAndNothingWhenTheBackupCannotBeRead() throws Exception {
        // The backuppath preference moves the backup folder; the Calc and Clock files from setUp
        // stay in AppsBackup and are not listed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("backuppath", "MyBackups").commit();
        // Reassigned so that backup() and the byte check below use the configured folder.
        backups = new File(StoragePaths.rootPath + "MyBackups");
        backup("com.example.notes", "Notes", "2.0");
        backup("com.example.timer", "Timer", "1.0");
        RestoreFragment tab = openRestoreTab("me@example.com");
        upload(tab, "Notes");
        assertEquals("File Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        // Uploads still land in AppsBackup on the drive side, even though the local folder is
        // MyBackups.
        assertArrayEquals(Files.readAllBytes(new File(backups, "Notes_2.0.apk").toPath()), Files.readAllBytes(new File(drive, "AppsBackup/Notes_2.0.apk").toPath()));

        // the backup is gone from the folder after the grid listed it
        new File(backups, "Timer_1.0.apk").delete();
        upload(tab, "Timer");
        // Runs any main-thread callbacks left after the failure toast, so the dialog state below
        // is final.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed To Upload", ShadowToast.getTextOfLatestToast());
        assertFalse(tab.uploadDialog.isShowing());
        // The failed upload leaves only the earlier upload in the drive folder.
        assertArrayEquals(new String[] {"Notes_2.0.apk"}, new File(drive, "AppsBackup").list());
    }

    @Test
    public void withoutAnAccountTheUploadAsksToSetOne() throws Exception {
        RestoreFragment tab = openRestoreTab("");
        tab.backupGrid.performItemClick(null, 0, 0);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(null, 1, 1);
        // With no account set, the upload option shows an alert instead of uploading.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set Account", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddDriveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing Set Account opens AddDriveActivity and closes the main screen.
        assertTrue(activity.isFinishing());
        // Nothing was written to the drive folder.
        assertEquals(0, drive.list().length);
    }
}
