/*
 * Describes how an item type is drawn: its icon, bottom-follow flag, line width, line and fill
 * color, and line effect. It also owns process-wide objects created on first use: a map of styles
 * by key, and three UniqueValueRenderer instances for markers, lines and faces. Each renderer uses
 * Key_Type as its field, so it picks a symbol from an item's type attribute. The marker layer and
 * the animation overlay both read the marker renderer.
 */
package com.telbelio.app.arcmap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;

import com.esri.core.renderer.UniqueValueRenderer;

import java.util.HashMap;

/**
 * 图层数据项样式
 */
public class HTArcMapLayerItemStyle {
	
	/**
	 * Created lazily under the class lock by GetMarkerStyle; every caller gets the same map.
	 */
	private static HashMap<String, HTArcMapLayerItemStyle> markerStyles = null;
	public static synchronized HashMap<String, HTArcMapLayerItemStyle> GetMarkerStyle() {
		if (HTArcMapLayerItemStyle.markerStyles == null) {
			HTArcMapLayerItemStyle.markerStyles = new HashMap<String, HTArcMapLayerItemStyle>();
		}
		return HTArcMapLayerItemStyle.markerStyles;
	}
	
	private static UniqueValueRenderer markerRender = null;
	private static UniqueValueRenderer lineRender = null;
	private static UniqueValueRenderer faceRender = null;
	/**
	 * Each getter builds its renderer once, sets Key_Type as its value field and returns that same
	 * instance afterwards, so unique values added by callers stay for the life of the process.
	 */
	public static synchronized UniqueValueRenderer GetMarkerRender() {
		if (HTArcMapLayerItemStyle.markerRender == null) {
			HTArcMapLayerItemStyle.markerRender = new UniqueValueRenderer();
			HTArcMapLayerItemStyle.markerRender.setField1(HTArcMapLayerItem.KEY_TYPE);
		}
		return HTArcMapLayerItemStyle.markerRender;
	}
	public static synchronized UniqueValueRenderer GetLineRender() {
		if (HTArcMapLayerItemStyle.lineRender == null) {
			HTArcMapLayerItemStyle.lineRender = new UniqueValueRenderer();
			HTArcMapLayerItemStyle.lineRender.setField1(HTArcMapLayerItem.KEY_TYPE);
		}
		return HTArcMapLayerItemStyle.lineRender;
	}
	public static synchronized UniqueValueRenderer GetFaceRender() {
		if (HTArcMapLayerItemStyle.faceRender == null) {
			HTArcMapLayerItemStyle.faceRender = new UniqueValueRenderer();
			HTArcMapLayerItemStyle.faceRender.setField1(HTArcMapLayerItem.KEY_TYPE);
		}
		return HTArcMapLayerItemStyle.faceRender;
	}
	
	private Context context;			// 保存上下文数据
	
	private boolean flagBottom;			// 底部跟随
	
	private float lineWidth;			// 线宽
	private int lineColor;				// 线色

	/**
	 * The constructor never sets it, so it starts at 0, which is Color.TRANSPARENT.
	 */
	private int fillColor;				// 填充颜色
	private PathEffect lineEffect;		// 划线效果
	
	private Drawable drawable;
	
	public HTArcMapLayerItemStyle(Context context) {
		this.context = context;
		// The default icon is found by resource name; if no drawable named htapp_map_icon_default
		// exists, getIdentifier returns 0 and getDrawable throws Resources.NotFoundException.
		this.drawable = this.context.getResources().getDrawable(this.context.getResources()
				.getIdentifier("htapp_map_icon_default", "drawable", context.getPackageName()));
		this.flagBottom = false;
		this.lineWidth = 2;
		this.lineColor = Color.BLACK;
		
		this.lineEffect = new PathEffect();
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public boolean getFlagBottom() {
		return flagBottom;
	}
	public void setFlagBottom(boolean flagBottom) {
		this.flagBottom = flagBottom;
	}
	public float getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
	public int getLineColor() {
		return lineColor;
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	public int getFillColor() {
		return fillColor;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public PathEffect getLineEffect() {
		return lineEffect;
	}
	public void setLineEffect(PathEffect lineEffect) {
		this.lineEffect = lineEffect;
	}
	
}
