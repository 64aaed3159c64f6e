/*
 * Stand-in for the ArcGIS Runtime for Android 10.x point (com.esri.core.geometry.Point): an x/y pair
 * in map units (degrees or Mercator metres) or, from MapView.toScreenPoint, in screen pixels.
 */
package com.esri.core.geometry;

public class Point extends Geometry {
	private double x, y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
