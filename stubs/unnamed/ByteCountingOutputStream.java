/* Stand-in for the HTTP client's byte counter: an output stream that only counts what is written. */
package unnamed;

import java.io.OutputStream;

public class ByteCountingOutputStream extends OutputStream {
    /** Bytes written so far. */
    public long count;

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        count += len;
    }
}
