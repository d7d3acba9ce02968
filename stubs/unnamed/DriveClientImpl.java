/*
 * Stand-in for Google Play services' Drive client connection: the Drive of this machine. Drive
 * is the folder that system property "drive.dir" names (default: "drive" in java.io.tmpdir); a
 * Drive folder is a sub-directory, a Drive file a plain file, the title is the file name, and a
 * DriveId holds the path relative to the Drive folder. Nothing there is trashed. New contents
 * are written to a temporary file until the Drive file is created from them.
 */
package unnamed;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveClientImpl {
    /** No DriveEventService is declared, so no completion events can be delivered. */
    public boolean hasEventService = false;

    private final File root = new File(System.getProperty("drive.dir",
            new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
    private final Map<Integer, File> staged = new HashMap<>();
    private int nextRequestId = 1;

    /** Makes sure the Drive folder is there. */
    public boolean open() {
        return root.isDirectory() || root.mkdirs();
    }

    public File file(DriveId id) {
        return new File(root, id.resourceId);
    }

    public MetadataBundle metadata(File file) {
        MetadataBundle bundle = MetadataBundle.newBundle();
        bundle.put(MetadataFields.title, file.getName());
        bundle.put(MetadataFields.trashed, false);
        bundle.put(MetadataFields.driveId,
                new DriveId(root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/')));
        return bundle;
    }

    /** Every file and folder on Drive whose metadata the filter matches. */
    public List<MetadataBundle> query(DriveFilter filter) {
        List<MetadataBundle> found = new ArrayList<>();
        collect(root, filter, found);
        return found;
    }

    private void collect(File dir, DriveFilter filter, List<MetadataBundle> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            MetadataBundle metadata = metadata(file);
            if (filter.matches(metadata)) {
                found.add(metadata);
            }
            if (file.isDirectory()) {
                collect(file, filter, found);
            }
        }
    }

    public List<MetadataBundle> children(DriveId folder) throws IOException {
        File[] files = file(folder).listFiles();
        if (files == null) {
            throw new IOException(folder.resourceId + " is not a Drive folder");
        }
        Arrays.sort(files);
        List<MetadataBundle> children = new ArrayList<>();
        for (File file : files) {
            children.add(metadata(file));
        }
        return children;
    }

    public synchronized DriveContentsImpl newContents() throws IOException {
        File file = File.createTempFile("drive-contents", null);
        int requestId = nextRequestId++;
        staged.put(requestId, file);
        return new DriveContentsImpl(new DriveContentsImpl.Holder(requestId, file));
    }

    /** Moves the written contents of the request into the folder, titled as the change set says. */
    public MetadataBundle createFile(DriveId folder, ChangeSet changeSet, int requestId) throws IOException {
        File dir = file(folder);
        if (!dir.isDirectory()) {
            throw new IOException(folder.resourceId + " is not a Drive folder");
        }
        File contents;
        synchronized (this) {
            contents = staged.remove(requestId);
        }
        if (contents == null) {
            throw new IOException("No contents for request " + requestId);
        }
        File target = new File(dir, changeSet.getTitle());
        Files.move(contents.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return metadata(target);
    }

    public MetadataBundle createFolder(DriveId parent, ChangeSet changeSet) throws IOException {
        File dir = new File(file(parent), changeSet.getTitle());
        if (!dir.mkdir() && !dir.isDirectory()) {
            throw new IOException("Cannot make folder " + dir);
        }
        return metadata(dir);
    }
}
