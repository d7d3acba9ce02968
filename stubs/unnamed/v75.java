package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the HTTP client's streaming content: a body that writes itself to a stream. */
public interface v75 {
    void writeTo(OutputStream out) throws IOException;
}
