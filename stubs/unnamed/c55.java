/* Stand-in for the HTTP client's encoded content: the content written through its encoding. */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class c55 implements v75 {
    private final v75 content;
    private final b55 encoding;

    public c55(v75 content, b55 encoding) {
        this.content = content;
        this.encoding = encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        encoding.a(content, out);
    }
}
