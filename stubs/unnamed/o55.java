/* Stand-in for the HTTP client's low-level request over an HttpURLConnection. */
package unnamed;

import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class o55 {
    /** Content length, -1 when unknown. */
    public long a = -1;
    /** Content encoding. */
    public String b;
    /** Content type. */
    public String c;
    /** Content, null for none. */
    public StreamingContent d;
    private final HttpURLConnection connection;

    public o55(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void a(String name, String value) {
        connection.addRequestProperty(name, value);
    }

    public void a(int connectTimeout, int readTimeout) {
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /** Sends the request (and its content) and returns the response once its status line is read. */
    public p55 a() throws IOException {
        if (d != null) {
            if (c != null) {
                connection.addRequestProperty("Content-Type", c);
            }
            if (b != null) {
                connection.addRequestProperty("Content-Encoding", b);
            }
            if (a >= 0) {
                connection.setFixedLengthStreamingMode(a);
            } else {
                connection.setChunkedStreamingMode(0);
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                d.writeTo(out);
            }
        }
        return new p55(connection);
    }
}
