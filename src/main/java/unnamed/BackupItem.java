package unnamed;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One backup APK of the restore grid: its icon and label from the archive, the file with its size
 * and path, the version name, and whether it is checked for a bulk restore or delete.
 */
public class BackupItem {
    public Drawable icon;
    public File file;
    public long size;
    public String version;
    public String path;
    public String name;
    public boolean checked;
}
