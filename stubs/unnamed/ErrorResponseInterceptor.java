/*
 * Stand-in for the Drive request's response interceptor: runs the interceptor it replaced, then
 * turns an unsuccessful response into an exception when the request throws on errors.
 */
package unnamed;

import java.io.IOException;

public class ErrorResponseInterceptor implements HttpResponseInterceptor {
    private final HttpResponseInterceptor previous;
    private final HttpRequest httpRequest;

    public ErrorResponseInterceptor(DriveRequest request, HttpResponseInterceptor previous, HttpRequest httpRequest) {
        this.previous = previous;
        this.httpRequest = httpRequest;
    }

    @Override
    public void interceptResponse(HttpResponse response) throws IOException {
        if (previous != null) {
            previous.interceptResponse(response);
        }
        if (!response.isSuccessStatusCode() && httpRequest.throwExceptionOnExecuteError) {
            throw new HttpResponseException(response);
        }
    }
}
