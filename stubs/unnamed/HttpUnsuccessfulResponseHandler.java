/* Stand-in for the HTTP client's unsuccessful-response handler: whether it handled the response so the request may be retried. */
package unnamed;

import java.io.IOException;

public interface HttpUnsuccessfulResponseHandler {
    boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) throws IOException;
}
