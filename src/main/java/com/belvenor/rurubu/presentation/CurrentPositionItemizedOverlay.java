/*
 * Map overlay for a growing list of GeoPoints, each drawn as a SpotOverlayItem with the marker
 * anchored at its bottom centre.
 */
package com.belvenor.rurubu.presentation;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class CurrentPositionItemizedOverlay extends ItemizedOverlay<SpotOverlayItem> {

	private List<GeoPoint> points;

	public CurrentPositionItemizedOverlay(Drawable dafaultMarker) {
		super(boundCenterBottom(dafaultMarker));

		this.points = new ArrayList<GeoPoint>();
	}

	@Override
	protected SpotOverlayItem createItem(int i) {
		GeoPoint point = points.get(i);
		return new SpotOverlayItem(point);
	}

	@Override
	public int size() {
		return this.points.size();
	}

	public void addPoint(GeoPoint point) {
		this.points.add(point);
		// populate makes ItemizedOverlay read size() and createItem again, so it is needed after
		// every added point.
		populate();
	}
}
