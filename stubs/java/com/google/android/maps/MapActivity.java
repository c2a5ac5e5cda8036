// Stand-in for Google Maps v1 (com.google.android.maps), which can't be had here; written for this project.
package com.google.android.maps;

import android.app.Activity;

/**
 * The activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the map shows a route; nothing in this stand-in reads it.
	 */
	protected abstract boolean isRouteDisplayed();
}
