/*
 * Stand-in for the Realtime Database's initialisation error (part of the small database
 * replacement in stubs/unnamed): thrown when there is no default app to open a database for.
 */
package unnamed;

public class DatabaseInitException extends RuntimeException {
    public DatabaseInitException(String message) {
        super(message);
    }
}
