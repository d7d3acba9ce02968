/*
 * Stand-in for the Realtime Database's query (part of the small database replacement in
 * stubs/unnamed): a node path in a repository, with its query parameters (none here: the whole
 * node is read).
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public class DataQuery {
    public final RealtimeDatabase.Repository repository;
    public final DataPath path;
    public final Map<String, Object> params = Collections.emptyMap();

    public DataQuery(RealtimeDatabase.Repository repository, DataPath path) {
        this.repository = repository;
        this.path = path;
    }
}
