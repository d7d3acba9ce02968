/*
 * Stand-in for Google Play services' DriveFolder.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

/**
 * Play services' DriveFolder declares more calls than these three.
 */
public interface DriveFolderHandle {
    DriveId getDriveId();

    PendingCall createFolder(GoogleApiClient client, ChangeSet changeSet);

    PendingCall listChildren(GoogleApiClient client);
}
