// Stand-in for Google Play services (com.google.android.gms), which can't be had here; written for this project.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Push registration and message types. There is no push service here: register gives this
 * install a token of its own (a random UUID kept in the app's SharedPreferences), the same at
 * every call until the app's data is cleared.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String PrefsName = "gcm_stand_in";
	private static final String PrefsKeyToken = "token";
	private static final String ExtraMessageType = "message_type";

	private final Context m_context;

	private GoogleCloudMessaging(Context context) {
		m_context = context;
	}

	/**
	 * A new instance on the application context of the given context each call.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		return new GoogleCloudMessaging(appContext != null ? appContext : context);
	}

	/**
	 * The token of this install.
	 */
	public String register(String... senderIds) throws IOException {
		// senderIds is ignored and nothing is contacted, unlike GCM, which gets the token from its
		// servers.
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = m_context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
			String token = prefs.getString(PrefsKeyToken, null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				prefs.edit().putString(PrefsKeyToken, token).commit();
			}
			return token;
		}
	}

	/**
	 * The intent's message_type extra, or MESSAGE_TYPE_MESSAGE when it has none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra(ExtraMessageType);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
