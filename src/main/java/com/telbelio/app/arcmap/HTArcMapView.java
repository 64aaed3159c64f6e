/*
 * Map widget built on an ArcGIS MapView with vector and satellite tiled base layers, a switch
 * between them, a label overlay, an animated marker overlay and a callout bubble. The static
 * setters configure servers, credentials, default centre and coordinate kind, and must be called
 * before construction because the constructor builds the layers from them. Levels are derived from
 * the visible extent so that setMapLevel and getMapLevel round-trip for a square extent. Taps,
 * bubble clicks and the first load are reported through HTOnArcMapViewClickListener.
 */
package com.telbelio.app.arcmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.HashMap;

public class HTArcMapView extends LinearLayout implements View.OnClickListener, OnSingleTapListener, OnStatusChangedListener {

	/**
	 * Callbacks for load, bubble clicks, taps on a point graphic and taps on empty map.
	 */
	public static interface HTOnArcMapViewClickListener{

		public void onMapViewDidLoaded(HTArcMapView mapView);

		public void onMapViewPopClick(HTArcMapView mapView, Object data);

		public void onMapViewLayerItemClick(HTArcMapView mapView, Layer layer, Graphic graphic, Object data);

		public void onMapViewTap(HTArcMapView mapView, float x, float y);
	}

	public final static int MAP_UNIT = 1;
	/**
	 * Used both to convert longitude and latitude to Mercator metres and to turn Mercator spans
	 * into degrees in the level calculations.
	 */
	public final static float MAP_MERCATOR = 20037508.34f;		// 墨卡托投影坐标最大值

	public final static float LON_MIN = 1;	// 经度最小值
	public final static float LON_MAX = 180;	// 经度最大值
	public final static float LAT_MIN = 1;	// 纬度最小值
	public final static float LAT_MAX = 90;	// 纬度最大值

	public final static int MAP_KIND_LTLG = 0;		// 经纬度
	public final static int MAP_KIND_MECRATOR = 1;	// 墨卡托投影

	// 地图类型
	private static int mapKind = MAP_KIND_LTLG;
	// 设置地图类型
	public static void SetMapKind(int kind){
		// Chooses whether setMapLevel and getMapLevel treat extents as degrees or Mercator metres;
		// static, so it applies to every instance.
		mapKind = kind;
	}

	// 墨卡托投影坐标
	public static Point ConvertLTLGToMercator(Point ltlgPoint){
		// Spherical Mercator: longitude 180 gives x = MAP_MERCATOR, latitude 0 gives tan(pi/4) = 1
		// and so y = 0; latitudes near ±90 grow without bound.
		double x = ltlgPoint.getX() * MAP_MERCATOR / 180;
		double y = (90 + ltlgPoint.getY()) * Math.PI / 360;
		y = Math.log(Math.tan(y)) / (Math.PI / 180);
		y = MAP_MERCATOR * y / 180;
		Point pt = new Point();
		pt.setX(x);
		pt.setY(y);
		return pt;
	}

	// 经纬度坐标
	public static Point ConvertMercatorToLTLG(Point mercatorPoint){
		// Inverse of ConvertLTLGToMercator: y = MAP_MERCATOR maps back to about latitude 85.05,
		// and y = 0 to latitude 0.
		double x = mercatorPoint.getX() / MAP_MERCATOR * 180;
		double y = mercatorPoint.getY() / MAP_MERCATOR * 180;
		y = y * Math.PI / 180;
		y = 2 * Math.atan(Math.exp(y)) - Math.PI / 2;
		y = 180 / Math.PI * y;
		Point pt = new Point();
		pt.setX(x);
		pt.setY(y);
		return pt;
	}

    // 矢量地图服务
    private static String defaultMapServer = null;
    /**
     * Read only by updateLayers during construction, so a server set after a view exists does not
     * change that view.
     */
    public static void SetMapServerDefault(String url){
        defaultMapServer = url;
    }
    // 影像地图服务
    private static String satelliteMapServer = null;
    public static void SetMapServerSatellite(String url){
        satelliteMapServer = url;
    }
    // 授权用户
    private static UserCredentials userCredentials = null;
    public static void SetUserCredentials(UserCredentials credentials){
        userCredentials = credentials;
    }
    // 默认地图位置
    private static Point mapCenterDefault = null;
    public static void SetMapCenterDefault(Point pt){
		mapCenterDefault = pt;
	}
    public static Point GetMapCenterDefault(){
    	return mapCenterDefault;
    }

