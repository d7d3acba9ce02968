/*
 * Stand-in for the HTTP client's transport for API levels below 9; on this host it is the
 * HttpURLConnection transport as well.
 */
package unnamed;

public class ApacheHttpTransport extends NetHttpTransport {
}
