package se.dravedex.utils;

import android.graphics.BitmapFactory;
import android.util.Log;

import se.dravedex.hammarby.BuildConfig;

public class NZUtils {

	private static final String LOG_TAG = "Dravedex";

	/**
	 * Debug log; silent in release builds.
	 */
	public static void log(String message) {
		if (BuildConfig.DEBUG) {
			// String.valueOf logs a null message as the text "null".
			Log.d(LOG_TAG, String.valueOf(message));
		}
	}

	/**
	 * Upper-cases the first letter of each word and leaves the rest as it is, so "Hammarby AR"
	 * stays "Hammarby AR" and "hammarby fans" becomes "Hammarby Fans".
	 */
	public static String toProperCase(String text) {
		// text must not be null. An empty text gives an empty result.
		StringBuilder result = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			result.append(wordStart ? Character.toUpperCase(c) : c);
			// Any whitespace, tabs and newlines included, starts a new word; punctuation doesn't,
			// so "a-b" becomes "A-b".
			wordStart = Character.isWhitespace(c);
		}
		return result.toString();
	}

	/**
	 * Fresh options for each decode, since the decoder writes its results into them.
	 */
	public static BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		return options;
	}
}
