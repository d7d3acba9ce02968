/*
 * Stand-in for Google Play services' LogicalFilter: the operator (AND) over its filters.
 */
package unnamed;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.List;

/**
 * ANDs all filters; ignores the operator, unlike Play services' OR.
 */
public class CombinedFilter implements DriveFilter {
    private final List<DriveFilter> filters;

    public CombinedFilter(FilterOperator operator, List<DriveFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean matches(MetadataBundle metadata) {
        for (DriveFilter filter : filters) {
            if (!filter.matches(metadata)) {
                return false;
            }
        }
        return true;
    }
}
