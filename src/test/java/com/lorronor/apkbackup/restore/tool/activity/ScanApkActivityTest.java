/*
 * Drives ScanApkActivity under Robolectric on the primary external storage folder and checks what
 * it lists and what its per-row dialog does. The scan's AsyncTask work runs inline, and the main
 * looper is idled after setup or a dialog choice, so results are in place before each assertion.
 * The first test reaches the screen from MainActivity's menu, then uses the details, delete and
 * install options in that order on the same list. The second test checks the empty-storage message
 * and how an unreadable APK is shown.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import com.lorronor.apkbackup.restore.tool.TestApks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorronor.apkbackup.restore.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import unnamed.AppPermissions;

@RunWith(RobolectricTestRunner.class)
public class ScanApkActivityTest {
    /**
     * Primary external storage directory. Every test writes its files under it before the activity
     * scans.
     */
    File root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        // Runs AsyncTask background work on the calling thread, so a scan has finished by the time
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds a real APK with version "1.0" at the given path.
     */
    static void apk(File file, String pkg, String label) throws Exception {
        TestApks.build(file, pkg, label, "1.0");
    }

    /**
     * Idling the main looper after setup applies whatever the scan posted back, so the list or
     * progress message is final when returned.
     */
    ScanApkActivity open() {
        ScanApkActivity a = Robolectric.setupActivity(ScanApkActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Passing null as the convertView makes the adapter build a fresh row for position i, so no
     * recycled view is involved.
     */
    static String rowText(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Clicks an option in the most recent dialog's list, using the option index as both position
     * and id, then idles so the action's effects are visible.
     */
    static void choose(int option) {
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensTheListOfApksToRestoreDeleteAndDetail() throws Exception {
        File calc = new File(root, "Download/calc.apk");
        File notes = new File(root, "backup/old/notes.apk");
        apk(calc, "com.example.calc", "Calc");
        apk(notes, "com.example.notes", "Notes");
        // A non-APK file in the same folder, which must not show up in the list.
        Files.write(new File(root, "Download/readme.txt").toPath(), "text".getBytes());

        // Grants every permission in AppPermissions.PERMISSIONS before MainActivity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.PERMISSIONS);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.scanApk);
        // Builds ScanApkActivity from the exact intent MainActivity started, rather than a fresh
        // one.
        ScanApkActivity a = Robolectric.buildActivity(ScanApkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.progressMsg.getVisibility());
        // Only the two APKs count, including the one two folders deep, with Calc first and Notes
        // second.
        assertEquals(2, a.listView.getAdapter().getCount());
        assertEquals("Calc", rowText(a.listView, 0, R.id.fname));
        assertEquals("Notes", rowText(a.listView, 1, R.id.fname));
        assertEquals(notes.getAbsolutePath(), rowText(a.listView, 1, R.id.textViewPath));

        a.listView.performItemClick(null, 0, 0);
        // Option 2 opens the details dialog. A small built APK shows "0 Kb".
        choose(2);
        assertEquals("calc.apk", dialogText(R.id.tv_appname));
        assertEquals(calc.getAbsolutePath(), dialogText(R.id.tv_apppath));
        assertEquals("0 Kb", dialogText(R.id.tv_appsize));

        a.listView.performItemClick(null, 1, 1);
        // Option 1 deletes Notes both from disk and from the list, leaving one row.
        choose(1);
        assertTrue(!notes.exists());
        assertEquals(1, a.listView.getAdapter().getCount());

        a.listView.performItemClick(null, 0, 0);
        // After the delete, position 0 is still Calc; option 0 starts an install through the
        // content provider authority below.
        choose(0);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lorronor.apkbackup.restore.tool.provider", install.getData().getAuthority());
    }

    @Test
    public void unreadableApkGetsDetailsAndNoApkSaysSo() throws Exception {
        // Runs before any file exists, so the scan finds nothing and the progress text says so.
        assertEquals("No APK files found", open().progressMsg.getText().toString());

        File broken = new File(root, "broken.apk");
        try (RandomAccessFile f = new RandomAccessFile(broken, "rw")) {
            // A file of 1,500,000 zero bytes that cannot be parsed as an APK.
            f.setLength(1500000);
        }
        apk(new File(root, "calc.apk"), "com.example.calc", "Calc");
        ScanApkActivity a = open();
        // Row 0 is bound into the view already used for row 1. Its name, path and empty icon must
        // all be overwritten rather than left over from Calc.
        View row = a.listView.getAdapter().getView(0, a.listView.getAdapter().getView(1, null, a.listView), a.listView);
        assertEquals("broken.apk", ((TextView) row.findViewById(R.id.fname)).getText().toString()); // not the recycled Calc row's
        assertEquals(broken.getAbsolutePath(), ((TextView) row.findViewById(R.id.textViewPath)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        a.listView.performItemClick(null, 0, 0);
        choose(2);
        // 1,500,000 bytes must show as "1 Mb".
        assertEquals("1 Mb", dialogText(R.id.tv_appsize));
    }
}
