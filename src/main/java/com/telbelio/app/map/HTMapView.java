/*
 * Wraps a Baidu MapView in a LinearLayout built from the htmainmap layout resource. It adds a
 * map/satellite switch bar and an optional pop-up bubble anchored to a geographic point. The
 * constructors inflate the layout and wire the two switch buttons. initPopView must be called
 * before any pop method, since those all use the bubble it creates. A bubble click goes to the pop
 * click listener with the bubble's data; a switch-button click changes the button backgrounds and
 * map mode, then notifies the data change listener.
 */
package com.telbelio.app.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

/**
 * 地图控件
 */
public class HTMapView extends LinearLayout implements View.OnClickListener {

    /**
     * 地图数据改变监听器
     */
    public interface HTOnMapViewDataChangeListener {
        /**
         * Called after either switch button changes the map mode; a bubble click does not call it.
         */
        void onMapViewDataChanged(final HTMapView mv);
    }

    /**
     * 气泡视图点击事件监听器
     */
    public interface HTOnMapViewPopClickListener {
        /**
         * Receives the bubble's current data object, the one last passed to setPopData.
         */
        void onMapViewPopClick(final HTMapView mv, Object data);
    }
    
    /// 上下文
    private Context context;
    
    // 地图
    private MapView mapView;
    
    /// 地图切换工具条
    private LinearLayout switchLayout;
    
    /// 地图按钮
    private Button mapButton;
    
    /// 卫星按钮
    private Button satelliteButton;
    
    /// 气泡视图
    private HTMapPopView popView;

    /// 地图气泡视图点击事件监听器
    private HTOnMapViewPopClickListener popClickListener;
    
    /// 地图数据改变监听器
    private HTOnMapViewDataChangeListener dataChangeListener;

    /** 6位小数转换单位 */
    public static final int MAP_UNIT = 1000000;
    
    /** 最大纬度 */
    public static final float LAT_MAX = 90 * MAP_UNIT;
    
    /** 最小纬度 */
    public static final float LAT_MIN = 1 * MAP_UNIT;
    
    /** 最大经度 */
    public static final float LON_MAX = 180 * MAP_UNIT;
    
    /** 最小经度 */
    public static final float LON_MIN = 1 * MAP_UNIT;
    
    /**
     * 构造函数
     * @param context 上下文
     */
    public HTMapView(Context context) {
        super(context);
        
        // Both constructors end in initView, so the same layout is built whether the view is
        // created in code or inflated from XML.
        initView(context);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性值
     */
    public HTMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView(context);
    }
    
    /**
     * 初始化
     * @param context 上下文
     */
    private void initView(Context context) {
        
        this.context = context;
        
        // The layout and the ids below are resolved by name in the host app's package; a missing
        // id makes findViewById return null, and the setOnClickListener calls below would then
        // throw.
        LinearLayout layoutView = (LinearLayout)LinearLayout.inflate(context, 
                context.getResources().getIdentifier("htmainmap", "layout", 
                        context.getPackageName()),    null);
        // The inflated layout fills this view in both directions.
        layoutView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
        addView(layoutView);
        
        mapView = (MapView)layoutView.findViewById(context.getResources().getIdentifier("htmainmap_map", "id", context.getPackageName()));
        
        switchLayout = (LinearLayout)layoutView.findViewById(context.getResources().getIdentifier("htmainmap_lay_switch", "id", context.getPackageName()));
        mapButton = (Button)layoutView.findViewById(context.getResources().getIdentifier("htmainmap_btn_map", "id", context.getPackageName()));
        // This view is the click listener for both buttons and, later, for the bubble; onClick
        // tells them apart by reference.
        mapButton.setOnClickListener(this);

        satelliteButton = (Button)layoutView.findViewById(context.getResources().getIdentifier("htmainmap_btn_sat", "id", context.getPackageName()));
        satelliteButton.setOnClickListener(this);
    }
    
    /**
     * 获取地图
     * @return MapView
     */
    public MapView getMapView() {        
        return mapView;
    }
    
    /**
     * 设置地图切换工具条是否显示
     * @param visibility
     */
    public void setLaySwtichVisible(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        switchLayout.setVisibility(visibility);
    }
    
