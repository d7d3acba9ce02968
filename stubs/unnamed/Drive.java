/*
 * Stand-in for the Drive REST client (v3) over the HTTP client above. Its root URL is the system
 * property {@code drive.root.url} (default Google's, "https://www.googleapis.com/"); the start and
 * the tests point it at the local Drive server (DriveServer).
 */
package unnamed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;

public class Drive {
    /** Builds the client's requests. */
    public final HttpRequestFactory requestFactory;
    /** Parses the JSON answers. */
    public final ObjectParser objectParser;
    final String rootUrl = System.getProperty("drive.root.url", "https://www.googleapis.com/");
    private final String applicationName;

    public Drive(Builder builder) {
        requestFactory = new HttpRequestFactory(builder.transport, builder.httpRequestInitializer);
        objectParser = builder.jsonFactory;
        applicationName = builder.applicationName;
    }

    /** Sets a new request up for this client: it names the application as its user agent. */
    public void initialize(DriveRequest request) {
        if (applicationName != null) {
            request.requestHeaders.setUserAgent(applicationName);
        }
    }

    public Files files() {
        return new Files(this);
    }

    public static class Builder {
        public String applicationName;
        final HttpTransport transport;
        final JacksonFactory jsonFactory;
        final HttpRequestInitializer httpRequestInitializer;

        public Builder(HttpTransport transport, JacksonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.httpRequestInitializer = httpRequestInitializer;
        }
    }

    /** The files collection. */
    public static class Files {
        public final Drive drive;

        Files(Drive drive) {
            this.drive = drive;
        }

        /** Lists the files: GET files, answered with a FileList. */
        public class List extends DriveRequest {
            public List() {
                super(Files.this.drive, "GET", "files", null, FileList.class);
            }
        }
    }

    /** Builds requests over the transport, each set up by the initializer (the credential). */
    public static final class HttpRequestFactory {
        private final HttpTransport transport;
        private final HttpRequestInitializer initializer;

        HttpRequestFactory(HttpTransport transport, HttpRequestInitializer initializer) {
            this.transport = transport;
            this.initializer = initializer;
        }

        public HttpRequest buildRequest(String requestMethod, GenericUrl url, HttpContent content) throws java.io.IOException {
            HttpRequest request = new HttpRequest(transport, requestMethod);
            request.url = url;
            request.content = content;
            if (initializer != null) {
                initializer.initialize(request);
            }
            return request;
        }
    }
}
