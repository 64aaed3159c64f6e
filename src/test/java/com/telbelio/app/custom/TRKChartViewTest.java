package com.telbelio.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TRKChartViewTest {

	private static TRKChartView chart(int type, String[]... series) {
		RelativeLayout host = Ui.host();
		TRKChartView chart = new TRKChartView(host.getContext());
		chart.mChartType = type;
		for (int i = 0; i < series.length; i++) {
			chart.mArrData.add(new ArrayList<String>(Arrays.asList(series[i])));
			chart.mArrDataKind.add(i == 0 ? TRKChartView.CHARTDATA_KIND_X : TRKChartView.CHARTDATA_KIND_Y1);
		}
		host.addView(chart, new RelativeLayout.LayoutParams(300, 300));
		Ui.idle(0);
		return chart;
	}

	@Test
	public void barChartIsDrawnFromItsData() {
		TRKChartView chart = chart(TRKChartView.CHART_TYPE_BAR,
				new String[] { "8", "16", "24", "32", "40", "48" }, new String[] { "3", "23", "0", "10", "5", "12" });
		chart.mChartYLblType = TRKChartView.CHARTYLBL_TYPE_RAIN;
		chart.mItemWidth = 4;
		Ui.Rec rec = Ui.draw(chart);

		// x: 40 over 6 ticks rounds up to steps of 7 from 7; rain y: 0 up to 30 (23 rounded up), in 5 steps
		assertEquals(7, chart.mXInit, 1e-9);
		assertEquals(42, chart.mXLen, 1e-9);
		assertEquals(0, chart.mYInit[1], 1e-9);
		assertEquals(30, chart.mYLen[1], 1e-9);
		assertTrue(rec.texts.containsAll(Arrays.asList("0", "6", "30")));

		// one bar per value, its right edge at its x, from the bottom up to 23/30 of the plot for 23
		ArrayList<float[]> bars = rec.rects(chart.mRectColor);
		assertEquals(6, bars.size());
		int plotW = chart.getWidth() - chart.mPadding_Left - chart.mPadding_Right;
		int bottom = chart.getHeight() - chart.mPadding_Bottom;
		float[] bar = bars.get(1);
		assertEquals(chart.mPadding_Left + plotW * (16 - 7) / 42f, bar[2], 1);
		assertTrue(bar[2] - bar[0] > 0);
		assertEquals(bottom - (bottom - chart.mPadding_Top) * 23 / 30f, bar[1], 1);
		assertEquals(bottom, bar[3], 0);

		// a redraw of the same data keeps the X axis, and the first bar's right edge at its x
		Ui.Rec again = Ui.draw(chart);
		assertEquals(7, chart.mXInit, 1e-9);
		assertEquals(42, chart.mXLen, 1e-9);
		assertEquals(bars.get(0)[2], again.rects(chart.mRectColor).get(0)[2], 0);
	}

	@Test
	public void lineChartJoinsItsPointsOnTheAxisRange() {
		TRKChartView chart = chart(TRKChartView.CHART_TYPE_LINE,
				new String[] { "0", "10", "20", "30" }, new String[] { "10", "30", "20", "40" });
		Ui.Rec rec = Ui.draw(chart);

		// x 0..30 in steps of 6; y 10..40 over 4 gaps rounds to steps of 8 from 8, so 8..48
		assertEquals(0, chart.mXInit, 1e-9);
		assertEquals(36, chart.mXLen, 1e-9);
		assertEquals(8, chart.mYInit[1], 1e-9);
		assertEquals(40, chart.mYLen[1], 1e-9);
		assertTrue(rec.texts.containsAll(Arrays.asList("8.00", "48.00")));

		ArrayList<float[]> segments = rec.lines(chart.mDataColor[1]);
		assertEquals(3, segments.size());
		int plotW = chart.getWidth() - chart.mPadding_Left - chart.mPadding_Right;
		int bottom = chart.getHeight() - chart.mPadding_Bottom;
		float[] s = segments.get(0);
		float[] expected = { chart.mPadding_Left, bottom - (bottom - chart.mPadding_Top) * 2 / 40f,
				chart.mPadding_Left + plotW * 10 / 36f, bottom - (bottom - chart.mPadding_Top) * 22 / 40f };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], s[i], 1);
		}
		assertEquals(chart.mPadding_Left + plotW * 30 / 36f, segments.get(2)[2], 1);
	}
}
