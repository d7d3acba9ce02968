/* Stand-in for the HTTP client's empty content: a body of no bytes. */
package unnamed;

import java.io.OutputStream;

public class x45 implements a55 {
    @Override
    public long a() {
        return 0;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public void writeTo(OutputStream out) {
    }
}
