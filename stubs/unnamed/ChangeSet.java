/*
 * Stand-in for Google Play services' MetadataChangeSet: the metadata a new file or folder gets.
 */
package unnamed;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public class ChangeSet {
    private final MetadataBundle bundle;

    public ChangeSet(MetadataBundle bundle) {
        this.bundle = bundle;
    }

    public String getMimeType() {
        return bundle.get(MetadataFields.mimeType);
    }

    public String getTitle() {
        return bundle.get(MetadataFields.title);
    }
}
