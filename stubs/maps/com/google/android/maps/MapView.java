// Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no registry
// serves. No map renderer or device service is rebuilt: the map draws a plain background and its
// overlays. Only the members this project calls are here.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view: a plain background with its overlays drawn in order, and child views placed at
 * points (MapView.LayoutParams). Scale: at zoom level z the world is 256 * 2^z pixels around,
 * equirectangular (the same pixels per degree both ways), y growing southward.
 * When clickable, a drag pans the centre and a tap (an up without a drag) goes to the overlays.
 */
public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = 0xFFE8E4D8;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private ZoomButtonsController zoomButtons;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = pixelsPerE6();
			out.x = (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale) + getWidth() / 2;
			out.y = (int) Math.round((center.getLatitudeE6() - in.getLatitudeE6()) * scale) + getHeight() / 2;
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerE6();
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / scale));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private double pixelsPerE6() {
		return 256.0 * (1 << zoom) / 360e6;
	}

	/**
	 * Package-private in this stub, unlike the library, where getZoomLevel() is public.
	 */
	int getZoomLevel() {
		return zoom;
	}

	/** Sets centre and zoom (kept within MIN_ZOOM..MAX_ZOOM); children and overlays follow. */
	void moveTo(GeoPoint newCenter, int newZoom) {
		center = newCenter;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		requestLayout();
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	/** The live overlay list: drawn first to last; touches and taps go last to first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * The built-in zoom buttons are those of getZoomButtonsController(). This stand-in never pops
	 * them up over the map: ZoomButtonsController.setVisible needs a window of its own, and under
	 * Robolectric the class is a shadow whose buttons are pressed with
	 * simulateZoomInButtonClick() / simulateZoomOutButtonClick().
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** One controller for this view; its buttons call the OnZoomListener's onZoom(true/false). */
	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtons == null) {
			zoomButtons = new ZoomButtonsController(this);
		}
		return zoomButtons;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Each overlay is drawn once here, with shadow false. The library draws every overlay
			// twice: first all of them with shadow true, then again with shadow false.
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isClickable()) {
			return super.onTouchEvent(e);
		}
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--) {
			if (copy.get(i).onTouchEvent(e, this)) {
				return true;
			}
		}
		float x = e.getX();
		float y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				moveTo(projection.fromPixels(getWidth() / 2 - Math.round(x - lastX),
						getHeight() / 2 - Math.round(y - lastY)), zoom);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels(Math.round(x), Math.round(y));
				for (int i = copy.size() - 1; i >= 0; i--) {
					if (copy.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** A child with MapView.LayoutParams and a point has its alignment point at the point's pixel. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof LayoutParams
					&& ((LayoutParams) child.getLayoutParams()).point != null) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point at = projection.toPixels(lp.point, null);
				int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				left = at.x - (hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0);
				top = at.y - (vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0);
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	/** Places a child with its alignment point (a Gravity) at the pixel of point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** The child sits at point and moves with the map. */
		public static final int MODE_MAP = 0;

		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
