/*
 * Builds one polygon Graphic per item list, tracing its points in order; lists that are null or
 * have fewer than three items are skipped.
 */
package com.telbelio.app.arcmap;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;

import java.util.ArrayList;

/**
 * 地图上的面图层
 */
public class HTArcMapLayerPolygon extends GraphicsLayer {
		
	public HTArcMapLayerPolygon(ArrayList<ArrayList<HTArcMapLayerItem>> items) {
		
		if( items == null || items.size() == 0) return;
		
		HTArcMapLayerItem itemA, itemB;
			
		for(int k = 0; k < items.size(); k++){
			ArrayList<HTArcMapLayerItem> pathItems = items.get(k);
			if( pathItems == null || pathItems.size() < 3) continue;
			
			Polygon polygon = new Polygon();
			itemA = pathItems.get(0);
			itemB = itemA;
			polygon.startPath(itemA.getPoint());
			for( int i = 1; i < pathItems.size(); i++ ){
				itemB = pathItems.get(i);
				polygon.lineTo(itemB.getPoint());
			}
			
			// The polygon's attributes come from the list's last item, so that item's Key_Type
			// decides how a renderer draws the face.
			this.addGraphic( new Graphic(polygon, null, itemB, null) );
		}
		
	}
	
}
