/*
 * Stand-in for Google Play services' Drive Filter: a test on a file's metadata.
 */
package unnamed;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public interface DriveFilter {
    boolean matches(MetadataBundle metadata);
}
