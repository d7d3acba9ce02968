/* Stand-in for the HTTP client's content encoding: writes content to a stream encoded. */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface b55 {
    void a(v75 content, OutputStream out) throws IOException;
}
