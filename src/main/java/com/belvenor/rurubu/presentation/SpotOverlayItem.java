/*
 * Map marker item holding only a coordinate, with empty title and snippet.
 */
package com.belvenor.rurubu.presentation;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class SpotOverlayItem extends OverlayItem {
	
	public SpotOverlayItem(GeoPoint geoPoint) {
		super(geoPoint, "", "");
	}
	
}
