/*
 * Stand-in for the ArcGIS Runtime for Android 10.x graphics layer (com.esri.android.map.GraphicsLayer):
 * it keeps its graphics by id (ids from 1, in the order added) and its renderer (the stand-in draws
 * nothing), and finds the graphics near a screen point through the MapView it is in.
 */
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;
	private Renderer renderer;

	public int addGraphic(Graphic graphic) {
		graphics.put(nextId, graphic);
		return nextId++;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	/** Gives the graphic a new symbol: the layer keeps a new Graphic with the same geometry and attributes. */
	public void updateGraphic(int id, Symbol symbol) {
		Graphic graphic = graphics.get(id);
		if (graphic != null) {
			graphics.put(id, new Graphic(graphic.getGeometry(), symbol, graphic.getAttributes(), null));
		}
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (int id : graphics.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	/**
	 * Ids of at most max graphics that have a point (a Point, or a vertex of a polyline or polygon)
	 * within tolerance pixels of the screen point (x, y), nearest first; none when the layer is in no map.
	 */
	public int[] getGraphicIDs(float x, float y, int tolerance, int max) {
		List<Integer> hits = new ArrayList<Integer>();
		List<Double> distances = new ArrayList<Double>();		// hits' distances, ascending
		if (map != null) {
			for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
				double distance = screenDistance(entry.getValue().getGeometry(), x, y);
				if (distance <= tolerance) {
					int at = 0;
					while (at < distances.size() && distances.get(at) <= distance) {
						at++;
					}
					distances.add(at, distance);
					hits.add(at, entry.getKey());
				}
			}
		}
		int[] ids = new int[Math.min(hits.size(), Math.max(max, 0))];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = hits.get(i);
		}
		return ids;
	}

	private double screenDistance(Geometry geometry, float x, float y) {
		double nearest = Double.MAX_VALUE;
		if (geometry instanceof Point) {
			nearest = screenDistance((Point) geometry, x, y);
		} else if (geometry instanceof MultiPath) {
			MultiPath path = (MultiPath) geometry;
			for (int i = 0; i < path.getPointCount(); i++) {
				nearest = Math.min(nearest, screenDistance(path.getPoint(i), x, y));
			}
		}
		return nearest;
	}

	private double screenDistance(Point point, float x, float y) {
		Point screen = map.toScreenPoint(point);
		return screen == null ? Double.MAX_VALUE : Math.hypot(screen.getX() - x, screen.getY() - y);
	}
}
