/* Stand-in for the HTTP client's request: its settings, which the caller executes over the transport. */
package unnamed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpEncoding;

import java.io.IOException;
import java.util.List;

public class g55 {
    /** Runs before each attempt (the credential's handler). */
    public d55 a;
    public e55 b = new e55();
    /** Headers of the last response. */
    public e55 c = new e55();
    /** Retries allowed after the first attempt. */
    public int d = 10;
    /** Bytes of content logged at most. */
    public int e = 16384;
    public boolean f = true;
    /** Whether the log also shows the request as a curl line. */
    public boolean g = true;
    public HttpContent h;
    public final m55 i;
    public String j;
    public GenericUrl k;
    /** Connect and read timeouts, ms. */
    public int l = 20000;
    public int m = 20000;
    public n55 n;
    public l55 o;
    public i65 p;
    public HttpEncoding q;
    /** Whether an unsuccessful response is thrown. */
    public boolean s = true;
    /** Whether an I/O failure may be retried. */
    public boolean t;
    /** Whether the client's name is left off the user agent. */
    public boolean u;

    public g55(m55 transport, String method) {
        i = transport;
        j = method;
        b.put("Accept-Encoding", b.a((Object) "gzip"));
    }

    /** Follows a redirect: on a 3xx status with a Location, points the request there and says so. */
    public boolean a(int status, e55 responseHeaders) throws IOException {
        @SuppressWarnings("unchecked")
        String location = responseHeaders.a((List<String>) responseHeaders.get("location"));
        if (location == null || (status != 301 && status != 302 && status != 303 && status != 307 && status != 308)) {
            return false;
        }
        k = new GenericUrl(k.toURL(location));
        if (status == 303) {
            j = "GET";
            h = null;
        }
        return true;
    }
}
