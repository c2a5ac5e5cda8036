// Stand-in for Google Maps v1 (com.google.android.maps), which can't be had here; written for this project.
package com.google.android.maps;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class GeoPoint {

	private final int m_latitudeE6;
	private final int m_longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		m_latitudeE6 = latitudeE6;
		m_longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return m_latitudeE6;
	}

	public int getLongitudeE6() {
		return m_longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) return false;
		GeoPoint other = (GeoPoint)o;
		return m_latitudeE6 == other.m_latitudeE6 && m_longitudeE6 == other.m_longitudeE6;
	}

	@Override
	public int hashCode() {
		return 31 * m_latitudeE6 + m_longitudeE6;
	}

	@Override
	public String toString() {
		return m_latitudeE6 + "," + m_longitudeE6;
	}
}
