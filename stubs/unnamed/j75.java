/*
 * Stand-in for the HTTP client's generic data: a map over a data object's declared fields (under
 * their keys, when set) and any other keys. Keys are matched regardless of case.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class j75 extends AbstractMap<String, Object> {
    /** The declared fields, by key. */
    public final Fields d;
    private final Map<String, Object> others = new LinkedHashMap<>();

    /** Pairs of a declared public field's name and its key. */
    protected j75(String... fieldsAndKeys) {
        d = new Fields(getClass(), fieldsAndKeys);
    }

    @Override
    public Object put(String key, Object value) {
        i75 field = d.a(key);
        if (field == null) {
            return others.put(key.toLowerCase(Locale.US), value);
        }
        Object old = field.a(this);
        field.a(this, value);
        return old;
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (i75 field : d.byKey.values()) {
            Object value = field.a(this);
            if (value != null) {
                all.put(field.c, value);
            }
        }
        all.putAll(others);
        return all.entrySet();
    }

    /** The declared fields of a data class, looked up by key. */
    public static final class Fields {
        final Map<String, i75> byKey = new LinkedHashMap<>();

        Fields(Class<?> type, String[] fieldsAndKeys) {
            for (int i = 0; i < fieldsAndKeys.length; i += 2) {
                try {
                    byKey.put(fieldsAndKeys[i + 1].toLowerCase(Locale.US),
                            new i75(type.getField(fieldsAndKeys[i]), fieldsAndKeys[i + 1]));
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        public i75 a(String key) {
            return byKey.get(key.toLowerCase(Locale.US));
        }
    }
}
