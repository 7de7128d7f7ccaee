// Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no registry
// serves. No map renderer or device service is rebuilt: the map draws a plain background and its
// overlays. Only the members this project calls are here.
package com.google.android.maps;

import android.app.Activity;

/** An Activity that may hold a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
