/* Stand-in for the HTTP client's transport: builds the low-level request for a method and URL. */
package unnamed;

import java.io.IOException;
import java.util.logging.Logger;

public abstract class m55 {
    /** The request log. */
    public static final Logger a = Logger.getLogger(m55.class.getName());

    public abstract o55 a(String method, String url) throws IOException;
}
