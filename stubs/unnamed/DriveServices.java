/*
 * Stand-in for Google Play services' Drive entry points: the API and scope names a client is
 * built with, the key of its Drive connection, and the Drive API.
 */
package unnamed;

public final class DriveServices {
    public static final String api = "Drive.API";
    public static final String fileScope = "https://www.googleapis.com/auth/drive.file";
    public static final String appFolderScope = "https://www.googleapis.com/auth/drive.appfolder";
    public static final String clientKey = "Drive.CLIENT_KEY";
    public static final DriveApiService driveApi = new DriveApiImpl();
}
