/*
 * Stand-in for the HTTP client's Jackson JSON factory (here over org.json): parses a JSON object into a data class
 * (GenericData), its declared fields by key, lists by their element type.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JacksonFactory implements ObjectParser {
    public static class InstanceHolder {
        public static final JacksonFactory INSTANCE = new JacksonFactory();
    }

    @Override
    public Object parseAndClose(InputStream in, Charset charset, Class<?> type) throws IOException {
        String text;
        try (InputStream stream = in) {
            text = new String(stream.readAllBytes(), charset);
        }
        try {
            return value(new JSONObject(text), type);
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IOException("Cannot parse the response as " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    private Object value(Object json, Type type) throws JSONException, ReflectiveOperationException {
        if (json == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (json instanceof JSONObject && GenericData.class.isAssignableFrom(raw)) {
            JSONObject object = (JSONObject) json;
            GenericData data = (GenericData) raw.getConstructor().newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                FieldInfo field = data.classInfo.getFieldInfo(key);
                data.put(key, value(object.get(key), field == null ? Object.class : field.field.getGenericType()));
            }
            return data;
        }
        if (json instanceof JSONArray && List.class.isAssignableFrom(raw)) {
            JSONArray array = (JSONArray) json;
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i), element));
            }
            return list;
        }
        if (raw == String.class) {
            return json.toString();
        }
        // Other values are returned as org.json gives them, with no conversion to the field's
        // declared type, unlike the HTTP client, which turns a JSON number into the field's
        // Integer, Long or BigDecimal.
        return json;
    }
}
