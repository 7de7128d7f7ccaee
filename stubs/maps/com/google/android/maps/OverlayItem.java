// Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no registry
// serves. No map renderer or device service is rebuilt: the map draws a plain background and its
// overlays. Only the members this project calls are here.
package com.google.android.maps;

/** One marker of an ItemizedOverlay. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
