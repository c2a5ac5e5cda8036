// Stand-in for Google Play services (com.google.android.gms), which can't be had here; written for this project.
package com.google.android.gms.common;

/**
 * Result codes of GooglePlayServicesUtil.isGooglePlayServicesAvailable.
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
