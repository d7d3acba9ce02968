/*
 * Stand-in for Google Play services' MatchAllFilter: matches every file.
 */
package unnamed;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public class MatchAllFilter implements DriveFilter {
    @Override
    public boolean matches(MetadataBundle metadata) {
        return true;
    }
}
