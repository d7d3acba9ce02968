/*
 * Stand-in for Google Play services' DriveApi: its calls and the kinds of result they give.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.List;

public interface DriveApiService {
    PendingCall query(GoogleApiClient client, DriveQuery query);

    PendingCall newContents(GoogleApiClient client);

    DriveFolderHandle getRootFolder(GoogleApiClient client);

    /** New contents to write a file's bytes into (ContentsResultImpl). */
    interface ContentsResult extends ApiResult {
    }

    /** The metadata of the files a query, a listing or a creation gives. */
    interface MetadataResult extends ApiResult {
        List<MetadataBundle> getMetadata();
    }
}
