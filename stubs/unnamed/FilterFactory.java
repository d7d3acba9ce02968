/*
 * Stand-in for Google Play services' Drive Filters.
 */
package unnamed;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds filters that are tested in memory against metadata bundles.
 */
public final class FilterFactory {
    public static <T> DriveFilter equalTo(final MetadataFields.Field<T> field, final T value) {
        return new DriveFilter() {
            @Override
            public boolean matches(MetadataBundle metadata) {
                return value.equals(metadata.get(field));
            }
        };
    }

    public static DriveFilter allOf(DriveFilter first, DriveFilter[] more) {
        List<DriveFilter> filters = new ArrayList<>();
        filters.add(first);
        filters.addAll(Arrays.asList(more));
        return new CombinedFilter(FilterOperator.AND, filters);
    }
}
