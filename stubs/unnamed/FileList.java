/* Stand-in for the Drive REST client's file list: the files of a listing's JSON. */
package unnamed;

import java.util.List;

public class FileList extends GenericData {
    public List<File> files;

    public FileList() {
        super("files", "files");
    }
}
