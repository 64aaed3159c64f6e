/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.map): screen points <-> LatLng by a plain Web
 * Mercator (world 256 * 2^zoom pixels wide) around the map's centre, which sits at the centre of
 * the map view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final double world, centreX, centreY;
	private final int width, height;

	Projection(MapStatus status, int width, int height) {
		world = 256 * Math.pow(2, status.zoom);
		centreX = worldX(status.target);
		centreY = worldY(status.target);
		this.width = width;
		this.height = height;
	}

	private double worldX(LatLng p) {
		return (p.longitude + 180) / 360 * world;
	}

	private double worldY(LatLng p) {
		double lat = Math.toRadians(p.latitude);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * world;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(worldX(p) - centreX + width / 2.0),
				(int) Math.round(worldY(p) - centreY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point p) {
		double x = p.x - width / 2.0 + centreX, y = p.y - height / 2.0 + centreY;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(lat, x / world * 360 - 180);
	}
}
