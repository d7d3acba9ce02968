package unnamed;

/** Stand-in for the HTTP client's string constants: the line separator of its request log. */
public final class w75 {
    public static final String a = System.getProperty("line.separator");
}
