/*
 * Stand-in for Google Play services' DriveFolder.
 */
package unnamed;

import com.google.android.gms.drive.DriveId;

public interface DriveFolderHandle {
    DriveId getDriveId();
}
