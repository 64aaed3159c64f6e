/*
 * Draws locally stored map tiles over a Baidu map view, half-transparent by default. On each draw
 * it reads the screen corners through the map projection and converts them to Web Mercator meters.
 * It then clamps the map level into the configured offline range and paints every tile file that
 * covers the screen. setMapView, setOfflinePath and the level range must be set before anything
 * appears, and clear/reset switch drawing off and on without dropping these settings.
 */
package com.telbelio.app.bdmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

import java.io.File;

/**
* 电子地图离线图层类
* 
* 该类表示电子地图离线图层，使电子地图实现离线显示功能。
*/
public class HTBDMapLayerOffline extends View {
	public HTBDMapLayerOffline(Context context) {
		super(context);
	}
	public HTBDMapLayerOffline(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 关联的地图视图
	 */
	private HTBDMapView mapView;
	public void setMapView(HTBDMapView value) {
		mapView = value;
	}
	
	/**
	 * 透明度
	 */
	private int alpha = 128;
	/**
	 * Changing the alpha also cancels an earlier clear(), because reset() sets the flag back and
	 * requests a redraw.
	 */
	public void setAlpha(int value) {
		alpha = value;
		reset();
	}
	
	/**
	 * 离线图片目录
	 */
	private String offlinePath = "";
	public void setOfflinePath(String value) {
		offlinePath = value;
	}
	
	/**
	 * 离线最小级别
	 */
	private int offlineLevelMin;
	public void setOfflineLevelMin(int value) {
		offlineLevelMin = value;
	}
	
	/**
	 * 离线最大级别
	 */
	private int offlineLevelMax;
	public void setOfflineLevelMax(int value) {
		offlineLevelMax = value;
	}
	
	/**
	 * 控件宽度值
	 */
	private int viewWidth;
	
	/**
	 * 控件高度值
	 */
	private int viewHeight;
	
	/**
	 * 是否清除标记
	 */
	private boolean cleared = false;
	
	/**
	 * 清除标记
	 */
	public void clear() {
		cleared = true;		
		invalidate();
	}
	
	/**
	 * 重置标记
	 */
	public void reset() {
		cleared = false;
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0);
		
		if(cleared) {
			return;
		}
		
		if(mapView == null) {
			return;
		}
		
		Projection projection = mapView.getMap().getProjection();
		if(projection == null) {
			return;
		}
		
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		
		int zoom = mapView.getMapView().getMapLevel();
		// With a range of 10 to 15, a map at level 8 still loads level-10 tiles, and they are
		// scaled to fit the current view below.
		if(zoom < offlineLevelMin) zoom = offlineLevelMin;
		if(zoom > offlineLevelMax) zoom = offlineLevelMax;
		
		LatLng point = projection.fromScreenLocation(new Point(0, 0));
		double[] xy0 = LonLat2Mercator(point.longitude, point.latitude);
		
		point = projection.fromScreenLocation(new Point(viewWidth, viewHeight));
		double[] xy1 = LonLat2Mercator(point.longitude, point.latitude);
		
		// Tile edge in Mercator meters: the world width 2*MCT_RANGE split into 2^zoom tiles, so
		// zoom 1 gives r ≈ 20037508 m per tile.
		double r = MCT_RANGE * 2 / Math.pow(2, zoom);
		
		// s is that tile edge in screen pixels. Columns count eastward from the western limit and
		// rows southward from the northern limit, and the +1 covers a partial last tile. At zoom
		// 1, a left edge at x = -10,000,000 gives (10037508 / 20037508) = 0.5, so it falls in
		// column 0.
		int s = (int) (viewWidth / (xy1[0] - xy0[0]) * r);
		int xMin = (int) ((xy0[0] + MCT_RANGE) / r), xMax = (int) ((xy1[0] + MCT_RANGE) / r) + 1; 
		int yMin = (int) ((MCT_RANGE - xy0[1]) / r), yMax = (int) ((MCT_RANGE - xy1[1]) / r) + 1;
		
		double tempStartX = xMin * r - MCT_RANGE;
		double tempStartY = MCT_RANGE - yMin * r;
		// Pixel offset of the first tile's top-left corner. The first tile starts at or before the
		// screen's top-left, so both offsets come out zero or negative.
		int startX = (int) ((tempStartX - xy0[0]) * (viewWidth / (xy1[0] - xy0[0])));
		int startY = (int) ((tempStartY - xy0[1]) * (viewHeight / (xy1[1] - xy0[1])));
		
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		
		Bitmap bmpTemp;
		for(int x = xMin; x <= xMax; x++) {
			for(int y = yMin; y <= yMax; y++) {
				int xStart = startX + (x - xMin) * s;
				int xEnd = xStart + s;
				int yStart = startY + (y - yMin) * s;
				int yEnd = yStart + s;
				// Tiles are looked up as offlinePath/zoom/row/column.JPG, and missing files are
				// skipped. Each file is read as a 256-pixel square and stretched to s by s pixels.
				String path = offlinePath + "/" + zoom + "/" + y + "/" + x + ".JPG";
				File file = new File(path);
				if(file.exists()) {
					bmpTemp = BitmapFactory.decodeFile(path);
					canvas.drawBitmap(bmpTemp, new Rect(0, 0, 256, 256), new Rect(xStart, yStart, xEnd, yEnd), paint);
					bmpTemp.recycle();
				}
			}
		}
	}
	
	/**
	 * 地图极限坐标
	 */
	public static double MCT_RANGE = 20037508.3427892;
	
	/**
	 * 经纬度坐标转墨卡托坐标
	 * @param longitude 经度
	 * @param latitude 纬度
	 */
	public static double[] LonLat2Mercator(double longitude, double latitude) { 
		double[] mercators = new double[2];
		// Longitude 180 maps to MCT_RANGE. Latitude 0 gives tan(π/4) = 1 and log 1 = 0, so y = 0.
		mercators[0] = MCT_RANGE * longitude / 180;
		double dmercatorY = Math.log(Math.tan(Math.PI * (90 + latitude) / 360)) / (Math.PI / 180);
		dmercatorY = MCT_RANGE * dmercatorY / 180;
		mercators[1] = dmercatorY;
		return mercators;
	}
	
	/**
	 * 墨卡托坐标转经纬度坐标
	 * @param mercatorX 墨卡托X坐标
	 * @param mercatorY 墨卡托Y坐标
	 */
	public static double[] Mercator2LonLat(double mercatorX, double mercatorY) {
		double[] lonLats = new double[2];
		lonLats[0] = mercatorX / MCT_RANGE * 180;
		
		double dlatitudeY = mercatorY / MCT_RANGE * 180;
        // Reverses LonLat2Mercator: y = 0 gives 2·atan(1) − π/2 = 0, which is latitude 0.
        dlatitudeY = 180 / Math.PI * (2 * Math.atan(Math.exp(dlatitudeY * Math.PI / 180)) - Math.PI / 2);
        lonLats[1] = dlatitudeY;
		return lonLats;
	}
}
