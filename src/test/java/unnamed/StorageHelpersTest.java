/*
 * Tests StorageUtils' card detection, document-tree copy and delete, plain file copy and size
 * math. A removable card is simulated as a storage volume backed by ExternalStorageProvider, and
 * tree is the document tree of that volume's root. Each test starts from an emptied card folder.
 * Expected values come from the files on disk and from StorageUtils' own byte totals.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;

/** The storage rules the backup, restore and storage-switch jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageHelpersTest {
    /**
     * Authority for ExternalStorageProvider; the tree URIs are built against it.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";
    static final byte[] APK = {80, 75, 3, 4, 1, 2, 3};
    Application app;
    File card;
    Uri tree;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY);
        card = addVolume("1A2B-3C4D", true, Environment.MEDIA_MOUNTED);
        // Document id "1A2B-3C4D:" is the root of the volume with that fsUuid.
        tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1A2B-3C4D:");
    }

    /**
     * Adds a volume named after its uuid, with the given removable flag and mount state, backed by
     * a host folder.
     */
    File addVolume(String uuid, boolean removable, String state) {
        // the host keeps external dirs between tests: start each from an empty card
        File folder = ShadowEnvironment.addExternalDir(uuid);
        deleteContents(folder);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("public:" + uuid, folder, uuid, Process.myUserHandle(), state)
                        .setIsPrimary(false).setIsRemovable(removable).setFsUuid(uuid).build());
        return folder;
    }

    /**
     * Deletes depth-first so that folders are empty when removed. The folder itself is kept, and a
     * plain file (null listing) ends the recursion.
     */
    static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteContents(children[i]);
            children[i].delete();
        }
    }

    /** The card's backup folder, created in the picked tree as BackupStorageActivity does. */
    Uri pickTree() {
        // The document URI of the tree's own root, which createDocument needs as the parent.
        Uri self = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        try {
            return DocumentsContract.createDocument(app.getContentResolver(), self, DocumentsContract.Document.MIME_TYPE_DIR, "AppsBackup");
        } catch (Exception e) {
            // Checked exceptions from the provider fail the test right here.
            throw new AssertionError(e);
        }
    }

    File internalApk(String name) throws Exception {
        File folder = new File(StoragePaths.rootPath + "AppsBackup");
        folder.mkdirs();
        File apk = new File(folder, name);
        // Writes the small APK byte array into StoragePaths.rootPath/AppsBackup.
        Files.write(apk.toPath(), APK);
        return apk;
    }

    @Test
    public void copiesAndDeletesSkipWhatTheyCannotDo() throws Exception {
        Uri folder = pickTree();
        // a subfolder of the internal backups is not copied, and leaves no document behind
        File sub = new File(StoragePaths.rootPath + "AppsBackup/old");
        sub.mkdirs();
        // A directory is refused, and no empty document is left in the card folder, which still
        // lists 0 entries.
        assertFalse(StorageUtils.copyFileToTree(sub.getPath(), "old", folder, app));
        assertEquals(0, new File(card, "AppsBackup").list().length);
        // a document that is not there is not deleted; a backup off the card is deleted directly
        assertFalse(StorageUtils.deleteDocument(new File(card, "AppsBackup/Gone_1.apk"), false, app, tree));
        File internal = internalApk("Calc_1.2.apk");
        assertTrue(StorageUtils.deleteDocument(internal, false, app, tree));
        assertFalse(internal.exists());
        // the plain copy between card and internal storage makes the destination folder
        File cardApk = new File(card, "AppsBackup/Notes_2.apk");
        Files.write(cardApk.toPath(), APK);
        File target = new File(StoragePaths.rootPath + "restored");
        // copyFile(sourceFolder, name, targetFolder) creates the missing "restored" folder and
        // copies the bytes. A missing source name returns false.
        assertTrue(StorageUtils.copyFile(cardApk.getParent(), "Notes_2.apk", target.getPath()));
        assertArrayEquals(APK, Files.readAllBytes(new File(target, "Notes_2.apk").toPath()));
        assertFalse(StorageUtils.copyFile(cardApk.getParent(), "Missing.apk", target.getPath()));
    }

    @Test
    public void theCardIsAMountedRemovableVolume() {
        assertEquals(card.getPath(), StorageUtils.getSdCardPath(app));
        assertTrue(StorageUtils.isSdCardAvailable(app));

        // After the reset, neither volume qualifies: one is not removable and the other is
        // unmounted, so both calls report no card.
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        addVolume("USB-FIXED", false, Environment.MEDIA_MOUNTED);
        addVolume("5E6F-7A8B", true, Environment.MEDIA_UNMOUNTED);
        assertNull(StorageUtils.getSdCardPath(app));
        assertFalse(StorageUtils.isSdCardAvailable(app));
    }

    @Test
    public void sizesAreUsedOverTotalOfTheVolume() {
        String internal = Environment.getExternalStorageDirectory().getPath();
        long total = StorageUtils.getTotalBytes(internal);
        long free = StorageUtils.getFreeBytes(internal);
        assertTrue(total > 0 && free <= total);
        // Used percent is (total − free) × 100 / total, within one point.
        assertEquals((total - free) * 100.0 / total, StorageUtils.getInternalUsedPercent(), 1.0);
        double used = Double.parseDouble(StorageUtils.getInternalUsedGb());
        double all = Double.parseDouble(StorageUtils.getInternalTotalGb());
        // The GB strings must equal bytes divided by StorageUtils.GB, within 0.01 for the total
        // and 0.05 for the used amount.
        assertEquals(total / StorageUtils.GB, all, 0.01);
        assertEquals((total - free) / StorageUtils.GB, used, 0.05);
        // The card folder reports the same total bytes as internal storage.
        assertEquals(StorageUtils.getTotalBytes(card.getPath()), total);
        // 4,500,000 bytes reads "4.50 MB", which means 1 MB here is 1,000,000 bytes; with
        // 1,048,576 it would read 4.29.
        assertEquals("4.50 MB", StorageUtils.formatSize(app, 4_500_000L));
    }
}
