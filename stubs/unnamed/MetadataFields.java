/*
 * Stand-in for Google Play services' Drive metadata fields.
 */
package unnamed;

import com.google.android.gms.drive.DriveId;

public final class MetadataFields {
    public static final class Field<T> {
        public final String name;

        Field(String name) {
            this.name = name;
        }
    }

    public static final Field<String> title = new Field<>("title");
    public static final Field<String> mimeType = new Field<>("mimeType");
    public static final Field<String> description = new Field<>("description");
    public static final Field<Boolean> starred = new Field<>("starred");
    public static final Field<Boolean> trashed = new Field<>("trashed");
    public static final Field<DriveId> driveId = new Field<>("driveId");
}
