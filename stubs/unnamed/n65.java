/*
 * Stand-in for the HTTP client's JSON factory (org.json): parses a JSON object into a data class
 * (j75), its declared fields by key, lists by their element type.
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

public class n65 implements i65 {
    public static class a {
        public static final n65 a = new n65();
    }

    @Override
    public Object a(InputStream in, Charset charset, Class<?> type) throws IOException {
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
        if (json instanceof JSONObject && j75.class.isAssignableFrom(raw)) {
            JSONObject object = (JSONObject) json;
            j75 data = (j75) raw.getConstructor().newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                i75 field = data.d.a(key);
                data.put(key, value(object.get(key), field == null ? Object.class : field.a.getGenericType()));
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
        return json;
    }
}
