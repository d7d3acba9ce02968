/*
 * Stand-in for a Drive REST request: its method, path under the client's Drive v3 URL, content,
 * headers and the class its JSON answer is parsed into.
 */
package unnamed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;

public abstract class s45 {
    /** The client. */
    public final d85 e;
    public final String f;
    public final HttpContent h;
    public final HttpHeaders i = new HttpHeaders();
    /** Whether the content is sent as it is rather than gzip-encoded. */
    public boolean j;
    public final Class<?> k;
    private final String path;

    protected s45(d85 client, String method, String path, HttpContent content, Class<?> responseClass) {
        e = client;
        f = method;
        this.path = path;
        h = content;
        k = responseClass;
    }

    public GenericUrl a() {
        return new GenericUrl(e.rootUrl + "drive/v3/" + path);
    }
}
