/* Stand-in for the HTTP client's low-level response over an HttpURLConnection. */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class LowLevelHttpResponse {
    final HttpURLConnection connection;
    final int status;

    LowLevelHttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        status = connection.getResponseCode();
    }

    /** The body as sent (error bodies too), or null when there is none. */
    public InputStream getContent() throws IOException {
        return status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
    }
}
