/*
 * Draws each layer of map items as a connected polyline on top of a Baidu map. Callers fill the
 * list returned by getLayers with lists of items, then set the map and the minimum zoom. draw
 * projects each item's geographic point to screen pixels through the map's current Projection and
 * joins consecutive points with styled lines. show and hide set a flag and invalidate, so the next
 * draw either paints the lines or paints nothing.
 */
package com.telbelio.app.bdmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Projection;

import java.util.ArrayList;

final class BDMapLayerView extends View {
	
	private BaiduMap baiduMap;
	/**
	 * Each inner list is one polyline, in drawing order; draw skips any list with fewer than two
	 * items.
	 */
	private ArrayList<ArrayList<HTBDMapLayerItem>> layers;
	
	/**
	 * Zoom threshold below which draw paints nothing; it stays 0 until setMinZoom is called.
	 */
	private float minZoom;
	
	private int width;
	private int height;
	
	private boolean hidden = false;
	
	public BDMapLayerView(Context context) {
		super(context);
		layers = new ArrayList<ArrayList<HTBDMapLayerItem>>();
	}

	public final ArrayList<ArrayList<HTBDMapLayerItem>> getLayers() {
		return layers;
	}

	public final void setBaiduMap(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	protected final void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	public final void show() {
		hidden = false;
		invalidate();
	}

	public final void hide() {
		hidden = true;
		invalidate();
	}

	@Override
	public final void draw(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0);
		if (hidden) { return; }
		if (baiduMap == null) { return; }
		Projection projection = baiduMap.getProjection();
		if (projection == null) { return; }
		
		width = getWidth();
		height = getHeight();
		Point pnt = null;
		
		if (layers == null) { return; }
		if (layers.size() <= 0) { return; }
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		ArrayList<HTBDMapLayerItem> items = null;
		HTBDMapLayerItem item1 = null;
		HTBDMapLayerItem item2 = null;
		// Checked before any projection work, e.g. minZoom 12 with a map zoom of 11.5 draws no
		// line at all.
		if (baiduMap.getMapStatus().zoom < minZoom) { return; }
		for (int i = 0; i < layers.size(); i++) {
			items = layers.get(i);
			if (items.size() < 2) { continue; }
			item1 = items.get(0);
			// pnt carries the previous item's screen point, so each point is projected once; items
			// A, B, C give segments A-B then B-C.
			pnt = projection.toScreenLocation(item1.getPoint());
			for (int j = 1; j < items.size(); j++) {
				item2 = items.get(j);
				Point pnt2 = projection.toScreenLocation(item2.getPoint());
				// Each segment takes its colour, width and dash effect from the type of its end
				// item, not its start item; a segment whose end type has no style is not drawn.
				HTBDMapLayerItemStyle style = HTBDMapLayerItemStyle.GetMarkerStyle().get(item2.getType());
				if (style != null) {
					paint.setColor(style.getLineColor());
					paint.setStrokeWidth(style.getLineWidth());
					paint.setPathEffect(style.getLineEffect());
					canvas.drawLine(pnt.x, pnt.y, pnt2.x, pnt2.y, paint);
				}
				pnt = pnt2;
				item1 = item2;
			}
		}
	}
}
