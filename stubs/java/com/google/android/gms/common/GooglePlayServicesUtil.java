// Stand-in for Google Play services (com.google.android.gms), which can't be had here; written for this project.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the device has Google Play services.
 */
public final class GooglePlayServicesUtil {

	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	/**
	 * SUCCESS when the package com.google.android.gms is installed, SERVICE_MISSING otherwise.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Checks presence only; Play services also checks version.
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
