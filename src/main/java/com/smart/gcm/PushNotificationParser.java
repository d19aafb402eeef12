package com.smart.gcm;

import android.os.Bundle;

import com.smart.data.CPushNotification;

/**
 * Turns a push Bundle into a CPushNotification. Every key is optional.
 */
public final class PushNotificationParser {
	//定義一些常數代表訊息傳送過來後存在 Bundle 物件裡的 Key 名稱
	// Constants representing some of the known pushed messages.
	// Use if you want to hard-code any of them on the client side.
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_OBJECT_TYPE_ID = "objectType";
	private static final String ARG_TOKEN = "token";
	private static final String ARG_CHURCH_ID = "churchId";
	private static final String ARG_OBJECT_ID = "objectId";

	/**
	 * Parser method for a Bundle received from push notification server.
	 * 
	 * @param data 推播通知所夾帶的資料
	 * @return a CPushNotification built from the bundle's values.
	 */
	public static CPushNotification parse(Bundle data) {
		// 把資料存到 CPushNotification 物件
		final String message = data.getString(ARG_MESSAGE);
		// Bundle.getString returns null for a missing key, so any of these fields may be null.
		// data itself must not be null.
		final String objectType = data.getString(ARG_OBJECT_TYPE_ID);
		final String token = data.getString(ARG_TOKEN);
		final String churchId = data.getString(ARG_CHURCH_ID);
		final String objectId = data.getString(ARG_OBJECT_ID);
		// All five arguments are Strings, so the compiler cannot catch a swapped pair. This order
		// must match the CPushNotification constructor.
		return new CPushNotification(message, objectType, token, churchId, objectId);
	}

	// This class cannot be instantiated. Use the public static parse method only.
	private PushNotificationParser() {
	}
}
