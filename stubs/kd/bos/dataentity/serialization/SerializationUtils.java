// Stand-in for the platform's JSON serialization: hands on to Gson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class SerializationUtils {

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public static String toJsonString(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T fromJsonString(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
		return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
