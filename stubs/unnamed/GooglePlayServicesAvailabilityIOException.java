/* Stand-in for Google sign-in's I/O failure when Play services are not available, with their status code. */
package unnamed;

import java.io.IOException;

public class GooglePlayServicesAvailabilityIOException extends IOException {
    public GooglePlayServicesAvailabilityIOException(GooglePlayServicesAvailabilityException cause) {
        super(cause);
    }

    @Override
    public GooglePlayServicesAvailabilityException getCause() {
        return (GooglePlayServicesAvailabilityException) super.getCause();
    }

    /** The Play services status code. */
    public static class GooglePlayServicesAvailabilityException extends Exception {
        public final int connectionStatusCode;

        public GooglePlayServicesAvailabilityException(int statusCode) {
            super("Google Play services not available: " + statusCode);
            connectionStatusCode = statusCode;
        }
    }
}
