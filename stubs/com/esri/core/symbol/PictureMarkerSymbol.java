/*
 * Stand-in for the ArcGIS Runtime for Android 10.x picture marker symbol
 * (com.esri.core.symbol.PictureMarkerSymbol): a marker drawn with the drawable it is given.
 */
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
