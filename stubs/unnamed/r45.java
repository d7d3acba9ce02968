/*
 * Stand-in for the Drive request's response interceptor: runs the interceptor it replaced, then
 * turns an unsuccessful response into an exception when the request throws on errors.
 */
package unnamed;

import java.io.IOException;

public class r45 implements l55 {
    private final l55 previous;
    private final g55 httpRequest;

    public r45(s45 request, l55 previous, g55 httpRequest) {
        this.previous = previous;
        this.httpRequest = httpRequest;
    }

    @Override
    public void a(j55 response) throws IOException {
        if (previous != null) {
            previous.a(response);
        }
        if (!response.e() && httpRequest.s) {
            throw new k55(response);
        }
    }
}
