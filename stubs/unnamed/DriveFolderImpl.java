/*
 * Stand-in for Google Play services' DriveFolder: a folder of the local Drive (DriveClientImpl).
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

import java.io.IOException;
import java.util.Collections;

/**
 * Both calls act on the local Drive through the client's DriveClientImpl before returning, and
 * turn an IOException into an INTERNAL_ERROR status rather than reaching the Drive service as Play
 * services does.
 */
public class DriveFolderImpl implements DriveFolderHandle {
    private final DriveId driveId;

    public DriveFolderImpl(DriveId driveId) {
        this.driveId = driveId;
    }

    @Override
    public DriveId getDriveId() {
        return driveId;
    }

    /** Makes a folder in this folder, titled as the change set says. */
    @Override
    public PendingCall createFolder(GoogleApiClient client, ChangeSet changeSet) {
        if (!client.isConnected()) {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(ApiResult.Status.NOT_CONNECTED, null));
        }
        try {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(ApiResult.Status.SUCCESS,
                    Collections.singletonList(client.getClient(DriveServices.clientKey).createFolder(driveId, changeSet))));
        } catch (IOException e) {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(new ApiResult.Status(ApiResult.Status.INTERNAL_ERROR, e.toString()), null));
        }
    }

    /** The files and folders in this folder. */
    @Override
    public PendingCall listChildren(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(ApiResult.Status.NOT_CONNECTED, null));
        }
        try {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(ApiResult.Status.SUCCESS,
                    client.getClient(DriveServices.clientKey).children(driveId)));
        } catch (IOException e) {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(new ApiResult.Status(ApiResult.Status.INTERNAL_ERROR, e.toString()), null));
        }
    }
}