    /** 
     * 初始化地图气泡视图
     */
    public void initPopView() {
        // showPopView, hidePopView, setPopData and getPopData all use popView, so they must not
        // run before this.
        popView = new HTMapPopView(context);
        
        // The bubble is added as a map child, bottom-centred on a fixed geographic point, and
        // stays hidden until showPopView re-anchors and shows it.
        mapView.addView(popView, 
                new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
                                        MapView.LayoutParams.WRAP_CONTENT, 
                                        new GeoPoint(39000000, 116000000), 
                                        Gravity.CENTER | Gravity.BOTTOM));
        popView.setOnClickListener(this);
        popView.setVisibility(View.GONE);
    }
    
    /** 
     * 显示地图气泡视图
     * @param point 位置（地理坐标）
     */
    public void showPopView(GeoPoint point) {
        // New layout params move the bubble so its bottom centre sits on the given point.
        mapView.updateViewLayout(popView, 
                new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
                                        MapView.LayoutParams.WRAP_CONTENT, 
                                        point, 
                                        Gravity.CENTER | Gravity.BOTTOM));
        popView.setVisibility(View.VISIBLE);
        // The map pans to the point with animation, then invalidate requests a redraw.
        mapView.getController().animateTo(point);
        mapView.invalidate();
    }
    
    /** 
     * 隐藏地图气泡视图
     */
    public void hidePopView() {
        // Only hides the bubble; its data and anchor stay for the next showPopView.
        popView.setVisibility(View.GONE);
    }
    
    /** 
     * 设置地图气泡视图值
     * @param data 数据
     * @param title 标题
     */
    public void setPopData(Object data, String title) {
        // Both setPopData overloads pass the data straight to the bubble; getPopData returns it,
        // and onClick hands it to the pop listener.
        popView.setData(data, title);
    }
    
    /**
     * 设置气泡视图值
     * @param data 数据
     * @param popContentView 气泡视图
     */
    public void setPopData(Object data, View popContentView) {
        popView.setData(data, popContentView);
    }
    
    /**
     * 获取气泡视图值
     * @return data 数据
     */
    public Object getPopData() {
        return popView.getData();
    }
    
    /**
     * 地图气泡视图点击事件通知监听器　
     * @param clickListener 事件通知监听器
     */
    public void setOnMapViewPopClickListener(HTOnMapViewPopClickListener clickListener) {
        this.popClickListener = clickListener;
    }
    
    /**
     * 设置地图数据改变监听器（如地图类型切换等）。
     * @param dataChangeListener 地图数据改变监听器
     */
    public void setOnMapViewDataChangeListener(HTOnMapViewDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }
    
    /** 
     * 点击事件回调函数
     * @param v 监听对象
     */
    public void onClick(View v) {
        // PopView单击事件
        if (v == popView) {
            // A bubble click reaches only popClickListener; the return keeps the data change
            // listener from firing.
            if (popClickListener != null) {
                popClickListener.onMapViewPopClick(this, popView.getData());
            }
            return;
        }
        // 是否打开百度地图交通图
        else if (v == mapButton) {
            // Backgrounds are swapped so the chosen button looks pressed and the other looks
            // normal.
            mapButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_left_pressed", "drawable", context.getPackageName())));
            satelliteButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_right_normal", "drawable", context.getPackageName())));
            
            // Map mode also turns the traffic layer on; satellite mode below turns it off.
            mapView.setTraffic(true);
            mapView.setSatellite(false);
            mapView.invalidate();
        }
        // 是否打开百度地图卫星图
        else if (v == satelliteButton) {
            mapButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_left_normal", "drawable", context.getPackageName())));
            satelliteButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_right_pressed", "drawable", context.getPackageName())));
            
            mapView.setTraffic(false);
            mapView.setSatellite(true);
            mapView.invalidate();
        }
        
        // 地图类型变更事件
        if (dataChangeListener != null) {
            // Reached after either switch button, even when that mode was already selected.
            dataChangeListener.onMapViewDataChanged(this);
        }
    }
}
