/*
 * Stand-in for the Drive REST client (v3) over the HTTP client above. Its root URL is the system
 * property {@code drive.root.url} (default Google's, "https://www.googleapis.com/"); the start and
 * the tests point it at the local Drive server (DriveServer).
 */
package unnamed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;

public class d85 {
    /** Builds the client's requests. */
    public final RequestFactory a;
    /** Parses the JSON answers. */
    public final ObjectParser e;
    final String rootUrl = System.getProperty("drive.root.url", "https://www.googleapis.com/");
    private final String applicationName;

    public d85(a builder) {
        a = new RequestFactory(builder.transport, builder.initializer);
        e = builder.jsonFactory;
        applicationName = builder.g;
    }

    /** Sets a new request up for this client: it names the application as its user agent. */
    public void a(s45 request) {
        if (applicationName != null) {
            request.i.setUserAgent(applicationName);
        }
    }

    public b b() {
        return new b(this);
    }

    public static class a {
        /** Application name. */
        public String g;
        final HttpTransport transport;
        final JacksonFactory jsonFactory;
        final HttpRequestInitializer initializer;

        public a(HttpTransport transport, JacksonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.initializer = initializer;
        }
    }

    /** The files collection. */
    public static class b {
        public final d85 this$0;

        b(d85 client) {
            this$0 = client;
        }

        /** Lists the files: GET files, answered with a g85. */
        public class a extends s45 {
            public a() {
                super(b.this.this$0, "GET", "files", null, g85.class);
            }
        }
    }

    /** Builds requests over the transport, each set up by the initializer (the credential). */
    public static final class RequestFactory {
        private final HttpTransport transport;
        private final HttpRequestInitializer initializer;

        RequestFactory(HttpTransport transport, HttpRequestInitializer initializer) {
            this.transport = transport;
            this.initializer = initializer;
        }

        public HttpRequest a(String method, GenericUrl url, HttpContent content) throws java.io.IOException {
            HttpRequest request = new HttpRequest(transport, method);
            request.url = url;
            request.content = content;
            if (initializer != null) {
                initializer.initialize(request);
            }
            return request;
        }
    }
}
