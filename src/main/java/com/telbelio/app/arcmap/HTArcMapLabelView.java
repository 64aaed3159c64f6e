/*
 * Draws text labels for point graphics in a transparent overlay above the map. On each draw it
 * asks the owning HTArcMapView for the current map level and each point's screen position. By
 * level it draws nothing, only the name under each point, or name and intro in a framed box.
 * Points well outside the view are skipped. HTArcMapView fills and clears the shared graphics list
 * through getGraphics, and hide and show switch drawing off and on.
 */
package com.telbelio.app.arcmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.telbelio.app.util.HTUtilData;

import java.util.ArrayList;
import java.util.Map;

final class HTArcMapLabelView extends View {

	/**
	 * Label size in density-independent units; draw multiplies it by display density and rounds,
	 * so 12 on a density-2 screen gives a 24 px text size.
	 */
	public static int textSize = 12;
	/**
	 * Fraction of the view size a point may lie outside the view and still be labelled; 0.5 on an
	 * 800 px wide view accepts x from -400 to 1200, so labels whose point is just off screen still
	 * show their visible part.
	 */
	public static float textMargin = 0.5f;

	private Context context;
	private HTArcMapView mapView;
	/**
	 * Map-level thresholds compared on every draw with HTArcMapView.getMapLevel; HTArcMapView sets
	 * them to 10 and 12 by default.
	 */
	private float nameMinLevel, infoMinLevel;
	private int textColor = Color.RED;
    private int lineColor = Color.argb(255, 125, 210, 243);
    private int fillColor = Color.argb(128, 220, 220, 250);
	/**
	 * Each graphic's geometry is cast to Point in draw, so only point graphics belong here;
	 * HTArcMapView appends marker-layer data and clears the list in clearLayer.
	 */
	private ArrayList<Graphic> graphics;
	private int viewWidth, viewHeight;
	private boolean hidden = false;

	public HTArcMapLabelView(Context context) {
		super(context);
		this.context = context;
        this.graphics = new ArrayList<Graphic>();
	}

	public final ArrayList<Graphic> getGraphics() {
		return graphics;
	}

	public final void setMapView(HTArcMapView mapView) {
		this.mapView = mapView;
	}

	protected final void setNameMinLevel(float minLevel) {
		this.nameMinLevel = minLevel;
	}

	protected final void setInfoMinLevel(float minLevel) {
		this.infoMinLevel = minLevel;
	}

	protected final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	protected final void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	protected final void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public final void hide() {
		hidden = true;
		invalidate();	// 刷新绘制
	}

	public final void show() {
		hidden = false;
		invalidate();	// 刷新绘制
	}

