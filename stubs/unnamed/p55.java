/* Stand-in for the HTTP client's low-level response over an HttpURLConnection. */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class p55 {
    final HttpURLConnection connection;
    final int status;

    p55(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        status = connection.getResponseCode();
    }

    /** The body as sent (error bodies too), or null when there is none. */
    public InputStream b() throws IOException {
        return status >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }
}