    // 当前加载的地图
	private Context context;
	private MapView mapView;
    private HTArcMapPopView popView;
	private ArcGISTiledMapServiceLayer mapLayer, satLayer;
    private LinearLayout overlayLayout, switchLayout;
	private Button mapButton, satButton;

	private HTArcMapOverlayAnim overlayAnim;		// 地图动态标记效果
	private HTArcMapLabelView labelOverlay;		// 地图标记效果

	private HTOnArcMapViewClickListener clickListener;

    /**
     * initViews must run first, since updateLayers adds layers to mapView and sets switchLayout
     * visibility.
     */
    public HTArcMapView(Context context) {
        super(context);
		initViews(context);
		updateLayers();
    }

    public HTArcMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initViews(context);
		updateLayers();
    }

    /**
     * All layout parts are looked up by resource name, so the layout must define the htarcmap ids
     * used here; the label overlay is created in code and placed in the overlay container.
     */
    private void initViews(Context context){
		this.context = context;
		LinearLayout layoutView = (LinearLayout) LinearLayout.inflate(context, context.getResources().getIdentifier(
            "htarcmap", "layout", context.getPackageName()), null);
		layoutView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(layoutView);

		mapView = (MapView) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcmap_map", "id", context.getPackageName()));
		mapView.setOnSingleTapListener(this);

		overlayAnim = (HTArcMapOverlayAnim) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcmap_overlay_anim", "id", context.getPackageName()));
		overlayAnim.setMapView(this);

		overlayLayout = (LinearLayout) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcmap_lay_overlay", "id", context.getPackageName()));
		overlayLayout.setClickable(false);

		labelOverlay = new HTArcMapLabelView(this.context);
		labelOverlay.setMapView(this);
		labelOverlay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Names show from level 10, and boxed name and intro from level 12; setMapLevelName and
		// setMapLevelInfo change these.
		labelOverlay.setNameMinLevel(10);
		labelOverlay.setInfoMinLevel(12);
		overlayLayout.addView(labelOverlay);

		switchLayout = (LinearLayout) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcmap_lay_switch", "id", context.getPackageName()));
		mapButton = (Button) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcmap_btn_map", "id", context.getPackageName()));
		mapButton.setOnClickListener(HTArcMapView.this);
		satButton = (Button) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcmap_btn_sat", "id", context.getPackageName()));
		satButton.setOnClickListener(HTArcMapView.this);
    }

	/**
	 * A layer is built only for a non-empty server address, and credentials are used when they
	 * were set.
	 */
	private void updateLayers(){
        // The satellite layer is added first, so the vector layer is drawn above it. Each layer
        // gets the status listener, and onStatusChanged reports the load once.
        if (satelliteMapServer != null && satelliteMapServer.length() > 0){
            if (userCredentials != null){
                satLayer = new ArcGISTiledMapServiceLayer(satelliteMapServer, userCredentials);
            }
            else{
                satLayer = new ArcGISTiledMapServiceLayer(satelliteMapServer);
            }
            satLayer.setOnStatusChangedListener(this);
            mapView.addLayer(satLayer);
        }
        if (defaultMapServer != null && defaultMapServer.length() > 0){
            if (userCredentials != null){
                mapLayer = new ArcGISTiledMapServiceLayer(defaultMapServer, userCredentials);
            }
            else{
                mapLayer = new ArcGISTiledMapServiceLayer(defaultMapServer);
            }
            mapLayer.setOnStatusChangedListener(this);
            mapView.addLayer(mapLayer);
        }

        // The switch is shown only when both layers exist, which onClick relies on when it toggles
        // both; INVISIBLE still keeps the switch's space in the layout.
        if (defaultMapServer != null && defaultMapServer.length() > 0 &&
                satelliteMapServer != null && satelliteMapServer.length() > 0){
            switchLayout.setVisibility(View.VISIBLE);
            mapLayer.setVisible(true);
            satLayer.setVisible(false);
        }
        else{
            switchLayout.setVisibility(View.INVISIBLE);
        }
	}

	public MapView getMapView(){
		return mapView;
	}

	public void setLaySwtichVisible(int visible){
		switchLayout.setVisibility(visible);
	}

	// 获取地图坐标系
	public SpatialReference getSpatialReference(){
		// Falls back to the vector and then the satellite layer's reference, and returns null
		// before any of them knows one.
		if (mapView.getSpatialReference() != null){
			return mapView.getSpatialReference();
		}
		if (mapLayer != null && mapLayer.getSpatialReference() != null){
			return mapLayer.getSpatialReference();
		}
		if (satLayer != null && satLayer.getSpatialReference() != null){
			return satLayer.getSpatialReference();
		}
		return null;
	}

	// 设置地图中心点（两个地图类型都要走此方法）
	public void setMapCenter(Point ptMap){
		// Zooms around the point at the current scale, so only the centre changes.
		mapView.zoomToScale(ptMap, mapView.getScale());
	}

	// 设置地图比例尺级别
	public void setMapLevel(float level){
		// The extent side is 360 / 2^(level+1) degrees: level 10 gives shift 0.087890625 and side
		// 0.17578125, which getMapLevel turns back into log2(180/0.17578125) = 10.
		double shift = 360 / (2 * Math.pow(2, (level + 1)));
		Point ptCenter = mapView.getCenter();
		if (ptCenter == null){
			ptCenter = HTArcMapView.GetMapCenterDefault();
		}
		// In Mercator mode the degree shift is scaled to metres so the same level covers the same
		// part of the world.
		if (mapKind == MAP_KIND_MECRATOR){
			shift = MAP_MERCATOR * (shift / 360);
		}
		Envelope extent = new Envelope(ptCenter.getX() - shift, ptCenter.getY() - shift,
			ptCenter.getX() + shift, ptCenter.getY() + shift);
		mapView.setExtent(extent);
	}

	// 获取地图缩放级别（两个地图类型都要走此方法）
	public float getMapLevel(){
		// Takes the bounding box of the extent polygon's vertices, so a rotated extent is measured
		// by its enclosing box.
		Polygon regionMap = mapView.getExtent();
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int i=0; i < regionMap.getPointCount(); i++){
			Point pt = regionMap.getPoint(i);
			if (minX > pt.getX()){
				minX = pt.getX();
			}
			if (maxX < pt.getX()){
				maxX = pt.getX();
			}
			if (minY > pt.getY()){
				minY = pt.getY();
			}
			if (maxY < pt.getY()){
				maxY = pt.getY();
			}
		}
		double extentX = maxX - minX;
		double extentY = maxY - minY;
		if (extentX > 0 || extentY > 0){	// 根据经度或纬度计算级别都可以
			// Uses the larger span, so the level matches the longer side of the view and is the
			// smaller of the two possible values.
			if (extentX > extentY){	// 进一步选择小的计算级别
				if (mapKind == MAP_KIND_MECRATOR){
					extentX = extentX / MAP_MERCATOR * 360;
				}
				// Level = log2(180 / span in degrees), so each halving of the span raises the
				// level by one; a 180-degree span is level 0.
				return (float) (Math.log(180 / extentX) / Math.log(2));
			}
			else{
				if (mapKind == MAP_KIND_MECRATOR){
					extentY = extentY / MAP_MERCATOR * 360;
				}
				return (float) (Math.log(180 / extentY) / Math.log(2));
			}
		}
		// A zero-size extent yields level 0.
		return 0;
	}

	// 获取动态显示的数据集合
	public ArrayList<HTArcMapLayerItem> getAnimLayerData(){
		return overlayAnim.getLayerData();
	}

	// 添加动态显示的数据点
	public void addAnimLayerItem(HTArcMapLayerItem layerItem){
		overlayAnim.getLayerData().add(layerItem);
		overlayAnim.reset();
	}

	// 清空所有动态数据
	public void clearAnim(){
		overlayAnim.clear();
	}

	// 重置动态效果
	public void resetAnim(){
		overlayAnim.reset();
	}

	// 名称显示级别
	public void setMapLevelName(float level) {
		labelOverlay.setNameMinLevel(level);
	}

	// 详细信息只显示级别
	public void setMapLevelInfo(float level) {
		labelOverlay.setInfoMinLevel(level);
	}

	// 设置标注层文字颜色
	public void setFontColor(int color) {
		labelOverlay.setTextColor(color);
	}

	// 设置标注层背景填充颜色
	public void setFontFillColor(int color) {
		labelOverlay.setFillColor(color);
	}

	// 设置标注层背景边线颜色
	public void setFontLineColor(int color) {
		labelOverlay.setLineColor(color);
	}

	// 清空所有图层（保留底图图层）
	public void clearLayer() {
		// Base layers are kept by identity, and the label and animation lists are emptied as well,
		// so labels of removed layers disappear on the next draw.
		if (mapView != null){
			Layer[] lays = mapView.getLayers();
			for (int i=0; i<lays.length; i++){
				if (lays[i] != mapLayer && lays[i] != satLayer){
					mapView.removeLayer(lays[i]);
				}
			}
		}
		if (labelOverlay != null){
			labelOverlay.getGraphics().clear();
		}
		if (overlayAnim != null){
			overlayAnim.getLayerData().clear();
		}
	}

	// 添加图层
	public void addLayer(HTArcMapLayerMarker layer){
		// Only layers added here get labels, because the label overlay draws only the graphics
		// copied into its list.
		labelOverlay.getGraphics().addAll(layer.getLayerData());
		mapView.addLayer(layer);
	}

	// 清除标注
	public void clearOverlay() {
		labelOverlay.hide();
	}

	// 重置标注
	public void resetOverlay() {
		labelOverlay.show();
	}

	// 初始化气泡显示
	public void initPopView() {
		// Must be called before showPopView or any pop data method, since those use popView.
		popView = new HTArcMapPopView(context);
		popView.setOnClickListener(HTArcMapView.this);
		mapView.getCallout().setContent(popView);
	}

	// 显示气泡
	public void showPopView(Point ptMap) {
		// The callout shows whatever content was last set through setPopData.
		mapView.getCallout().show(ptMap);
	}

	// 隐藏气泡
	public void hidePopView() {
		mapView.getCallout().hide();
	}

	// 设置气泡公共属性
	public void setPopData(Object data, String msg){
		popView.setPopText(data, msg);
	}

	// 设置气泡公共属性
	public void setPopData(Object data, View content){
		popView.setPopView(data, content);
	}

	// 获取气泡公共属性
	public Object getPopData() {
		return popView.getData();
	}

	// 响应点击
	public void setOnMapViewClickListener(HTOnArcMapViewClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
    public void onClick(View v) {
		// Bubble clicks go to the listener with the bubble's stored data; button clicks change the
		// base layer without a callback.
		if (v == popView){
			if (clickListener != null){
				clickListener.onMapViewPopClick(HTArcMapView.this, popView.getData());
	        }
			return;
		}

		if (v == mapButton){
			mapButton.setBackgroundDrawable(context.getResources().getDrawable(
	            context.getResources().getIdentifier("htapp_mapview_btn_left_pressed",
	                "drawable", context.getPackageName())));
			satButton.setBackgroundDrawable(context.getResources().getDrawable(
					context.getResources().getIdentifier("htapp_mapview_btn_right_normal",
	                "drawable", context.getPackageName())));

			// Swaps the pressed and normal button backgrounds and shows one base layer at a time.
			mapLayer.setVisible(true);
			satLayer.setVisible(false);
			return;
		}

		if (v == satButton){
			mapButton.setBackgroundDrawable(context.getResources().getDrawable(
				context.getResources().getIdentifier("htapp_mapview_btn_left_normal",
                "drawable", context.getPackageName())));
			satButton.setBackgroundDrawable(context.getResources().getDrawable(
				context.getResources().getIdentifier("htapp_mapview_btn_right_pressed",
                "drawable", context.getPackageName())));

			mapLayer.setVisible(false);
			satLayer.setVisible(true);
			return;
		}
    }

	/**
	 * Ensures onMapViewDidLoaded runs at most once, even though each base layer reports its own
	 * status.
	 */
	private boolean mapLoaded = false;
	public void onStatusChanged(Object source, STATUS status) {
		// Either the map's initialisation or the load of one of the base layers counts as loaded.
		if (status == STATUS.INITIALIZED || (status == STATUS.LAYER_LOADED && (source == mapLayer || source == satLayer))){
			// If no listener is set yet, mapLoaded stays false, so a later status event can still
			// report the load.
			if (!mapLoaded && clickListener != null){
				mapLoaded = true;
				clickListener.onMapViewDidLoaded(HTArcMapView.this);
			}
		}
	}

	@Override
	public void onSingleTap(float x, float y) {
		// Any open bubble closes on every tap; the listener can reopen it from the callback.
		mapView.getCallout().hide();

		Layer layerTagged = null;
		Graphic graphicTagged = null;

		Layer[] lays = mapView.getLayers();
		// Base layers are skipped, and the first layer in getLayers order with a hit wins.
		for (int i=0; i<lays.length; i++){
			Layer lay = lays[i];
			if (lay == null){
				continue;
			}
			if (lay == mapLayer || lay == satLayer){
				continue;
			}
			Graphic graphic = hitTestGraphic(lay, x, y);
			if (graphic != null){
				layerTagged = lay;
				graphicTagged = graphic;
				break;
			}
		}

		if (clickListener != null){
			if (graphicTagged != null){
	        	// The graphic's KEY_DATA attribute is passed as data, which is null when the
	        	// graphic has none.
	        	clickListener.onMapViewLayerItemClick(HTArcMapView.this, layerTagged, graphicTagged,
	        			graphicTagged.getAttributes().get(HTArcMapLayerItem.KEY_DATA));
	        }
			else{
				clickListener.onMapViewTap(HTArcMapView.this, x, y);
			}
		}
	}

	// 获取应用上的地图要素
	private Graphic hitTestGraphic(Layer layer, float x, float y){
		if (layer != null && layer instanceof GraphicsLayer){	// 如果是要素层
			GraphicsLayer graphicsLayer = (GraphicsLayer)layer;
			// A tolerance of 30 pixels around the tap, and at most one id returned.
			int[] idsHit = graphicsLayer.getGraphicIDs(x, y, 30, 1);
	        if(idsHit != null && idsHit.length > 0){
	        	for(int i=0; i< idsHit.length; i++){
	                Graphic graphic = graphicsLayer.getGraphic(idsHit[i]);
	                // Only point graphics count as hits; other geometries are passed over.
	                if(graphic != null && graphic.getGeometry() != null &&
	                        graphic.getGeometry() instanceof Point){
	                	return graphic;
	                }
	            }
	            return null;
	        }
		}
		else if (layer != null && layer instanceof GroupLayer){	// 如果是包含要素的组层
			// Group layers are searched depth-first, returning the first hit found in any
			// sublayer.
			Layer[] lays = ((GroupLayer)layer).getLayers();	// 遍历查询
			for (int i=0; i<lays.length; i++){
				Graphic graphic = hitTestGraphic(lays[i], x, y);
				if (graphic != null){
					return graphic;
				}
			}
			return null;
		}
		return null;
	}

	// 从图层项提取数据
	public static HashMap<String,String> GetLayerItemData(String itemStr){
		// Parses text such as "{name=A, id=7}" into {name: "A", id: "7"}: braces are removed,
		// items split on commas and keys and values trimmed.
		String itemString = itemStr.replace("{", "").replace("}", "");
		HashMap<String,String> data = new HashMap<String,String>();

		String[] strList = itemString.split(",");
		if (strList != null && strList.length > 0){
			for (int i=0; i<strList.length; i++){
				String item = strList[i];
				int linkIndex = item.indexOf("=");
				// An item is kept only when '=' is not at its start and it splits into exactly two
				// parts, so "=x", "k=" and "a=b=c" are dropped.
				if (linkIndex > 0){
					String[] itemData = item.split("=");
					if (itemData.length == 2){
						data.put(itemData[0].trim(), itemData[1].trim());
					}
				}
			}
			return data;
		}
		else{
			return data;
		}
	}
}
