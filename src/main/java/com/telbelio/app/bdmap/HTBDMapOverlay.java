/*
 * Draws text labels for Baidu map markers on a transparent view above the map. layerData lists the
 * overlays added through HTBDMapView. On each draw it considers only plain Marker entries whose
 * extra-info bundle has Map_Flag equal to MAPDATA_STARTLEVEL_NAME, and the current zoom chooses
 * between a boxed two-line label (name and info) and a one-line label. Marker positions are
 * projected to screen points, and labels are drawn only inside the view enlarged by half its size
 * on each side. clear() and reset() switch drawing off and on without touching the data.
 */
package com.telbelio.app.bdmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.telbelio.app.util.HTUtilData;

import java.util.ArrayList;

/**
* 电子地图覆盖物类
* 
* 该类充当电子地图上的覆盖物，覆盖于电子地图上显示。
* 
* 使用覆盖物标识电子地图上的位置、点、线等物体。
*/
public class HTBDMapOverlay extends View {
	/**
	 * 显示模式：普通
	 */
	public static final int MAPLAY_SINGLEKIND_SHOWNAME = 0;
	
	/**
	 * 显示模式：详细
	 */
	public static final int MAPLAY_SINGLEKIND_SHOWINFO = 1;
	
	/**
	 * 文本显示大小
	 */
	public static int MAPLAY_FONTSIZE = 12;
	
	/**
	 * 图层绘制偏移的屏幕大小缩放比例
	 */
	public static float MAPLAY_OFFSET_SCALE = 0.5f;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 覆盖物集合对象
	 */
	private ArrayList<Overlay> layerData;
	/**
	 * Returns the live list, so callers add and remove entries in place; HTBDMapView.addOverlay
	 * and clear depend on this.
	 */
	public ArrayList<Overlay> getLayerData() {
		return layerData;
	}
	
	/**
	 * 地图展示对象
	 */
	private BaiduMap baiduMap;
	public void setMap(BaiduMap value) {
		baiduMap = value;
	}
	
	/**
	 * 普通说明的最小地图级别
	 */
	private float nameLevel;
	protected final void setNameLevel(float value) {
		nameLevel = value;
	}
	
	/**
	 * 详细说明的最小地图级别
	 */
	private float infoLevel;
	protected final void setInfoLevel(float value) {
		infoLevel = value;
	}
	
	/**
	 * 单一显示类型
	 */
	private int singleKind = MAPLAY_SINGLEKIND_SHOWNAME;
	/**
	 * MAPLAY_SINGLEKIND_SHOWINFO makes one-line labels use the info text; any other value uses the
	 * name.
	 */
	protected final void setSingleKind(int value) {
		singleKind = value;
	}
	
	/**
	 * 文本颜色
	 */
	private int fontColor = Color.RED;
	protected final void setFontColor(int value) {
		fontColor = value;
	}
	
	/**
	 * 背景颜色
	 */
	private int fillColor;
	protected final void setFillColor(int value) {
		fillColor = value;
	}
	
	/**
	 * 边框颜色
	 */
	private int borderColor;
	protected final void setBorderColor(int value) {
		borderColor = value;
	}
	
	/**
	 * 控件宽度值
	 */
	private int viewWidth;
	
	/**
	 * 控件高度值
	 */
	private int viewHeight;
	
	/**
	 * 是否清除标记
	 */
	private boolean cleared = false;
	
	public HTBDMapOverlay(Context context) {
		super(context);
		this.context = context;
		this.layerData = new ArrayList<Overlay>();
		borderColor = Color.argb(255, 125, 210, 243);
		// Default label box: an opaque border and a fill at alpha 128, so the map shows through
		// it.
		fillColor = Color.argb(128, 220, 220, 250);
	}
	
	/**
	 * 清除标记
	 */
	public void clear() {
		cleared = true;		
		invalidate();
	}
	
	/**
	 * 重置标记
	 */
	public void reset() {
		cleared = false;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0);
		
		if(cleared) {
			return;
		}
		
		if(baiduMap == null) {
			return;
		}
		