	/**
	 * Each pass rebuilds both paints and reprojects every point, so labels follow the map at the
	 * cost of one toScreenPoint per graphic per frame.
	 */
	public final void draw(Canvas canvas){
		canvas.drawARGB(0, 0, 0, 0);
		if (hidden){
			return;
		}
		if (mapView == null){
			return;
		}
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		float minLeft = -viewWidth * textMargin;
		float maxRight = viewWidth * (1 + textMargin);
		float minTop = -viewHeight * textMargin;
		float maxBottom = viewHeight * (1 + textMargin);

		if (graphics != null && graphics.size() > 0) {
			Paint fillPaint = new Paint();
			Paint textPaint = new Paint();
        	textPaint.setTextSize((int)(textSize * context.getResources()
        			.getDisplayMetrics().density + 0.5f));
        	textPaint.setColor(textColor);
        	String name = null, intro = null;
        	// The info threshold is tested first, so when the level meets both thresholds the
        	// boxed form is drawn; below nameMinLevel nothing is drawn.
        	float mapLevel = mapView.getMapLevel();
        	if (mapLevel >= infoMinLevel){
        		for (int i=0; i<graphics.size(); i++){
        			Graphic gra = graphics.get(i);
        			Point ptM = (Point)gra.getGeometry();
        			if (ptM != null){
        				Point scrPt = mapView.getMapView().toScreenPoint(ptM);
        				Map<String, Object> attrItem = gra.getAttributes();
        				name = HTUtilData.GetDataString(attrItem.get(HTArcMapLayerItem.KEY_NAME));
        				intro = HTUtilData.GetDataString(attrItem.get(HTArcMapLayerItem.KEY_INTRO));
        				// Open bounds: a point exactly on minLeft or maxRight is skipped.
        				if (scrPt.getX() > minLeft && scrPt.getX() < maxRight
        						&& scrPt.getY() > minTop && scrPt.getY() < maxBottom){
        					// Only a label with both strings empty is skipped; if just one is
        					// empty the box is still drawn with a blank row.
        					if (name.length() > 0 || intro.length() > 0){
	        					int nameWidth = (int)(textPaint.measureText(name) + 0.5f);
	        					int introWidth = (int)(textPaint.measureText(intro) + 0.5f);
	        					int titleHeight = (int)textPaint.getTextSize();

	        					int leftName = (int)(scrPt.getX() - nameWidth / 2);
	        					int leftIntro = (int)(scrPt.getX() - introWidth / 2);
	        					// Layout runs bottom-up below the point; with a 24 px text size
	        					// the frame spans y+2 to y+57, the name baseline is y+28, the
	        					// separator y+30 and the intro baseline y+55.
	        					int bottomFrame = (int)(scrPt.getY() + 1.0 + titleHeight * 2 + 4.0 + 4.0);
	        					int bottomIntro = bottomFrame - 1 - 1;
	        					int bottomLine = bottomIntro - titleHeight - 1;
	        					int bottomName = bottomLine - 1 - 1;
	        					int topFrame = bottomName - titleHeight - 1 - 1;

	        					// Both texts are centred on the same x, so leftName is smaller
	        					// exactly when the name is wider; the frame then takes the wider
	        					// text's width plus 1 px each side.
	        					if (leftName < leftIntro) {
		        					RectF rectFrame = new RectF(leftName - 1, topFrame, leftName + nameWidth + 1,
		                					bottomFrame);
				                    // One paint fills and then strokes the same rectangle, and the
				                    // separator between the rows is drawn in the stroke colour.
				                    fillPaint.setStyle(Paint.Style.FILL);
				                    fillPaint.setColor(fillColor);
		                    		canvas.drawRoundRect(rectFrame, 2, 2, fillPaint);
				                    fillPaint.setStyle(Paint.Style.STROKE);
				                    fillPaint.setColor(lineColor);
		                    		canvas.drawRoundRect(rectFrame, 2, 2, fillPaint);
		                    		canvas.drawLine(leftName - 1, bottomLine, leftName + nameWidth + 1,
		                					bottomLine, fillPaint);
		    					}
		        				else {
		        					RectF rectFrame = new RectF(leftIntro - 1, topFrame, leftIntro + introWidth + 1,
		        							bottomFrame);
				                    fillPaint.setStyle(Paint.Style.FILL);
				                    fillPaint.setColor(fillColor);
		                    		canvas.drawRoundRect(rectFrame, 2, 2, fillPaint);
				                    fillPaint.setStyle(Paint.Style.STROKE);
				                    fillPaint.setColor(lineColor);
		                    		canvas.drawRoundRect(rectFrame, 2, 2, fillPaint);
		                    		canvas.drawLine(leftIntro - 1, bottomLine, leftIntro + introWidth + 1,
		                					bottomLine, fillPaint);
		    					}
		        				// Texts are drawn after the frame so they sit on top of it.
		        				canvas.drawText(name, leftName, bottomName, textPaint);
		        				canvas.drawText(intro, leftIntro, bottomIntro, textPaint);
        					}
        				}
        			}
        		}
        	}
        	else if (mapLevel >= nameMinLevel){
        		for (int i=0; i<graphics.size(); i++){
        			Graphic gra = graphics.get(i);
        			Point ptM = (Point)gra.getGeometry();
        			if (ptM != null){
        				Point scrPt = mapView.getMapView().toScreenPoint(ptM);
        				Map<String, Object> attrItem = gra.getAttributes();
        				name = HTUtilData.GetDataString(attrItem.get(HTArcMapLayerItem.KEY_NAME));
        				if (scrPt.getX() > minLeft && scrPt.getX() < maxRight
        						&& scrPt.getY() > minTop && scrPt.getY() < maxBottom){
        					if (name.length() > 0){
	        					// Name only, centred on the point with its baseline one text
	        					// height plus 1 px below it; a 100 px wide name at x=300 starts at
	        					// x=250.
	        					int nameHalfWidth = (int)(textPaint.measureText(name) / 2.0 + 0.5);
	        					int titleHeight = (int)textPaint.getTextSize();
	        					canvas.drawText(name, (int)(scrPt.getX() - nameHalfWidth),
	        							(int)(scrPt.getY() + titleHeight + 1.0), textPaint);
        					}
        				}
        			}
        		}
        	}
		}
	}
}
