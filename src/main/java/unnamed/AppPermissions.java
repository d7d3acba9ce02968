package unnamed;

/** The storage permissions MainActivity asks for when any is missing. */
public class AppPermissions {
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
}
