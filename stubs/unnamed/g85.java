/* Stand-in for the Drive REST client's file list: the files of a listing's JSON. */
package unnamed;

import java.util.List;

public class g85 extends GenericData {
    /** files */
    public List<f85> f;

    public g85() {
        super("f", "files");
    }
}
