/* Stand-in for the HTTP client's response interceptor: sees each final response. */
package unnamed;

import java.io.IOException;

public interface HttpResponseInterceptor {
    void interceptResponse(HttpResponse response) throws IOException;
}
