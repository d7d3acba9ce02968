/* Stand-in for the HTTP client's headers: a map of header values (lists), the user agent a declared field. */
package unnamed;

import com.google.api.client.util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpHeaders extends GenericData {
    /** User-Agent. */
    public List<String> userAgent;

    public HttpHeaders() {
        super("userAgent", "User-Agent");
    }

    /** The first value of a header's values, or null. */
    public String getFirstHeaderValue(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** A single value as a header's values, or null. */
    public List<String> getAsList(Object value) {
        if (value == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        values.add(value.toString());
        return values;
    }

    public HttpHeaders setUserAgent(String userAgent) {
        this.userAgent = getAsList(userAgent);
        return this;
    }

    /** Adds one header line to the low-level request, the request log, the curl line and the writer. */
    public static void addHeader(Logger logger, StringBuilder log, StringBuilder curl, LowLevelHttpRequest request,
                                 String name, Object value, Writer writer) throws IOException {
        String text = value.toString();
        // Credentials are left out of the logs unless everything is logged.
        String shown = name.equalsIgnoreCase("Authorization") && !logger.isLoggable(Level.ALL) ? "<Not Logged>" : text;
        if (log != null) {
            log.append(name).append(": ").append(shown).append(StringUtils.LINE_SEPARATOR);
        }
        if (curl != null) {
            curl.append(" -H '").append(name).append(": ").append(shown).append("'");
        }
        if (request != null) {
            request.addHeader(name, text);
        }
        if (writer != null) {
            writer.write(name + ": " + text + "\r\n");
        }
    }
}
