// Stand-in for Google Maps v1 (com.google.android.maps), which can't be had here; written for this project.
package com.google.android.maps;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items that share one marker. Subclasses give size() and createItem(i); populate()
 * reads them in.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable m_defaultMarker;
	private final List<Item> m_items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		m_defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds of a marker so that its bottom centre is at 0,0, and returns it.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = Math.max(0, marker.getIntrinsicWidth());
		int height = Math.max(0, marker.getIntrinsicHeight());
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads every item in through createItem(i), for i below size().
	 */
	protected final void populate() {
		m_items.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			m_items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return m_items.get(position);
	}

	/**
	 * A tap on the populated item at index. Returns true when handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Finds the populated item whose marker covers p and calls onTap(index). The marker's
	 * bounds (pixels around the item's point, y down) are turned into microdegrees at the map's
	 * zoom level (MapView's scale); a marker with no size, or no map view, needs an exact match.
	 * When several markers cover p, the item whose point is nearest wins. False when none does.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Rect bounds = m_defaultMarker != null ? m_defaultMarker.getBounds() : new Rect();
		double e6PerPixel = mapView != null ? MapView.e6PerPixel(mapView.getZoomLevel()) : 0;
		int nearest = -1;
		double nearestDistance = Double.MAX_VALUE;
		for (int i = 0; i < m_items.size(); i++) {
			GeoPoint point = m_items.get(i).getPoint();
			double dLon = p.getLongitudeE6() - point.getLongitudeE6();
			double dLat = point.getLatitudeE6() - p.getLatitudeE6();
			boolean hit = dLon == 0 && dLat == 0;
			if (!hit && e6PerPixel > 0) {
				double x = dLon / e6PerPixel;
				double y = dLat / e6PerPixel;
				hit = x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom;
			}
			double distance = dLon * dLon + dLat * dLat;
			if (hit && distance < nearestDistance) {
				nearest = i;
				nearestDistance = distance;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}
}
