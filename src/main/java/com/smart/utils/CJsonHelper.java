/*
 * Wraps Gson to turn objects into JSON and to read JSON text or trees into a given Type, building
 * a fresh default Gson on each call.
 */
package com.smart.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class CJsonHelper {
	public static final String toJson(Object data){
		final Gson gson = new Gson();
		final String result = gson.toJson(data);

		return result;
	}
	
	public <T> T fromJson(String json, Type type) {
		Gson mGson = new Gson();
		T result = mGson.fromJson(json, type);
		
		return result;
	}

	public <T> T fromJson(JsonElement json, Type type) {
		Gson mGson = new Gson();
		T result = mGson.fromJson(json, type);
		
		return result;
	}
}
