/* Stand-in for the HTTP client's field info: a declared field of a data object and the key it goes by. */
package unnamed;

import java.lang.reflect.Field;

public class FieldInfo {
    public final Field field;
    /** The key (header or JSON name) of the field. */
    public final String name;

    FieldInfo(Field field, String name) {
        this.field = field;
        this.name = name;
    }

    Object getValue(Object data) {
        try {
            return field.get(data);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void setValue(Object data, Object value) {
        try {
            field.set(data, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
