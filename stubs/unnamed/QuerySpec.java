/*
 * Stand-in for the Realtime Database's query description (part of the small database replacement
 * in stubs/unnamed): the app describes a listener's node and parameters with one; nothing reads
 * it, so it keeps neither.
 */
package unnamed;

import java.util.Map;

public final class QuerySpec {
    public QuerySpec(DataPath path, Map<String, Object> params) {
    }
}
