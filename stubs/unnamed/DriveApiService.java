/*
 * Stand-in for Google Play services' DriveApi: the kinds of result its calls give.
 */
package unnamed;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.List;

public interface DriveApiService {
    /** New contents to write a file's bytes into (ContentsResultImpl). */
    interface ContentsResult extends ApiResult {
    }

    /** The metadata of the files a query, a listing or a creation gives. */
    interface MetadataResult extends ApiResult {
        List<MetadataBundle> getMetadata();
    }
}
