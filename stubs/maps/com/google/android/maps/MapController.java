// Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no registry
// serves. No map renderer or device service is rebuilt: the map draws a plain background and its
// overlays. Only the members this project calls are here.
package com.google.android.maps;

/** Moves and zooms its MapView. Changes take effect at once (there is no animation). */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	/** Moves at once, so getMapCenter() returns the new centre right after. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return setZoom(old - 1) != old;
	}
}
