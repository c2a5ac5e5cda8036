package se.dravedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id of this install: made once, then kept in the app's preferences, so it is the same at
 * every start.
 */
public class NZInstallId {

	private static final String PREFS_NAME = "NZInstallId";
	private static final String PREFS_KEY_ID = "installId";

	/**
	 * Synchronized so two first calls in one process can't each make and store a different id.
	 */
	public static synchronized String id(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes before returning, so the id is stored by the time it is handed out.
			prefs.edit().putString(PREFS_KEY_ID, id).commit();
		}
		return id;
	}
}
