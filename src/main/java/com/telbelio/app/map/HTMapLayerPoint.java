/*
 * Shows a list of HTMapLayerItem markers as a Baidu itemized overlay and draws text labels over
 * them above set zoom levels. From mapLevelInfo upward (default 12), each visible item inside a
 * window that reaches MAP_OFFSET_SCALE of the view size past every edge gets a rounded, bordered
 * box with its name above its intro. From mapLevelName (default 10) up to that level, only the
 * name is drawn under the marker; below both levels no text is drawn. The base overlay draws the
 * markers after the labels and reads items through size and createItem, so populate must run again
 * after the list changes. Taps go to an optional HTOnMapLayerTapListener.
 */
package com.telbelio.app.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图覆盖物管理类
 */
public class HTMapLayerPoint extends ItemizedOverlay<OverlayItem> {
    
    /// 名称显示地图级别（大于等于）
    public static final int MAP_LVL_NAME = 10;
     
    /// 详细信息显示地图级别（大于等于）
    public static final int MAP_LVL_INFO = 12;
     
    /// 字体大小
    public static int MAP_FONTSIZE = 12;
    
    /// 偏移缩放
    public static float MAP_OFFSET_SCALE = 0.5f;
    
    /**
     * 地图图层点击事件监听器
     */
    public interface HTOnMapLayerTapListener {
        
        /**
         * 覆盖物项目点击事件
         * @param layer      目标图层管理类对象
         * @param item       目标覆盖物项目对象
         * @param index      目标覆盖物项目对象索引号
         */
        void onMapLayerItemTap(final HTMapLayerPoint layer, final HTMapLayerItem item, int index);
        
        /**
         * 地图点击事件
         * @param layer      目标图层管理类对象
         * @param point      点击位置（地理坐标）
         */
        void onMapLayerTap(final HTMapLayerPoint layer, final GeoPoint point);
    }

    /// 上下文
    private final Context context;
    
    /// 图标列表
    private List<HTMapLayerItem> items;
    
    /// 字体颜色
    private int fontColor;
    
    /// 字体框线颜色
    private int fontLineColor;
    
    /// 字体框填充颜色
    private int fontFillColor;
    
    /// 字体显示地图级别（大于等于）
    private float mapLevelName;
    
    /// 详细信息显示地图级别（大于等于）
    private float mapLevelInfo;
    
    /// 事件监听器
    private HTOnMapLayerTapListener delegate;
    
    /**
     * 构造函数
     * @param context 上下文
     * @param items   图标列表
     */
    public HTMapLayerPoint(Context context, ArrayList<HTMapLayerItem> items) {
        // The default drawable, found by name in the host package, is handed to the base overlay
        // as its default marker.
        super(context.getResources().getDrawable(
                context.getResources().getIdentifier("htapp_map_icon_default", 
                        "drawable", context.getPackageName())));
        
        this.fontColor      = Color.RED;
        this.fontLineColor  = Color.argb(255, 125, 210, 243);
        // Alpha 128 makes the box fill half transparent, while the border color is fully opaque.
        this.fontFillColor  = Color.argb(128, 220, 220, 250);
        
        this.context = context;        
        // The list is held by reference; after changing it, call updateOveraly so the base overlay
        // rebuilds its item cache.
        this.items = items;
        
        this.mapLevelName = MAP_LVL_NAME;
        this.mapLevelInfo = MAP_LVL_INFO;
        
        // populate has the base overlay call size and then createItem for each index, so items
        // must be set before it runs.
        populate();
    }
    
    /**
     * Re-runs populate; without it the base overlay keeps the item count and objects it read last
     * time.
     */
    public void updateOveraly() {
        populate();
    }


    /**
     *  回调函数
     * @param listener 回调函数
     */
    public void setDelegate(HTOnMapLayerTapListener listener) {
        delegate = listener;
    }
    
    /**
     * 设置字体显示地图级别（大于等于）
     * @param mapLevelName 地图级别
     */
    public void setMapLevelName(float mapLevelName) {
        this.mapLevelName = mapLevelName;
    }

    /**
     * 设置详细信息显示地图级别（大于等于）
     * @param mapLevelInfo 地图级别
     */
    public void setMapLevelInfo(float mapLevelInfo) {
        this.mapLevelInfo = mapLevelInfo;
    }

    /**
     * 设置字体颜色
     * @param color 颜色
     */
    public void setFontColor(int color) {
        fontColor = color;
    }
    
