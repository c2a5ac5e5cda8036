// Stand-in for Google Maps v1 (com.google.android.maps), which can't be had here; written for this project.
package com.google.android.maps;

/**
 * Something kept in MapView.getOverlays(). Nothing is drawn; the host hands taps to onTap.
 */
public abstract class Overlay {

	/**
	 * A tap at p on mapView. Returns true when the overlay handled it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
