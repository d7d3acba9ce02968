/*
 * Stand-in for Google Play services' Drive Query. Only the filter is used: paging, sorting,
 * fields and spaces do not matter to the local Drive.
 */
package unnamed;

import java.util.List;

public class DriveQuery {
    public final DriveFilter filter;

    public DriveQuery(DriveFilter filter, String pageToken, Object sortOrder, List<String> sortFields,
                      boolean includeParents, List<?> spaces, boolean allSpaces) {
        this.filter = filter;
    }
}
