/*
 * Builds one polyline Graphic per item list, joining its points in order; lists that are null or
 * have fewer than two items are skipped.
 */
package com.telbelio.app.arcmap;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.util.ArrayList;

/**
 * 地图上的线图层
 */
public class HTArcMapLayerPolyline extends GraphicsLayer {

	public HTArcMapLayerPolyline(ArrayList<ArrayList<HTArcMapLayerItem>> items) {
		
		if( items == null || items.size() == 0) return;
		
		HTArcMapLayerItem itemA, itemB;
			
		for(int k = 0; k < items.size(); k++){
			ArrayList<HTArcMapLayerItem> pathItems = items.get(k);
			if( pathItems == null || pathItems.size() < 2) continue;
			
			Polyline polyline = new Polyline();
			itemA = pathItems.get(0);
			itemB = itemA;
			polyline.startPath(itemA.getPoint());
			for( int i = 1; i < pathItems.size(); i++ ){
				itemB = pathItems.get(i);
				polyline.lineTo(itemB.getPoint());
			}
			
			// Attributes come from the list's last item; for items A, B, C the whole line carries
			// C's type and data.
			this.addGraphic( new Graphic(polyline, null, itemB, null) );
		}
		
	}
}
