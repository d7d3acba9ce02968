/* Stand-in for the HTTP client's response interceptor: sees each final response. */
package unnamed;

import java.io.IOException;

public interface l55 {
    void a(j55 response) throws IOException;
}
