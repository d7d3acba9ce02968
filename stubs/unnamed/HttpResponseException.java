/* Stand-in for the HTTP client's response exception: an unsuccessful status, its message and body. */
package unnamed;

import com.google.api.client.util.StringUtils;

import java.io.IOException;

public class HttpResponseException extends IOException {
    public HttpResponseException(HttpResponse response) throws IOException {
        super(message(response));
    }

    private static String message(HttpResponse response) throws IOException {
        String body = response.bodyText();
        String status = response.statusCode + (response.statusMessage == null ? "" : " " + response.statusMessage);
        return body.isEmpty() ? status : status + StringUtils.LINE_SEPARATOR + body;
    }
}
