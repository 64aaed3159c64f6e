package com.telbelio.app.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * 地图覆盖物项目样式
 */
public class HTMapLayerItemStyle {
    
    /// 上下文
    private Context context;
    
    /// 点图标
    private Drawable drawable;

    /// 图标是否底对齐
    private boolean flagBottom;
    
    /// 线宽
    private float lineWidth;
    
    /// 线颜色
    private int lineColor;
    
    /// 颜色
    private int fillColor;
    
    /// 点线效果
    private PathEffect lineEffect;
    
    /*
     * 全局点样式缓存
     */

    /// 覆盖物项目样式缓存
    private static HashMap<String, HTMapLayerItemStyle> markerStyles;
    
    /**
     * 获取覆盖物项目样式
     * @return 覆盖物项目样式
     */
    synchronized public static HashMap<String, HTMapLayerItemStyle> GetMarkerStyle() {
        // Only creating the map is under the lock; every caller gets the same map, keyed by item
        // type.
        if (markerStyles == null) {
            markerStyles = new HashMap<String, HTMapLayerItemStyle>();
        }
                
        // Line and polygon layers draw no segment or ring whose type has no entry here.
        return markerStyles;
    }
    
    /**
     * 构造函数
     * @param context 上下文
     */
    public HTMapLayerItemStyle(Context context) {
    
        this.context = context;
        
        // Default icon, resolved by resource name in the same way as the fallback in
        // HTMapLayerItem.
        this.drawable = context.getResources().getDrawable(
                context.getResources().getIdentifier("htapp_map_icon_default", 
                        "drawable", context.getPackageName()));
        this.flagBottom = false;
        this.lineWidth = 2.0f;
        // fillColor is not set here and stays 0, which is Color.TRANSPARENT, so polygon fills are
        // invisible until setFillColor is called.
        this.lineColor = Color.BLACK;
        
        this.lineEffect = new PathEffect();
    }
    
    /**
     * 点图标
     * @return 点图标
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * 点图标
     * @param drawable 点图标
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
    
    /**
     * 图标是否底对齐
     * @return 图标是否底对齐
     */
    public boolean getFlagBottom() {
        return flagBottom;
    }

    /*
     * 图标是否底对齐
     * @param flagBottom 图标是否底对齐
     */
    public void setFlagBottom(boolean flagBottom) {
        this.flagBottom = flagBottom;
    }

    /**
     * 线宽
     * @return 线宽
     */
    public float getLineWidth() {
        return lineWidth;
    }
    
    /**
     * 线宽
     * @param lineWidth 线宽
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
    
    /**
     * 线颜色
     * @return
     */
    public int getLineColor() {
        return lineColor;
    }
    
    /**
     * 线颜色
     * @param lineColor
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
    
    /**
     * 封闭图形填充颜色
     * @return 封闭图形填充颜色
     */
    public int getFillColor() {
        return fillColor;
    }
    
    /**
     * 封闭图形填充颜色
     * @param fillColor 封闭图形填充颜色
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
    
    /**
     * 点线效果 
     * @return
     */
    public PathEffect getLineEffect() {
        return lineEffect;
    }
    
    /**
     * 点线效果 
     * @param lineEffect
     */
    public void setLineEffect(PathEffect lineEffect) {
        this.lineEffect = lineEffect;
    }
}
