/*
 * Wraps a Baidu OverlayItem with its geographic point, type key, name, intro, payload object,
 * visibility flag and an optional Path, and picks its marker when it is built. The type key is
 * looked up in the shared HTMapLayerItemStyle map. A style's drawable is bounded either
 * bottom-aligned or centred on the point, and a missing style or drawable falls back to the
 * default drawable resource. The point, line and polygon layers read these items; a type changed
 * later through setType only reaches the line and polygon styling read at draw time, not the
 * marker already chosen.
 */
package com.telbelio.app.map;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

/**
 * 百度地图覆盖物项目对象类
 */
public class HTMapLayerItem extends OverlayItem {
    
    /// 上下文
    public final Context context;
    
    /// 位置坐标
    public final GeoPoint point;
    
    /// 对象类型
    public String type;
    
    /// 附加信息对象
    public final Object data;
    
    /// 名称
    public final String name;
    
    /// 简介
    public final String intro;
    
    /// 是否显示
    public boolean flagShow;
    
    /// 路径
    public Path path;
        
    /**
     * 构造函数
     * @param context
     * @param point
     * @param type
     * @param name
     * @param intro
     * @param data
     */
    public HTMapLayerItem(Context context, 
            GeoPoint point, 
            String type,
            String name,
            String intro,
            Object data) {
        // Name and intro go to the base item as its title and snippet, so the base item carries
        // the same text.
        super(point, name, intro);
        
        // Items start visible; HTMapLayerPoint.draw only draws the name and intro text of items
        // whose flag is true.
        flagShow = true;
        path = null;
        
        this.context = context;
        this.point = point;
        this.type = type;
        this.data = data;
        this.name = name;
        this.intro = intro;
        
        Drawable marker;
        // The style is read once, here, using the type given to the constructor; a style added to
        // the map later does not change this item's marker.
        HTMapLayerItemStyle style = HTMapLayerItemStyle.GetMarkerStyle().get(this.type);
        if (style == null) {
            // Centred, as a style's default icon is.
            marker = loadDefaultDrawable();
            marker.setBounds(-marker.getIntrinsicWidth()/2, -marker.getIntrinsicHeight()/2, marker.getIntrinsicWidth()/2, marker.getIntrinsicHeight()/2);
        }
        else {
            marker = style.getDrawable();
            if (marker == null)
                marker = loadDefaultDrawable();
            
            if (marker == null) {
                marker = loadDefaultDrawable();
            }
            else {
                // 边界（底对齐或居中）
                if (style.getFlagBottom()) {
                    // Bottom-aligned: the bounds run from minus the full height to zero, so the
                    // icon's bottom edge sits on the point; a 40x60 icon gets (-20,-60,20,0).
                    marker.setBounds(-marker.getIntrinsicWidth()/2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth()/2, 0);
                }
                else {
                    // Centred: a 40x60 icon gets (-20,-30,20,30); integer division makes an odd
                    // 41-wide icon span -20 to 20.
                    marker.setBounds(-marker.getIntrinsicWidth()/2, -marker.getIntrinsicHeight()/2, marker.getIntrinsicWidth()/2, marker.getIntrinsicHeight()/2);
                }                
            }
        }
        
        // HTMapLayerPoint reads this drawable back through getMarker(0) to place its labels.
        setMarker(marker);
    }
    
    /**
     * point
     * @return
     */
    public GeoPoint getPoint() {
        return point;
    }
    
    /**
     * type
     * @return
     */
    public String getType() {
        return type;
    }
    
    /**
     * type
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * data
     */
    public Object getData() {
        return data;
    }
    
    /**
     * name
     * @return
     */
    public String getName() {
        return name;
    }
    
    /**
     * intro
     * @return
     */
    public String getIntro() {
        return intro;
    }
    
    /**
     * FlagShow
     * @param flagShow
     */
    public void setFlagShow(boolean flagShow) {
        this.flagShow = flagShow;
    }
    
    /**
     * FlagShow
     * @return
     */
    public boolean getFlagShow() {
        return this.flagShow;
    }
    
    /**
     * path
     * @return
     */
    public Path getPath() {
        return path;
    }
    
    /**
     * path
     * @param path
     */
    public void setPath(Path path) {
        this.path = path;
    }
    
    /**
     * 加载默认图片
     * @return
     */
    private Drawable loadDefaultDrawable() {
        // The drawable is resolved by name in the host app's package at run time; if the resource
        // is absent, getIdentifier gives 0 and getDrawable throws.
        return context.getResources().getDrawable(context.getResources().getIdentifier("htapp_map_icon_default", "drawable", context.getPackageName()));
    }    
}
