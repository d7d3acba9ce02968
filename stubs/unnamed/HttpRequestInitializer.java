/* Stand-in for the HTTP client's request initializer: sets a request up when it is built. */
package unnamed;

import java.io.IOException;

public interface HttpRequestInitializer {
    void initialize(HttpRequest request) throws IOException;
}
