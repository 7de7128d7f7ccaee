// Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no registry
// serves. No map renderer or device service is rebuilt: the map draws a plain background and its
// overlays. Only the members this project calls are here.
package com.google.android.maps;

/** A point in microdegrees (degrees * 1E6); equal points are equal values. */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).latE6 == latE6 && ((GeoPoint) o).lonE6 == lonE6;
	}

	@Override
	public int hashCode() {
		return 31 * latE6 + lonE6;
	}

	@Override
	public String toString() {
		return latE6 + "," + lonE6;
	}
}
