/*
 * Stand-in for the ArcGIS Runtime for Android 10.x polyline (com.esri.core.geometry.Polyline): a
 * multipath built with startPath/lineTo or from line segments.
 */
package com.esri.core.geometry;

public class Polyline extends MultiPath {

	/** Opens a new path at the segment's start when asked (or when there is none), then goes to its end. */
	public void addSegment(Line segment, boolean startNewPath) {
		if (startNewPath || isEmpty()) {
			startPath(segment.start);
		}
		lineTo(segment.end);
	}
}
