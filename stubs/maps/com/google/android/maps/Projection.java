// Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no registry
// serves. No map renderer or device service is rebuilt: the map draws a plain background and its
// overlays. Only the members this project calls are here.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between points and the MapView's pixels for its current centre and zoom. */
public interface Projection {
	/** Pixel of the point, y growing southward; written into out (a new Point if null). */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
