/*
 * Stand-in for the ArcGIS Runtime for Android 10.x map view (com.esri.android.map.MapView), a map
 * renderer that is not rebuilt: it draws no map. It keeps its layers, a centre and a resolution (map
 * units per pixel), from which come its scale and the extent it shows; it turns map points into
 * screen points and back (y grows upwards on the map, downwards on the screen), holds the Callout,
 * and calls its OnSingleTapListener on a single tap.
 */
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	// Scale per resolution: a map unit taken as a metre, shown at 96 pixels an inch.
	private static final double SCALE_PER_RESOLUTION = 96 / 0.0254;

	private final List<Layer> layers = new ArrayList<Layer>();
	private final Callout callout = new Callout(this);
	private final GestureDetector gestures;
	private OnSingleTapListener singleTapListener;
	private Point center;
	private double resolution;
	private Envelope extentToFit;		// an extent set before the view had a size

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTap(e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	public void addLayer(Layer layer) {
		layers.add(layer);
		layer.map = this;
		layer.onAdded();
	}

	public void removeLayer(Layer layer) {
		if (layers.remove(layer)) {
			layer.map = null;
		}
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public SpatialReference getSpatialReference() {
		return null;
	}

	public Callout getCallout() {
		return callout;
	}

	/** Null until a centre is set (by zoomToScale or setExtent). */
	public Point getCenter() {
		return center == null ? null : point(center.getX(), center.getY());
	}

	public double getScale() {
		return resolution * SCALE_PER_RESOLUTION;
	}

	public void zoomToScale(Point centerPt, double scale) {
		center = point(centerPt.getX(), centerPt.getY());
		resolution = scale / SCALE_PER_RESOLUTION;
		extentToFit = null;
	}

	/** Centres the extent and takes the smallest resolution that shows all of it (once the view has a size). */
	public void setExtent(Envelope extent) {
		center = point((extent.getXMin() + extent.getXMax()) / 2, (extent.getYMin() + extent.getYMax()) / 2);
		extentToFit = extent;
		fitExtent();
	}

	private void fitExtent() {
		if (extentToFit != null && getWidth() > 0 && getHeight() > 0) {
			resolution = Math.max((extentToFit.getXMax() - extentToFit.getXMin()) / getWidth(),
					(extentToFit.getYMax() - extentToFit.getYMin()) / getHeight());
			extentToFit = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitExtent();
	}

	/** The shown area as a ring of the view's corners in map units; empty before the map has a centre. */
	public Polygon getExtent() {
		Polygon extent = new Polygon();
		if (center != null) {
			extent.startPath(toMapPoint(0, 0));
			extent.lineTo(toMapPoint(getWidth(), 0));
			extent.lineTo(toMapPoint(getWidth(), getHeight()));
			extent.lineTo(toMapPoint(0, getHeight()));
		}
		return extent;
	}

	/** Null before the map has a centre and a resolution. */
	public Point toScreenPoint(Point mapPoint) {
		if (center == null || resolution <= 0) {
			return null;
		}
		return point(getWidth() / 2.0 + (mapPoint.getX() - center.getX()) / resolution,
				getHeight() / 2.0 - (mapPoint.getY() - center.getY()) / resolution);
	}

	/** Null before the map has a centre. */
	public Point toMapPoint(float x, float y) {
		if (center == null) {
			return null;
		}
		return point(center.getX() + (x - getWidth() / 2.0) * resolution,
				center.getY() - (y - getHeight() / 2.0) * resolution);
	}

	private static Point point(double x, double y) {
		Point pt = new Point();
		pt.setX(x);
		pt.setY(y);
		return pt;
	}
}
