/* Stand-in for the HTTP client's field info: a declared field of a data object and the key it goes by. */
package unnamed;

import java.lang.reflect.Field;

public class i75 {
    public final Field a;
    /** The key (header or JSON name) of the field. */
    public final String c;

    i75(Field field, String name) {
        a = field;
        c = name;
    }

    Object a(Object data) {
        try {
            return a.get(data);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void a(Object data, Object value) {
        try {
            a.set(data, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
