/* Stand-in for the HTTP client's transport over java.net.HttpURLConnection. */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetHttpTransport extends HttpTransport {
    @Override
    public LowLevelHttpRequest buildRequest(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Redirects are the request's own decision (HttpRequest.handleRedirect), not the connection's.
        connection.setInstanceFollowRedirects(false);
        return new LowLevelHttpRequest(connection);
    }
}
