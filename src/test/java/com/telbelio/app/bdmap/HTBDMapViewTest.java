/*
 * Robolectric tests that put an HTBDMapView in an activity and check its buttons, popup, labels,
 * lines and offline tiles against the map's own projection. Every test starts from open(), which
 * centres the map on CENTRE at level 12 and idles the main looper so the status is applied before
 * any screen point is read. The label and line layers are checked by drawing the overlay layout
 * into a bitmap canvas and reading the text and line events the shadow canvas records. Offline
 * tiles are small JPEG files in a temporary folder, found by path in the canvas description.
 */
package com.telbelio.app.bdmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HTBDMapViewTest {
	/**
	 * Each test gets a fresh folder that is deleted afterwards; only the offline tile test writes
	 * into it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static final LatLng CENTRE = new LatLng(30, 120);
	private Activity activity;
	private HTBDMapView view;

	@Before
	public void open() {
		// setup() takes the activity through its start-up callbacks, so the view is attached to a
		// running activity once the content is set.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new HTBDMapView(activity);
		activity.setContentView(view);
		// Level 12 lies between the name level 10 and the info level 14 used by the label test,
		// and equals the level of the first offline tiles.
		zoom(12);
	}

	private void zoom(float level) {
		view.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(CENTRE, level));
		// Idling runs the work the map posted, so later projection reads and draws see the new
		// zoom.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, which makes the later lookup or assert fail
	 * rather than pass silently.
	 */
	private int id(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private <T extends View> T find(View root, String name) {
		return root.findViewById(id(name, "id"));
	}

	/**
	 * The result depends on the current map status, so expected points must be taken again after
	 * each zoom().
	 */
	private Point screen(LatLng p) {
		return view.getMap().getProjection().toScreenLocation(p);
	}

	/** Draws the label and line layers (the overlay FrameLayout) and gives back what was drawn. */
	private ShadowCanvas drawOverlay() {
		View lay = find(view, "htbdmap_lay_overlay");
		// The bitmap uses the overlay's laid-out size; createBitmap throws on a zero width or
		// height, so the view must be laid out first.
		Canvas canvas = new Canvas(Bitmap.createBitmap(lay.getWidth(), lay.getHeight(), Bitmap.Config.ARGB_8888));
		lay.draw(canvas);
		// The shadow records draw calls in order, so the event indices below follow the order the
		// layers drew in.
		return shadowOf(canvas);
	}

	/**
	 * Every call redraws from scratch, so the list shows the labels at the moment of the call.
	 */
	private List<String> texts() {
		ShadowCanvas c = drawOverlay();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < c.getTextHistoryCount(); i++) out.add(c.getDrawnTextEvent(i).text);
		return out;
	}

	/**
	 * These are the extras a marker carries; the test shows that a marker with flag 0 gets no
	 * label.
	 */
	private static Bundle extras(int flag, String name, String info, int startLevel) {
		Bundle b = new Bundle();
		b.putInt(HTBDMapView.MAPDATA_KEY_FLAG, flag);
		b.putString(HTBDMapView.MAPDATA_KEY_NAME, name);
		b.putString(HTBDMapView.MAPDATA_KEY_INFO, info);
		b.putInt(HTBDMapView.MAPDATA_KEY_STARTLEVEL, startLevel);
		return b;
	}

	@Test
	public void switchButtonsSetMapTypeAndLooks() {
		View map = find(view, "htbdmap_btn_map"), sat = find(view, "htbdmap_btn_sat");
		// A one-element array lets the lambda change the count, because locals captured by a
		// lambda must be effectively final.
		int[] changes = {0};
		view.setOnMapViewDataChangeListener(sender -> changes[0]++);

		sat.performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, view.getMap().getMapType());
		assertFalse(view.getMap().isTrafficEnabled());
		// getCreatedFromResId gives the drawable resource a background was built from, which is
		// how the pressed and normal looks are compared.
		assertEquals(id("htapp_mapview_btn_left_normal", "drawable"), shadowOf(map.getBackground()).getCreatedFromResId());
		assertEquals(id("htapp_mapview_btn_right_pressed", "drawable"), shadowOf(sat.getBackground()).getCreatedFromResId());

		map.performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, view.getMap().getMapType());
		assertTrue(view.getMap().isTrafficEnabled());
		assertEquals(id("htapp_mapview_btn_left_pressed", "drawable"), shadowOf(map.getBackground()).getCreatedFromResId());
		assertEquals(id("htapp_mapview_btn_right_normal", "drawable"), shadowOf(sat.getBackground()).getCreatedFromResId());
		assertEquals(2, changes[0]);

		// isShown is true only while the view and all its ancestors are visible, so both buttons
		// stop being shown after the call.
		assertTrue(map.isShown());
		view.setLaySwtichVisible(View.GONE);
		assertFalse(map.isShown() || sat.isShown());
	}

	@Test
	public void popUpShowsAtPointAndReportsClicks() {
		MapView mapView = view.getMapView();
		Object[] clicked = {null};
		view.setOnMapViewPopClickListener((sender, data) -> clicked[0] = data);
		LatLng at = new LatLng(30.02, 120.02);

		view.setPopData("first", "Pump station");
		view.showPopView(at);
		shadowOf(Looper.getMainLooper()).idle();
		// The popup is added as the MapView's only child.
		assertEquals(1, mapView.getChildCount());
		View pop = mapView.getChildAt(0);
		assertEquals("Pump station", ((TextView) find(pop, "htbdpop_txt_intro")).getText().toString());
		Point p = screen(at);
		// The popup is centred on the point within 1 px to allow for integer halving, and its
		// bottom sits 5 px above the point.
		assertEquals(p.x, (pop.getLeft() + pop.getRight()) / 2, 1);
		assertEquals(p.y - 5, pop.getBottom());
		assertTrue(pop.getLeft() >= 0 && pop.getTop() >= 0 && pop.getRight() <= mapView.getWidth() && pop.getBottom() <= mapView.getHeight());
		pop.performClick();
		assertEquals("first", clicked[0]);

		TextView custom = new TextView(activity);
		// A second setPopData with a view reuses the same popup: the child count stays 1, the view
		// goes into htbdpop_lay_show, and the intro text is emptied.
		view.setPopData("second", custom);
		view.showPopView(CENTRE);
		assertEquals(1, mapView.getChildCount());
		assertEquals(find(pop, "htbdpop_lay_show"), custom.getParent());
		assertEquals("", ((TextView) find(pop, "htbdpop_txt_intro")).getText().toString());
		pop.performClick();
		assertEquals("second", clicked[0]);
		assertEquals("second", view.getPopData());

		// Hiding removes the popup from the MapView and detaches it.
		view.hidePopView();
		assertEquals(0, mapView.getChildCount());
		assertNull(pop.getParent());
	}

	@Test
	public void labelsFollowLevelsAndClearing() {
		view.setMapLevelName(10);
		view.setMapLevelInfo(14);
		int icon = id("htapp_map_icon_default", "drawable");
		LatLng east = new LatLng(30.005, 120.005);
		view.addOverlay(new MarkerOptions().position(CENTRE).icon(BitmapDescriptorFactory.fromResource(icon))
				.extraInfo(extras(1, "Pump", "3 bar", HTBDMapView.MAPDATA_STARTLEVEL_NAME)));
		view.addOverlay(new MarkerOptions().position(east).extraInfo(extras(1, "Valve", "open", HTBDMapView.MAPDATA_STARTLEVEL_NONE)));
		view.addOverlay(new MarkerOptions().position(CENTRE).extraInfo(extras(0, "Unflagged", "x", HTBDMapView.MAPDATA_STARTLEVEL_NAME)));

		// name band: one line with the name, hanging below each marker's screen point
		ShadowCanvas c = drawOverlay();
		// Only two texts appear at level 12 because the marker with flag 0 draws nothing.
		assertEquals(2, c.getTextHistoryCount());
		int h = (int) c.getDrawnTextEvent(0).paint.getTextSize();
		LatLng[] at = {CENTRE, east};
		for (int i = 0; i < 2; i++) {
			ShadowCanvas.TextHistoryEvent e = c.getDrawnTextEvent(i);
			Point p = screen(at[i]);
			assertEquals(i == 0 ? "Pump" : "Valve", e.text);
			assertEquals(p.x, e.x + e.paint.measureText(e.text) / 2, 1);
			// The baseline sits 1 px plus the text size below the point, so the label hangs under
			// it; for a point at y 400 with a 20 px text, the baseline is at 421.
			assertEquals(p.y + 1 + h, e.y, 0.01);
		}
		// This confirms that zoom() keeps CENTRE in the horizontal middle of the map.
		assertEquals(view.getMapView().getWidth() / 2, screen(CENTRE).x);

		zoom(15);
		// At level 14 or above, each marker draws its name and then its info, in the order the
		// markers were added.
		assertEquals(Arrays.asList("Pump", "3 bar", "Valve", "open"), texts());
		zoom(8); // below the name level only markers given a start level keep their label
		assertEquals(Arrays.asList("Pump"), texts());
		// Back at 12, the clearing steps below expect both names.
		zoom(12);

		// clearOverlay hides the labels, resetOverlay brings back the same markers' labels, and
		// clear leaves none.
		view.clearOverlay();
		assertEquals(0, texts().size());
		view.resetOverlay();
		assertEquals(Arrays.asList("Pump", "Valve"), texts());
		view.clear();
		assertEquals(0, texts().size());
	}

	@Test
	public void lineDrawnWithTypeStyleAboveItsLevel() {
		HTBDMapLayerItemStyle style = new HTBDMapLayerItemStyle(activity);
		style.setLineColor(Color.BLUE);
		style.setLineWidth(5);
		// The style is registered under the type name that every item below carries.
		HTBDMapLayerItemStyle.GetMarkerStyle().put("pipe", style);
		LatLng[] pts = {CENTRE, new LatLng(30.01, 120.01), new LatLng(30.02, 120.0)};
		ArrayList<HTBDMapLayerItem> items = new ArrayList<HTBDMapLayerItem>();
		// Three points of one type form two segments: 0 to 1 and 1 to 2.
		for (LatLng p : pts) items.add(new HTBDMapLayerItem(activity, p, "pipe", "n", "i", null));
		view.addLineData(items);
		view.addLineData(new ArrayList<HTBDMapLayerItem>(Arrays.asList(items.get(0),		// its end type has no style: not drawn
				new HTBDMapLayerItem(activity, pts[2], "no style", "n", "i", null))));
		// Lines show from level 11, so they are drawn at 12 and gone at 10.
		view.setMapLevelShowLine(11);

		ShadowCanvas c = drawOverlay();
		assertEquals(2, c.getLinePaintHistoryCount());
		for (int i = 0; i < 2; i++) {
			ShadowCanvas.LinePaintHistoryEvent e = c.getDrawnLine(i);
			Point a = screen(pts[i]), b = screen(pts[i + 1]);
			// Each segment's ends are exactly the screen points of consecutive items.
			assertEquals(Arrays.asList((float) a.x, (float) a.y, (float) b.x, (float) b.y), Arrays.asList(e.startX, e.startY, e.stopX, e.stopY));
			assertEquals(Color.BLUE, e.paint.getColor());
			assertEquals(5f, e.paint.getStrokeWidth(), 0);
		}

		view.clearOverlay();
		assertEquals(0, drawOverlay().getLinePaintHistoryCount());
		view.resetOverlay();
		assertEquals(2, drawOverlay().getLinePaintHistoryCount());
		zoom(10);
		assertEquals(0, drawOverlay().getLinePaintHistoryCount());
	}

	private void tile(File root, int zoom, int row, int col) throws Exception {
		File f = new File(root, zoom + "/" + row + "/" + col + ".JPG");
		// mkdirs creates the zoom and row folders that the path needs.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	/** Screen left/top of a tile's corner: world pixels of the tile grid at the map's scale, minus the centre. */
	private int[] corner(int tileZoom, int row, int col) {
		// scale is the on-screen size of one tile: 256·2^(mapZoom − tileZoom), so 256 for level-12
		// tiles and 512 for level-11 tiles at map level 12. world is the width of the whole map in
		// pixels.
		double scale = Math.pow(2, view.getMap().getMapStatus().zoom - tileZoom) * 256, world = 256 * Math.pow(2, view.getMap().getMapStatus().zoom);
		// Longitude maps linearly: (120 + 180) / 360 puts CENTRE at 5/6 of the world width.
		double cx = (CENTRE.longitude + 180) / 360 * world;
		double cy = (0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(CENTRE.latitude) / 2)) / (2 * Math.PI)) * world;
		// The corner is the tile's world pixel minus the centre's, shifted by half the view so
		// that the centre lands mid-view, then rounded.
		return new int[] {(int) Math.round(col * scale - cx + view.getWidth() / 2.0), (int) Math.round(row * scale - cy + view.getHeight() / 2.0)};
	}

	@Test
	public void offlineTilesDrawnAtTheirPlaces() throws Exception {
		File root = tmp.newFolder("tiles");
		// At level 12 there are 4096 tiles per side, so col = floor(300 / 360 · 4096) = 3413; row
		// uses the same Mercator formula as corner().
		double n = Math.pow(2, 12);
		int col = (int) ((CENTRE.longitude + 180) / 360 * n);
		int row = (int) ((0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(CENTRE.latitude) / 2)) / (2 * Math.PI)) * n);
		tile(root, 12, row, col);
		tile(root, 12, row + 1, col - 1);
		// A tile 40 rows further down, and below it the level-11 parent of the centre tile (halved
		// row and column).
		tile(root, 12, row + 40, col);
		tile(root, 11, row / 2, col / 2);

		HTBDMapLayerOffline offline = new HTBDMapLayerOffline(activity);
		offline.setMapView(view);
		offline.setOfflinePath(root.getPath());
		offline.setOfflineLevelMin(3);
		offline.setOfflineLevelMax(18);
		offline.setAlpha(200);
		// The layer has no parent here, so it is laid out by hand to give draw() a size.
		offline.layout(0, 0, view.getWidth(), view.getHeight());

		String[] drawn = draw(offline);
		// At level 12 the tile 40 rows away and the level-11 tile are not drawn; the down-left
		// tile is drawn before the centre tile.
		assertEquals(2, drawn.length);
		assertPlaced(drawn[0], root, 12, row + 1, col - 1, 256);
		assertPlaced(drawn[1], root, 12, row, col, 256);

		// With the maximum below the map's level 12, the layer falls back to level-11 tiles drawn
		// at twice the size.
		offline.setOfflineLevelMax(11);
		drawn = draw(offline);
		assertEquals(1, drawn.length);
		assertPlaced(drawn[0], root, 11, row / 2, col / 2, 512);

		double[] xy = HTBDMapLayerOffline.LonLat2Mercator(120, 30);
		// 120 / 180 = 2/3 of MCT_RANGE. The round trip must give back 120 and 30 within 1e-9.
		assertEquals(HTBDMapLayerOffline.MCT_RANGE * 2 / 3, xy[0], 1e-6);
		double[] ll = HTBDMapLayerOffline.Mercator2LonLat(xy[0], xy[1]);
		assertEquals(120, ll[0], 1e-9);
		assertEquals(30, ll[1], 1e-9);
	}

	private static String[] draw(View layer) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888));
		layer.draw(canvas);
		// The shadow's description has one line per drawn bitmap, starting with the file path;
		// filtering keeps the draw order.
		return Arrays.stream(shadowOf(canvas).getDescription().split("\n"))
				.filter(line -> line.startsWith("Bitmap for file:")).toArray(String[]::new);
	}

	private void assertPlaced(String drawn, File root, int zoom, int row, int col, int size) {
		int[] at = corner(zoom, row, col);
		String prefix = "Bitmap for file:" + new File(root, zoom + "/" + row + "/" + col + ".JPG").getPath() + " at (";
		assertTrue(drawn, drawn.startsWith(prefix));
		// The text between "at (" and the first ")" is the drawn left and top, compared to
		// corner() within 2 px of rounding.
		String[] xy = drawn.substring(prefix.length(), drawn.indexOf(')')).split(",");
		assertEquals(at[0], Integer.parseInt(xy[0]), 2);
		assertEquals(at[1], Integer.parseInt(xy[1]), 2);
		assertTrue(drawn, drawn.contains("height=" + size + " and width=" + size));
	}
}
