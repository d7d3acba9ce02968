/* Stand-in for the HTTP client's response: status, headers (into the request's g55.c) and body. */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class j55 {
    /** The request. */
    public final g55 h;
    /** Status code. */
    public final int f;
    final String statusMessage;
    private final p55 response;
    private InputStream content;

    public j55(g55 request, p55 response) throws IOException {
        h = request;
        this.response = response;
        f = response.status;
        statusMessage = response.connection.getResponseMessage();
        request.c = new e55();
        for (Map.Entry<String, List<String>> header : response.connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                request.c.put(header.getKey(), header.getValue());
            }
        }
    }

    public boolean e() {
        return f >= 200 && f < 300;
    }

    /** The body, unzipped when it came gzip-encoded; null when there is none. */
    public InputStream b() throws IOException {
        if (content == null) {
            content = response.b();
            if (content != null && "gzip".equalsIgnoreCase(header("content-encoding"))) {
                content = new GZIPInputStream(content);
            }
        }
        return content;
    }

    /** The charset of the Content-Type, UTF-8 when it names none. */
    public Charset c() {
        String type = header("content-type");
        int at = type == null ? -1 : type.toLowerCase(Locale.US).indexOf("charset=");
        return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + 8).split(";")[0].trim());
    }

    /** Drops the rest of the body. */
    public void d() throws IOException {
        InputStream body = content != null ? content : response.b();
        if (body != null) {
            body.close();
        }
    }

    /** Drops the body and closes the connection. */
    public void a() throws IOException {
        d();
        response.connection.disconnect();
    }

    String bodyText() throws IOException {
        InputStream in = b();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), c());
        }
    }

    private String header(String name) {
        @SuppressWarnings("unchecked")
        List<String> values = (List<String>) h.c.get(name);
        return h.c.a(values);
    }
}
