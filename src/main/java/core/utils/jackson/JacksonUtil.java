/*
 * Serialises objects to JSON with one shared ObjectMapper and rethrows processing errors as
 * IllegalArgumentException.
 */
package core.utils.jackson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 对象转JSON字符串
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public String getJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
