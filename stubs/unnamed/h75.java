/*
 * Stand-in for the HTTP client's exponential back-off, given to the credential for its token
 * requests. The stand-in token (k45) is had at once, so it never waits.
 */
package unnamed;

public class h75 {
}
