// Stand-in for Google Maps v1 (com.google.android.maps), which can't be had here; written for this project.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view that draws no tiles: it keeps its centre, zoom level and overlays.
 *
 * Scale: the world is 256 * 2^zoom pixels wide at a zoom level, so one pixel is
 * 360E6 / (256 * 2^zoom) microdegrees. Latitude uses the same scale (the equator's), without
 * the Mercator stretch.
 */
public class MapView extends FrameLayout {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	static final int TILE_SIZE = 256;

	private final MapController m_controller = new MapController(this);
	private final List<Overlay> m_overlays = new ArrayList<Overlay>();
	private GeoPoint m_center = new GeoPoint(0, 0);
	private int m_zoomLevel = MIN_ZOOM;

	public MapView(Context context, AttributeSet attrs) {
		// Takes any context and no apiKey, while Maps v1 requires a MapActivity and a key.
		super(context, attrs);
	}

	public MapController getController() {
		return m_controller;
	}

	/**
	 * The live list of overlays: what is added to it is on the map.
	 */
	public List<Overlay> getOverlays() {
		return m_overlays;
	}

	public GeoPoint getMapCenter() {
		return m_center;
	}

	public int getZoomLevel() {
		return m_zoomLevel;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/**
	 * No zoom controls are drawn in this stand-in.
	 */
	public void displayZoomControls(boolean takeFocus) {
	}

	void setMapCenter(GeoPoint center) {
		m_center = center;
		invalidate();
	}

	void setZoomLevel(int zoomLevel) {
		m_zoomLevel = zoomLevel;
		invalidate();
	}

	/**
	 * Microdegrees covered by one pixel at a zoom level.
	 */
	static double e6PerPixel(int zoomLevel) {
		return 360E6 / ((double)TILE_SIZE * (1L << zoomLevel));
	}
}
