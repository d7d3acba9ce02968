/* Stand-in for the HTTP client's transport: builds the low-level request for a method and URL. */
package unnamed;

import java.io.IOException;
import java.util.logging.Logger;

public abstract class HttpTransport {
    /** The request log. */
    public static final Logger LOGGER = Logger.getLogger(HttpTransport.class.getName());

    public abstract LowLevelHttpRequest buildRequest(String method, String url) throws IOException;
}
