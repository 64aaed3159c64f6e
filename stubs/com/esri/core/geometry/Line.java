/*
 * Stand-in for the ArcGIS Runtime for Android 10.x line segment (com.esri.core.geometry.Line): a
 * start and an end point, added to a Polyline with addSegment.
 */
package com.esri.core.geometry;

public class Line {
	Point start, end;

	public void setStart(Point start) {
		this.start = start;
	}

	public void setEnd(Point end) {
		this.end = end;
	}
}
