/*
 * Holds one map feature both as typed fields and as a HashMap keyed by the KEY_ constants, so the
 * same object can be read through getters or passed as a Graphic's attribute map. The constructor
 * copies every value into the map. After that, setType, setFlagShow and setColor also rewrite
 * their map entry, while the polygon and all animation values live only in fields. The shared
 * renderers in HTArcMapLayerItemStyle read the Key_Type entry, and HTArcMapOverlayAnim reads the
 * animation fields when it paints an item.
 */
package com.telbelio.app.arcmap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;

import java.util.HashMap;

/**
 * 图层数据项：Hash表，同时扩展了部分功能，实现扩展功能
 * 保存在item中Hash表的关键参数有
 * 		字符串	KEY_NAME
 * 		对象	KEY_DATA
 * 		字符串	KEY_TYPE（属性类型）
 * 		整数	KEY_FLAG（数据是否显示，0表示不显示，非0表示显示）
 */
public class HTArcMapLayerItem extends HashMap<String, Object> {
	
	/**
	 * Static and not final, so changing it alters the starting color only of items built
	 * afterwards; existing items keep the value they copied.
	 */
	public static int COLOR_INTRO = Color.RED;
	
	/**
	 * Keys for the map copies; Key_Type must match the renderer field set in
	 * HTArcMapLayerItemStyle.
	 */
	public final static String KEY_CONTEXT = "Key_Context";
	public final static String KEY_POINT = "Key_Point";
	public final static String KEY_TYPE = "Key_Type";
	public final static String KEY_DATA = "Key_Data";
	public final static String KEY_NAME = "Key_Name";
	public final static String KEY_INTRO = "Key_Intro";
	public final static String KEY_FLAG = "Key_Flag";
	public final static String KEY_COLOR = "Key_Color";
	public final Context context;
	
	private final Point point;			// 标记点数据
	private String type;			// 标记类型
	private final Object data;	// 标记相关信息

	private final String name;			// 标记名称
	private final String intro;	
	
	// 参数设置（0-不显示；1-显示）
	private int flagShow = 1;
	private int color = HTArcMapLayerItem.COLOR_INTRO;
	/**
	 * Kept only as a field and never mirrored into the map.
	 */
	private Polygon polygon;
	
	// 动画参数
	private boolean flagAnimMarker;
	private Point animMarkerPoint;
	private int animMarkerAlpha;
	private float animMarkerScale;
	private float animMarkerRotate;
	private boolean flagAnimPath;
	private Path animPath;
	private int animPathStrokeColor;
	private int animPathFillColor;
	
	public HTArcMapLayerItem(Context context, Point point, String type,
			String name, String intro, Object data) {
		this.context = context;
		this.point = point;
		this.type = type;
		this.data = data;
		this.name = name;
		this.intro = intro;
		
		// 默认动画参数设置
		this.flagAnimMarker = false;					// 默认无符号动画
		// The animated marker starts at the item's own point with full opacity (255), scale 1 and
		// no rotation, so turning on flagAnimMarker alone draws the plain icon in place.
		this.animMarkerPoint = this.point;
		this.animMarkerAlpha = 255;
		this.animMarkerScale = 1.0f;
		this.animMarkerRotate = 0.0f;
		
		this.flagAnimPath = false;						// 默认无多边形动画
		// A transparent stroke and fill mean a path animation shows nothing until its colors are
		// set.
		this.animPathStrokeColor = Color.TRANSPARENT;
		this.animPathFillColor = Color.TRANSPARENT;
		
		// 兼容原始的数据模型（使用字段进行存储）
		this.put(KEY_CONTEXT, this.context);
		// Together with the KEY_CONTEXT entry above, every constructor value plus the current flag
		// and color goes into the map, so a Graphic built with this item as its attributes carries
		// Key_Type for renderer lookup.
		this.put(KEY_POINT, this.point);
		this.put(KEY_TYPE, this.type);
		this.put(KEY_DATA, this.data);
		this.put(KEY_NAME, this.name);
		this.put(KEY_INTRO, this.intro);
		this.put(KEY_FLAG, this.flagShow);
		this.put(KEY_COLOR, this.color);
	}
	public Point getPoint() {
		return this.point;
	}
	public String getType() {
		return this.type;
	}
	public void setType(String type) {
		this.type = type;
		// Keeps the map entry in step with the field, so a renderer keyed on Key_Type sees the new
		// type.
		this.put(KEY_TYPE, this.type);
	}
	public Object getData() {
		return this.data;
	}
	public String getName() {
		return this.name;
	}
	public String getIntro() {
		return this.intro;
	}
	public int getFlagShow() {
		return this.flagShow;
	}
	public void setFlagShow(int flagShow) {
		this.flagShow = flagShow;
		// Mirrored into Key_Flag; the overlay skips items whose value is 0 or less.
		this.put(KEY_FLAG, this.flagShow);
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
		this.put(KEY_COLOR, this.color);
	}
	public Polygon getPolygon() {
		return polygon;
	}
	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}
	public Point getAnimMarkerPoint() {
		return animMarkerPoint;
	}
	/**
	 * Animation setters change only fields; the overlay picks them up when it next draws.
	 */
	public void setAnimMarkerPoint(Point animMarkerPoint) {
		this.animMarkerPoint = animMarkerPoint;
	}
	public int getAnimMarkerAlpha() {
		return animMarkerAlpha;
	}
	public void setAnimMarkerAlpha(int animMarkerAlpha) {
		this.animMarkerAlpha = animMarkerAlpha;
	}
	public boolean getFlagAnimMarker() {
		return flagAnimMarker;
	}
	public void setFlagAnimMarker(boolean flagAnimMarker) {
		this.flagAnimMarker = flagAnimMarker;
	}
	public float getAnimMarkerScale() {
		return animMarkerScale;
	}
	public void setAnimMarkerScale(float animMarkerScale) {
		this.animMarkerScale = animMarkerScale;
	}
	public float getAnimMarkerRotate() {
		return animMarkerRotate;
	}
	public void setAnimMarkerRotate(float animMarkerRotate) {
		this.animMarkerRotate = animMarkerRotate;
	}
	public boolean getFlagAnimPath() {
		return flagAnimPath;
	}
	public void setFlagAnimPath(boolean flagAnimPath) {
		this.flagAnimPath = flagAnimPath;
	}
	public Path getAnimPath() {
		return animPath;
	}
	public void setAnimPath(Path animPath) {
		this.animPath = animPath;
	}
	public int getAnimPathStrokeColor() {
		return animPathStrokeColor;
	}
	public void setAnimPathStrokeColor(int animPathStrokeColor) {
		this.animPathStrokeColor = animPathStrokeColor;
	}
	public int getAnimPathFillColor() {
		return animPathFillColor;
	}
	public void setAnimPathFillColor(int animPathFillColor) {
		this.animPathFillColor = animPathFillColor;
	}
	
}
