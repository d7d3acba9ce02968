package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the HTTP client's content encoding: writes content to a stream encoded. */
public interface b55 {
    void a(v75 content, OutputStream out) throws IOException;
}
