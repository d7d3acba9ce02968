/* Stand-in for the HTTP client's low-level request over an HttpURLConnection. */
package unnamed;

import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class LowLevelHttpRequest {
    /** Content length, -1 when unknown. */
    public long contentLength = -1;
    /** Content encoding. */
    public String contentEncoding;
    /** Content type. */
    public String contentType;
    /** Content, null for none. */
    public StreamingContent streamingContent;
    private final HttpURLConnection connection;

    public LowLevelHttpRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void addHeader(String name, String value) {
        connection.addRequestProperty(name, value);
    }

    public void setTimeout(int connectTimeout, int readTimeout) {
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /** Sends the request (and its content) and returns the response once its status line is read. */
    public LowLevelHttpResponse execute() throws IOException {
        if (streamingContent != null) {
            if (contentType != null) {
                connection.addRequestProperty("Content-Type", contentType);
            }
            if (contentEncoding != null) {
                connection.addRequestProperty("Content-Encoding", contentEncoding);
            }
            if (contentLength >= 0) {
                connection.setFixedLengthStreamingMode(contentLength);
            } else {
                connection.setChunkedStreamingMode(0);
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                streamingContent.writeTo(out);
            }
        }
        return new LowLevelHttpResponse(connection);
    }
}
