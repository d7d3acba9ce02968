/*
 * Stand-in for Google Play services' ExecutionOptions.
 */
package unnamed;

public class UploadOptions {
    public final boolean notifyOnCompletion;
    private final int conflictStrategy;

    /**
     * trackingTag is dropped here, unlike ExecutionOptions, which keeps its tracking tag.
     */
    public UploadOptions(String trackingTag, boolean notifyOnCompletion, int conflictStrategy) {
        this.notifyOnCompletion = notifyOnCompletion;
        this.conflictStrategy = conflictStrategy;
    }

    public int getConflictStrategy() {
        return conflictStrategy;
    }
}
