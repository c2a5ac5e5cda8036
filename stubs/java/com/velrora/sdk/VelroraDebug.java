// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk;

import android.util.Log;

/**
 * The SDK's log, on by default.
 */
public final class VelroraDebug
{
	private static volatile boolean sLoggingEnabled = true;

	public static void enableLogging(boolean enable)
	{
		sLoggingEnabled = enable;
	}

	public static void log(String message)
	{
		log(Log.DEBUG, message);
	}

	/**
	 * @param level a priority of android.util.Log, e.g. Log.ERROR
	 */
	public static void log(int level, String message)
	{
		if (sLoggingEnabled)
			Log.println(level, "VelroraSDK", String.valueOf(message));
	}
}
