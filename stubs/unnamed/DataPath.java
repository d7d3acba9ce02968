/*
 * Stand-in for the Realtime Database's node path (part of the small database replacement in
 * stubs/unnamed): the keys from the root down to a node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataPath {
    public static final DataPath ROOT = new DataPath(Collections.<String>emptyList());

    public final List<String> segments;

    private DataPath(List<String> segments) {
        this.segments = segments;
    }

    /** The path of a child; a name such as "a/b" goes down several levels. */
    public DataPath child(String name) {
        List<String> list = new ArrayList<>(segments);
        for (String key : name.split("/")) {
            if (!key.isEmpty()) {
                list.add(key);
            }
        }
        return new DataPath(Collections.unmodifiableList(list));
    }
}
