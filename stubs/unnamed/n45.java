/* Stand-in for Google sign-in's I/O failure that the user can resolve, with the intent that asks them. */
package unnamed;

import android.content.Intent;

import java.io.IOException;

public class n45 extends IOException {
    public n45(Recoverable cause) {
        super(cause);
    }

    @Override
    public Recoverable getCause() {
        return (Recoverable) super.getCause();
    }

    /** The intent that resolves it. */
    public static class Recoverable extends Exception {
        public final Intent c;

        public Recoverable(String message, Intent intent) {
            super(message);
            c = intent;
        }
    }
}
