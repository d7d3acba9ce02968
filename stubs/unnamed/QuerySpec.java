/*
 * Stand-in for the Realtime Database's query description (part of the small database replacement
 * in stubs/unnamed): which node a listener watches, and with which parameters.
 */
package unnamed;

import java.util.Map;

public final class QuerySpec {
    public final DataPath path;
    public final Map<String, Object> params;

    public QuerySpec(DataPath path, Map<String, Object> params) {
        this.path = path;
        this.params = params;
    }
}
