/*
 * Stand-in for the Realtime Database's reference (part of the small database replacement in
 * stubs/unnamed): a query on a node that also leads to the node's children.
 */
package unnamed;

public class DatabaseRef extends DataQuery {
    public DatabaseRef(RealtimeDatabase.Repository repository, DataPath path) {
        super(repository, path);
    }

    public DatabaseRef child(String name) {
        return new DatabaseRef(repository, path.child(name));
    }
}
