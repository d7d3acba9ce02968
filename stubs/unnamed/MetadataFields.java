/*
 * Stand-in for Google Play services' Drive metadata fields: each field is a key of MetadataBundle.
 */
package unnamed;

import com.google.android.gms.drive.DriveId;

public final class MetadataFields {
    public static final class Field<T> {
    }

    public static final Field<String> title = new Field<>();
    public static final Field<String> mimeType = new Field<>();
    public static final Field<String> description = new Field<>();
    public static final Field<Boolean> starred = new Field<>();
    public static final Field<Boolean> trashed = new Field<>();
    public static final Field<DriveId> driveId = new Field<>();
}
