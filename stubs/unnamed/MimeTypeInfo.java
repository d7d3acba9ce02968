/*
 * Stand-in for Google Play services' Drive MIME type kinds: the Google Drive types a new file
 * may not have.
 */
package unnamed;

public class MimeTypeInfo {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    public static final String SHORTCUT = "application/vnd.google-apps.shortcut";

    private final String mimeType;

    private MimeTypeInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The kind of a Google Drive type; null for any other type. */
    public static MimeTypeInfo from(String mimeType) {
        return mimeType != null && mimeType.startsWith("application/vnd.google-apps.") ? new MimeTypeInfo(mimeType) : null;
    }

    public boolean isFolder() {
        return FOLDER.equals(mimeType);
    }

    public boolean isShortcut() {
        return SHORTCUT.equals(mimeType);
    }
}
