/*
 * Tests the settings screen and BackupStorageActivity, which moves the backup folder between
 * internal storage and a removable card. A card is simulated as a mounted removable storage volume
 * plus ExternalStorageProvider, so a picked document tree can be written like a real card. Each
 * test points StoragePaths.rootPath at the external storage folder, and state is checked through
 * the StoragePref and UriPref shared preferences and the files on disk. The main test switches to
 * the card, back to internal, then to the card again, to show that the first card switch asks for
 * a tree and later ones reuse it.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceActivity;
import android.provider.DocumentsContract;
import android.widget.ListView;

import com.android.externalstorage.ExternalStorageProvider;
import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.sdCard.CircularProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;
    /**
     * The internal backup folder the tests fill and check; the settings summary is expected to
     * show this same path.
     */
    File internal = new File(Environment.getExternalStorageDirectory(), "AppsBackup");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // rootPath is static, so it is set again before every test.
        unnamed.StoragePaths.rootPath = Environment.getExternalStorageDirectory() + "/"; // this test's own folder
    }

    static File addCard() {
        // The nanoTime suffix keeps each card folder new. A reused name would bring files from an
        // earlier test.
        File card = ShadowEnvironment.addExternalDir("card" + System.nanoTime()); // a new folder: these outlive a test
        Application app = RuntimeEnvironment.getApplication();
        // A mounted, non-primary, removable volume whose fsUuid "1A2B-3C4D" matches the document
        // ids used in the tree URIs below.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("public:8,1",
                card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false)
                .setIsRemovable(true).setFsUuid("1A2B-3C4D").build());
        // Registers ExternalStorageProvider under the external storage documents authority, with
        // grantable URI permissions and MANAGE_DOCUMENTS for reading and writing, so tree URIs on
        // the card resolve to real files.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        return card;
    }

    /**
     * Matches rows by identity with the Preference object and clicks each match. If the key is
     * missing, nothing is clicked and nothing fails.
     */
    static void clickPreference(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // Checks that the last started activity is of the expected class, then builds and sets up
        // that activity from the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingsShowFolderStorageAndDriveAccount() {
        // A logged-in Drive account, which the settings screen must show as the summary and leave
        // disabled.
        app.getSharedPreferences("drivePref", 0).edit().putBoolean("loggedin", true).putString("acname", "ann@example.com").commit();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(Environment.getExternalStorageDirectory() + "/AppsBackup", settings.findPreference("backuppath").getSummary());
        assertEquals("Current : Internal Storage", settings.findPreference("swichstorage").getSummary());
        assertEquals("ann@example.com", settings.findPreference("googledrive").getSummary());
        assertFalse(settings.findPreference("googledrive").isEnabled());
        // The back icon opens MainActivity and finishes the settings screen.
        settings.findViewById(R.id.iv_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void switchToCardAndBack() throws Exception {
        File card = addCard();
        internal.mkdirs();
        Files.write(new File(internal, "Calc_1.2.apk").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(internal, "Notes_2.0.apk").toPath(), new byte[]{4, 5});
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        clickPreference(settings.get(), "swichstorage");
        BackupStorageActivity storage = next(settings.get(), BackupStorageActivity.class);
        storage.sdRadio.performClick();
        // The first switch to the card shows a confirmation dialog. Its yes button then asks for a
        // tree with ACTION_OPEN_DOCUMENT_TREE.
        storage.switchButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent picker = shadowOf(storage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The tree rooted at the card volume itself, so the backups land in card/AppsBackup. The
        // files keep their sizes of 3 and 2 bytes.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:");
        shadowOf(storage).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, new File(card, "AppsBackup/Calc_1.2.apk").length());
        assertEquals(2, new File(card, "AppsBackup/Notes_2.0.apk").length());
        assertEquals("removable", app.getSharedPreferences("StoragePref", 0).getString("storage", ""));
        assertTrue(storage.isFinishing());
        // Pausing and resuming makes the settings screen show the new storage and path in its
        // summaries.
        settings.pause().resume();
        assertEquals("Current : Sd Card", settings.get().findPreference("swichstorage").getSummary());
        assertEquals(card + "/AppsBackup", settings.get().findPreference("backuppath").getSummary());

        // Calc is removed from internal storage, so the 3 bytes found there afterwards can only
        // come from the copy back from the card.
        new File(internal, "Calc_1.2.apk").delete();
        clickPreference(settings.get(), "swichstorage");
        storage = next(settings.get(), BackupStorageActivity.class);
        storage.internalRadio.performClick();
        assertTrue(storage.switchButton.isEnabled());
        // Switching to internal storage needs no dialog or picker: the click alone copies the
        // files back and saves "internal".
        storage.switchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, new File(internal, "Calc_1.2.apk").length());
        assertEquals("internal", app.getSharedPreferences("StoragePref", 0).getString("storage", ""));

        // again to the card: the remembered tree is written at once, over the backups already there
        clickPreference(settings.get(), "swichstorage");
        storage = next(settings.get(), BackupStorageActivity.class);
        storage.sdRadio.performClick();
        storage.switchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still exactly two files, with the same bytes: the copy overwrote the existing backups
        // instead of adding more beside them.
        assertEquals(2, new File(card, "AppsBackup").list().length);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(card, "AppsBackup/Calc_1.2.apk").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(card, "AppsBackup/Notes_2.0.apk").toPath()));
    }

    @Test
    public void pickedFolderWithoutTheBackupFolderGetsOne() throws Exception {
        File card = addCard();
        // The card root already has an AppsBackup folder, but the picked tree is Download. The
        // copy must go to Download/AppsBackup, which it creates.
        new File(card, "AppsBackup").mkdirs();
        new File(card, "Download").mkdirs();
        internal.mkdirs();
        Files.write(new File(internal, "Calc_1.2.apk").toPath(), new byte[]{1, 2, 3});
        BackupStorageActivity storage = Robolectric.setupActivity(BackupStorageActivity.class);
        storage.sdRadio.performClick();
        storage.switchButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:Download");
        shadowOf(storage).receiveResult(shadowOf(storage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, new File(card, "Download/AppsBackup/Calc_1.2.apk").length());
        assertEquals("removable", app.getSharedPreferences("StoragePref", 0).getString("storage", ""));
    }

    @Test
    public void internalOptionShowsTheUsedShareOfInternalStorage() throws Exception {
        // Starts out on the card so that choosing internal storage is a change.
        app.getSharedPreferences("StoragePref", 0).edit().putString("storage", "removable").commit();
        BackupStorageActivity storage = Robolectric.setupActivity(BackupStorageActivity.class);
        storage.internalRadio.performClick();
        // Lets two seconds of main-looper time pass before the bar's value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Field progress = CircularProgressBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // The bar's private progress field must equal the used share of internal storage,
        // formatted with percentFormat and parsed back as an integer.
        assertEquals((int) Integer.valueOf(storage.percentFormat.format(StorageUtils.getInternalUsedPercent())), progress.getInt(storage.internalProgressBar));
    }

    @Test
    public void switchWithNoCardSaysSo() {
        BackupStorageActivity storage = Robolectric.setupActivity(BackupStorageActivity.class);
        storage.sdRadio.performClick();
        storage.switchButton.performClick();
        // With no removable volume added, the switch only shows a toast, and the saved storage
        // stays internal.
        assertEquals("No Sd Card Detected.", ShadowToast.getTextOfLatestToast());
        assertEquals("internal", app.getSharedPreferences("StoragePref", 0).getString("storage", "internal"));
    }

    @Test
    public void cancelledPickerChangesNothing() {
        addCard();
        BackupStorageActivity storage = Robolectric.setupActivity(BackupStorageActivity.class);
        storage.sdRadio.performClick();
        storage.switchButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // A cancelled picker stores no tree URI and no storage choice, and the activity stays
        // open.
        shadowOf(storage).receiveResult(shadowOf(storage).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("internal", app.getSharedPreferences("StoragePref", 0).getString("storage", "internal"));
        assertEquals("", app.getSharedPreferences("UriPref", 0).getString("treeuri", ""));
        assertFalse(storage.isFinishing());
    }
}
