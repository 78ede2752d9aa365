/*
 * Wraps one Gson instance: objects to JSON, JSON to a class, or to a generic Type such as a list
 * of events.
 */
package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJsonType(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
