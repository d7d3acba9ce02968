package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * The SD card (the removable storage Android reports), copies into and deletes from the card's
 * document tree, plain file copies, and the sizes of internal storage and the card.
 */
public class StorageUtils {
    public static final double GB = 1024.0D * 1024.0D * 1024.0D;

    /**
     * The card's root folder (e.g. /storage/1A2B-3C4D), or null when no removable storage is
     * mounted. From Android 11 the storage manager's volumes tell it; before, the app's files
     * folder on each mounted volume, which lies under "<root>/Android/data/".
     */
    public static String getSdCardPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (StorageVolume volume : context.getSystemService(StorageManager.class).getStorageVolumes()) {
                if (volume.isRemovable() && volume.getDirectory() != null) {
                    return volume.getDirectory().getPath();
                }
            }
            return null;
        }
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            int end = dir == null ? -1 : dir.getPath().indexOf("/Android/data/");
            if (end > 0) {
                File root = new File(dir.getPath().substring(0, end));
                try {
                    if (Environment.isExternalStorageRemovable(root)) {
                        return root.getPath();
                    }
                } catch (IllegalArgumentException notAVolume) {
                    // not a storage volume Android knows
                }
            }
        }
        return null;
    }

    public static boolean isSdCardAvailable(Context context) {
        return getSdCardPath(context) != null;
    }

    /**
     * Copies the file at sourcePath into the document called name in the folder that directoryUri
     * (a document of a granted tree) names: over the folder's document of that name if it has one,
     * else into a new one. Returns false when the source cannot be read (e.g. it is a folder) or
     * the document cannot be created or written.
     */
    public static boolean copyFileToTree(String sourcePath, String name, Uri directoryUri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = new FileInputStream(sourcePath)) {
            String mimeType = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            Uri document = null;
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(directoryUri, DocumentsContract.getDocumentId(directoryUri));
            try (Cursor children = resolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
                while (document == null && children.moveToNext()) {
                    if (name.equals(children.getString(1))) {
                        document = DocumentsContract.buildDocumentUriUsingTree(directoryUri, children.getString(0));
                    }
                }
            }
            if (document == null) {
                document = DocumentsContract.createDocument(resolver, directoryUri, mimeType, name);
            }
            if (document == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(document, "wt")) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a backup. A file on the card is deleted as a document of the granted tree (uri is
     * the tree or any document in it), found by its path below the card's root; a file elsewhere
     * is deleted directly. Returns whether it was deleted.
     */
    public static boolean deleteDocument(File file, boolean isDirectory, Context context, Uri uri) {
        String card = getSdCardPath(context);
        String path = file.getAbsolutePath();
        if (card == null || !path.startsWith(card + "/")) {
            return file.delete();
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, uri);
        for (String part : path.substring(card.length() + 1).split("/")) {
            document = document.findFile(part);
            if (document == null) {
                return false;
            }
        }
        return document.delete();
    }

    /** Copies sourceFolder/name to destinationFolder/name, making the destination folder. */
    public static boolean copyFile(String sourceFolder, String name, String destinationFolder) {
        File destination = new File(destinationFolder);
        destination.mkdirs();
        try (InputStream in = new FileInputStream(new File(sourceFolder, name));
             OutputStream out = new FileOutputStream(new File(destination, name))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Size in bytes of the volume holding path. */
    public static long getTotalBytes(String path) {
        return new File(path).getTotalSpace();
    }

    /** Bytes free for the app on the volume holding path. */
    public static Long getFreeBytes(String path) {
        return new File(path).getUsableSpace();
    }

    /** Internal storage is the volume of the external storage directory, where backups go. */
    public static String internalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getInternalTotalGb() {
        return new DecimalFormat("0.##").format(getTotalBytes(internalPath()) / GB);
    }

    public static String getInternalUsedGb() {
        return new DecimalFormat("0.##").format((getTotalBytes(internalPath()) - getFreeBytes(internalPath())) / GB);
    }

    /** Used share of internal storage in percent; 0 when the volume reports no size. */
    public static double getInternalUsedPercent() {
        long total = getTotalBytes(internalPath());
        if (total == 0) {
            return 0;
        }
        return (total - getFreeBytes(internalPath())) * 100.0D / total;
    }

    /** A size as Android shows it, e.g. "4.50 MB". */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
