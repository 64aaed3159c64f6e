package com.telbelio.app.bdmap;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

/**
* 电子地图图层图元类
* 
* 该类表示电子地图图层中的图元对象，使用该图层项对象可以在地图上显示并操作要显示的内容。
* 
* 一个图层项包括位置、类型、名称、信息和相关数据。
*/
public class HTBDMapLayerItem{
	/**
	 * 地图坐标位置
	 */
	public final LatLng point;
	
	/**
	 * 类型定义
	 */
	public String type;
	
	/**
	 * 自定义数据
	 */
	public final Object data;
	
	/**
	 * 名称
	 */
	public final String name;
	
	/**
	 * 信息
	 */
	public final String intro;
	
	/**
	 * 上下文
	 */
	public final Context context;
	
	/**
	 * 构造对象
	 * @param context 上下文
	 * @param point 地图坐标位置
	 * @param type 类型
	 * @param name 名称
	 * @param intro 信息
	 * @param data 自定义数据
	 */
	public HTBDMapLayerItem(Context context, LatLng point, String type, String name, String intro, Object data)
	{
		// Arguments are stored as given, with no null checks and no copies.
		this.context = context;
		this.point = point;
		this.type = type;
		this.data = data;
		this.name = name;
		this.intro = intro;
	}
	
	/**
	 * 获取地图坐标位置。
	 */
	public LatLng getPoint()
	{
		return point;
	}
	
	/**
	 * 获取或设置类型。
	 */
	public String getType()
	{
		return type;
	}
	/**
	 * Type is the only field that can change after construction. Point, name, intro, data and
	 * context are final, so a new position or label needs a new item.
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * 获取自定义数据。
	 */
	public Object getData()
	{
		return data;
	}
	
	/**
	 * 获取名称。
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * 获取信息。
	 */
	public String getIntro()
	{
		return intro;
	}
}
