package unnamed;

/** Stand-in for Play services' argument check, used by the account picker's intent. */
public final class me {
    public static void a(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
