/* Stand-in for the HTTP client's transport over java.net.HttpURLConnection. */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class c65 extends m55 {
    @Override
    public o55 a(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Redirects are the request's own decision (g55.a), not the connection's.
        connection.setInstanceFollowRedirects(false);
        return new o55(connection);
    }
}
