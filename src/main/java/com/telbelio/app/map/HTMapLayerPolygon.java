/*
 * Fills and outlines a list of closed rings on a Baidu map, each ring a list of items projected to
 * screen pixels. Each ring becomes one Path closed back to its first vertex. It is filled first
 * with the style's fill color, then stroked with its line color, width and path effect, all from
 * the shared HTMapLayerItemStyle entry for the first vertex's type. Drawing happens only on the
 * non-shadow pass and only when the zoom is strictly above the show level.
 */
package com.telbelio.app.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;

/**
 * 百度地图覆盖物管理类
 */
public class HTMapLayerPolygon extends Overlay {
    
    // 显示地图级别
    public static final int MAP_LVL_SHOW = 0;
    
    // 显示地图级别（大于）
    private float mapLevelShow;

    // 多边形点列表，多边形的每个点说明请参照类OverlayItem的说明
    private ArrayList<ArrayList<HTMapLayerItem>> polygons;

    // 画线用的画笔
    private Paint paint;
    
    /**
     *  多边形构造函数
     * @param polygons 多边形点列表
     */
    public HTMapLayerPolygon(ArrayList<ArrayList<HTMapLayerItem>> polygons) {
        
        // The list is kept by reference, so changes to it show on the next draw.
        this.polygons = polygons;
        
        paint = new Paint();
        paint.setAntiAlias(true);
        // FILL_AND_STROKE is only the starting style; draw switches to FILL and then to STROKE for
        // each ring.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        
        mapLevelShow = MAP_LVL_SHOW;
    }
    
    /**
     * 覆盖物显示地图级别（大于）
     * @param mapLevelShow_
     */
    public void setMapLevelShow(float mapLevelShow_) {
        // The test in draw is strictly greater: with level 12, zoom 13 is the first that draws.
        mapLevelShow = mapLevelShow_;
    }
    
    /**
     * 绘制多边形
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        
        // A null or empty list still calls the base draw before returning.
        if (polygons == null || polygons.size() == 0) {
            super.draw(canvas, mapView, false);

            return;
        }
        
        if (!shadow) {            
            if (mapView.getZoomLevel() > mapLevelShow) {
                Projection projection = mapView.getProjection();
                
                ArrayList<HTMapLayerItem> ring = null;
                HTMapLayerItem cur = null;
                Point pt; 
                
                for (int j=0; j<polygons.size(); j++) {
                    ring = polygons.get(j); 
                    
                    // Null rings and rings with fewer than 3 points are skipped.
                    if (ring != null && ring.size() >= 3) {
                        cur = ring.get(0);
                        pt = projection.toPixels(cur.getPoint(), null);
                        
                        // The first vertex's type styles the whole ring, both fill and outline; a
                        // ring whose first type has no style is not drawn.
                        HTMapLayerItemStyle markerStyle = HTMapLayerItemStyle.GetMarkerStyle().get(cur.getType());
                        if (markerStyle == null) continue;
                        // The fill pass uses fillColor; a style never given one keeps the int
                        // default 0, which is fully transparent, so only the outline shows.
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(markerStyle.getLineWidth());
                        paint.setColor(markerStyle.getFillColor());
                        paint.setPathEffect(markerStyle.getLineEffect());
                        
                        // A new Path is built for each ring and reused for both the fill and the
                        // stroke pass.
                        Path p = new Path();
                        p.moveTo(pt.x, pt.y);
                        
                        for (int i=1; i<ring.size(); i++) {
                            cur = ring.get(i);
                            pt = projection.toPixels(cur.getPoint(), null);
                            p.lineTo(pt.x, pt.y);
                        }
                        
                        // close() adds the edge from the last vertex back to the first, so a ring
                        // needs no repeated end point.
                        p.close();
                        canvas.drawPath(p, paint);
                        
                        // The stroke pass over the same path draws the outline on top of the fill.
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(markerStyle.getLineWidth());
                        paint.setColor(markerStyle.getLineColor());
                        paint.setPathEffect(markerStyle.getLineEffect());
                        
                        canvas.drawPath(p, paint);
                    }
                }
            }
        }

        super.draw(canvas, mapView, false);
    }
}
