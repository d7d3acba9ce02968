package unnamed;

/** Stand-in for the Drive REST client's file: its id and name, from the JSON of a listing. */
public class f85 extends GenericData {
    /** id */
    public String f;
    /** name */
    public String g;

    public f85() {
        super("f", "id", "g", "name");
    }
}
