/* Stand-in for the HTTP client's unsuccessful-response handler: whether it handled the response so the request may be retried. */
package unnamed;

import java.io.IOException;

public interface n55 {
    boolean a(g55 request, j55 response, boolean retrySupported) throws IOException;
}
