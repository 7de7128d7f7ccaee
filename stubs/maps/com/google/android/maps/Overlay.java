// Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no registry
// serves. No map renderer or device service is rebuilt: the map draws a plain background and its
// overlays. Only the members this project calls are here.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn over the map that may take touches and taps. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true to consume the event. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** Returns true to consume the tap. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
