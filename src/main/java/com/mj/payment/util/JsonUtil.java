/*
 * Turns JSON text into an instance of the given class through fastjson's JSON.parseObject.
 */
package com.mj.payment.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}
}
