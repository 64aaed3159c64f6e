/*
 * Draws several separate polylines on a Baidu map, each a list of items joined segment by segment
 * in screen pixels. No segment links the end of one line to the start of the next. Segment width,
 * color and path effect come from the shared HTMapLayerItemStyle map. Drawing happens only on the
 * non-shadow pass and only when the zoom is strictly above the show level.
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
public class HTMapLayerPolyline extends Overlay {
    
    /// 显示地图级别
    public static final int MAP_LVL_SHOW = 0;
    
    /// 显示地图级别（大于）
    private float mapLevelShow;

    // 折线点列表，折线的每个点说明请参照类OverlayItem的说明
    private ArrayList<ArrayList<HTMapLayerItem>> polylines;

    // 画线用的画笔
    private Paint paint;
    
    /**
     *  折线构造函数
     *  @param polylines 折线点列表
     */
    public HTMapLayerPolyline(ArrayList<ArrayList<HTMapLayerItem>> polylines) {
        
        // The list of lines is kept by reference, so changes to it show on the next draw.
        this.polylines = polylines;
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        
        mapLevelShow = MAP_LVL_SHOW;
    }

    
    /**
     * The test in draw is strictly greater: with level 12, zoom 12 hides the lines and zoom 13
     * draws them.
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
        if (polylines == null || polylines.size() == 0) {
            super.draw(canvas, mapView, false);
             
            return;
        }
        
        if (!shadow) {            
            if (mapView.getZoomLevel() > mapLevelShow) {
                Projection projection = mapView.getProjection();
                
                ArrayList<HTMapLayerItem> line = null;
                HTMapLayerItem cur = null;
                Point pt; 
                Point prePt;
                
                // Lines are drawn in list order, so later lines paint over earlier ones where they
                // cross.
                for (int j=0; j<polylines.size(); j++) {
                    line = polylines.get(j); 
                    
                    // Null lines and single-point lines are skipped, since they give no segment.
                    if (line != null && line.size() >= 2) {
                        cur = line.get(0);
                        // The first point is projected before the inner loop and then carried in
                        // prePt. Each point is projected once, and each line starts fresh, so it
                        // never joins the previous line.
                        pt = projection.toPixels(cur.getPoint(), null);
                        
                        for (int i=1; i<line.size(); i++) {
                            prePt = pt;
                            
                            cur = line.get(i);
                            pt = projection.toPixels(cur.getPoint(), null);
                            
                            // Style comes from each segment's end point, so the first point's type
                            // in each line is never read. A segment whose end type has no
                            // registered style is not drawn.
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
        }

        // The base draw runs on both passes, after any lines.
        super.draw(canvas, mapView, false);
    }
}
