package unnamed;

/** Stand-in for Play services' status check (plain): whether the user can resolve a status (missing, update required, disabled, invalid). */
public final class GooglePlayServicesUtil {
    public static boolean isUserRecoverableError(int statusCode) {
        return statusCode == 1 || statusCode == 2 || statusCode == 3 || statusCode == 9;
    }
}
