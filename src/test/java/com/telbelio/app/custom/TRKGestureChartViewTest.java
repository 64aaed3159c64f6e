package com.telbelio.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.telbelio.app.custom.TRKGestureChartView.TRKChartData;
import com.telbelio.app.custom.TRKGestureChartView.TRKChartDataStyle;
import com.telbelio.app.custom.TRKGestureChartView.TRKChartScaleKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TRKGestureChartViewTest {

	/** Labels are plain numbers; an area piece is its trapezoid; a resize redraws as an app does. */
	static class Delegate implements TRKGestureChartView.TRKGestureChartViewDelegate {
		TRKGestureChartView chart;
		int resized;
		int divXShown;
		final ArrayList<Float> divValues = new ArrayList<Float>();
		final ArrayList<Float> areas = new ArrayList<Float>();

		public String onChartViewXLabelShow(float d) { return "" + (int) d; }
		public String onChartViewY1LabelShow(float d) { return "" + d; }
		public String onChartViewY2LabelShow(float d) { return "" + d; }
		public String onChartViewDivXLabelShow(float d) { divXShown++; return "" + (int) d; }
		public String onChartViewDivY1LabelShow(float d) { divValues.add(d); return "" + d; }
		public String onChartViewDivY2LabelShow(float d) { return "" + d; }
		public String onChartViewDivDataXLabelShow(float a, int i, int j) { return "" + a; }
		public String onChartViewDivDataY1LabelShow(float a, int i, int j) { areas.add(a); return "" + a; }
		public String onChartViewDivDataY2LabelShow(float a, int i, int j) { return "" + a; }

		public float onChartViewDataShow(float x0, float y0, float x1, float y1, int i, int j) {
			return (x1 - x0) * (y0 + y1) / 2;
		}

		public void onChartViewResize() {
			resized++;
			chart.initDataShow();
			chart.invalidate();
		}
	}

	private Delegate delegate;

	/** A line chart of y = 10 + x / 10 over x 0..600, 300 x 400 px in an Activity. */
	private TRKGestureChartView chart() {
		float[] xs = new float[7];
		float[] ys = new float[7];
		for (int i = 0; i < 7; i++) {
			xs[i] = 100 * i;
			ys[i] = 10 + 10 * i;
		}
		return chart(TRKGestureChartView.KIND_LINE, -1, xs, ys);
	}

	/** One red series on the left axis; bars widthRect x-units wide. */
	private TRKGestureChartView chart(int kind, int widthRect, float[] xs, float[] ys) {
		RelativeLayout host = Ui.host();
		TRKGestureChartView chart = new TRKGestureChartView(host.getContext());
		chart.chartKind = kind;
		chart.flagXFixed = false;
		chart.flagDivValueShow = true;
		TRKChartData data = new TRKChartData();
		data.getArrData().add(xs);
		data.getArrData().add(ys);
		data.getArrDataStyle().add(new TRKChartDataStyle(TRKChartDataStyle.KIND_X, 0, null, Color.BLACK, Color.BLACK, 2, widthRect));
		TRKChartDataStyle style = new TRKChartDataStyle(TRKChartDataStyle.KIND_Y1, 0, null, Color.RED, Color.RED, 2, widthRect);
		style.setFlagArea(true);
		data.getArrDataStyle().add(style);
		data.getArrDataIntro().add("x");
		data.getArrDataIntro().add("y");
		chart.arrData.add(data);
		chart.initData();
		delegate = new Delegate();
		delegate.chart = chart;
		chart.setDelegate(delegate);
		host.addView(chart, new RelativeLayout.LayoutParams(300, 400));
		Ui.idle(0);
		return chart;
	}

	@Test
	public void chartShowsValuesSumsAreasZoomsAndClears() {
		TRKGestureChartView chart = chart();
		Ui.Rec rec = Ui.draw(chart);
		// six red segments; x 0..600 over 240 px from 30, y 10..70 from 370 up to 40
		ArrayList<float[]> segments = rec.lines(Color.RED);
		assertEquals(6, segments.size());
		float[] first = segments.get(0);
		assertEquals(30, first[0], 1);
		assertEquals(370, first[1], 1);
		assertEquals(70, first[2], 1);
		assertEquals(315, first[3], 1);

		// a drag shows the value at its x: 110 px is x 200, where y is 30
		Ui.drag(chart, 80, 200, 110, 200, 3, 20, 100);
		assertTrue(delegate.resized > 0);
		Ui.draw(chart);
		assertEquals(30, delegate.divValues.get(delegate.divValues.size() - 1), 0.5);

		// a long press, then a drag on to 230 px, select x 200..500: its area is 300 * (30 + 60) / 2
		long down = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_DOWN, 190, 200));
		Ui.idle(1000);
		chart.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_UP, 190, 200));
		Ui.drag(chart, 190, 200, 230, 200, 3, 20, 100);
		Ui.draw(chart);
		assertEquals(13500, delegate.areas.get(delegate.areas.size() - 1), 200);

		// a tap clears the crosshair and the selection
		Ui.tap(chart, 150, 200);
		int shown = delegate.divXShown;
		delegate.areas.clear();
		Ui.draw(chart);
		assertEquals(shown, delegate.divXShown);
		assertTrue(delegate.areas.isEmpty());

		// spreading two fingers from 190 to 220 px apart zooms x in by 190 / 220 about the finger
		// that stays (70 px, x 100); the first two-finger move only takes the positions
		down = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_DOWN, 70, 200));
		chart.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 200, 250, 200));
		for (int i = 1; i <= 4; i++) {
			Ui.idle(20);
			chart.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_MOVE, 70, 200, 250 + 10 * i, 200));
		}
		assertEquals(600 * 190 / 220f, chart.dataMaxShow[0] - chart.dataMinShow[0], 1);
		assertEquals(70, chart.getX(100), 1);
	}

	@Test
	public void barsAndAFlatLineStandOnTheYAxisRange() {
		// bars of 20, 35 and 50 over x 0..30: the axis runs 20..50, so 50 reaches the plot top and 20 has no height
		TRKGestureChartView chart = chart(TRKGestureChartView.KIND_BAR, 10, new float[] { 10, 20, 30 }, new float[] { 20, 35, 50 });
		ArrayList<float[]> bars = Ui.draw(chart).rects(Color.RED);
		assertEquals(3, bars.size());
		assertEquals(370, bars.get(0)[1], 1);
		assertEquals(chart.getY(35, 1), bars.get(1)[1], 1);
		assertEquals(40, bars.get(2)[1], 1);

		// a flat line at 30 is drawn mid-plot, its axis widened to 27.5..32.5
		chart = chart(TRKGestureChartView.KIND_LINE, -1, new float[] { 0, 100, 200 }, new float[] { 30, 30, 30 });
		ArrayList<float[]> segments = Ui.draw(chart).lines(Color.RED);
		assertEquals(2, segments.size());
		for (float[] s : segments) {
			assertEquals(205, s[1], 1);
			assertEquals(205, s[3], 1);
		}
	}

	@Test
	public void gridRowsFollowTheYScaleKind() {
		TRKGestureChartView chart = chart();
		chart.scaleKindY.getStyle().setColor(Color.MAGENTA);
		Ui.draw(chart);
		int left = chart.getX(0);
		int right = chart.getX(600);

		// long Y scale: six rows across the plot, whatever the X scale is
		chart.scaleKindY.kind = TRKChartScaleKind.KIND_LONG;
		ArrayList<float[]> rows = Ui.draw(chart).lines(Color.MAGENTA);
		assertEquals(6, rows.size());
		for (float[] row : rows) {
			assertEquals(left, row[0], 0);
			assertEquals(right, row[2], 0);
		}

		// short Y scale under a long X scale: only ticks at both axes
		chart.scaleKindY.kind = TRKChartScaleKind.KIND_SHORT;
		chart.scaleKindX.kind = TRKChartScaleKind.KIND_LONG;
		rows = Ui.draw(chart).lines(Color.MAGENTA);
		assertEquals(12, rows.size());
		for (float[] row : rows) {
			assertEquals(chart.scaleKindY.getScaleLen(), Math.abs(row[2] - row[0]), 0);
		}
	}
}
