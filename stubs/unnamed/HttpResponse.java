/* Stand-in for the HTTP client's response: status, headers (into the request's responseHeaders) and body. */
package unnamed;

import com.google.api.client.http.HttpStatusCodes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpResponse {
    /** The request. */
    public final HttpRequest request;
    /** Status code. */
    public final int statusCode;
    final String statusMessage;
    private final LowLevelHttpResponse response;
    private InputStream content;

    public HttpResponse(HttpRequest request, LowLevelHttpResponse response) throws IOException {
        this.request = request;
        this.response = response;
        statusCode = response.status;
        statusMessage = response.connection.getResponseMessage();
        request.responseHeaders = new HttpHeaders();
        for (Map.Entry<String, List<String>> header : response.connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                request.responseHeaders.put(header.getKey(), header.getValue());
            }
        }
    }

    public boolean isSuccessStatusCode() {
        return statusCode >= HttpStatusCodes.STATUS_CODE_OK && statusCode < HttpStatusCodes.STATUS_CODE_MULTIPLE_CHOICES;
    }

    /** The body, unzipped when it came gzip-encoded; null when there is none. */
    public InputStream getContent() throws IOException {
        // Unlike the HTTP client, this never wraps the body in a logging stream, so
        // request.loggingEnabled and contentLoggingLimit have no effect on it. The first call's
        // stream is kept, so later calls return the same, partly read stream.
        if (content == null) {
            content = response.getContent();
            if (content != null && "gzip".equalsIgnoreCase(header("content-encoding"))) {
                content = new GZIPInputStream(content);
            }
        }
        return content;
    }

    /** The charset of the Content-Type, UTF-8 when it names none. */
    public Charset getContentCharset() {
        String type = header("content-type");
        int at = type == null ? -1 : type.toLowerCase(Locale.US).indexOf("charset=");
        return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + 8).split(";")[0].trim());
    }

    /** Drops the rest of the body. */
    public void ignore() throws IOException {
        InputStream body = content != null ? content : response.getContent();
        if (body != null) {
            body.close();
        }
    }

    /** Drops the body and closes the connection. */
    public void disconnect() throws IOException {
        ignore();
        response.connection.disconnect();
    }

    String bodyText() throws IOException {
        InputStream in = getContent();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), getContentCharset());
        }
    }

    private String header(String name) {
        @SuppressWarnings("unchecked")
        List<String> values = (List<String>) request.responseHeaders.get(name);
        return request.responseHeaders.getFirstHeaderValue(values);
    }
}