		Projection projection = baiduMap.getProjection();
		if(projection == null) {
			return;
		}
		
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		
		// The drawing bounds reach half a view beyond each edge. For example, a 1080-pixel-wide
		// view accepts x strictly between -540 and 1620, so markers just off screen still get
		// labels.
		float dLeft = 0 - viewWidth * MAPLAY_OFFSET_SCALE;
		float dRight = viewWidth + viewWidth * MAPLAY_OFFSET_SCALE;
		float dTop = 0 - viewHeight * MAPLAY_OFFSET_SCALE;
		float dBottom = viewHeight + viewHeight * MAPLAY_OFFSET_SCALE;
		if((layerData != null) && (layerData.size() > 0)) {
			Paint paintDraw = new Paint();
			Paint paintText = new Paint();
			
			// Converts the font size from dp to pixels with rounding: 12 at density 3.0 gives
			// 36.5, which is truncated to 36.
			int fontSize = (int) (MAPLAY_FONTSIZE * context.getResources().getDisplayMetrics().density + 0.5f);
			paintText.setTextSize(fontSize);
			paintText.setColor(fontColor);
			
			String strName = null, strInfo = null, strText = null, key = null;
			LatLng point = null;
			Point pt = null;
			Marker marker = null;
			
			float zoomLevel = baiduMap.getMapStatus().zoom;
			// There are three zoom bands; HTBDMapView's defaults are name 10 and info 12. At 12 or
			// above, every qualifying marker gets the two-line label. From 10 up to 12, the
			// marker's Map_StartLevel picks two lines or one. Below 10, a start level of INFO
			// still gets two lines and NAME gets one line.
			if(zoomLevel >= infoLevel) {
				for (int i = 0; i < layerData.size(); i++) {
					// The exact class comparison means subclasses of Marker and other overlay
					// kinds get no label.
					if(layerData.get(i).getClass() == Marker.class){
						marker = (Marker)layerData.get(i);
						point = marker.getPosition();
						if((point != null) && (marker.getExtraInfo() != null) && 
								(HTUtilData.GetDataInt(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_FLAG)) == HTBDMapView.MAPDATA_STARTLEVEL_NAME)) {
							pt = projection.toScreenLocation(point);
							strName = HTUtilData.GetDataString(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_NAME));
							strInfo = HTUtilData.GetDataString(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_INFO));
							drawDualLabel(canvas, paintDraw, paintText, pt, strName, strInfo, dLeft, dRight, dTop, dBottom);
						}
					}
				}
            } else if (zoomLevel >= nameLevel) {
            	key = (singleKind == MAPLAY_SINGLEKIND_SHOWINFO ? HTBDMapView.MAPDATA_KEY_INFO : HTBDMapView.MAPDATA_KEY_NAME);
				for (int i = 0; i < layerData.size(); i++) {
					if(layerData.get(i).getClass() == Marker.class){
						marker = (Marker)layerData.get(i);
						point = marker.getPosition();
						if((point != null) && (marker.getExtraInfo() != null) && 
								(HTUtilData.GetDataInt(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_FLAG)) == HTBDMapView.MAPDATA_STARTLEVEL_NAME)) {
							pt = projection.toScreenLocation(point);
							strName = HTUtilData.GetDataString(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_NAME));
							strInfo = HTUtilData.GetDataString(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_INFO));
							// In this band any start level other than INFO, including NONE, falls
							// through to a one-line label.
							strText = HTUtilData.GetDataString(marker.getExtraInfo().get(key));
							if(HTUtilData.GetDataInt(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_STARTLEVEL)) == HTBDMapView.MAPDATA_STARTLEVEL_INFO) {
								drawDualLabel(canvas, paintDraw, paintText, pt, strName, strInfo, dLeft, dRight, dTop, dBottom);
							} else {
								drawSingleLabel(canvas, paintText, pt, strText, dLeft, dRight, dTop, dBottom);								
							}
						}
					}
				}
            } else {
            	key = (singleKind == MAPLAY_SINGLEKIND_SHOWINFO ? HTBDMapView.MAPDATA_KEY_INFO : HTBDMapView.MAPDATA_KEY_NAME);
				for (int i = 0; i < layerData.size(); i++) {
					if(layerData.get(i).getClass() == Marker.class){
						marker = (Marker)layerData.get(i);
						point = marker.getPosition();
						if((point != null) && (marker.getExtraInfo() != null) && 
								(HTUtilData.GetDataInt(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_FLAG)) == HTBDMapView.MAPDATA_STARTLEVEL_NAME)) {
							pt = projection.toScreenLocation(point);
							strName = HTUtilData.GetDataString(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_NAME));
							strInfo = HTUtilData.GetDataString(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_INFO));
							strText = HTUtilData.GetDataString(marker.getExtraInfo().get(key));
							if(HTUtilData.GetDataInt(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_STARTLEVEL)) == HTBDMapView.MAPDATA_STARTLEVEL_INFO) {
								drawDualLabel(canvas, paintDraw, paintText, pt, strName, strInfo, dLeft, dRight, dTop, dBottom);
							} else if(HTUtilData.GetDataInt(marker.getExtraInfo().get(HTBDMapView.MAPDATA_KEY_STARTLEVEL)) == HTBDMapView.MAPDATA_STARTLEVEL_NAME) {
								drawSingleLabel(canvas, paintText, pt, strText, dLeft, dRight, dTop, dBottom);
							}
						}
					}
				}
            }
		}
	}
	
	/**
	 * Both lines are centered on the marker's x. The box is as wide as the longer text plus one
	 * pixel on each side, and it hangs below the marker point.
	 */
	private void drawDualLabel(Canvas canvas, Paint paintDraw, Paint paintText, Point pt, String strName, String strInfo, float l, float r, float t, float b) {
		if((pt.x > l) && (pt.x < r) && (pt.y > t) && (pt.y < b) && (strName.length() > 0 || strInfo.length() > 0)) {
			int widthName = (int) (paintText.measureText(strName) + 0.5f);
			int widthInfo = (int) (paintText.measureText(strInfo) + 0.5f);
			int offsetSize = 4;
			
			int h = (int) paintText.getTextSize();
			int xName = pt.x - widthName / 2;
			int xInfo = pt.x - widthInfo / 2;
			
			// 标签框底边、分隔线、名称行基线与标签框顶边的纵坐标
			int y = pt.y + 1 + h * 2 + offsetSize * 2;
			// With text size 36: y = pt.y + 81, yLine = pt.y + 42, yName = pt.y + 40 and yTop =
			// pt.y + 2, so the box is 79 pixels tall and starts 2 pixels under the point.
			int yLine = y - 2 - h - 1;
			int yName = yLine - 2;
			int yTop = yName - h - 2;
			
			paintDraw.setARGB(255, 0, 0, 0);
			// Both texts share the same center x, so the smaller starting x belongs to the wider
			// text, and that text sets the box edges.
			if(xName < xInfo) {
				RectF rect = new RectF(xName - 1, yTop, xName + widthName + 1, y);
				paintDraw.setStyle(Paint.Style.FILL);
				paintDraw.setColor(fillColor);
				canvas.drawRoundRect(rect, 2, 2, paintDraw);
				// The same rectangle is filled first and stroked second so the border stays
				// visible over the fill. The divider line is drawn with the border paint.
				paintDraw.setStyle(Paint.Style.STROKE);
				paintDraw.setColor(borderColor);
				canvas.drawRoundRect(rect, 2, 2, paintDraw);
				canvas.drawLine(xName - 1, yLine, xName + widthName + 1, yLine, paintDraw);
			} else {
				RectF rect = new RectF(xInfo - 1, yTop, xInfo + widthInfo + 1, y);
				paintDraw.setStyle(Paint.Style.FILL);
				paintDraw.setColor(fillColor);
				canvas.drawRoundRect(rect, 2, 2, paintDraw);
				paintDraw.setStyle(Paint.Style.STROKE);
				paintDraw.setColor(borderColor);
				canvas.drawRoundRect(rect, 2, 2, paintDraw);
				canvas.drawLine(xInfo - 1, yLine, xInfo + widthInfo + 1, yLine, paintDraw);
			}
			// Both baselines are raised by offsetSize (4): with text size 36, the name sits at
			// pt.y + 36, above the divider, and the info at pt.y + 75, above the box bottom.
			canvas.drawText(strName, xName, yName - offsetSize, paintText);
			canvas.drawText(strInfo, xInfo, y - 2 - offsetSize, paintText);
		}
	}
	
	private static void drawSingleLabel(Canvas canvas, Paint paintText, Point pt, String strText, float l, float r, float t, float b){
		if((pt.x > l) && (pt.x < r) && (pt.y > t) && (pt.y <b) && (strText.length() > 0)) {
			// Half the text width, rounded, centers the text on the marker. The baseline, one text
			// height plus one pixel below the point, puts the text just under it.
			int xText = (int) (paintText.measureText(strText) / 2.0 + 0.5);
			int h = (int) paintText.getTextSize();
			canvas.drawText(strText, pt.x - xText, pt.y + 1 + h, paintText);
		}
	}
}
