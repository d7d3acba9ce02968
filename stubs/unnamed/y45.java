/* Stand-in for the HTTP client's gzip content encoding. */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class y45 implements b55 {
    @Override
    public void a(v75 content, OutputStream out) throws IOException {
        // The gzip stream is finished, but the stream under it stays open for its owner.
        GZIPOutputStream zipped = new GZIPOutputStream(new FilterOutputStream(out) {
            @Override
            public void close() throws IOException {
                flush();
            }
        });
        content.writeTo(zipped);
        zipped.close();
    }
}
