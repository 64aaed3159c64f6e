/*
 * Draws one polyline on a Baidu map by joining consecutive items of a single list, segment by
 * segment, in screen pixels. Each segment's width, color and path effect come from the shared
 * HTMapLayerItemStyle map, looked up by the segment's end-point type. Drawing happens only on the
 * non-shadow pass, and only when the map zoom is strictly above the show level, which starts at 0
 * and can be raised with setMapLevelShow.
 */
package com.telbelio.app.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;

/**
 * 百度地图覆盖物管理类
 */
public class HTMapLayerLine extends Overlay {
    
    /// 显示地图级别
    public static final int MAP_LVL_SHOW = 0;
    
    /// 显示地图级别（大于）
    private float mapLevelShow;

    // 折线点列表，折线的每个点说明请参照类OverlayItem的说明
    private ArrayList<HTMapLayerItem> items;

    // 画线用的画笔
    private Paint paint;
    
    /**
     *  折线构造函数
     * @param items 折线点列表
     */
    public HTMapLayerLine(ArrayList<HTMapLayerItem> items) {
        
        // The list is kept by reference, so items added or removed later show on the next draw.
        this.items = items;
        
        paint = new Paint();
        paint.setAntiAlias(true);
        // Stroke style only: segments are plain lines and are never filled.
        paint.setStyle(Paint.Style.STROKE);
        
        mapLevelShow = MAP_LVL_SHOW;
    }

    
    /**
     * The test in draw is strictly greater: with level 12, zoom 12 hides the line and zoom 13
     * draws it.
     */
    public void setMapLevelShow(float mapLevelShow_) {
        mapLevelShow = mapLevelShow_;
    }
    
    /**
     * 绘制折线
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        // A null or empty list still calls the base draw before returning.
        if (items == null || items.size() == 0) {
            super.draw(canvas, mapView, false);
             
            return;
        }
        
        if (!shadow) {            
            if (mapView.getZoomLevel() > mapLevelShow) {
                Projection projection = mapView.getProjection();
                // A single item gives no segment, so one point draws nothing.
                if (items.size() >= 2) {
                    HTMapLayerItem cur = null;
                    Point pt; 
                    Point prePt;
                    
                    // 第一个点
                    cur = items.get(0);
                    pt = projection.toPixels(cur.getPoint(), null);
                    
                    for (int i=1; i<items.size(); i++) {
                        // The previous projected point is carried forward, so each item is
                        // projected only once.
                        prePt = pt;
                        
                        cur = items.get(i);
                        pt = projection.toPixels(cur.getPoint(), null);
                        
                        // Each segment takes its style from its end point. For A, B, C, segment
                        // A–B uses B's type and B–C uses C's, so the first item's type is never
                        // read. A segment whose end type has no style is not drawn.
                        HTMapLayerItemStyle markerStyle = HTMapLayerItemStyle.GetMarkerStyle().get(cur.getType());
                        if (markerStyle == null) continue;
                        paint.setStrokeWidth(markerStyle.getLineWidth());
                        paint.setColor(markerStyle.getLineColor());
                        paint.setPathEffect(markerStyle.getLineEffect());
                        
                        canvas.drawLine(prePt.x, prePt.y, pt.x, pt.y, paint);
                    }
                }
            }
        }

        super.draw(canvas, mapView, false);
    }    
}
