/* Stand-in for the HTTP client's object parser: reads a response body into an object of a class. */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ObjectParser {
    Object parseAndClose(InputStream in, Charset charset, Class<?> type) throws IOException;
}
