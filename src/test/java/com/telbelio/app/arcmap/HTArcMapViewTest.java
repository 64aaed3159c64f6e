/*
 * Tests HTArcMapView under Robolectric. Each test starts from a fresh view in a 400x400 content
 * area, with static server URLs, the lat/long map kind and centre (116, 40). A listener records
 * every callback as a string in events. The tests cover base-layer loading and switching, centre,
 * level and Mercator conversion, and marker symbols found by taps. They also cover line, polyline
 * and polygon building, label and animation overlays drawn into a recording Canvas, and the
 * callout. setUp sets every static setter again because those values persist, as when one test
 * clears the satellite URL.
 */
package com.telbelio.app.arcmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.UniqueValue;
import com.esri.core.symbol.PictureMarkerSymbol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HTArcMapViewTest {

	private Activity activity;
	private HTArcMapView view;
	private MapView map;
	/**
	 * Entries are "loaded", "pop <data>", "item <data>" and "tap x,y" with the coordinates cut to
	 * integers.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Kept so the vector-only view in the layer test can report into the same events list.
	 */
	private HTArcMapView.HTOnArcMapViewClickListener listener;

	/** Records the texts, bitmaps and round rects drawn on it. */
	static class Recorder extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<float[]> textAt = new ArrayList<float[]>();
		final List<Matrix> matrices = new ArrayList<Matrix>();
		final List<Integer> alphas = new ArrayList<Integer>();
		int frames;

		@Override public void drawARGB(int a, int r, int g, int b) { }
		@Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { }
		@Override public void drawRoundRect(RectF r, float rx, float ry, Paint p) { frames++; }
		@Override public void drawText(String text, float x, float y, Paint p) {
			texts.add(text);
			textAt.add(new float[] { x, y });
		}
		@Override public void drawBitmap(Bitmap b, Matrix m, Paint p) {
			// The matrix is copied so the record keeps its value at draw time, even if the drawing
			// code later changes the same Matrix.
			matrices.add(new Matrix(m));
			alphas.add(p.getAlpha());
		}
	}

	@Before
	public void setUp() {
		// The satellite URL decides whether a second base layer is added, as the vector-only case
		// below shows.
		HTArcMapView.SetMapServerDefault("http://127.0.0.1:9/map");
		HTArcMapView.SetMapServerSatellite("http://127.0.0.1:9/sat");
		HTArcMapView.SetMapKind(HTArcMapView.MAP_KIND_LTLG);
		HTArcMapView.SetMapCenterDefault(pt(116, 40));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new HTArcMapView(activity);
		view.setOnMapViewClickListener(listener = new HTArcMapView.HTOnArcMapViewClickListener() {
			public void onMapViewDidLoaded(HTArcMapView v) { events.add("loaded"); }
			public void onMapViewPopClick(HTArcMapView v, Object data) { events.add("pop " + data); }
			public void onMapViewLayerItemClick(HTArcMapView v, Layer l, Graphic g, Object data) {
				events.add("item " + data);
			}
			public void onMapViewTap(HTArcMapView v, float x, float y) { events.add("tap " + (int) x + "," + (int) y); }
		});
		// A fixed 400x400 size keeps the toScreenPoint results and the tap at (20, 380) inside the
		// map.
		activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
		// Lets posted layout and load work finish, so the base layers and the "loaded" event exist
		// before a test reads them.
		idle();
		map = view.getMapView();
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static Point pt(double x, double y) {
		Point p = new Point();
		p.setX(x);
		p.setY(y);
		return p;
	}

	private <T extends View> T find(String id) {
		// Resolves the id by resource name with getIdentifier against the activity's package.
		return view.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	private HTArcMapLayerItem item(double x, double y, String type, String name, String intro, Object data) {
		return new HTArcMapLayerItem(activity, pt(x, y), type, name, intro, data);
	}

	/**
	 * Registers a unique value for the type on the renderer returned by GetMarkerRender and
	 * returns its symbol, so the test can check it by identity.
	 */
	private PictureMarkerSymbol symbolFor(String type) {
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(new HTArcMapLayerItemStyle(activity).getDrawable());
		UniqueValue value = new UniqueValue();
		value.setValue(new Object[] { type });
		value.setSymbol(symbol);
		HTArcMapLayerItemStyle.GetMarkerRender().addUniqueValue(value);
		return symbol;
	}

	/**
	 * Down and up at the same point, 50 ms apart and without a move, so the view reads a tap.
	 */
	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void baseLayersLoadOnceAndButtonsSwitchThem() {
		// The satellite layer comes first and the vector layer second. The vector map is shown
		// first, and the load is reported once.
		Layer[] layers = map.getLayers();
		assertEquals(2, layers.length);
		Layer sat = layers[0], vector = layers[1];
		assertEquals(Arrays.asList("loaded"), events);
		assertEquals(View.VISIBLE, find("htarcmap_lay_switch").getVisibility());
		assertTrue(vector.isVisible());
		assertFalse(sat.isVisible());

		((Button) find("htarcmap_btn_sat")).performClick();
		assertFalse(vector.isVisible());
		assertTrue(sat.isVisible());
		((Button) find("htarcmap_btn_map")).performClick();
		assertTrue(vector.isVisible());
		assertFalse(sat.isVisible());
		// Switching base layers fires no further load event.
		assertEquals(Arrays.asList("loaded"), events);

		HTArcMapView.SetMapServerSatellite(null);		// the vector map alone reports its load too
		HTArcMapView vectorOnly = new HTArcMapView(activity);
		vectorOnly.setOnMapViewClickListener(listener);
		idle();
		// With one base layer, the load is still reported once.
		assertEquals(1, vectorOnly.getMapView().getLayers().length);
		assertEquals(Arrays.asList("loaded", "loaded"), events);
	}

	@Test
	public void centreAndLevelAgreeInDegreesAndMercator() {
		view.setMapLevel(10);
		// The level is read back in map units, within 0.01; recentring keeps it.
		assertEquals(10, view.getMapLevel(), 0.01);
		view.setMapCenter(pt(117, 39));
		assertEquals(117, map.getCenter().getX(), 1e-9);
		assertEquals(39, map.getCenter().getY(), 1e-9);
		assertEquals(10, view.getMapLevel(), 0.01);

		HTArcMapView.SetMapKind(HTArcMapView.MAP_KIND_MECRATOR);
		Point merc = HTArcMapView.ConvertLTLGToMercator(pt(180, 45));
		// x = 6378137 · π ≈ 20037508 m at 180°; y = 6378137 · ln(tan(45° + 45°/2)) = 6378137 ·
		// 0.88137 ≈ 5621521 m.
		assertEquals(20037508, merc.getX(), 1);
		assertEquals(5621521, merc.getY(), 2);
		view.setMapCenter(merc);
		view.setMapLevel(12);
		assertEquals(12, view.getMapLevel(), 0.01);
		assertEquals(merc.getY(), map.getCenter().getY(), 1e-6);
		// The inverse conversion returns the original degrees within 1e-6.
		Point back = HTArcMapView.ConvertMercatorToLTLG(merc);
		assertEquals(180, back.getX(), 1e-6);
		assertEquals(45, back.getY(), 1e-6);

		// Braces are stripped, entries split on commas and keys trimmed; "broken" has no "=" and
		// is dropped, leaving two pairs.
		HashMap<String, String> data = HTArcMapView.GetLayerItemData("{id=7, name=Well A,broken}");
		assertEquals(2, data.size());
		assertEquals("7", data.get("id"));
		assertEquals("Well A", data.get("name"));
	}

	@Test
	public void markersTakeTheirSymbolsAndTapsFindThem() {
		PictureMarkerSymbol well = symbolFor("well");
		view.setMapLevel(10);			// about 0.00044 degrees a pixel around (116, 40)
		// A sits at the centre with a registered type. B is 0.02° away, about 45 px at this level,
		// and its type has no symbol. "far" lies 1° east, about 2270 px, beyond the 400 px view.
		ArrayList<HTArcMapLayerItem> items = new ArrayList<HTArcMapLayerItem>(Arrays.asList(
				item(116, 40, "well", "A", null, "dataA"), item(116.02, 40.02, "pump", "B", null, "dataB"),
				item(117, 40, "well", "far", null, "dataFar")));
		HTArcMapLayerMarker marker = new HTArcMapLayerMarker(view, items);
		marker.setRenderer(HTArcMapLayerItemStyle.GetMarkerRender());
		view.addLayer(marker);
		// Added layers go above the two base layers.
		assertSame(marker, map.getLayers()[2]);
		int[] ids = marker.getGraphicIDs();
		assertEquals(3, ids.length);

		marker.redrawLayerMarker();
		assertSame(well, marker.getGraphic(ids[0]).getSymbol());
		assertNull(marker.getGraphic(ids[1]).getSymbol());		// no symbol for its type
		assertNull(marker.getGraphic(ids[2]).getSymbol());		// off screen
		// Each marker graphic carries its item itself as attributes.
		assertSame(items.get(0), marker.getGraphic(ids[0]).getAttributes());

		Point onB = map.toScreenPoint(items.get(1).getPoint());
		// A tap 5 px right of and above B still finds B and reports its data as an item click, not
		// a tap. The tap at (20, 380) is near no item, so it comes through as a plain map tap.
		tap((float) onB.getX() + 5, (float) onB.getY() - 5);
		tap(20, 380);
		assertEquals(Arrays.asList("loaded", "item dataB", "tap 20,380"), events);
	}

	@Test
	public void linesAndAreasAreBuiltFromTheItems() {
		HTArcMapLayerItem a = item(1, 1, "l", "a", null, null), b = item(2, 1, "l", "b", null, null),
				c = item(2, 2, "l", "c", null, null);
		ArrayList<HTArcMapLayerItem> abc = new ArrayList<HTArcMapLayerItem>(Arrays.asList(a, b, c));
		ArrayList<ArrayList<HTArcMapLayerItem>> paths = new ArrayList<ArrayList<HTArcMapLayerItem>>(Arrays.asList(
				abc, new ArrayList<HTArcMapLayerItem>(Arrays.asList(a, b))));

		HTArcMapLayerLine line = new HTArcMapLayerLine(abc);
		// One graphic per pair of neighbouring items, so three items give two and a single item
		// none.
		int[] ids = line.getGraphicIDs();
		assertEquals(2, ids.length);
		// Segment i runs from item i to item i + 1 and carries the later item as attributes.
		assertPath(line.getGraphic(ids[1]), c, b, c);
		assertPath(line.getGraphic(ids[0]), b, a, b);
		assertEquals(0, new HTArcMapLayerLine(new ArrayList<HTArcMapLayerItem>(Arrays.asList(a))).getGraphicIDs().length);

		// One graphic per path, carrying the path's last item as attributes.
		HTArcMapLayerPolyline polyline = new HTArcMapLayerPolyline(paths);
		assertEquals(2, polyline.getGraphicIDs().length);
		assertPath(polyline.getGraphic(polyline.getGraphicIDs()[0]), c, a, b, c);
		assertPath(polyline.getGraphic(polyline.getGraphicIDs()[1]), b, a, b);

		// Rings of fewer than three points produce no graphic.
		HTArcMapLayerPolygon polygon = new HTArcMapLayerPolygon(paths);		// the 2-point ring is skipped
		assertEquals(1, polygon.getGraphicIDs().length);
		assertPath(polygon.getGraphic(polygon.getGraphicIDs()[0]), c, a, b, c);
	}

	/**
	 * Checks that the attributes and every geometry point are the items' own objects, by identity
	 * rather than by equal coordinates.
	 */
	private static void assertPath(Graphic graphic, HTArcMapLayerItem attributes, HTArcMapLayerItem... points) {
		assertSame(attributes, graphic.getAttributes());
		MultiPath path = (MultiPath) graphic.getGeometry();
		assertEquals(points.length, path.getPointCount());
		for (int i = 0; i < points.length; i++) {
			assertSame(points[i].getPoint(), path.getPoint(i));
		}
	}

	@Test
	public void labelsFollowTheLevelsAndTheOverlayCalls() {
		// The label view is the first child of the overlay layout.
		HTArcMapLabelView labels = (HTArcMapLabelView) ((LinearLayout) find("htarcmap_lay_overlay")).getChildAt(0);
		view.setMapLevelName(5);
		view.setMapLevelInfo(12);
		view.addLayer(new HTArcMapLayerMarker(view, new ArrayList<HTArcMapLayerItem>(Arrays.asList(
				item(116.01, 40, "t", "Well A", "deep", null)))));

		// Level 10 is at least the name level 5 but below the info level 12, so only the name is
		// drawn.
		view.setMapLevel(10);
		Recorder names = new Recorder();
		labels.draw(names);
		assertEquals(Arrays.asList("Well A"), names.texts);
		Point at = map.toScreenPoint(pt(116.01, 40));
		Paint paint = new Paint();
		paint.setTextSize(12);
		// x is the marker's screen x minus half the text width at size 12, rounded; y is the
		// marker's screen y plus 13.
		assertEquals((int) (at.getX() - (int) (paint.measureText("Well A") / 2.0 + 0.5)), names.textAt.get(0)[0], 0);
		assertEquals((int) (at.getY() + 13), names.textAt.get(0)[1], 0);

		// At level 13 both name and intro are drawn, each in its own round-rect frame.
		view.setMapLevel(13);
		Recorder info = new Recorder();
		labels.draw(info);
		assertEquals(Arrays.asList("Well A", "deep"), info.texts);
		assertEquals(2, info.frames);

		// clearOverlay hides the labels and resetOverlay brings both texts back at the same level.
		view.clearOverlay();
		Recorder hidden = new Recorder();
		labels.draw(hidden);
		assertTrue(hidden.texts.isEmpty());
		view.resetOverlay();
		Recorder shown = new Recorder();
		labels.draw(shown);
		assertEquals(2, shown.texts.size());

		// clearLayer removes added layers down to the two base layers, and their labels go with
		// them.
		view.clearLayer();
		assertEquals(2, map.getLayers().length);
		Recorder cleared = new Recorder();
		labels.draw(cleared);
		assertTrue(cleared.texts.isEmpty());
	}

	@Test
	public void animatedMarkersAreDrawnWithAlphaScaleAndRotation() {
		symbolFor("tower");
		HTArcMapOverlayAnim anim = find("htarcmap_overlay_anim");
		view.setMapLevel(10);
		HTArcMapLayerItem tower = item(116.01, 40.01, "tower", "T", null, null);
		tower.setFlagAnimMarker(true);
		// Alpha 128, scale 2 and a 90° turn should all reach the drawn bitmap.
		tower.setAnimMarkerAlpha(128);
		tower.setAnimMarkerScale(2);
		tower.setAnimMarkerRotate(90);
		view.addAnimLayerItem(tower);

		Recorder drawn = new Recorder();
		anim.draw(drawn);
		assertEquals(1, drawn.matrices.size());
		assertEquals(128, (int) drawn.alphas.get(0));
		Point at = map.toScreenPoint(tower.getPoint());
		float[] centreAndRight = { 8, 8, 9, 8 };		// the 16 px icon's centre and a pixel right of it
		// In screen coordinates y grows downward, so a point right of centre landing below it is a
		// clockwise quarter turn.
		drawn.matrices.get(0).mapPoints(centreAndRight);
		assertEquals((int) at.getX(), centreAndRight[0], 0.01);
		assertEquals((int) at.getY(), centreAndRight[1], 0.01);
		assertEquals((int) at.getX(), centreAndRight[2], 0.01);		// turned a quarter, twice as far
		assertEquals((int) at.getY() + 2, centreAndRight[3], 0.01);

		// clearAnim stops the drawing of animated items, and resetAnim draws the same item again.
		view.clearAnim();
		Recorder cleared = new Recorder();
		anim.draw(cleared);
		assertTrue(cleared.matrices.isEmpty());
		view.resetAnim();
		Recorder reset = new Recorder();
		anim.draw(reset);
		assertEquals(1, reset.matrices.size());
	}

	@Test
	public void calloutShowsTextOrViewAndReportsClicks() {
		view.setMapLevel(10);
		// initPopView runs before setPopData and showPopView use the callout.
		view.initPopView();
		view.setPopData("D1", "hello");
		Point at = pt(116.01, 40.01);
		view.showPopView(at);
		TextView intro = find("htarcpop_txt_intro");
		// The callout root is the intro text's grandparent; it is moved by translation to the
		// point's screen position.
		View pop = (View) intro.getParent().getParent();
		assertEquals("hello", intro.getText().toString());
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals(map.toScreenPoint(at).getX(), pop.getTranslationX(), 0.01);
		assertEquals(map.toScreenPoint(at).getY(), pop.getTranslationY(), 0.01);

		// A click on the callout reports the data given to setPopData.
		pop.performClick();
		assertEquals(Arrays.asList("loaded", "pop D1"), events);

		TextView custom = new TextView(activity);
		// Given a View instead of text, the intro is cleared and the view becomes the first child
		// of the show layout.
		view.setPopData("D2", custom);
		assertEquals("", intro.getText().toString());
		assertSame(custom, ((LinearLayout) find("htarcpop_lay_show")).getChildAt(0));
		assertEquals("D2", view.getPopData());

		// Hiding uses GONE, so the callout takes no layout space.
		view.hidePopView();
		assertEquals(View.GONE, pop.getVisibility());
	}
}
