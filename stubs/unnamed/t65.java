/* Stand-in for the HTTP client's joiner: the parts' strings with the separator between them. */
package unnamed;

import java.util.Iterator;

public final class t65 {
    private final String separator;

    public t65(String separator) {
        this.separator = separator;
    }

    public String a(Iterable<?> parts) {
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
