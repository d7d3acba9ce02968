package unnamed;

/** Stand-in for the HTTP client's argument checks. */
public final class zx {
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void a(boolean expression, String template, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(template, args));
        }
    }

    public static <T> T c(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
