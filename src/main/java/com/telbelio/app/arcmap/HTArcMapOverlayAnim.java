/*
 * A transparent, non-clickable view that paints animation frames for map items on top of the map,
 * outside the graphics layers. Callers set the map view and fill the list returned by
 * getLayerData. On each draw, a visible item shows either its type icon at its screen position,
 * transformed by scale, rotation and alpha, or its path as stroke and then fill. clear hides
 * everything until reset, and both trigger a redraw.
 */
package com.telbelio.app.arcmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.esri.core.geometry.Point;
import com.esri.core.renderer.UniqueValue;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.telbelio.app.util.HTUtilCom;

import java.util.ArrayList;
import java.util.List;

public class HTArcMapOverlayAnim extends View {

	/**
	 * When true, draw paints nothing, although the items stay in the list.
	 */
	private boolean cleared;
	
	private HTArcMapView mapView;
	private ArrayList<HTArcMapLayerItem> items;
	
	public HTArcMapOverlayAnim(Context context) {
		super(context);

		this.initView();
	}
	
	public HTArcMapOverlayAnim(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initView();
	}
	
	private void initView() {
		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.setClickable(false);
		
		this.items = new ArrayList<HTArcMapLayerItem>();
	}
	
	public HTArcMapView getMapView() {
		return this.mapView;
	}
	
	public void setMapView(HTArcMapView mapView ) {
		this.mapView = mapView;
	}
	
	public ArrayList<HTArcMapLayerItem> getLayerData() {
		return this.items;
	}
	
	public void clear() {
		this.cleared = true;
		this.invalidate();
	}
	
	public void reset() {
		this.cleared = false;
		this.invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		// 擦除原始数据
		canvas.drawARGB(0, 0, 0, 0);
		
		if( this.cleared ) return;
		
		if( this.mapView == null ) return;
		
		if( this.items != null && this.items.size() > 0 ) {
			Paint paint = new Paint();
			
			for(int i = 0; i < this.items.size(); i++ ) {
				// instanceof is false for null, so null entries are skipped.
				if( !(this.items.get(i) instanceof HTArcMapLayerItem) ){
					continue;
				}
				HTArcMapLayerItem item = this.items.get(i);
				if( item.getFlagShow() <= 0 || item.getType() == null ) {
					continue;
				}
				
				// Marker animation takes precedence: an item with both flags set never draws its
				// path.
				if( item.getFlagAnimMarker() ) {
					Point p =  this.mapView.getMapView().toScreenPoint( item.getAnimMarkerPoint() );
					{
						Drawable drawable = findMarkerDrawable( item.getType() );
						if( drawable != null ) {
							Bitmap bitmap = HTUtilCom.DrawableToBitmap(drawable);
					    	Matrix matrix = new Matrix();
					    	
					    	// Scale applies only outside 0.99 to 1.01, and rotation only above
					    	// 0.01 degrees.
					    	if( item.getAnimMarkerScale() < 0.99 || item.getAnimMarkerScale() > 1.01 ){
					    		matrix.setScale(item.getAnimMarkerScale(), item.getAnimMarkerScale());
					    	}
					    	
					    	if( item.getAnimMarkerRotate() > 0.01 ) {
					    		matrix.postRotate(item.getAnimMarkerRotate());	    		
					    	}
					    	
					    	// Shifting by half the bitmap size first makes scaling and rotation
					    	// pivot on its centre; a 40x60 bitmap moves by -20,-30. The final
					    	// shift then puts that centre on the screen point.
					    	matrix.preTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
				    		matrix.postTranslate((int)p.getX(), (int)p.getY());
					    	
					    	paint.setStyle(Style.STROKE);
					    	paint.setAlpha(item.getAnimMarkerAlpha());
					    	
							canvas.drawBitmap(bitmap, matrix, paint);
						}
					}
				} else if( item.getFlagAnimPath() ){
					// The path is drawn without any transform, so it must already be in screen
					// coordinates.
					Path path =  item.getAnimPath();
					{
						paint.setStyle(Style.STROKE);
						paint.setAlpha(255);
						paint.setColor(item.getAnimPathStrokeColor());
						canvas.drawPath(path, paint);
						
						paint.setStyle(Style.FILL);
						paint.setAlpha(255);
						paint.setColor(item.getAnimPathFillColor());
						canvas.drawPath(path, paint);
					}
				}

			}
		}
		
	}
	
	/**
	 * Returns the drawable of the first unique value whose first value equals the type, or null
	 * when none matches or its symbol is null.
	 */
	private static Drawable findMarkerDrawable( String type ) {
		// 获取图片
		List<UniqueValue> values = HTArcMapLayerItemStyle.GetMarkerRender().getUniqueValueInfos();
		boolean flagFind = false;
		UniqueValue value = null;
		for(int i = 0; i < values.size(); i++ ){
			value = values.get(i);
			if( value.getValue() != null && value.getValue().length > 0 ) {
				if( type.equals(value.getValue()[0]) ) {
					flagFind = true;
					break;
				}
			}
		}
		
		if( flagFind ) {
			PictureMarkerSymbol pms = (PictureMarkerSymbol)value.getSymbol();
			if( pms != null ) {
				return pms.getDrawable();
			}
		}
		
		return null;
	}
}
