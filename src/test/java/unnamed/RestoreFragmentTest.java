/*
 * Runs MainActivity's Restore tab against a backup folder holding three built APKs, a text file
 * and an empty .apk. It checks listing, restoring, sharing, info and deleting. Scans run on
 * AsyncTask's serial executor and are not made inline here, so settle() waits for them and then
 * idles the main looper. Each action goes through the item dialog or the multi-select UI, and the
 * tests check the started intents, the files left on disk and the counts shown.
 */
package unnamed;

import com.lorronor.apkbackup.restore.tool.TestApks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** MainActivity's Restore tab on the backup folder: real APKs, a non-APK and an empty file. */
@RunWith(RobolectricTestRunner.class)
public class RestoreFragmentTest {
    File dir;
    MainActivity activity;
    RestoreFragment f;

    @Before
    public void setUp() throws Exception {
        // rootPath is static and shared with other tests, so it is pointed at this test's folder
        // before anything is built.
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getPath() + "/"; // this test's own folder
        dir = new File(StoragePaths.rootPath + "AppsBackup");
        dir.mkdirs();
        apk("com.example.calc", "Calc");
        apk("com.example.notes", "Notes");
        apk("com.example.clock", "Clock");
        Files.write(new File(dir, "readme.txt").toPath(), "text".getBytes());
        // Neither this empty .apk nor readme.txt may count as a backup.
        new File(dir, "empty.apk").createNewFile();
        // Clears the static fragment reference left over from an earlier test.
        MainActivity.backupFragment = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.PERMISSIONS);
        activity = Robolectric.setupActivity(MainActivity.class);
        // Tab 1 is the Restore tab; restoreFragment is read after selecting it.
        activity.tabLayout.getTabAt(1).select();
        f = activity.restoreFragment;
        settle();
    }

    void apk(String pkg, String label) throws Exception {
        // Each APK is named after its label, e.g. Calc.apk, and has version "1.2".
        TestApks.build(new File(dir, label + ".apk"), pkg, label, "1.2");
    }

    /** Waits for the scans (AsyncTask's serial executor) and runs what they posted. */
    void settle() throws Exception {
        // AsyncTask.execute uses the serial executor, so this countdown runs only after every task
        // queued before it. Ten seconds is the limit before the test fails.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index of the backup with this name in the adapter. An unknown name fails with the name as
     * the message.
     */
    int pos(String name) {
        for (int i = 0; i < f.backupAdapter.getCount(); i++) {
            if (f.backupAdapter.items.get(i).name.equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    View cell(String name) {
        // Grid children exist only for visible items, so the adapter position is offset by the
        // first visible position.
        return f.backupGrid.getChildAt(pos(name) - f.backupGrid.getFirstVisiblePosition());
    }

    /** Taps the backup, then the option of its dialog. */
    void choose(String name, int option) throws Exception {
        // The real cell view is passed so that the click handler gets the cell that was tapped.
        f.backupGrid.performItemClick(cell(name), pos(name), pos(name));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, option, option);
        settle();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsParsedApksWithCountAndSize() {
        // Only the three APKs that parse are shown; readme.txt and empty.apk are left out.
        assertEquals(3, f.backupGrid.getAdapter().getCount());
        assertEquals("3", f.quantityText.getText().toString());
        long total = new File(dir, "Calc.apk").length() + new File(dir, "Notes.apk").length() + new File(dir, "Clock.apk").length();
        assertEquals(StorageUtils.formatSize(activity, total), f.sizeText.getText().toString());
        assertEquals("1.2", ((TextView) cell("Notes").findViewById(R.id.tv_backup_version)).getText().toString());
        assertEquals(View.GONE, f.notFoundLayout.getVisibility());
    }

    @Test
    public void restoresOneFromItsDialogAndTwoCheckedFromTheMenuBar() throws Exception {
        choose("Calc", 0);
        Intent install = started();
        // Restoring starts ACTION_INSTALL_PACKAGE through the fileprovider authority, which
        // differs from the provider authority used for sharing.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.lorronor.apkbackup.restore.tool.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("Calc.apk"));

        // Checking two cells shows the menu bar. Its restore button starts exactly two installs,
        // then hides the bar.
        cell("Notes").findViewById(R.id.cb_backup).performClick();
        cell("Clock").findViewById(R.id.cb_backup).performClick();
        assertEquals(View.VISIBLE, f.menuBar.getVisibility());
        f.restoreButton.performClick();
        assertTrue(started().getData().getPath().endsWith(".apk"));
        assertTrue(started().getData().getPath().endsWith(".apk"));
        assertNull(started());
        assertEquals(View.GONE, f.menuBar.getVisibility());
    }

    @Test
    public void sharesAndSendsByEmailWithTheFileAttached() throws Exception {
        choose("Calc", 2);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorronor.apkbackup.restore.tool.provider", stream.getAuthority());
        // The shared URI must open to a file of the same length as Calc.apk.
        assertEquals(new File(dir, "Calc.apk").length(), activity.getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        choose("Notes", 3);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Option 3 wraps an email intent in a chooser, with the app name as subject and the APK
        // attached.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Notes", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Notes.apk"));
    }

    @Test
    public void infoShowsSizeAndDate() throws Exception {
        choose("Clock", 4);
        Dialog info = ShadowDialog.getLatestDialog();
        // Info shows a small backup as "0 Kb" and the file's modification time in dd/MMM/yyyy
        // HH:mm:ss.
        assertEquals("0 Kb", ((TextView) info.findViewById(R.id.tv_appsize)).getText().toString());
        assertEquals(new java.text.SimpleDateFormat("dd/MMM/yyyy HH:mm:ss").format(new File(dir, "Clock.apk").lastModified()),
                ((TextView) info.findViewById(R.id.tv_create_date)).getText().toString());
    }

    @Test
    public void deletesOneFromItsDialogThenTwoThroughTheActionMode() throws Exception {
        choose("Calc", 5);
        assertFalse(new File(dir, "Calc.apk").exists());
        // After the dialog deletes Calc, two backups are left at positions 0 and 1.
        assertEquals("2", f.quantityText.getText().toString());

        f.backupGrid.setItemChecked(0, true);
        f.backupGrid.setItemChecked(1, true);
        // Checking both starts the action mode, whose delete action reports the item handled.
        // settle() then waits for the delete job.
        assertTrue(f.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0));
        settle();
        assertFalse(new File(dir, "Notes.apk").exists() || new File(dir, "Clock.apk").exists());
        assertEquals("0", f.quantityText.getText().toString());
        // With nothing left, the count reads 0 and the not-found layout shows.
        assertEquals(View.VISIBLE, f.notFoundLayout.getVisibility());
    }

    @Test
    public void searchNarrowsTheGrid() throws Exception {
        // The uppercase query must still match "Calc".
        activity.searchView.setQuery("CAL", false);
        // The filtered result arrives later, so this polls up to 100 times, 20 ms apart, about 2
        // seconds in all.
        for (int i = 0; i < 100 && f.backupGrid.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, f.backupGrid.getAdapter().getCount());
        assertEquals("Calc", f.backupAdapter.items.get(0).name);
    }
}
