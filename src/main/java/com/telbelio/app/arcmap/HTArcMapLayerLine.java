/*
 * Builds a graphics layer of straight segments that join each item to the next in list order, one
 * Graphic per pair; fewer than two items gives an empty layer.
 */
package com.telbelio.app.arcmap;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Line;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.util.ArrayList;

/**
 * 地图上的连线图层
 */
public class HTArcMapLayerLine extends GraphicsLayer {
		
	public HTArcMapLayerLine(ArrayList<HTArcMapLayerItem> items) {
		if( items == null || items.size() < 2) return;
		
		HTArcMapLayerItem itemA = items.get(0);
		HTArcMapLayerItem itemB;
		for(int i = 1; i < items.size(); i++ ){
			itemB = items.get(i);
			Line line = new Line();
			line.setStart(itemA.getPoint());
			line.setEnd(itemB.getPoint());
			Polyline polyline = new Polyline();
			polyline.addSegment(line, true);
			// Each segment carries the later item's attributes, so for items A, B, C the A–B
			// segment uses B and the B–C segment uses C.
			this.addGraphic(new Graphic(polyline, null, itemB, null));
			itemA = itemB; 
		}
		
	}
	
}
