/* Stand-in for Google sign-in's I/O failure when Play services are not available, with their status code. */
package unnamed;

import java.io.IOException;

public class m45 extends IOException {
    public m45(Status cause) {
        super(cause);
    }

    @Override
    public Status getCause() {
        return (Status) super.getCause();
    }

    /** The Play services status code. */
    public static class Status extends Exception {
        public final int d;

        public Status(int statusCode) {
            super("Google Play services not available: " + statusCode);
            d = statusCode;
        }
    }
}
