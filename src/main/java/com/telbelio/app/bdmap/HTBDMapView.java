/*
 * Wraps a Baidu MapView, inflated by resource name from the layout htbdmap, and stacks two drawn
 * layers over it in a frame: a line layer and the HTBDMapOverlay label layer. It also adds
 * normal/satellite switch buttons and a popup bubble. Overlays must go through addOverlay so the
 * label layer sees the same Marker objects the map draws. Zoom thresholds, colors and label kind
 * set here are passed on to the label layer. Button clicks switch the map type and notify the
 * data-change listener, and clicks on the bubble reach the pop-click listener.
 */
package com.telbelio.app.bdmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
* 电子地图功能类。
* 
* 该类封装了百度地图最常用的功能，提供了图层等功能模块来实现地图功能。
* <p>
* 主要功能：实现地图的展示、图层更新显示、图元位置标注、用户交互。
*/
public class HTBDMapView extends LinearLayout implements View.OnClickListener, InfoWindow.OnInfoWindowClickListener {
	/**
	 * 地图常数
	 */
	public static final int MAP_UNIT = 1;
	public static final float LON_MIN = 1, LON_MAX = 180;
	public static final float LAT_MIN = 1, LAT_MAX = 90;
	
	/**
	 * Map覆盖物属性项标记
	 */
	public static final String MAPDATA_KEY_DATA = "Map_Data";
	public static final String MAPDATA_KEY_NAME = "Map_Name";
	public static final String MAPDATA_KEY_INFO = "Map_Info";
	/**
	 * A marker's extra info needs Map_Flag equal to MAPDATA_STARTLEVEL_NAME for HTBDMapOverlay to
	 * label it at all.
	 */
	public static final String MAPDATA_KEY_FLAG = "Map_Flag";
	/**
	 * Below the info zoom level, Map_StartLevel picks the label form: INFO gives two lines and
	 * NAME gives one. NONE gives no label below the name level.
	 */
	public static final String MAPDATA_KEY_STARTLEVEL = "Map_StartLevel";//要显示的级别
	public static final int MAPDATA_STARTLEVEL_NONE = 0;//不显示
	public static final int MAPDATA_STARTLEVEL_NAME = 1;//显示普通级别
	public static final int MAPDATA_STARTLEVEL_INFO = 2;//显示详细级别
	
	/**
	 * 地图数据变化事件
	 */
	public interface HTOnBDMapViewDataChangeListener{
		public void onMapViewDataChanged(HTBDMapView sender);
	}
	
	/**
	 * 地图气泡点击事件
	 */
	public interface HTOnBDMapViewPopClickListener{
		public void onMapViewPopClick(HTBDMapView sender, Object data);
	}
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 图层显示布局
	 */
	private FrameLayout overlayLayout;
	
	/**
	 * 地图类型切换按钮布局
	 */
	private LinearLayout switchLayout;
	
	/**
	 * 地图类型切换按钮
	 */
	private Button mapButton;
	private Button satelliteButton;
	
	/**
	 * 地图展示对象
	 */
	private MapView mapView;
	private BaiduMap baiduMap;
	
	/**
	 * 地图气泡视图
	 */
	private BDMapPopupView popView;
	
	/**
	 * 地图线图层
	 */
	private BDMapLayerView lineLayer;
	
	/**
	 * 地图覆盖物图层
	 */
	private HTBDMapOverlay overlay;
	
	/**
	 * 地图气泡点击事件处理对象
	 */
	private HTOnBDMapViewPopClickListener popClickListener;
	
	/**
	 * 地图数据变化事件处理对象
	 */
	private HTOnBDMapViewDataChangeListener dataChangeListener;
	
	 /**
	 * 构造函数
	 * @param context 上下文
	 */
	public HTBDMapView(Context context) {
		super(context);
		
		// initView must run before initPopView, because initPopView builds the bubble from the
		// context field that initView sets.
		initView(context);
		initPopView();
	}
	
	public HTBDMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
				
