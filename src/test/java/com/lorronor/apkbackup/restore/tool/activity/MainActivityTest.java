/*
 * Robolectric tests for MainActivity's tabs, search, settings gate, package-added listening,
 * permission request and backup flow. setUp resets state that is static and shared across
 * activities: backupFragment, rootPath and the backupLoaded and systemLoaded flags. It then
 * installs two user apps and one system app. The flags start true, and the tests wait for them to
 * turn false before reading the lists. build() writes the systemapp preference and grants
 * permissions before creating the activity, so the tab set is fixed at creation. start() runs the
 * full setup lifecycle.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import com.lorronor.apkbackup.restore.tool.TestApks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorronor.apkbackup.restore.tool.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppAdapter;
import unnamed.AppPermissions;
import unnamed.BackupFragment;
import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainActivity.backupFragment = null;
        StoragePaths.rootPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/"; // this test's own folder
        // Both flags are set true here; the tests wait for them to become false before reading the
        // tab lists.
        MainActivity.backupLoaded = MainActivity.systemLoaded = true;
        install("com.example.calc", "Calc", "1.2", false);
        install("com.example.clock", "Clock", "3.0", false);
        install("com.example.phone", "Phone", "9", true);
    }

    /** Installs an app whose APK aapt builds from a one-line manifest. */
    private void install(String pkg, String label, String version, boolean system) throws Exception {
        // Each app gets its own temporary folder, so the three base.apk files do not overwrite one
        // another.
        File apk = TestApks.build(new File(tmp.newFolder(), "base.apk"), pkg, label, version);
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        // FLAG_SYSTEM puts Phone only in the system tab's list; the other two apps get no flags.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about 5 s in all, idling the main looper between
        // checks.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<MainActivity> build(boolean systemApps) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("systemapp", systemApps).commit();
        shadowOf(app).grantPermissions(AppPermissions.PERMISSIONS);
        // Only creates the controller; the caller chooses which lifecycle steps to run.
        return Robolectric.buildActivity(MainActivity.class);
    }

    private ActivityController<MainActivity> start(boolean systemApps) {
        return build(systemApps).setup();
    }

    private static List<String> names(BackupFragment fragment) {
        List<String> names = new ArrayList<>();
        // Names come back in adapter order, which the list comparisons below rely on.
        for (AppAdapter.AppItem item : fragment.appAdapter.items) {
            names.add(item.name);
        }
        return names;
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            titles.add(activity.tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void tabsFollowTheSystemAppSetting() throws Exception {
        ActivityController<MainActivity> off = start(false);
        // With system apps off there is no System tab.
        assertEquals(List.of("Backup", "Restore", "Drive"), titles(off.get()));
        await(() -> !MainActivity.backupLoaded);
        // The system app is kept out of the user-app list.
        assertFalse(names(MainActivity.backupFragment).contains("Phone"));
        off.pause().stop().destroy();

        MainActivity.systemLoaded = true; // the run without the tab cleared it
        MainActivity on = start(true).get();
        // With system apps on, System becomes tab index 1.
        assertEquals(List.of("Backup", "System", "Restore", "Drive"), titles(on));
        await(() -> !MainActivity.systemLoaded);
        assertEquals(List.of("Phone"), names(on.systemFragment));
    }

    @Test
    public void searchNarrowsTheCurrentTabsList() throws Exception {
        MainActivity activity = start(true).get();
        // Also waits for the search view, which exists only once the menu has been built.
        await(() -> !MainActivity.backupLoaded && !MainActivity.systemLoaded && activity.searchView != null);
        // "cl" matches Clock but not Calc, whose lowercase "calc" does not contain "cl".
        activity.searchView.setQuery("cl", false);
        await(() -> names(MainActivity.backupFragment).equals(List.of("Clock")));

        // Tab 1 is System here, so the search hint and the filter switch to the system list.
        activity.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search system apps", activity.searchView.getQueryHint().toString());
        activity.searchView.setQuery("x", false);
        // "x" matches nothing in the system list, which holds only Phone.
        await(() -> names(activity.systemFragment).isEmpty());
    }

    @Test
    public void settingsOpenOnlyOnceTheAppListsLoaded() throws Exception {
        // the tabs' lists start loading once the pager is laid out on screen
        ActivityController<MainActivity> controller = build(true).create().start().resume();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        // Settings are refused while the lists are still loading, and the screen stays open.
        assertEquals("Please wait for compete app loading task.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Laying the activity out starts the list loading that the next wait depends on.
        controller.visible();
        await(() -> !MainActivity.backupLoaded && !MainActivity.systemLoaded);
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        // Once loading is done, the same menu item opens SettingActivity and finishes the main
        // screen.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // back from the settings, a new main screen: its backup tab is its own, not the old one's
        BackupFragment old = MainActivity.backupFragment;
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity replaces the static reference rather than reusing the destroyed
        // screen's fragment.
        assertNotSame(old, MainActivity.backupFragment);
        await(() -> MainActivity.backupFragment.getActivity() == again && MainActivity.backupFragment.appAdapter != null);
    }

    @Test
    public void packageAddedAfterLeavingAndReturningIsHeard() throws Exception {
        ActivityController<MainActivity> controller = start(false);
        // Leaves and returns, so the broadcast below checks that the package listener is still
        // registered after a restart.
        controller.pause().stop().restart().resume();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.calc")));
        // Waits, because the notice screen is started from work that finishes asynchronously.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(AppsReceverActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("com.example.calc", notice.getStringExtra("pack"));
    }

    @Test
    public void missingPermissionIsAskedAGrantRebuildsTheTabsADenialCloses() {
        // Built without build(), so permissions are not granted and the activity requests them
        // itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 is the request code the activity uses, and it must pass the same code back.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // 0 is PERMISSION_GRANTED: the tabs are rebuilt, and with system apps off they are Backup,
        // Restore and Drive.
        activity.onRequestPermissionsResult(200, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {0});
        assertEquals(List.of("Backup", "Restore", "Drive"), titles(activity));
        // -1 is PERMISSION_DENIED, which closes the activity.
        activity.onRequestPermissionsResult(200, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {-1});
        assertTrue(activity.isFinishing());
    }
    @Test
    public void backupOfOneAppAndOfTwoApps() throws Exception {
        MainActivity activity = start(false).get();
        await(() -> !MainActivity.backupLoaded);
        BackupFragment tab = MainActivity.backupFragment;
        File folder = new File(StoragePaths.rootPath + "AppsBackup");
        // Clicking a single row backs up that app alone, then opens AnimationActivity with the
        // folder path plus a trailing slash.
        tab.appList.performItemClick(null, names(tab).indexOf("Calc"), 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(folder.getPath() + "/", done.getStringExtra("path"));
        assertEquals(List.of("Calc_1.2.apk"), List.of(folder.list()));

        // Checking rows starts the action mode whose backup action copies every checked app at
        // once.
        tab.appList.setItemChecked(names(tab).indexOf("Calc"), true);
        tab.appList.setItemChecked(names(tab).indexOf("Clock"), true);
        tab.actionMode.getMenu().performIdentifierAction(R.id.action_backup, 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The action mode is cleared after the multi-app backup.
        assertEquals(null, tab.actionMode);
        String[] files = folder.list();
        java.util.Arrays.sort(files);
        assertEquals(List.of("Calc_1.2.apk", "Clock_3.0.apk"), List.of(files));
        for (AppAdapter.AppItem item : tab.appAdapter.items.subList(1, 3)) {
            // Each backup is named label_version.apk, for example Calc_1.2.apk, and has the same
            // length as the installed APK.
            assertEquals(item.apkFile.length(), new File(folder, item.name + "_" + item.version + ".apk").length());
        }

        AnimationActivity screen = Robolectric.buildActivity(AnimationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Backup Successful....\nBackup Path: \n" + folder.getPath() + "/", screen.pathText.getText().toString());
        // the rotation ends as the screen opens; the path shows 200 ms later, the Done button
        // 500 ms after it (with frames run only as the clock moves, not ahead of it)
        assertEquals(View.INVISIBLE, screen.pathText.getVisibility());
        assertEquals(View.INVISIBLE, screen.doneButton.getVisibility());
        // Pausing the choreographer stops frames from running ahead of the clock, so the two
        // visibility steps can be observed separately.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, screen.pathText.getVisibility());
        assertEquals(View.INVISIBLE, screen.doneButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, screen.doneButton.getVisibility());
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frame left waiting
        screen.doneButton.performClick();
        // Done finishes the screen and sets needsReload, so the restore tab lists the two new
        // backups.
        assertTrue(screen.isFinishing() && MainActivity.needsReload);
        activity.tabLayout.getTabAt(1).select();
        await(() -> activity.restoreFragment.backupAdapter != null && activity.restoreFragment.backupAdapter.getCount() == 2);
    }
}
