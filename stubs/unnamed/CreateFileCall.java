/*
 * Stand-in for Google Play services' file creation call: makes the Drive file from the written
 * contents of the request, in the folder, with the change set's title.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Collections;

public class CreateFileCall {
    private final DriveFolderImpl folder;
    private final GoogleApiClient client;
    private final ChangeSet changeSet;
    private final int requestId;

    public CreateFileCall(DriveFolderImpl folder, GoogleApiClient client, ChangeSet changeSet, int requestId,
                          int shortcutFlag, UploadOptions options) {
        this.folder = folder;
        this.client = client;
        this.changeSet = changeSet;
        this.requestId = requestId;
    }

    public PendingCall run() {
        if (!client.isConnected()) {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(ApiResult.Status.NOT_CONNECTED, null));
        }
        try {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(ApiResult.Status.SUCCESS, Collections.singletonList(
                    client.getClient(DriveServices.clientKey).createFile(folder.getDriveId(), changeSet, requestId))));
        } catch (IOException e) {
            return new PendingCall(new DriveApiImpl.MetadataResultImpl(new ApiResult.Status(ApiResult.Status.INTERNAL_ERROR, e.toString()), null));
        }
    }
}
