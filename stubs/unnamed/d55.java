/* Stand-in for the HTTP client's request initializer / execute interceptor: sets a request up before it runs. */
package unnamed;

import java.io.IOException;

public interface d55 {
    void a(g55 request) throws IOException;
}
