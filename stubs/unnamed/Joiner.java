/* Stand-in for the HTTP client's joiner: the parts' strings with the separator between them. */
package unnamed;

import java.util.Iterator;

public final class Joiner {
    private final String separator;

    public Joiner(String separator) {
        this.separator = separator;
    }

    public String join(Iterable<?> parts) {
        StringBuilder joined = new StringBuilder();
        for (Iterator<?> it = parts.iterator(); it.hasNext(); ) {
            joined.append(it.next());
            if (it.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }
}
