/*
 * Stand-in for the ArcGIS Runtime for Android 10.x callout (com.esri.android.map.Callout): the
 * MapView's pop-up. Its content view is a child of the MapView, shown with its top-left corner at
 * the screen point of the map point given to show, and gone after hide.
 */
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

public class Callout {
	private final MapView map;
	private View content;

	Callout(MapView map) {
		this.map = map;
	}

	public void setContent(View view) {
		if (content != null) {
			map.removeView(content);
		}
		content = view;
		content.setVisibility(View.GONE);
		map.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show(Point point) {
		Point screen = map.toScreenPoint(point);
		if (screen != null) {
			content.setTranslationX((float) screen.getX());
			content.setTranslationY((float) screen.getY());
		}
		content.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (content != null) {
			content.setVisibility(View.GONE);
		}
	}
}
