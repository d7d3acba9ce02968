/* Stand-in for the HTTP client's request: its settings, which the caller executes over the transport. */
package unnamed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpEncoding;
import com.google.api.client.http.HttpStatusCodes;

import java.io.IOException;
import java.util.List;

public class HttpRequest {
    /** Runs before each attempt (the credential's handler). */
    public HttpExecuteInterceptor interceptor;
    public HttpHeaders headers = new HttpHeaders();
    /** Headers of the last response. */
    public HttpHeaders responseHeaders = new HttpHeaders();
    /** Retries allowed after the first attempt. */
    public int numberOfRetries = 10;
    /** Bytes of content logged at most. */
    public int contentLoggingLimit = 16384;
    public boolean loggingEnabled = true;
    /** Whether the log also shows the request as a curl line. */
    public boolean curlLoggingEnabled = true;
    public HttpContent content;
    public final HttpTransport transport;
    public String requestMethod;
    public GenericUrl url;
    /** Connect and read timeouts, ms. */
    public int connectTimeout = 20000;
    public int readTimeout = 20000;
    public HttpUnsuccessfulResponseHandler unsuccessfulResponseHandler;
    public HttpResponseInterceptor responseInterceptor;
    public ObjectParser parser;
    public HttpEncoding encoding;
    /** Whether an unsuccessful response is thrown. */
    public boolean throwExceptionOnExecuteError = true;
    /** Whether an I/O failure may be retried. */
    public boolean retryOnExecuteIOException;
    /** Whether the client's name is left off the user agent. */
    public boolean suppressUserAgentSuffix;

    public HttpRequest(HttpTransport transport, String requestMethod) {
        this.transport = transport;
        this.requestMethod = requestMethod;
        headers.put("Accept-Encoding", headers.getAsList("gzip"));
    }

    /** Follows a redirect: on a 3xx status with a Location, points the request there and says so. */
    public boolean handleRedirect(int statusCode, HttpHeaders responseHeaders) throws IOException {
        @SuppressWarnings("unchecked")
        String location = responseHeaders.getFirstHeaderValue((List<String>) responseHeaders.get("location"));
        if (location == null || (statusCode != HttpStatusCodes.STATUS_CODE_MOVED_PERMANENTLY
                && statusCode != HttpStatusCodes.STATUS_CODE_FOUND && statusCode != HttpStatusCodes.STATUS_CODE_SEE_OTHER
                && statusCode != HttpStatusCodes.STATUS_CODE_TEMPORARY_REDIRECT && statusCode != 308)) {
            return false;
        }
        url = new GenericUrl(url.toURL(location));
        if (statusCode == HttpStatusCodes.STATUS_CODE_SEE_OTHER) {
            requestMethod = "GET";
            content = null;
        }
        return true;
    }
}
