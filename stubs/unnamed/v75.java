/* Stand-in for the HTTP client's streaming content: a body that writes itself to a stream. */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface v75 {
    void writeTo(OutputStream out) throws IOException;
}
