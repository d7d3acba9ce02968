/*
 * Stand-in for a Drive REST request: its method, path under the client's Drive v3 URL, content,
 * headers and the class its JSON answer is parsed into.
 */
package unnamed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;

public abstract class DriveRequest {
    /** The client. */
    public final Drive abstractGoogleClient;
    public final String requestMethod;
    public final HttpContent httpContent;
    public final HttpHeaders requestHeaders = new HttpHeaders();
    /** Whether the content is sent as it is rather than gzip-encoded. */
    public boolean disableGZipContent;
    public final Class<?> responseClass;
    private final String path;

    protected DriveRequest(Drive client, String requestMethod, String path, HttpContent content, Class<?> responseClass) {
        abstractGoogleClient = client;
        this.requestMethod = requestMethod;
        this.path = path;
        httpContent = content;
        this.responseClass = responseClass;
    }

    public GenericUrl buildHttpRequestUrl() {
        return new GenericUrl(abstractGoogleClient.rootUrl + "drive/v3/" + path);
    }
}
