/*
 * Stand-in for Google Play services' DriveContentsResult.
 */
package unnamed;

public class ContentsResultImpl implements DriveApiService.ContentsResult {
    private final Status status;
    public final DriveContentsHandle contents;

    public ContentsResultImpl(Status status, DriveContentsHandle contents) {
        this.status = status;
        this.contents = contents;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
