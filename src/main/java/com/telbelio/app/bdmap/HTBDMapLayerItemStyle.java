/*
 * Holds the drawing settings for one kind of map item: a point icon as both a Baidu
 * BitmapDescriptor and an Android Drawable, a bottom-alignment flag, and a line width, line color,
 * fill color and line effect for shapes. A lazily created static HashMap lets callers share styles
 * under string keys. Every new style starts from the same defaults, set in its constructor.
 */
package com.telbelio.app.bdmap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

import java.util.HashMap;

/**
* 电子地图图层图元样式类
* 
* 该类表示电子地图图层图元的样式，使用该图层图元样式对象可以在地图上显示图元的样式。
*/
public class HTBDMapLayerItemStyle{
	
	/**
	 * 地图图元样式集合
	 */
	private static HashMap<String, HTBDMapLayerItemStyle> markerStyles = null;
	/**
	 * Synchronized so that concurrent first calls create a single map; every later call returns
	 * that same instance. Nothing is added to it here, so all keys and values come from callers.
	 */
	public static synchronized HashMap<String, HTBDMapLayerItemStyle> GetMarkerStyle() {
		if(markerStyles == null) {
			markerStyles = new HashMap<String, HTBDMapLayerItemStyle>();
		}
		return markerStyles;
	}
	
	/**
	 * 点状图标
	 */
	private BitmapDescriptor bitmapDesc;
	public BitmapDescriptor getBitmapDesc() {
		return bitmapDesc;
	}
	public void setBitmapDesc(BitmapDescriptor value) {
		bitmapDesc = value;
	}
	
	/**
	 * 点状图片
	 */
	private Drawable drawable;
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable value) {
		drawable = value;
	}
	
	/**
	 * 图片是否对齐底端
	 */
	private boolean flagBottom;
	public boolean getFlagBottom() {
		return flagBottom;
	}
	public void setFlagBottom(boolean value) {
		flagBottom = value;
	}
	
	/**
	 * 线宽
	 */
	private float lineWidth;
	public float getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(float value) {
		lineWidth = value;
	}
	
	/**
	 * 线色
	 */
	private int lineColor;
	public int getLineColor() {
		return lineColor;
	}
	public void setLineColor(int value) {
		lineColor = value;
	}
	
	/**
	 * 填充色
	 */
	private int fillColor;
	public int getFillColor() {
		return fillColor;
	}
	public void setFillColor(int value) {
		fillColor = value;
	}
	
	/**
	 * 线形
	 */
	private PathEffect lineEffect;
	public PathEffect getLineEffect() {
		return lineEffect;
	}
	public void setLineEffect(PathEffect value) {
		lineEffect = value;
	}
	
	/**
	 * 图层上下文
	 */
	private Context context;
	
	/**
	 * 构造对象
	 * @param context 上下文
	 */
	public HTBDMapLayerItemStyle(Context context)
	{
		this.context = context;
		// The default icon is looked up by resource name in the host package, so a drawable named
		// htapp_map_icon_default must exist there. It is loaded twice because the map SDK and
		// Android drawing use separate image types.
		bitmapDesc = BitmapDescriptorFactory.fromResource(this.context.getResources().getIdentifier("htapp_map_icon_default", "drawable", context.getPackageName()));
		drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier("htapp_map_icon_default", "drawable", context.getPackageName()));
		flagBottom = false;
		lineWidth = 2;
		lineColor = Color.BLACK;
		fillColor = Color.RED;
		lineEffect = new PathEffect();
	}
}
