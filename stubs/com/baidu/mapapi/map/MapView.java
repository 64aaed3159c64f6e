/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.map): the map's view. It draws no tiles; it
 * holds its BaiduMap and lays out the shown InfoWindow's view at its point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The current zoom level, whole. */
	public int getMapLevel() {
		return (int) map.getMapStatus().zoom;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow win = map.infoWindow;
		if (win != null) {
			View v = win.view;
			Point p = map.getProjection().toScreenLocation(win.position);
			int x = p.x - v.getMeasuredWidth() / 2, y = p.y - win.yOffset - v.getMeasuredHeight();
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}
}
