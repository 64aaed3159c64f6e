/*
 * Stand-in for the ArcGIS Runtime for Android 10.x multipath (com.esri.core.geometry.MultiPath), the
 * base of Polyline and Polygon: it keeps its paths, each a list of points; startPath opens a path,
 * lineTo extends the last one, and the points are counted and read across the paths in order.
 */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {
	private final List<List<Point>> paths = new ArrayList<List<Point>>();

	public void startPath(Point point) {
		paths.add(new ArrayList<Point>());
		paths.get(paths.size() - 1).add(point);
	}

	public void lineTo(Point point) {
		if (paths.isEmpty()) {
			startPath(point);
		} else {
			paths.get(paths.size() - 1).add(point);
		}
	}

	public int getPointCount() {
		int count = 0;
		for (List<Point> path : paths) {
			count += path.size();
		}
		return count;
	}

	public Point getPoint(int index) {
		for (List<Point> path : paths) {
			if (index < path.size()) {
				return path.get(index);
			}
			index -= path.size();
		}
		throw new IndexOutOfBoundsException("point " + index);
	}

	boolean isEmpty() {
		return paths.isEmpty();
	}
}
