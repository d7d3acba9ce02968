/*
 * Stand-in for Google Play services' DriveApi: queries, new contents and the root folder, done
 * on the local Drive (DriveClientImpl) of the client.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.io.IOException;
import java.util.List;

/**
 * Each call works at once on the client's local Drive connection and wraps the outcome in a
 * PendingCall; a client that is not connected gets NOT_CONNECTED.
 */
public class DriveApiImpl implements DriveApiService {
    public static class MetadataResultImpl implements MetadataResult {
        private final ApiResult.Status status;
        private final List<MetadataBundle> metadata;

        public MetadataResultImpl(ApiResult.Status status, List<MetadataBundle> metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        @Override
        public ApiResult.Status getStatus() {
            return status;
        }

        @Override
        public List<MetadataBundle> getMetadata() {
            return metadata;
        }
    }

    /** Files and folders anywhere on Drive that the query's filter matches. */
    @Override
    public PendingCall query(GoogleApiClient client, DriveQuery query) {
        if (!client.isConnected()) {
            return new PendingCall(new MetadataResultImpl(ApiResult.Status.NOT_CONNECTED, null));
        }
        return new PendingCall(new MetadataResultImpl(ApiResult.Status.SUCCESS, client.getClient(DriveServices.clientKey).query(query.filter)));
    }

    @Override
    public PendingCall newContents(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingCall(new ContentsResultImpl(ApiResult.Status.NOT_CONNECTED, null));
        }
        try {
            return new PendingCall(new ContentsResultImpl(ApiResult.Status.SUCCESS, client.getClient(DriveServices.clientKey).newContents()));
        } catch (IOException e) {
            return new PendingCall(new ContentsResultImpl(new ApiResult.Status(ApiResult.Status.INTERNAL_ERROR, e.toString()), null));
        }
    }

    @Override
    public DriveFolderHandle getRootFolder(GoogleApiClient client) {
        // The client argument is ignored here; Play services' root folder belongs to the client's
        // account.
        return new DriveFolderImpl(new DriveId(""));
    }
}
