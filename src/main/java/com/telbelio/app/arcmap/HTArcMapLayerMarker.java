/*
 * Places one point Graphic per item, with the item itself as the attribute map, and later restyles
 * the markers that are on screen. redrawLayerMarker asks the shared marker renderer for the symbol
 * that matches each visible graphic's Key_Type, and swaps it in only when it differs.
 */
package com.telbelio.app.arcmap;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.UniqueValueRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;

import java.util.ArrayList;

/**
 * 浏览图层
 * 使用外部数据进行样式等内容的显示
 */
public class HTArcMapLayerMarker extends GraphicsLayer {

	private HTArcMapView mapView;
	private ArrayList<HTArcMapLayerItem> items;			// 图层数据项（字段按照key-value进行存储）
	/**
	 * Holds the same graphics added to the layer, in item order; getLayerData returns this list
	 * itself.
	 */
	private ArrayList<Graphic> graphics;
	
	public HTArcMapLayerMarker(HTArcMapView mapView, ArrayList<HTArcMapLayerItem> items) {
		
		this.mapView = mapView;
		this.items = items;
		
		this.graphics = new ArrayList<Graphic>();
		
		if( this.items != null ) {
			for(int i = 0; i < this.items.size(); i++) {
				HTArcMapLayerItem item = this.items.get(i);
				Graphic graphic = new Graphic(item.getPoint(), null, item, null);
				this.addGraphic( graphic );
				this.graphics.add(graphic);
			}
		}
		
	}
	
	public ArrayList<Graphic> getLayerData() {
		return this.graphics;
	}
	
	public void redrawLayerMarker() {

		int[] uids = this.getGraphicIDs();
		if( uids == null || uids.length <= 0 ) return;
		
		// The visible extent's vertices are reduced to a bounding box.
		Polygon mapRect = this.mapView.getMapView().getExtent();
		// x1/y1 为可视范围最大值，x2/y2 为最小值
		double x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		
		for(int i = 0; i < mapRect.getPointCount(); i++ ) {
			Point point = mapRect.getPoint(i);
			if( i == 0 ) {
				x1 = point.getX();
				x2 = point.getX();
				y1 = point.getY();
				y2 = point.getY();
			} else {
				if(x1 < point.getX()) x1 = point.getX();
				if(x2 > point.getX()) x2 = point.getX();
				if(y1 < point.getY()) y1 = point.getY();
				if(y2 > point.getY()) y2 = point.getY();
			}
		}
		
		for(int i = 0; i < uids.length; i++ ){
			int uid = uids[i];
			Graphic graphic = this.getGraphic(uid);
			Point point = (Point) graphic.getGeometry();
			// Markers outside the box keep their old symbol until they come into view.
			if( point.getX() < x2 || point.getX() > x1 || point.getY() < y2 || point.getY() > y1 ) continue;
			UniqueValueRenderer render = HTArcMapLayerItemStyle.GetMarkerRender();
			// The cast requires every symbol in the marker renderer to be a PictureMarkerSymbol.
			PictureMarkerSymbol symbol = (PictureMarkerSymbol) render.getSymbol(graphic);
			// The reference comparison skips updateGraphic when the symbol is unchanged.
			if(graphic.getSymbol() != symbol) {
				this.updateGraphic(uid, symbol);
			}
			
		}
	}
}