    /**
     * 设置字体框填充颜色
     * @param color 颜色
     */
    public void setFontFillColor(int color) {
        fontFillColor = color;
    }

    /**
     * 设置字体框线颜色
     * @param color 颜色
     */
    public void setFontLineColor(int color) {
        fontLineColor = color;
    }

    
    /**
     * 获取当前对象（回调函数调用时使用，不可删除）
     * @param i 索引号
     * @return OverlayItem 覆盖物项目对象
     */
    private HTMapLayerItem itemAt(int i) {
        return items.get(i);
    }
    
    /**
     * 获取当前项目数量（回调函数调用时使用，不可删除）
     * @return 数量
     */
    public int size() {
        // The base overlay indexes createItem and onTap(int) with 0 to size()-1 from this count.
        return items.size();
    }
    
    /**
     * 绘制当前对象
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        
        // Labels and markers are drawn once a frame, on the normal pass, with no shadow.
        if (shadow) {
            return;
        }
        
        // With no items only the base draw runs, so no text is measured.
        if (items == null || items.size() == 0) {
            super.draw(canvas, mapView, false);
             
            return;
        }
        
        // 范围测试
        float mapLeft = -mapView.getWidth() * MAP_OFFSET_SCALE;
        // With a 480-pixel-wide view the horizontal window is -240 to 720, so points up to half a
        // view width outside the edges are still labelled.
        float mapRight = mapView.getWidth() * (1 + MAP_OFFSET_SCALE);
        float mapTop = -mapView.getHeight() * MAP_OFFSET_SCALE;
        float mapBottom = mapView.getHeight() * (1 + MAP_OFFSET_SCALE);
        
        Projection projection = mapView.getProjection();
        Paint paint = new Paint();
        
        // 字体设置
        Paint textPaint = new Paint();
        // Converts MAP_FONTSIZE from dp to pixels with rounding: at density 1.5, 12 gives
        // (int)18.5 = 18.
        textPaint.setTextSize((int) (MAP_FONTSIZE * context.getResources().getDisplayMetrics().density + 0.5f));
        textPaint.setColor(fontColor);
        
        Point pt = null;
        HTMapLayerItem item = null;
        String name = null, intro = null;
        int nameWidth = 0, introWidth = 0, lineHeight = 0;
        int nameX = 0, introX = 0, nameY = 0, introY = 0, markHeight = 0;
        int lineY = 0, boxTop = 0, boxBottom = 0;
        RectF rectF = null;
       
        // The zoom is an int compared against float levels, so a level of 11.5 starts working at
        // zoom 12.
        int zoom = mapView.getZoomLevel();
        
        // 地图信息显示
        if (zoom >= mapLevelInfo) {
            for (int i=0; i<size(); i++) {
                item = items.get(i);
                
                if (item.getFlagShow()) {
                    pt = projection.toPixels(item.getPoint(), null);
                    name = item.getName();
                    intro = item.getIntro();
                    
                    if (pt.x > mapLeft && pt.x < mapRight && pt.y > mapTop && pt.y < mapBottom) {
                        // Half the marker's height plus 1 puts the label just clear of a centred
                        // marker; a 30-pixel-high icon gives 16.
                        markHeight = item.getMarker(0).getIntrinsicHeight() / 2 + 1;
                        
                        // Both lines are measured, rounded to whole pixels, so the box can be
                        // sized to the wider one.
                        nameWidth = (int)(textPaint.measureText(name) + 0.5f);
                        introWidth = (int)(textPaint.measureText(intro) + 0.5f);                    
                        // The text size in pixels serves as the row height.
                        lineHeight = (int)textPaint.getTextSize();
                        
                        // 名称显示起点
                        nameX = pt.x - nameWidth/2;
                        // Both lines are centred on the point, so the narrower one starts further
                        // right.
                        introX = pt.x - introWidth/2;
                        
                        // 纵向位置（自下而上：框底、信息、分隔线、名称、框顶）
                        boxBottom = pt.y - 1 - 1 - markHeight;
                        // Trace with pt.y 500, markHeight 16, lineHeight 18: boxBottom 482, intro
                        // baseline 480, separator 461, name baseline 459, boxTop 439; drawText
                        // takes y as the text baseline.
                        introY = boxBottom - 1 - 1;
                        lineY = introY - lineHeight - 1;
                        nameY = lineY - 1 - 1;
                        boxTop = nameY - lineHeight - 1 - 1;
                        
                        // 绘制框(分隔线与较长的重叠)
                        if (nameX < introX) {
                            // When both lines start at the same x, the else branch below sizes the
                            // box by the intro instead; either way the box extends 1 pixel past
                            // the text on each side.
                            rectF = new RectF(nameX - 1, 
                                    boxTop, 
                                    nameX + nameWidth + 1, 
                                    boxBottom);
                            
                            // The Paint is reused, so style and color are reset for the fill and
                            // then for the border, which is drawn over the fill with the same
                            // rect.
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(fontFillColor);
                            canvas.drawRoundRect(rectF, 2, 2, paint);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(fontLineColor);
                            canvas.drawRoundRect(rectF, 2, 2, paint);
                            canvas.drawLine(nameX - 1, 
                                    lineY, 
                                    nameX + nameWidth + 1, 
                                    lineY, 
                                    paint);
                        }
                        else {
                            rectF = new RectF(introX - 1, 
                                    boxTop, 
                                    introX + introWidth + 1, 
                                    boxBottom);
                            
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(fontFillColor);
                            canvas.drawRoundRect(rectF, 2, 2, paint);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(fontLineColor);
                            canvas.drawRoundRect(rectF, 2, 2, paint);
                            canvas.drawLine(introX - 1, 
                                    lineY, 
                                    introX + introWidth + 1, 
                                    lineY, 
                                    paint);
                        }

                        // 绘制名称
                        canvas.drawText(name, 
                                nameX, 
                                nameY,
                                textPaint);
                        
                        // 绘制信息
                        canvas.drawText(intro, 
                                introX,
                                introY,
                                textPaint);
                    }
                }
                
                // boundCenter runs for every item on each frame at this zoom, even hidden or
                // off-screen ones, setting the marker bounds centred on the point, so a
                // bottom-aligned style's marker is drawn centred here.
                boundCenter(item.getMarker(0));
            }
        }
        // 地图名称显示
        else if (zoom >= mapLevelName) {
            // Name-only branch. If mapLevelName is set above mapLevelInfo, the info branch takes
            // every zoom from mapLevelInfo up, and this branch never runs.
            for (int i=0; i<size(); i++) {
                item = itemAt(i);
                
                if (item.getFlagShow()) {
                    pt = projection.toPixels(item.getPoint(), null);
                    name = item.getName();
                    
                    if (pt.x > mapLeft && pt.x < mapRight && pt.y > mapTop && pt.y < mapBottom) {
                        markHeight = item.getMarker(0).getIntrinsicHeight() / 2 + 1;
                        // This is half the name width, so pt.x minus it centres the text; the
                        // baseline at pt.y + lineHeight + markHeight puts the name under the
                        // marker.
                        nameWidth = (int)(textPaint.measureText(name) / 2.0 + 0.5);
                        lineHeight = (int)textPaint.getTextSize();
    
                        canvas.drawText(name, 
                                pt.x - nameWidth, 
                                pt.y + lineHeight + markHeight,
                                textPaint);
                    }
                }
                
                boundCenter(item.getMarker(0));
            }
        }

        // The base overlay draws the markers last, on top of the labels.
        super.draw(canvas, mapView, false);
    }

    /**
     * 覆盖物项目点击事件
     */
    @Override
    protected boolean onTap(int i) {

        // The index comes from the base overlay and matches items, because createItem returns
        // items.get(i) for the same index.
        HTMapLayerItem item = items.get(i);
        setFocus(item);
        
        if (delegate != null) {
            delegate.onMapLayerItemTap(this, item, i);
        }
        
        // Returning true reports the tap as handled, even when no listener is set.
        return true;
    }
    
    /**
     * 地图点击事件
     */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        if (delegate != null) {
            delegate.onMapLayerTap(this, point);
        }
        
        // The listener is told first; the base class then handles the tap, which may hit an item
        // and lead to onTap(int).
        return super.onTap(point, mapView);
    }
    
    /**
     * 获取当前对象（回调函数调用时使用，不可删除）
     * @param i 索引号
     * @return OverlayItem 覆盖物项目对象
     */
    @Override
    protected OverlayItem createItem(int i) {
        // Called by populate for each index; it hands over the HTMapLayerItem held in the list.
        return itemAt(i);
    }    
}
