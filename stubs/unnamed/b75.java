/* Stand-in for the HTTP client's byte counter: an output stream that only counts what is written. */
package unnamed;

import java.io.OutputStream;

public class b75 extends OutputStream {
    /** Bytes written so far. */
    public long c;

    @Override
    public void write(int b) {
        c++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        c += len;
    }
}
