/*
 * Turns a JSON string into an instance of the given class through a single shared Jackson
 * ObjectMapper.
 */
package com.alderel.umplus.util;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON 转为对象（Jackson）
 */
public class JsonUtil {
	/**
	 * One mapper serves every call; Jackson's ObjectMapper can be shared across threads once it is
	 * configured.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static <T> T parseJson(String json, Class<T> cls) throws Exception {
		return mapper.readValue(json, cls);
	}
}
