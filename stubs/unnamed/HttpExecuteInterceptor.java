/* Stand-in for the HTTP client's execute interceptor: sets a request up before it runs. */
package unnamed;

import java.io.IOException;

public interface HttpExecuteInterceptor {
    void intercept(HttpRequest request) throws IOException;
}
