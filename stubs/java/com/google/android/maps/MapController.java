// Stand-in for Google Maps v1 (com.google.android.maps), which can't be had here; written for this project.
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {

	private final MapView m_mapView;

	MapController(MapView mapView) {
		m_mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		m_mapView.setMapCenter(point);
	}

	/**
	 * Sets the zoom level, kept within 1..21, and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		int level = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		m_mapView.setZoomLevel(level);
		return level;
	}

	/**
	 * Zooms so that a span (microdegrees) fits: the largest level at which one 256 px tile
	 * (360E6 / 2^zoom microdegrees, see MapView) covers both spans. A span of 0 gives the largest
	 * level, a span wider than level 1 shows gives level 1.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double span = Math.max(Math.abs((double)latSpanE6), Math.abs((double)lonSpanE6));
		int level = MapView.MAX_ZOOM;
		while (level > MapView.MIN_ZOOM && MapView.e6PerPixel(level) * MapView.TILE_SIZE < span) {
			level--;
		}
		setZoom(level);
	}
}
