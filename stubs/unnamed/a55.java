package unnamed;

/** Stand-in for the HTTP client's request content: a body with its length, type and whether it can be sent again. */
public interface a55 extends v75 {
    /** Length in bytes, or -1 when unknown. */
    long a();

    String getType();

    /** Whether the content can be written again for a retry. */
    boolean b();
}