		initView(context);
		initPopView();
	}
	
	/**
	 * 初始化控件
	 * @param context 上下文
	 */
	private void initView(Context context) {
		this.context = context;
		
		// The layout and view ids are found by name in the host package, so htbdmap, htbdmap_map,
		// htbdmap_lay_overlay, htbdmap_lay_switch, htbdmap_btn_map and htbdmap_btn_sat must all
		// exist there.
		LinearLayout layoutView = (LinearLayout) LinearLayout.inflate(this.context, this.context.getResources().getIdentifier("htbdmap", "layout", this.context.getPackageName()), null);
		layoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.addView(layoutView);
		
		mapView = (MapView) layoutView.findViewById(this.context.getResources().getIdentifier("htbdmap_map", "id", this.context.getPackageName()));
		
		baiduMap = mapView.getMap();
		// Traffic, the compass, overlook and rotation gestures start disabled, so the map stays
		// flat and north-up.
		baiduMap.setTrafficEnabled(false);
		baiduMap.getUiSettings().setCompassEnabled(false);
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		baiduMap.getUiSettings().setRotateGesturesEnabled(false);
		
		overlayLayout = (FrameLayout) layoutView.findViewById(this.context.getResources().getIdentifier("htbdmap_lay_overlay", "id", this.context.getPackageName()));
		overlayLayout.setClickable(false);
		
		// The line layer is added before the label layer, so labels paint above lines in this
		// FrameLayout.
		lineLayer = new BDMapLayerView(this.context);
		lineLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		lineLayer.setBaiduMap(baiduMap);
		overlayLayout.addView(lineLayer);
		
		overlay = new HTBDMapOverlay(this.context);
		overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		overlay.setMap(baiduMap);
		// Default label thresholds: one-line labels from zoom 10 and two-line labels from zoom 12.
		// setMapLevelName and setMapLevelInfo change them later.
		overlay.setNameLevel(10.0f);
		overlay.setInfoLevel(12.0f);
		overlayLayout.addView(overlay);
		
		switchLayout = (LinearLayout) layoutView.findViewById(this.context.getResources().getIdentifier("htbdmap_lay_switch", "id", this.context.getPackageName()));
		
		mapButton = (Button) layoutView.findViewById(this.context.getResources().getIdentifier("htbdmap_btn_map", "id", this.context.getPackageName()));
		mapButton.setOnClickListener(this);
		
		satelliteButton = (Button) layoutView.findViewById(this.context.getResources().getIdentifier("htbdmap_btn_sat", "id", this.context.getPackageName()));
		satelliteButton.setOnClickListener(this);
	}
	
	/**
	 * 获取地图显示控件
	 */
	public MapView getMapView() {
		return mapView;
	}
	
	/**
	 * 获取地图展示对象
	 */
	public BaiduMap getMap() {
		return baiduMap;
	}
	
	/**
	 * 设置地图类型选择视图可见性
	 */
	public void setLaySwtichVisible(int value) {
		switchLayout.setVisibility(value);
	}
	
	/**
	 * 初始化气泡展示视图
	 */
	private void initPopView() {
		popView = new BDMapPopupView(context);
		popView.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {   
                onInfoWindowClick();
            }
		});
	}
	
	/**
	 * 显示气泡视图
	 * @param point 显示位置
	 */
	public void showPopView(LatLng point) {
		// A View can have only one parent, so the bubble is detached from any earlier window
		// before it is put into a new InfoWindow anchored at point with offset 5.
		if(popView.getParent() != null) {
			((ViewGroup) popView.getParent()).removeView(popView);
		}
		
		InfoWindow win = new InfoWindow(popView, point, 5);
		mapView.getMap().showInfoWindow(win);
	}
	
	/**
	 * 取消显示气泡视图
	 */
	public void hidePopView() {
		if(popView.getParent() != null) {
			((ViewGroup) popView.getParent()).removeView(popView);
		}
		
		mapView.getMap().hideInfoWindow();
	}
	
	/**
	 * 设置气泡视图显示内容
	 * @param data 所绑定的数据
	 * @param info 文本信息
	 */
	public void setPopData(Object data, String info) {
		popView.showText(data, info);
	}
	
	/**
	 * 设置气泡视图显示内容
	 * @param data 所绑定的数据
	 * @param view 显示视图
	 */
	public void setPopData(Object data, View view) {
		popView.showView(data, view);
	}
	
	/**
	 * 获取地图气泡视图数据
	 */
	public Object getPopData() {
		return popView.getData();
	}
	
	/**
	 * 设置线图层显示的最小地图级别
	 * @param value 地图等级
	 */
	public void setMapLevelShowLine(float value) {
		lineLayer.setMinZoom(value);
	}
	
	/**
	 * 设置普通说明的最小地图级别
	 * @param value 地图等级
	 */
	public void setMapLevelName(float value) {
		overlay.setNameLevel(value);
	}
	
	/**
	 * 设置详细说明的最小地图级别
	 * @param value 地图等级
	 */
	public void setMapLevelInfo(float value) {
		overlay.setInfoLevel(value);
	}
	
	/**
	 * 设置单一显示类型
	 * @param value 类型值
	 */
	public void setMapSingleKind(int value) {
		overlay.setSingleKind(value);
	}
	
	/**
	 * 设置文本颜色
	 * @param value 颜色
	 */
	public void setFontColor(int value) {
		overlay.setFontColor(value);
	}
	
	/**
	 * 设置文本背景颜色
	 * @param value 颜色
	 */
	public void setFontFillColor(int value) {
		overlay.setFillColor(value);
	}
	
	/**
	 * 设置文本外框颜色
	 * @param value 颜色
	 */
	public void setFontLineColor(int value) {
		overlay.setBorderColor(value);
	}
	
	public Overlay addOverlay(OverlayOptions option) {
		Overlay mapOverlay = baiduMap.addOverlay(option);
		// Recording the returned Overlay in the label layer's list is what makes HTBDMapOverlay
		// draw its label; overlays added straight to getMap() get no label.
		overlay.getLayerData().add(mapOverlay);
		return mapOverlay;
	}
	
	/**
	 * 增加线图层数据项集合
	 */
	public void addLineData(ArrayList<HTBDMapLayerItem> data) {
		lineLayer.getLayers().add(data);
	}
	
	/**
	 * 清除所有内容
	 */
	public void clear() {
		if(baiduMap != null) {
			// An exception from the map's own clear is printed and ignored, so the two local lists
			// below are still emptied.
			try {
				baiduMap.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lineLayer.getLayers().clear();
		overlay.getLayerData().clear();
	}
	
	/**
	 * 清除图层标记
	 */
	public void clearOverlay() {
		lineLayer.hide();
		// The label layer only sets its cleared flag, so its marker list survives and resetOverlay
		// brings the labels back.
		overlay.clear();
	}
	
	/**
	 * 重置图层标记
	 */
	public void resetOverlay() {
		lineLayer.show();
		overlay.reset();
	}
	
	/**
	 * 设置地图气泡点击事件
	 */
	public void setOnMapViewPopClickListener(HTOnBDMapViewPopClickListener value) {
		popClickListener = value;
	}
	
	/**
	 * 设置地图视图变化事件
	 */
	public void setOnMapViewDataChangeListener(HTOnBDMapViewDataChangeListener value) {
		dataChangeListener = value;
	}

	@Override
	public void onClick(View v) {
		if(v == mapButton) {
			// Button backgrounds are swapped by drawable name to mark the selected type. The
			// normal map also turns traffic on, and satellite turns it off.
			mapButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_left_pressed", "drawable", context.getPackageName())));
			satelliteButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_right_normal", "drawable", context.getPackageName())));
			if(baiduMap != null) {
				baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				baiduMap.setTrafficEnabled(true);
			}
		} else if(v == satelliteButton) {
			mapButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_left_normal", "drawable", context.getPackageName())));
			satelliteButton.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("htapp_mapview_btn_right_pressed", "drawable", context.getPackageName())));
			if(baiduMap != null) {
				baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				baiduMap.setTrafficEnabled(false);
			}
		}
		// The listener runs after every call, including one for a view that is neither button.
		if(dataChangeListener != null) {
			dataChangeListener.onMapViewDataChanged(this);
		}
	}

	@Override
	public void onInfoWindowClick() {
		if(popClickListener != null) {
			// Reached from the bubble's own click listener set in initPopView. With no listener
			// set, the click is ignored.
			popClickListener.onMapViewPopClick(this, popView.getData());
		}
	}
}
