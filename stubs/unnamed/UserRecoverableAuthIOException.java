/* Stand-in for Google sign-in's I/O failure that the user can resolve, with the intent that asks them. */
package unnamed;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    public UserRecoverableAuthIOException(UserRecoverableAuthException cause) {
        super(cause);
    }

    @Override
    public UserRecoverableAuthException getCause() {
        return (UserRecoverableAuthException) super.getCause();
    }

    /** The intent that resolves it. */
    public static class UserRecoverableAuthException extends Exception {
        public final Intent intent;

        public UserRecoverableAuthException(String message, Intent intent) {
            super(message);
            this.intent = intent;
        }
    }
}
