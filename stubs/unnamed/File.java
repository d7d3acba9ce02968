package unnamed;

/** Stand-in for the Drive REST client's file: its id and name, from the JSON of a listing. */
public class File extends GenericData {
    public String id;
    public String name;

    public File() {
        super("id", "id", "name", "name");
    }
}
