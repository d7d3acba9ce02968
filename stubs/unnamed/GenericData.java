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

public class GenericData extends AbstractMap<String, Object> {
    /** The declared fields, by key. */
    public final ClassInfo classInfo;
    private final Map<String, Object> others = new LinkedHashMap<>();

    /** Pairs of a declared public field's name and its key. */
    protected GenericData(String... fieldsAndKeys) {
        classInfo = new ClassInfo(getClass(), fieldsAndKeys);
    }

    @Override
    public Object put(String key, Object value) {
        FieldInfo field = classInfo.getFieldInfo(key);
        if (field == null) {
            return others.put(key.toLowerCase(Locale.US), value);
        }
        Object old = field.getValue(this);
        field.setValue(this, value);
        return old;
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (FieldInfo field : classInfo.byKey.values()) {
            Object value = field.getValue(this);
            if (value != null) {
                all.put(field.name, value);
            }
        }
        all.putAll(others);
        return all.entrySet();
    }

    /** The declared fields of a data class, looked up by key. */
    public static final class ClassInfo {
        final Map<String, FieldInfo> byKey = new LinkedHashMap<>();

        ClassInfo(Class<?> type, String[] fieldsAndKeys) {
            for (int i = 0; i < fieldsAndKeys.length; i += 2) {
                try {
                    byKey.put(fieldsAndKeys[i + 1].toLowerCase(Locale.US),
                            new FieldInfo(type.getField(fieldsAndKeys[i]), fieldsAndKeys[i + 1]));
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        public FieldInfo getFieldInfo(String key) {
            return byKey.get(key.toLowerCase(Locale.US));
        }
    }
}
