/*
 * Draws a bar or line chart on one Android view with an X axis and two independent Y axes, plus
 * horizontal reference lines, and lets the user move a cursor, select a span and pinch-zoom along
 * X. Every per-axis array uses index 0 for X, 1 for the left Y axis and 2 for the right one.
 * Callers fill arrData and arrLine, then call initData to measure the full ranges
 * (dataMin/dataMax) and copy them into the visible ranges (dataMinShow/dataMaxShow), or
 * initDataShow to refit only the visible Y ranges to what lies inside the current X window; both
 * end in convertData, which derives tick bases and steps. onDraw caches the view size, and
 * drawView maps data to pixels through getX/getY, asking the delegate for every label string and
 * for area values over a selection. Gesture handlers change only the cursor, the selection and the
 * visible X window and then call the delegate's onChartViewResize; they neither invalidate the
 * view nor call initDataShow themselves.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telbelio.app.util.HTUtilSize;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Acts as its own touch listener and gesture listener: initView registers the view for touches and
 * feeds each event to a GestureDetector, which calls back into onScroll, onLongPress and
 * onSingleTapUp below.
 */
public class TRKGestureChartView extends View implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/* constants >>> */
	public static int COLOR_BG = Color.rgb(0xB8, 0xE6, 0xFE);

	/**
	 * Writes the shared static field, so it recolours every instance at its next draw; drawView
	 * fills the whole canvas with it before anything else.
	 */
	public static void SetBackgroundColor(int backgroundColor) {
		TRKGestureChartView.COLOR_BG = backgroundColor;
	}

	public static final int COLOR_RAIN = Color.YELLOW;

	public static final int COLOR_WATER_Z = Color.BLUE;
	public static final int COLOR_WATER_ZFORE = Color.rgb(0xA1, 0x04, 0xEB);
	public static final int COLOR_WATER_ZWRN = Color.rgb(0xF6, 0x01, 0x7A);
	public static final int COLOR_WATER_ZGRD = Color.rgb(0xF7, 0x6D, 0x08);
	public static final int COLOR_WATER_Q = Color.RED;
	public static final int COLOR_WATER_QFORE = Color.rgb(0xEE, 0x07, 0xF7);
	public static final int COLOR_WATER_QOUT = Color.rgb(0x00, 0xCE, 0xD1);
	public static final int COLOR_WATER_W = Color.GREEN;

	/**
	 * Values for chartKind. With any other value initDataShow and drawView skip all series, and
	 * getYByX returns DATA_INVALID_MIN.
	 */
	public static final int KIND_BAR = 1;
	public static final int KIND_LINE = 2;

	/**
	 * Marks a missing value and is the start value for running maxima. A value counts as valid
	 * only when it lies strictly between DATA_EPS_MIN and DATA_EPS_MAX, which are the same
	 * extremes, so both markers, both infinities and NaN are all rejected by that test.
	 */
	public static final float DATA_INVALID_MIN = -Float.MAX_VALUE;
	public static final float DATA_INVALID_MAX = Float.MAX_VALUE;
	public static final float DATA_EPS_MIN = -Float.MAX_VALUE;
	public static final float DATA_EPS_MAX = Float.MAX_VALUE;

	/**
	 * The visible X span is split into 6 steps and each Y range into 5, giving up to 7 X ticks and
	 * 6 Y gridlines.
	 */
	public static final int SCALE_COUNT_X = 6;
	public static final int SCALE_COUNT_Y = 5;

	/**
	 * Pixel gap between a piece of text and the line or edge it labels; read at every draw, so a
	 * change applies to all views at once.
	 */
	public static int SCALE_TXT_OFFSET = 3;

	/**
	 * Inner places Y tick labels inside the plot next to each axis; outer places them in the side
	 * padding beyond the axis.
	 */
	public static final int SCALE_YAXIS_TYPE_INNER = 1;
	public static final int SCALE_YAXIS_TYPE_OUTER = 2;

	/**
	 * Padding and font sizes are dip values that initView passes through HTUtilSize.GetPxFromDip
	 * once per view, so changing them affects only views constructed afterwards.
	 */
	public static int PADDING_LEFT = 30;
	public static int PADDING_RIGHT = 30;
	public static int PADDING_TOP = 40;
	public static int PADDING_BOTTOM = 30;
	/**
	 * Base unit of the step ladder in GetStepDate.
	 */
	public static int SCALE_UNIT_DATE = 60;
	/**
	 * Narrowest visible X span, in X data units, that a pinch may still zoom into; once the window
	 * is at most this wide, zoom-in steps are ignored.
	 */
	public static int SCALE_INTV_MIN = 60;
	public static float LINE_WIDTH = 1.5f;

	/**
	 * Estimated glyph width per GBK byte as a fraction of the font size; all centring and
	 * right-alignment use this estimate, since no text is measured through Paint.
	 */
	public static float SCALE_TXT_RATIO = 0.55f;
	public static int FONTSIZE_SCALE = 12;
	public static int FONTSIZE_AXIS = 12;

	public static int SCALE_YAXIS_TYPE = SCALE_YAXIS_TYPE_INNER;

	/* private >>> */
	private int paddingLeft;
	/**
	 * Pixel values set once in initView; getX, getY, their inverses and the label code all take
	 * the plot area as the view size minus these four.
	 */
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private float lineWidth;

	/**
	 * fontSizeScale sizes tick labels and the legend rows, fontSizeAxis the axis titles; both also
	 * set the vertical spacing of the rows above the plot.
	 */
	private int fontSizeScale;
	private int fontSizeAxis;

	/**
	 * Colour of each Y axis's tick labels and title, taken from the first visible series on that
	 * axis during initData; Integer.MIN_VALUE marks that none was found yet.
	 */
	private int axisColor1;
	private int axisColor2;

	/**
	 * Cached in onDraw; every pixel and data conversion reads these, so conversions made before
	 * the first draw work with a size of zero.
	 */
	private int viewWidth;
	private int viewHeight;

	/* public >>> */
	public int chartKind = KIND_BAR;

	/**
	 * Tick settings per axis: KIND_SHORT draws short marks at the axes, KIND_LONG full gridlines;
	 * both start short with a solid line.
	 */
	public TRKChartScaleKind scaleKindX;
	public TRKChartScaleKind scaleKindY;

	/**
	 * Axis titles, drawn as given; initView sets them to empty strings, so the title drawing has a
	 * string to measure even when the caller sets none.
	 */
	public String lblX;
	public String lblY1;
	public String lblY2;

	/**
	 * Data sets. In each, column 0 holds the X values with a KIND_X style and every later column
	 * holds a Y series read at the same indices.
	 */
	public ArrayList<TRKChartData> arrData;

	/**
	 * Horizontal reference lines, one constant Y value per column; they also widen the Y ranges in
	 * initData and initDataShow.
	 */
	public ArrayList<TRKChartLineData> arrLine;

	/**
	 * Per-axis display switch, indexed like the range arrays. initData leaves series of a hidden Y
	 * axis out of the ranges, and line series, reference lines and Y labels of a hidden axis are
	 * skipped; the bar passes of initDataShow and drawView and the cursor read-outs do not consult
	 * it.
	 */
	public boolean[] flagAxisShow = { true, true, true };

	/**
	 * dataBase is the value of the first tick and dataStep the tick spacing, per axis; both are
	 * written only by convertData.
	 */
	public float[] dataBase = { DATA_INVALID_MIN, DATA_INVALID_MIN, DATA_INVALID_MIN };
	public float[] dataStep = { 1, 1, 1 };
	/**
	 * Full data range per axis from initData, where a minimum above its maximum means no data. The
	 * Show pair is the visible window: its X entry is changed by pinch zoom, its Y entries by
	 * initDataShow.
	 */
	public float[] dataMin = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
	public float[] dataMax = { DATA_INVALID_MIN, DATA_INVALID_MIN, DATA_INVALID_MIN };
	public float[] dataMinShow = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
	public float[] dataMaxShow = { DATA_INVALID_MIN, DATA_INVALID_MIN, DATA_INVALID_MIN };

	/**
	 * When true, initData keeps dataMin[0] and dataMax[0] exactly as the caller set them, so the
	 * caller must fill them before calling it; when false they are derived from the X columns.
	 */
	public boolean flagXFixed = true;

	/**
	 * flagDivShow enables the cursor line, flagDivValueShow the values written beside it, and
	 * flagIntroShow the legend rows above the plot.
	 */
	public boolean flagDivShow = true;
	public boolean flagDivValueShow = false;
	public boolean flagIntroShow = true;

	/**
	 * Cursor and selection ends are pixel x positions; -1 means unset and every test uses > 0.
	 * divY is scratch space, overwritten for each label placed beside the cursor.
	 */
	private float divX = -1;
	private float divY = -1;
	/**
	 * Finger x positions from the previous and the current two-finger scroll event; pinch zoom
	 * compares the two pairs, and -1 means no previous pair.
	 */
	private float prevPointerX0 = -1;
	private float prevPointerX1 = -1;
	private float pointerX0 = -1;
	private float pointerX1 = -1;
	private float selectStartX = -1;
	private float selectEndX = -1;
	private GestureDetector gestureDetector;
	/**
	 * Supplies every label string and area value and is notified after gestures; label drawing and
	 * most gesture handlers call it directly, so it must be set before the view draws data or is
	 * touched.
	 */
	private TRKGestureChartViewDelegate delegate;

	public TRKGestureChartView(Context context) {
		super(context);
		initView(context);
	}

	public TRKGestureChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setDelegate(TRKGestureChartViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Converts the static dip sizes to pixels once, builds both tick styles with no path effect so
	 * ticks start solid, and connects touch handling to the gesture detector.
	 */
	private void initView(Context context) {
		paddingLeft = HTUtilSize.GetPxFromDip(context, PADDING_LEFT);
		paddingRight = HTUtilSize.GetPxFromDip(context, PADDING_RIGHT);
		paddingTop = HTUtilSize.GetPxFromDip(context, PADDING_TOP);
		paddingBottom = HTUtilSize.GetPxFromDip(context, PADDING_BOTTOM);
		lineWidth = HTUtilSize.GetPxFromDip(context, LINE_WIDTH);

		fontSizeScale = HTUtilSize.GetPxFromDip(context, FONTSIZE_SCALE);
		fontSizeAxis = HTUtilSize.GetPxFromDip(context, FONTSIZE_AXIS);

		scaleKindX = new TRKChartScaleKind(context);
		scaleKindX.kind = TRKChartScaleKind.KIND_SHORT;
		scaleKindX.getStyle().setLineEffect(null);
		scaleKindY = new TRKChartScaleKind(context);
		scaleKindY.kind = TRKChartScaleKind.KIND_SHORT;
		scaleKindY.getStyle().setLineEffect(null);

		lblX = "";
		lblY1 = "";
		lblY2 = "";

		arrData = new ArrayList<TRKChartData>();
		arrLine = new ArrayList<TRKChartLineData>();

		// Clickable so the view's own touch handling claims the down event that onDown declines;
		// otherwise the later move events that drive onScroll would not reach onTouch.
		this.setClickable(true);
		this.setOnTouchListener(this);
		gestureDetector = new GestureDetector(this);
	}

	/**
	 * Scans every visible column of arrData and arrLine for valid values to rebuild dataMin and
	 * dataMax, copies them into the visible ranges, then calls convertData. Call it after the data
	 * changes; initDataShow is the lighter refit after the X window moves.
	 */
	public void initData() {
		// With a fixed X range the caller's bounds are kept; only the Y extremes are reset to
		// their empty sentinels.
		if (!flagXFixed) {
			dataMin[0] = Float.MAX_VALUE;
			dataMax[0] = DATA_INVALID_MIN;
		}
		dataMin[1] = Float.MAX_VALUE;
		dataMin[2] = Float.MAX_VALUE;
		dataMax[1] = DATA_INVALID_MIN;
		dataMax[2] = DATA_INVALID_MIN;

		// Cleared so the loop below picks the colour of the first matching series found in this
		// pass.
		axisColor1 = Integer.MIN_VALUE;
		axisColor2 = Integer.MIN_VALUE;

		TRKChartData item;
		int count = 0;
		int i, j;

		boolean[] arrFlagShow;
		ArrayList<?> values;
		ArrayList<TRKChartDataStyle> styles;

		float[] data;
		TRKChartDataStyle style;
		int axisIndex;

		if (arrData != null && arrData.size() > 0) {
			for (i = 0; i < arrData.size(); i++) {
				item = arrData.get(i);

				arrFlagShow = item.arrFlagShow;
				values = item.values;
				styles = item.styles;

				count = values.size();
				for (j = 0; j < count; j++) {
					// arrFlagShow has 20 entries, so an item may hold at most 20 columns.
					if (!arrFlagShow[j]) {
						continue;
					}

					data = (float[]) values.get(j);
					style = styles.get(j);
					// The X column is recognised here by its style, but initDataShow and drawView
					// read values.get(0) as X, so it has to be column 0.
					if (style.kind == TRKChartDataStyle.KIND_X) {
						if (!flagXFixed) {
							int k;
							for (k = 0; k < data.length; k++) {
								if (data[k] > DATA_EPS_MIN
										&& data[k] < DATA_EPS_MAX) {
									// A bar ends at its X value and extends widthRect units to the
									// left, so the range begins at the left edge of the first bar:
									// X 10 with width 2 gives a minimum of 8.
									if (chartKind == KIND_BAR) {
										float m = data[k];
										float n = data[k] - style.getWidthRect();

										if (m > dataMax[0]) {
											dataMax[0] = m;
										}
										if (n < dataMin[0]) {
											dataMin[0] = n;
										}
									} else {
										if (data[k] > dataMax[0]) {
											dataMax[0] = data[k];
										}
										if (data[k] < dataMin[0]) {
											dataMin[0] = data[k];
										}
									}
								}
							}
						}
					} else {
						// kind / 10 gives the axis index: 11 and 12 map to 1, 21 and 22 map to 2.
						axisIndex = style.kind / 10;
						if (flagAxisShow[1]) {
							if (style.kind == TRKChartDataStyle.KIND_Y1
									|| style.kind == TRKChartDataStyle.KIND_Y1_STEP) {
								// Only the first series found on the axis sets its label colour;
								// later ones leave it.
								if (axisColor1 == Integer.MIN_VALUE) {
									axisColor1 = style.getColor();
								}

								for (int k = 0; k < data.length; k++) {
									if (data[k] > DATA_EPS_MIN
											&& data[k] < DATA_EPS_MAX) {
										if (data[k] > dataMax[axisIndex]) {
											dataMax[axisIndex] = data[k];
										}
										if (data[k] < dataMin[axisIndex]) {
											dataMin[axisIndex] = data[k];
										}
									}
								}
							}
						}

						if (flagAxisShow[2]) {
							if (style.kind == TRKChartDataStyle.KIND_Y2
									|| style.kind == TRKChartDataStyle.KIND_Y2_STEP) {
								if (axisColor2 == Integer.MIN_VALUE) {
									axisColor2 = style.getColor();
								}

								for (int k = 0; k < data.length; k++) {
									if (data[k] > DATA_EPS_MIN
											&& data[k] < DATA_EPS_MAX) {
										if (data[k] > dataMax[axisIndex]) {
											dataMax[axisIndex] = data[k];
										}
										if (data[k] < dataMin[axisIndex]) {
											dataMin[axisIndex] = data[k];
										}
									}
								}
							}
						}
					}
				}
			}
		}

		TRKChartLineData lineItem;

		if (arrLine != null && arrLine.size() > 0) {
			for (i = 0; i < arrLine.size(); i++) {
				lineItem = arrLine.get(i);

				arrFlagShow = lineItem.arrFlagShow;
				values = lineItem.values;
				styles = lineItem.styles;

				count = values.size();
				for (j = 0; j < count; j++) {
					if (!arrFlagShow[j]) {
						continue;
					}

					// Each reference-line column is a single Float value, which must not be null
					// for this unboxing.
					float lineValue = (Float) values.get(j);

					style = styles.get(j);
					{
						axisIndex = style.kind / 10;
						// Unlike the arrData loop, the visibility test here uses the axis index
						// taken from the line's own style.
						if (flagAxisShow[axisIndex]) {
							if (lineValue > DATA_EPS_MIN && lineValue < DATA_EPS_MAX) {
								if (lineValue > dataMax[axisIndex]) {
									dataMax[axisIndex] = lineValue;
								}
								if (lineValue < dataMin[axisIndex]) {
									dataMin[axisIndex] = lineValue;
								}
							}
						}
					}
				}
			}
		}

		// Copying the full ranges into the visible ones discards any pinch zoom and any earlier
		// initDataShow refit.
		for (i = 0; i < dataMin.length; i++) {
			dataMinShow[i] = dataMin[i];
			dataMaxShow[i] = dataMax[i];
		}

		convertData();
	}

	/**
	 * Keeps the visible X window and rebuilds only the visible Y ranges from the parts of bars,
	 * line segments and reference lines that fall inside it, then calls convertData, so the Y
	 * scale can follow a zoomed X window.
	 */
	public void initDataShow() {
		TRKChartData item;
		int count = 0;
		int i;
		int j;

		boolean[] arrFlagShow;
		ArrayList<?> values;
		ArrayList<TRKChartDataStyle> styles;

		float[] dataX;
		TRKChartDataStyle style;
		int axisIndex;

		// Only axes 1 and 2 are reset; dataMinShow[0] and dataMaxShow[0] stay as zoomed.
		dataMinShow[1] = Float.MAX_VALUE;
		dataMinShow[2] = Float.MAX_VALUE;
		dataMaxShow[1] = DATA_INVALID_MIN;
		dataMaxShow[2] = DATA_INVALID_MIN;

		if (arrData != null && arrData.size() > 0) {
			if (chartKind == KIND_BAR) {
				for (i = 0; i < arrData.size(); i++) {
					item = arrData.get(i);

					arrFlagShow = item.arrFlagShow;
					values = item.values;
					styles = item.styles;

					// Series start at column 1 here; column 0 is the X array that each value is
					// indexed against.
					dataX = (float[]) values.get(0);

					count = values.size();

					for (j = 1; j < count; j++) {
						if (!arrFlagShow[j]) {
							continue;
						}

						float[] data = (float[]) values.get(j);
						style = styles.get(j);
						axisIndex = style.getKind() / 10;
						float dataBarWidth = style.getWidthRect();

						for (int k = 0; k < data.length; k++) {
							if (data[k] > DATA_EPS_MIN
									&& data[k] < DATA_EPS_MAX) {
								// A bar covers [X - width, X]. The four tests accept any bar that
								// overlaps the window and reject one that only touches its edge:
								// with window 10..20, bar 8..12 is the first case, 8..25 the
								// second, 15..25 the third, 12..15 the fourth, and 8..10 or 20..25
								// none.
								float fStart = dataX[k] - dataBarWidth;
								float fEnd = dataX[k];

								boolean flagShow = false;
								if (fStart <= dataMinShow[0]
										&& fEnd > dataMinShow[0]
										&& fEnd < dataMaxShow[0]) {
									fStart = dataMinShow[0];

									flagShow = true;
								} else if (fStart <= dataMinShow[0]
										&& fEnd >= dataMaxShow[0]) {
									fStart = dataMinShow[0];
									fEnd = dataMaxShow[0];

									flagShow = true;
								} else if (fStart > dataMinShow[0]
										&& fStart < dataMaxShow[0]
										&& fEnd >= dataMaxShow[0]) {
									fEnd = dataMaxShow[0];

									flagShow = true;
								} else if (fStart > dataMinShow[0]
										&& fEnd < dataMaxShow[0]) {
									flagShow = true;
								}

								// Only the bar's value widens the Y range; the clipped edges
								// computed above are not used further here.
								if (flagShow) {
									if (data[k] > dataMaxShow[axisIndex]) {
										dataMaxShow[axisIndex] = data[k];
									}
									if (data[k] < dataMinShow[axisIndex]) {
										dataMinShow[axisIndex] = data[k];
									}
								}
							}
						}
					}
				}
			} else if (chartKind == KIND_LINE) {
				for (i = 0; i < arrData.size(); i++) {
					item = arrData.get(i);

					arrFlagShow = item.arrFlagShow;
					values = item.values;
					styles = item.styles;

					dataX = (float[]) values.get(0);

					count = values.size();

					for (j = 1; j < count; j++) {
						if (!arrFlagShow[j]) {
							continue;
						}

						float[] data = (float[]) values.get(j);
						style = styles.get(j);
						axisIndex = style.getKind() / 10;
						if (!flagAxisShow[axisIndex]) {
							continue;
						}

						boolean flagStart;
						int k;

						// The walk keeps the previous valid point in fx0 and fy0; the first valid
						// point only seeds it and produces no segment.
						flagStart = false;
						float fx0 = DATA_INVALID_MIN;
						float fy0 = DATA_INVALID_MIN;
						float fx;
						float fy;

						for (k = 0; k < data.length; k++) {
							// Negated so that NaN, which fails every comparison, is skipped too.
							if (!(data[k] > DATA_EPS_MIN
									&& data[k] < DATA_EPS_MAX)) {
								continue;
							}

							if (flagStart) {
								if (fy0 <= DATA_EPS_MIN
										|| fy0 >= DATA_EPS_MAX) {
									fx0 = dataX[k];
									fy0 = data[k];

									continue;
								}
							} else {
								flagStart = true;

								fx0 = dataX[k];
								fy0 = data[k];

								continue;
							}

							// A point at the same X as the previous one forms no segment and is
							// skipped without replacing the previous point.
							if (Math.abs(dataX[k] - fx0) <= Float.MIN_VALUE) {
								continue;
							}

							fx = dataX[k];
							fy = data[k];

							// After this swap fx, fy is always the left end and fx0, fy0 the right
							// end of the segment.
							if (fx0 < fx) {
								float fx_tmp = fx0;
								float fy_tmp = fy0;

								fx0 = fx;
								fy0 = fy;

								fx = fx_tmp;
								fy = fy_tmp;
							}

							// Clip the segment to the window. A step series holds the left value
							// across the segment, so a cut-off right end takes the left value,
							// since the jump lies outside; a linear series is interpolated at the
							// cut. E.g. left (0, 10), right (10, 30), window from 5: fy = 30 + (10
							// - 30) / (0 - 10) * (5 - 10) = 20 at fx = 5.
							boolean flagShow = false;
							if (fx <= dataMinShow[0] && fx0 > dataMinShow[0]
									&& fx0 < dataMaxShow[0]) {
								if (style.getKind() == TRKChartDataStyle.KIND_Y1_STEP
										|| style.getKind() == TRKChartDataStyle.KIND_Y2_STEP) {
									fx = dataMinShow[0];
								} else {
									fy = fy0 + (fy - fy0) / (fx - fx0)
											* (dataMinShow[0] - fx0);
									fx = dataMinShow[0];
								}

								flagShow = true;
							} else if (fx <= dataMinShow[0]
									&& fx0 >= dataMaxShow[0]) {
								if (style.getKind() == TRKChartDataStyle.KIND_Y1_STEP
										|| style.getKind() == TRKChartDataStyle.KIND_Y2_STEP) {
									fx = dataMinShow[0];

									fy0 = fy;
									fx0 = dataMaxShow[0];
								} else {
									fy = fy0 + (fy - fy0) / (fx - fx0)
											* (dataMinShow[0] - fx0);
									fx = dataMinShow[0];

									fy0 = fy + (fy0 - fy) / (fx0 - fx)
											* (dataMaxShow[0] - fx);
									fx0 = dataMaxShow[0];
								}

								flagShow = true;
							} else if (fx > dataMinShow[0]
									&& fx < dataMaxShow[0]
									&& fx0 >= dataMaxShow[0]) {
								if (style.getKind() == TRKChartDataStyle.KIND_Y1_STEP
										|| style.getKind() == TRKChartDataStyle.KIND_Y2_STEP) {
									fy0 = fy;
									fx0 = dataMaxShow[0];
								} else {
									fy0 = fy + (fy0 - fy) / (fx0 - fx)
											* (dataMaxShow[0] - fx);
									fx0 = dataMaxShow[0];
								}

								flagShow = true;
							} else if (fx > dataMinShow[0] && fx0 < dataMaxShow[0]) {
								flagShow = true;
							}

							// Both ends of a shown segment widen the range, so an interpolated
							// crossing counts even when no raw point lies inside the window.
							if (flagShow) {
								if (dataMaxShow[axisIndex] < fy) {
									dataMaxShow[axisIndex] = fy;
								}
								if (dataMinShow[axisIndex] > fy) {
									dataMinShow[axisIndex] = fy;
								}

								if (dataMaxShow[axisIndex] < fy0) {
									dataMaxShow[axisIndex] = fy0;
								}
								if (dataMinShow[axisIndex] > fy0) {
									dataMinShow[axisIndex] = fy0;
								}
							}

							// The raw current point, not the clipped one, becomes the previous
							// point for the next segment.
							fx0 = dataX[k];
							fy0 = data[k];
						}
					}
				}
			}
		}

		TRKChartLineData lineItem;

		// Reference lines span all X, so any visible one widens its axis's visible range whatever
		// the window.
		if (arrLine != null && arrLine.size() > 0) {
			for (i = 0; i < arrLine.size(); i++) {
				lineItem = arrLine.get(i);

				arrFlagShow = lineItem.arrFlagShow;
				values = lineItem.values;
				styles = lineItem.styles;

				count = values.size();
				for (j = 0; j < count; j++) {
					if (!arrFlagShow[j]) {
						continue;
					}

					float lineValue = (Float) values.get(j);

					style = styles.get(j);

					{
						axisIndex = style.kind / 10;
						if (!flagAxisShow[axisIndex]) {
							continue;
						}

						if (lineValue > DATA_EPS_MIN && lineValue < DATA_EPS_MAX) {
							if (dataMinShow[axisIndex] > lineValue) {
								dataMinShow[axisIndex] = lineValue;
							}
							if (dataMaxShow[axisIndex] < lineValue) {
								dataMaxShow[axisIndex] = lineValue;
							}
						}
					}
				}
			}
		}

		convertData();
	}

	/**
	 * X ticks are anchored at the full-range minimum rather than the visible one, so tick values
	 * stay on one grid while zooming, and the step is a sixth of the visible span: window 30..90
	 * gives step 10 counted from dataMin[0].
	 */
	public void convertData() {
		dataBase[0] = dataMin[0];
		dataStep[0] = (dataMaxShow[0] - dataMinShow[0]) / SCALE_COUNT_X;

		// Both Y ranges empty (maximum below minimum) means there is no Y data; axis 1 then gets a
		// fixed scale from about 0 to 5 with step 1 so the axes can still be drawn, and axis 2 is
		// left unchanged.
		if (dataMaxShow[1] < dataMinShow[1]
				&& dataMaxShow[2] < dataMinShow[2]) {
			dataMinShow[1] = Float.MIN_VALUE;
			dataMaxShow[1] = 5;

			dataBase[1] = 0;
			dataStep[1] = 1;
		} else {
			// Each Y axis is split into 5 steps over its own range, so both axes' ticks land on
			// the same 6 pixel rows: 0..50 and 0..200 give steps 10 and 40. A flat axis (one
			// value, or all values equal) is widened to 5 steps of 1 about its value first, so its
			// span is nonzero: 10..10 becomes 7.5..12.5.
			for (int k = 1; k <= 2; k++) {
				if (dataMaxShow[k] == dataMinShow[k]) {
					dataMinShow[k] -= 2.5f;
					dataMaxShow[k] += 2.5f;
				}
			}
			dataBase[1] = dataMinShow[1];
			dataBase[2] = dataMinShow[2];

			dataStep[1] = (dataMaxShow[1] - dataMinShow[1]) / SCALE_COUNT_Y;
			dataStep[2] = (dataMaxShow[2] - dataMinShow[2]) / SCALE_COUNT_Y;
		}
	}

	/**
	 * Caches the size before drawing because getX, getY and their inverses read viewWidth and
	 * viewHeight rather than querying the view.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		drawView(canvas);
	}

	/**
	 * Paints in a fixed order, each layer over the last: background, X axis and ticks, both Y axes
	 * with arrowheads and gridlines, bars or lines with selection fills, reference lines, then all
	 * text and the cursor. Returns at once when arrData is empty, so reference lines alone draw
	 * nothing.
	 */
	public void drawView(Canvas canvas) {
		if (arrData.size() <= 0) {
			return;
		}

		int count = 0;
		int i;
		int j;

		Paint p;
		p = new Paint();
		p.setAntiAlias(true);

		canvas.drawColor(COLOR_BG);

		/* >>> axis-y-(data-0) */
		float fxLeft = dataMinShow[0];
		float fxRight = dataMaxShow[0];

		p.setColor(Color.BLACK);
		p.setStrokeWidth(lineWidth);
		p.setPathEffect(null);

		// process y-(data-0)

		int xLeft = getX(fxLeft);
		int xRight = getX(fxRight);
		// yBottom and yTop come from the visible range of Y1, or of Y2 when Y1 is empty, and stay
		// at 0 and 100 when both are empty.
		int yBottom = 0;
		int yTop = 100;

		if (dataMinShow[1] < dataMaxShow[1]) {
			yBottom = getY(dataMinShow[1], 1);
			yTop = getY(dataMaxShow[1], 1);
		} else if (dataMinShow[2] < dataMaxShow[2]) {
			yBottom = getY(dataMinShow[2], 2);
			yTop = getY(dataMaxShow[2], 2);
		}

		int xij;
		int yij;

		// axis-x
		canvas.drawLine(xLeft, yBottom, xRight, yBottom, p);
		// A long X scale also closes the plot with a top border and draws full-height gridlines.
		if (scaleKindX.kind == TRKChartScaleKind.KIND_LONG) {
			canvas.drawLine(xLeft, yTop, xRight, yTop, p);
		}

		p.setColor(scaleKindX.getStyle().getColor());
		p.setStrokeWidth(scaleKindX.getStyle().getWidthLine());
		p.setPathEffect(scaleKindX.getStyle().getLineEffect());

		// jFirst is truncated toward zero, so the first candidate can fall left of the window and
		// is skipped. E.g. base 0, step 10, window 25..85: jFirst = 2, tick 20 is skipped and
		// ticks 30 to 80 are drawn.
		if (dataMin[0] < dataMax[0]) {
			int jFirst = (int) ((dataMinShow[0] - dataBase[0]) / dataStep[0]);

			if (scaleKindX.kind == TRKChartScaleKind.KIND_LONG) {
				for (j = jFirst; dataBase[0] + dataStep[0] * j <= dataMaxShow[0]; j++) {
					if (dataBase[0] + dataStep[0] * j < dataMinShow[0]) {
						continue;
					}

					xij = getX(dataBase[0] + dataStep[0] * j);
					canvas.drawLine(xij, yBottom, xij, yTop, p);
				}
			} else {
				for (j = jFirst; dataBase[0] + dataStep[0] * j <= dataMaxShow[0]; j++) {
					if (dataBase[0] + dataStep[0] * j < dataMinShow[0]) {
						continue;
					}

					xij = getX(dataBase[0] + dataStep[0] * j);
					// Short ticks rise from the X axis into the plot by the scale length.
					canvas.drawLine(xij, yBottom, xij, yBottom - scaleKindX.getScaleLen(), p);
				}
			}
		}

		// axis-y-(data-1,data-2)

		p.setColor(Color.BLACK);
		p.setStrokeWidth(lineWidth);
		p.setPathEffect(null);

		xLeft = getX(fxLeft);
		xRight = getX(fxRight);

		// Both Y axes run above the plot top by one axis font size to an arrowhead whose wings
		// reach two thirds of the scale length to each side and one scale length down; a 15 px
		// scale length gives 10 px wings.
		int yArrowTop = yTop - fontSizeAxis;

		int nScaleLen23 = scaleKindY.getScaleLen() * 2 / 3;

		// axis-y-(data-1)
		canvas.drawLine(xLeft, yBottom, xLeft, yArrowTop, p);
		canvas.drawLine(xLeft - nScaleLen23, yArrowTop + scaleKindY.getScaleLen(), xLeft, yArrowTop, p);
		canvas.drawLine(xLeft + nScaleLen23, yArrowTop + scaleKindY.getScaleLen(), xLeft, yArrowTop, p);

		// axis-y-(data-2)
		canvas.drawLine(xRight, yBottom, xRight, yArrowTop, p);
		canvas.drawLine(xRight - nScaleLen23, yArrowTop + scaleKindY.getScaleLen(), xRight, yArrowTop, p);
		canvas.drawLine(xRight + nScaleLen23, yArrowTop + scaleKindY.getScaleLen(), xRight, yArrowTop, p);

		// scale-xy-(y-1,data-1,data-2)
		p.setColor(scaleKindY.getStyle().getColor());
		p.setStrokeWidth(scaleKindY.getStyle().getWidthLine());
		p.setPathEffect(scaleKindY.getStyle().getLineEffect());

		// >>> axis-y-(data-1,data-2)

		int yij0 = 0;

		// Six rows, j = 0 to 5, taken from axis 1's base and step, or from axis 2's when axis 1 is
		// empty.
		if (scaleKindY.kind == TRKChartScaleKind.KIND_LONG) {
			for (j = 0; j <= SCALE_COUNT_Y; j++) {
				if (dataMinShow[1] < dataMaxShow[1]) {
					yij0 = getY(dataBase[1] + dataStep[1] * j, 1);
				} else if (dataMinShow[2] < dataMaxShow[2]) {
					yij0 = getY(dataBase[2] + dataStep[2] * j, 2);
				}

				canvas.drawLine(xLeft, yij0, xRight, yij0, p);
			}
		} else {
			for (j = 0; j <= SCALE_COUNT_Y; j++) {
				if (dataMinShow[1] < dataMaxShow[1]) {
					yij0 = getY(dataBase[1] + dataStep[1] * j, 1);
				} else if (dataMinShow[2] < dataMaxShow[2]) {
					yij0 = getY(dataBase[2] + dataStep[2] * j, 2);
				}

				// Short Y ticks point inward from the left and the right axis on the same row.
				canvas.drawLine(xLeft, yij0, xLeft + scaleKindY.getScaleLen(), yij0, p);

				canvas.drawLine(xRight, yij0, xRight - scaleKindY.getScaleLen(), yij0, p);
			}
		}
		// <<< axis-y-(data-1,data-2)

		// >>> draw-rect
		float fBarWidth;
		if (chartKind == KIND_BAR) {
			if (arrData != null && arrData.size() > 0) {
				TRKChartData item;

				boolean[] arrFlagShow;
				ArrayList<float[]> values;
				ArrayList<TRKChartDataStyle> styles;

				float[] dataX;
				float[] data;
				TRKChartDataStyle style;
				int axisIndex;
				float fyCoeff;
				for (i = 0; i < arrData.size(); i++) {
					item = arrData.get(i);

					arrFlagShow = item.arrFlagShow;
					values = item.values;
					styles = item.styles;

					dataX = values.get(0);

					count = values.size();

					int column;

					for (column = 1; column < count; column++) {
						if (!arrFlagShow[column]) {
							continue;
						}

						data = values.get(column);
						style = styles.get(column);
						axisIndex = style.getKind() / 10;

						// The fill paint keeps FILL style for the rest of this draw; bar borders
						// use their own stroke paint.
						p.setStyle(Paint.Style.FILL);
						p.setColor(style.getColorFill());
						p.setPathEffect(null);

						Paint pBorder = new Paint();
						pBorder.setAntiAlias(true);

						pBorder.setStyle(Paint.Style.STROKE);
						pBorder.setColor(style.getColor());
						pBorder.setStrokeWidth(style.getWidthLine());

						// Pixels per data unit on this series' own axis; a 230 px plot height over
						// 0..50 gives 4.6 px per unit.
						fyCoeff = (viewHeight - paddingTop - paddingBottom)
								/ (dataMaxShow[axisIndex] - dataMinShow[axisIndex]);

						fBarWidth = style.getWidthRect();
						for (j = 0; j < data.length; j++) {
							if (data[j] > DATA_EPS_MIN
									&& data[j] < DATA_EPS_MAX) {
								// Same overlap test as initDataShow, but here the clipped edges
								// are drawn, so a bar that is partly outside the window is cut at
								// the plot edge.
								fxLeft = dataX[j] - fBarWidth;
								fxRight = dataX[j];

								boolean flagShow = false;
								if (fxLeft <= dataMinShow[0]
										&& fxRight > dataMinShow[0]
										&& fxRight < dataMaxShow[0]) {
									fxLeft = dataMinShow[0];

									flagShow = true;
								} else if (fxLeft <= dataMinShow[0]
										&& fxRight >= dataMaxShow[0]) {
									fxLeft = dataMinShow[0];
									fxRight = dataMaxShow[0];

									flagShow = true;
								} else if (fxLeft > dataMinShow[0]
										&& fxLeft < dataMaxShow[0]
										&& fxRight >= dataMaxShow[0]) {
									fxRight = dataMaxShow[0];

									flagShow = true;
								} else if (fxLeft > dataMinShow[0]
										&& fxRight < dataMaxShow[0]) {
									flagShow = true;
								}

								if (flagShow) {
									// Bar height is the value above the axis minimum (the plot
									// bottom) times the coefficient. The fill comes first, then the
									// left, top and right edges; the bottom edge is the x axis.
									canvas.drawRect(getX(fxLeft),
											viewHeight - paddingBottom
													- (data[j] - dataMinShow[axisIndex]) * fyCoeff,
											getX(fxRight), viewHeight
													- paddingBottom, p);

									canvas.drawLine(getX(fxLeft), viewHeight
											- paddingBottom, getX(fxLeft),
											viewHeight - paddingBottom - (data[j] - dataMinShow[axisIndex])
													* fyCoeff, pBorder);
									canvas.drawLine(getX(fxLeft), viewHeight
											- paddingBottom - (data[j] - dataMinShow[axisIndex]) * fyCoeff,
											getX(fxRight), viewHeight
													- paddingBottom - (data[j] - dataMinShow[axisIndex])
													* fyCoeff, pBorder);
									canvas.drawLine(getX(fxRight), viewHeight
											- paddingBottom - (data[j] - dataMinShow[axisIndex]) * fyCoeff,
											getX(fxRight), viewHeight
													- paddingBottom, pBorder);
								}
							}
						}
					}
				}
			}
		}
		// <<< draw-rect
		// >>> draw-line
		else if (chartKind == KIND_LINE) {
			if (arrData != null && arrData.size() > 0) {
				boolean flagArea = false;

				float fxArea0 = -1;
				float fxArea1 = -1;

				// A selection needs both ends set; fxArea0 and fxArea1 are its pixel bounds in
				// left-to-right order, whichever way it was dragged.
				if (selectStartX > 0 && selectEndX > 0) {
					flagArea = true;

					if (selectStartX <= selectEndX) {
						fxArea0 = selectStartX;
						fxArea1 = selectEndX;
					} else {
						fxArea0 = selectEndX;
						fxArea1 = selectStartX;
					}
				}

				TRKChartData item;

				boolean[] arrFlagShow;

				ArrayList<float[]> values;
				ArrayList<TRKChartDataStyle> styles;

				float[] dataX;
				float[] data;
				TRKChartDataStyle style;
				float dataArea;
				int axisIndex;

				boolean flagStart;
				float fx0;
				float fy0;
				float fx;
				float fy;
				for (i = 0; i < arrData.size(); i++) {
					item = arrData.get(i);

					arrFlagShow = item.arrFlagShow;
					values = item.values;
					styles = item.styles;

					dataX = values.get(0);

					count = values.size();

					int column;

					for (column = 1; column < count; column++) {
						if (!arrFlagShow[column]) {
							continue;
						}

						style = styles.get(column);
						// The style's area total is reset on every draw and re-summed from the
						// delegate over the selected pieces of this series, so the legend later in
						// this draw shows the total for the current selection.
						dataArea = 0;
						style.setDataArea(dataArea);

						p.setColor(style.getColor());
						p.setStrokeWidth(style.getWidthLine());
						p.setPathEffect(style.getLineEffect());

						data = values.get(column);
						axisIndex = style.getKind() / 10;
						// The area is reset before this test, so a series on a hidden axis reports
						// a total of 0.
						if (!flagAxisShow[axisIndex]) {
							continue;
						}

						// The walk and window clipping below follow initDataShow's line pass; only
						// the way the previous point is carried forward differs, as the note at
						// the end of the loop says.
						flagStart = false;
						fx0 = DATA_INVALID_MIN;
						fy0 = DATA_INVALID_MIN;

						for (j = 0; j < data.length; j++) {
							// Negated so that NaN, which fails every comparison, is skipped too.
							if (!(data[j] > DATA_EPS_MIN
									&& data[j] < DATA_EPS_MAX)) {
								continue;
							}

							if (flagStart) {
								if (fy0 <= DATA_EPS_MIN
										|| fy0 >= DATA_EPS_MAX) {
									fx0 = dataX[j];
									fy0 = data[j];

									continue;
								}
							} else {
								flagStart = true;

								fx0 = dataX[j];
								fy0 = data[j];

								continue;
							}

							if (Math.abs(dataX[j] - fx0) <= Float.MIN_VALUE) {
								continue;
							}

							fx = dataX[j];
							fy = data[j];

							// the current point lies right of the previous one
							boolean flagForward = fx0 < fx;
							if (flagForward) {
								float fx_tmp = fx0;
								float fy_tmp = fy0;

								fx0 = fx;
								fy0 = fy;

								fx = fx_tmp;
								fy = fy_tmp;
							}

							boolean flagShow = false;
							if (fx <= dataMinShow[0] && fx0 > dataMinShow[0]
									&& fx0 < dataMaxShow[0]) {
								if (style.getKind() == TRKChartDataStyle.KIND_Y1_STEP
										|| style.getKind() == TRKChartDataStyle.KIND_Y2_STEP) {
									fx = dataMinShow[0];
								} else {
									fy = fy0 + (fy - fy0) / (fx - fx0)
											* (dataMinShow[0] - fx0);
									fx = dataMinShow[0];
								}

								flagShow = true;
							} else if (fx <= dataMinShow[0]
									&& fx0 >= dataMaxShow[0]) {
								if (style.getKind() == TRKChartDataStyle.KIND_Y1_STEP
										|| style.getKind() == TRKChartDataStyle.KIND_Y2_STEP) {
									fx = dataMinShow[0];

									fy0 = fy;
									fx0 = dataMaxShow[0];
								} else {
									fy = fy0 + (fy - fy0) / (fx - fx0)
											* (dataMinShow[0] - fx0);
									fx = dataMinShow[0];

									fy0 = fy + (fy0 - fy) / (fx0 - fx)
											* (dataMaxShow[0] - fx);
									fx0 = dataMaxShow[0];
								}

								flagShow = true;
							} else if (fx > dataMinShow[0]
									&& fx < dataMaxShow[0]
									&& fx0 >= dataMaxShow[0]) {
								if (style.getKind() == TRKChartDataStyle.KIND_Y1_STEP
										|| style.getKind() == TRKChartDataStyle.KIND_Y2_STEP) {
									fy0 = fy;
									fx0 = dataMaxShow[0];
								} else {
									fy0 = fy + (fy0 - fy) / (fx0 - fx)
											* (dataMaxShow[0] - fx);
									fx0 = dataMaxShow[0];
								}

								flagShow = true;
							} else if (fx > dataMinShow[0] && fx0 < dataMaxShow[0]) {
								flagShow = true;
							}

							// A segment wholly outside the window draws nothing, and the raw point
							// becomes the previous one.
							if (!flagShow) {
								fx0 = dataX[j];
								fy0 = data[j];

								continue;
							}
							// <<< adjust-boundary

							float xij1 = getX(fx);
							float yij1 = getY(fy, axisIndex);
							float xij2 = getX(fx0);
							float yij2 = getY(fy0, axisIndex);

							// A step segment is drawn as a horizontal run at the left value to the
							// right end, then a vertical jump to the right value.
							if (style.getKind() == TRKChartDataStyle.KIND_Y1_STEP
									|| style.getKind() == TRKChartDataStyle.KIND_Y2_STEP) {
								canvas.drawLine(xij1, yij1, xij2, yij1, p);

								canvas.drawLine(xij2, yij1, xij2, yij2, p);

								// The step piece is flat at the left value, so clipping it to the
								// selection needs no interpolation and the delegate receives the
								// same Y for both ends.
								if (style.isFlagArea() && flagArea) {
									boolean flagAreaShow = false;

									if (xij1 <= fxArea0 && xij2 > fxArea0
											&& xij2 < fxArea1) {
										xij1 = fxArea0;

										flagAreaShow = true;
									} else if (xij1 <= fxArea0
											&& xij2 >= fxArea1) {
										xij1 = fxArea0;
										xij2 = fxArea1;

										flagAreaShow = true;
									} else if (xij1 > fxArea0
											&& xij1 < fxArea1
											&& xij2 >= fxArea1) {
										xij2 = fxArea1;

										flagAreaShow = true;
									} else if (xij1 > fxArea0 && xij2 < fxArea1) {
										flagAreaShow = true;
									}

									if (flagAreaShow) {
										// The delegate gets the clipped piece in data coordinates
										// converted back from pixels and returns its area value;
										// the pieces add up in the style across the segments of
										// one series.
										dataArea = delegate.onChartViewDataShow(getXData(xij1),
														getYData(yij1, axisIndex),
														getXData(xij2),	getYData(yij1, axisIndex),
														i, column);

										style.setDataArea(style.getDataArea() + dataArea);

										// Alpha 56 of 255 gives a light fill down to the plot
										// bottom; the alpha is restored so the next lines stay
										// opaque.
										p.setAlpha(56);
										canvas.drawRect(xij1, yij1, xij2, viewHeight	- paddingBottom, p);
										p.setAlpha(255);
									}
								}
							} else {
								canvas.drawLine(xij1, yij1, xij2, yij2, p);

								if (style.isFlagArea() && flagArea) {
									boolean flagAreaShow = false;

									// Clips the pixel segment to the selection the same way the
									// window clip works, interpolating y at the cut: segment (100,
									// 200) to (200, 100) cut at x 150 gives y 150.
									if (xij1 <= fxArea0 && xij2 > fxArea0
											&& xij2 < fxArea1) {
										yij1 = yij1 + (yij2 - yij1)
												/ (xij2 - xij1)
												* (fxArea0 - xij1);
										xij1 = fxArea0;

										flagAreaShow = true;
									} else if (xij1 <= fxArea0
											&& xij2 >= fxArea1) {
										yij1 = yij1 + (yij2 - yij1)
												/ (xij2 - xij1)
												* (fxArea0 - xij1);
										xij1 = fxArea0;

										yij2 = yij1 + (yij2 - yij1)
												/ (xij2 - xij1)
												* (fxArea1 - xij1);
										xij2 = fxArea1;

										flagAreaShow = true;
									} else if (xij1 > fxArea0
											&& xij1 < fxArea1
											&& xij2 >= fxArea1) {
										yij2 = yij1 + (yij2 - yij1)
												/ (xij2 - xij1)
												* (fxArea1 - xij1);
										xij2 = fxArea1;

										flagAreaShow = true;
									} else if (xij1 > fxArea0 && xij2 < fxArea1) {
										flagAreaShow = true;
									}

									if (flagAreaShow) {
										dataArea = delegate.onChartViewDataShow(getXData(xij1),
														getYData(yij1, axisIndex),
														getXData(xij2),	getYData(yij2, axisIndex),
														i, column);

										style.setDataArea(style.getDataArea() + dataArea);

										// Closed outline from the segment down to the bottom edge
										// of the plot and back.
										Path pathFill = new Path();

										pathFill.moveTo(xij1, yij1);
										pathFill.lineTo(xij2, yij2);
										pathFill.lineTo(xij2, viewHeight - paddingBottom);
										pathFill.lineTo(xij1, viewHeight - paddingBottom);
										pathFill.lineTo(xij1, yij1);

										p.setAlpha(56);
										canvas.drawPath(pathFill, p);
										p.setAlpha(255);
									}
								}
							}

							// the clipped current point becomes the previous point
							if (!flagForward) {
								fx0 = fx;
								fy0 = fy;
							}
						}
					}
				}
			}
		}
		// <<< draw-line

		// >>> draw-line
		TRKChartLineData lineItem;

		// Each visible reference line spans the whole plot width at its value's y on its own axis.
		if (arrLine != null && arrLine.size() > 0) {
			boolean[] arrFlagShow;
			ArrayList<Float> values;
			ArrayList<TRKChartDataStyle> styles;
			TRKChartDataStyle style;
			int axisIndex;

			xLeft = getX(dataMinShow[0]);
			xRight = getX(dataMaxShow[0]);

			for (i = 0; i < arrLine.size(); i++) {
				lineItem = arrLine.get(i);

				arrFlagShow = lineItem.arrFlagShow;
				values = lineItem.values;
				styles = lineItem.styles;

				count = values.size();

				int column;

				for (column = 0; column < count; column++) {
					if (!arrFlagShow[column]) {
						continue;
					}

					float lineValue = values.get(column);

					style = styles.get(column);
					p.setColor(style.getColor());
					p.setStrokeWidth(style.getWidthLine());
					p.setPathEffect(style.getLineEffect());

					axisIndex = style.getKind() / 10;
					if (flagAxisShow[axisIndex]) {
						if (lineValue <= DATA_EPS_MIN || lineValue >= DATA_EPS_MAX) {
							continue;
						}

						yij = getY(lineValue, axisIndex);

						canvas.drawLine(xLeft, yij, xRight, yij, p);
					}
				}
			}
		}
		// <<< draw-line

		// >>> draw-label
		Paint pText = new Paint();
		// Text section; every string comes from the delegate. Widths are estimated as GBK byte
		// count times font size times SCALE_TXT_RATIO, so a character that GBK encodes in two
		// bytes, such as a CJK one, counts double, and an unsupported charset falls back to the
		// char count.
		pText.setColor(Color.BLACK);
		pText.setTextSize(fontSizeScale);

		// >> x

		int jLBLLen;
		if (dataMin[0] < dataMax[0]) {
			int jFirst = (int) ((dataMinShow[0] - dataBase[0]) / dataStep[0]);

			// Up to seven labels from jFirst on, skipping values outside the window, each centred
			// on its tick: a 5-byte label at a 24 px font is estimated 66 px wide and starts 33 px
			// left of the tick.
			for (j = 0; j <= SCALE_COUNT_X; j++) {
				float fxij0 = dataBase[0] + dataStep[0] * (jFirst + j);

				if (fxij0 < dataMinShow[0] || fxij0 > dataMaxShow[0]) {
					continue;
				}

				xij = getX(fxij0);

				String sDataXij = delegate.onChartViewXLabelShow(fxij0);
				jLBLLen = sDataXij.length();

				try {
					jLBLLen = sDataXij.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				canvas.drawText(sDataXij, xij	- jLBLLen * fontSizeScale * SCALE_TXT_RATIO / 2,
						viewHeight - paddingBottom + SCALE_TXT_OFFSET	+ fontSizeScale, pText);
			}
		}

		pText.setTextSize(fontSizeAxis);

		jLBLLen = lblX.length();

		try {
			jLBLLen = lblX.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The X title is centred under the plot below the tick labels; its width estimate uses the
		// tick font size.
		canvas.drawText(lblX, paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2
						- jLBLLen * fontSizeScale * SCALE_TXT_RATIO / 2,
				viewHeight - paddingBottom + SCALE_TXT_OFFSET + fontSizeScale
						+ fontSizeAxis, pText);

		// >> y-1
		if (flagAxisShow[1]) {
			// An axis whose range found no value keeps its Float.MAX_VALUE minimum, which fails
			// this test, so its labels and title are skipped.
			if (dataMinShow[1] > DATA_EPS_MIN && dataMinShow[1] < DATA_EPS_MAX) {
				pText.setColor(axisColor1);
				pText.setStrokeWidth(1);
				pText.setTextSize(fontSizeScale);

				// Labels j = 0 to 4 mark the lower five of the six gridlines; the top row, at the
				// range maximum, carries none.
				for (j = 0; j <= 4; j++) {
					float yLBLij = dataBase[1] + dataStep[1] * j;

					String sDataYij = delegate.onChartViewY1LabelShow(yLBLij);
					jLBLLen = sDataYij.length();

					try {
						jLBLLen = sDataYij.getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					int LBLLen = (int) (jLBLLen * fontSizeScale * SCALE_TXT_RATIO);

					yij = getY(yLBLij, 1);

					// Inner labels sit just right of the axis above their gridline; outer ones end
					// just left of the axis, shifted by their estimated width.
					if (SCALE_YAXIS_TYPE == SCALE_YAXIS_TYPE_INNER) {
						canvas.drawText(sDataYij, paddingLeft + SCALE_TXT_OFFSET, yij - SCALE_TXT_OFFSET, pText);
					} else {
						canvas.drawText(sDataYij, paddingLeft - SCALE_TXT_OFFSET - LBLLen, yij - SCALE_TXT_OFFSET, pText);
					}
				}

				pText.setTextSize(fontSizeAxis);

				jLBLLen = lblY1.length();

				try {
					jLBLLen = lblY1.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				int LBLLen = (int) (jLBLLen * fontSizeAxis * SCALE_TXT_RATIO);

				if (SCALE_YAXIS_TYPE == SCALE_YAXIS_TYPE_INNER) {
					// The title sits above the plot, beside the tick marks when inner and ending
					// at the axis when outer.
					canvas.drawText(lblY1, paddingLeft + scaleKindY.getScaleLen() + SCALE_TXT_OFFSET, paddingTop - SCALE_TXT_OFFSET, pText);
				} else {
					canvas.drawText(lblY1, paddingLeft - SCALE_TXT_OFFSET - LBLLen, paddingTop - SCALE_TXT_OFFSET, pText);
				}
			}
		}

		// >> y-2
		if (flagAxisShow[2]) {
			if (dataMinShow[2] > DATA_EPS_MIN && dataMinShow[2] < DATA_EPS_MAX) {
				pText.setColor(axisColor2);
				pText.setStrokeWidth(1);
				pText.setTextSize(fontSizeScale);

				for (j = 0; j <= 4; j++) {
					float yLBLij = dataBase[2] + dataStep[2] * j;

					String sDataYij = delegate.onChartViewY2LabelShow(yLBLij);
					jLBLLen = sDataYij.length();

					try {
						jLBLLen = sDataYij.getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					int LBLLen = (int) (jLBLLen * fontSizeScale * SCALE_TXT_RATIO);

					yij = getY(yLBLij, 2);

					if (SCALE_YAXIS_TYPE == SCALE_YAXIS_TYPE_INNER) {
						// Mirror of axis 1 on the right edge: inner labels are right-aligned
						// against the axis, outer ones start just outside it.
						canvas.drawText(sDataYij, viewWidth - paddingRight
										- SCALE_TXT_OFFSET - LBLLen,
								yij - SCALE_TXT_OFFSET, pText);
					} else {
						canvas.drawText(sDataYij, viewWidth - paddingRight
								+ SCALE_TXT_OFFSET, yij - SCALE_TXT_OFFSET,
								pText);
					}
				}

				pText.setTextSize(fontSizeAxis);

				jLBLLen = lblY2.length();

				try {
					jLBLLen = lblY2.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				int LBLLen = (int) (jLBLLen * fontSizeAxis * SCALE_TXT_RATIO);

				if (SCALE_YAXIS_TYPE == SCALE_YAXIS_TYPE_INNER) {
					canvas.drawText(lblY2, viewWidth - paddingRight
									- scaleKindY.getScaleLen() - SCALE_TXT_OFFSET - LBLLen,
							paddingTop - SCALE_TXT_OFFSET, pText);
				} else {
					canvas.drawText(lblY2, viewWidth - paddingRight
									+ scaleKindY.getScaleLen() + SCALE_TXT_OFFSET,
							paddingTop - SCALE_TXT_OFFSET, pText);
				}
			}
		}

		// >> div
		if (flagDivShow) {
			// The cursor and all its text are drawn only while divX lies strictly inside the plot.
			if (divX > paddingLeft && divX < viewWidth - paddingRight) {
				pText.setColor(Color.BLACK);
				pText.setStrokeWidth(1);
				// Dashes of 8 px on and 8 px off; the effect is cleared again before text is drawn
				// with this paint.
				pText.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 1));
				canvas.drawLine(divX, paddingTop, divX, viewHeight	- paddingBottom, pText);

				// The legend is laid out in columns a quarter of the plot width apart, after a
				// first column holding the cursor's X text; a 340 px plot gives 85 px columns
				// starting at paddingLeft + SCALE_TXT_OFFSET.
				int divXIntv = (viewWidth - paddingLeft - paddingRight)	/ 4;
				int divXLblX;

				divXLblX = paddingLeft + SCALE_TXT_OFFSET;

				pText.setColor(Color.BLACK);
				pText.setStrokeWidth(2);
				pText.setPathEffect(null);

				String sDataArea = "";

				// The cursor pixel is turned back into an X data value, used for its label and for
				// every series read-out below.
				float divDataX = getXData(divX);
				String strDivDataX = delegate.onChartViewDivXLabelShow(divDataX);

				// Beside the cursor at the top: its X text and, with a selection, the start's X
				// text at the start position.
				if (flagDivValueShow) {
					canvas.drawText(strDivDataX, divX	+ SCALE_TXT_OFFSET, paddingTop	- SCALE_TXT_OFFSET, pText);

					if (selectStartX > 0 && selectEndX > 0) {
						float startDivDataX = getXData(selectStartX);
						String strStartDivDataX = delegate.onChartViewDivXLabelShow(startDivDataX);

						canvas.drawText(strStartDivDataX, selectStartX + SCALE_TXT_OFFSET, paddingTop - SCALE_TXT_OFFSET, pText);
					}
				}

				// Legend rows above the plot: the upper one holds the cursor's X and the series
				// values, the lower one the selection range, written low to high in pixel order,
				// and the area totals.
				if (flagIntroShow) {
					canvas.drawText(strDivDataX, divXLblX, paddingTop - fontSizeAxis - fontSizeScale - SCALE_TXT_OFFSET, pText);

					if (selectStartX > 0 && selectEndX > 0) {
						float startDivDataX = getXData(selectStartX);
						String strStartDivDataX = delegate.onChartViewDivXLabelShow(startDivDataX);

						if (selectStartX <= selectEndX) {
							canvas.drawText(strStartDivDataX + "~" + strDivDataX, divXLblX, paddingTop - fontSizeAxis - SCALE_TXT_OFFSET, pText);
						} else {
							canvas.drawText(strDivDataX + "~" + strStartDivDataX, divXLblX, paddingTop - fontSizeAxis - SCALE_TXT_OFFSET, pText);
						}
					}
				}

				if (arrData != null && arrData.size() > 0) {
					TRKChartData item;

					boolean[] arrFlagShow;
					ArrayList<float[]> values;
					ArrayList<TRKChartDataStyle> styles;
					ArrayList<String> intros;

					float[] dataX;
					float[] data;
					TRKChartDataStyle style;

					String strLbl;
					int axisIndex;

					for (i = 0; i < arrData.size(); i++) {
						item = arrData.get(i);

						// every data item starts its labels at the same column
						int itemLblX = divXLblX;

						arrFlagShow = item.arrFlagShow;
						values = item.values;
						styles = item.styles;
						intros = item.intros;

						dataX = values.get(0);

						count = values.size();

						int column;

						for (column = 1; column < count; column++) {
							// The slot advances for hidden columns too, so each column keeps its
							// legend position when others are toggled.
							itemLblX += divXIntv;
							if (!arrFlagShow[column]) {
								continue;
							}

							style = styles.get(column);
							pText.setColor(style.getColor());

							axisIndex = style.getKind() / 10;

							strLbl = intros.get(column);
							data = values.get(column);
							// The series' value at the cursor's X: for lines DATA_INVALID_MIN when
							// none is found, which the tests below reject; for bars 0 when no bar
							// covers it.
							float fDivValue = getYByX(getXData(divX), dataX,data,style);

							if (flagDivValueShow) {
								if (fDivValue > DATA_EPS_MIN	&& fDivValue < DATA_EPS_MAX) {
									// divY is overwritten for each series, so every value is
									// written at the height of its own point.
									divY = getY(fDivValue, axisIndex);
									String strYLBL = "";
									if (axisIndex == 1) {
										strYLBL = delegate.onChartViewDivY1LabelShow(fDivValue);

										canvas.drawText(strYLBL, divX + SCALE_TXT_OFFSET, divY - SCALE_TXT_OFFSET, pText);
									} else if (axisIndex == 2) {
										strYLBL = delegate.onChartViewDivY2LabelShow(fDivValue);

										canvas.drawText(strYLBL, divX + SCALE_TXT_OFFSET,divY - SCALE_TXT_OFFSET, pText);
									}

									// The area total summed during the line pass is shown only for
									// series with area enabled while a selection exists.
									if (style.isFlagArea() && selectStartX > 0 && selectEndX > 0) {
										if (axisIndex == 1) {
											sDataArea = delegate.onChartViewDivDataY1LabelShow(style.getDataArea(), i, column);
											canvas.drawText(sDataArea, divX	+ SCALE_TXT_OFFSET, divY + SCALE_TXT_OFFSET + fontSizeAxis, pText);
										} else if (axisIndex == 2) {
											sDataArea = delegate.onChartViewDivDataY2LabelShow(style.getDataArea(), i, column);
											canvas.drawText(sDataArea, divX	+ SCALE_TXT_OFFSET, divY + SCALE_TXT_OFFSET	+ fontSizeAxis, pText);
										}
									}
								}
							}

							if (flagIntroShow) {
								String strValueLbl = "";
								if (fDivValue > DATA_EPS_MIN	&& fDivValue < DATA_EPS_MAX) {
									if (axisIndex == 1) {
										strValueLbl = delegate.onChartViewDivY1LabelShow(fDivValue);
										canvas.drawText(strLbl + " " + strValueLbl,	itemLblX, paddingTop - fontSizeAxis - fontSizeScale	- SCALE_TXT_OFFSET, pText);
									} else if (axisIndex == 2) {
										strValueLbl = delegate.onChartViewDivY2LabelShow(fDivValue);
										canvas.drawText(strLbl + " " + strValueLbl,	itemLblX, paddingTop - fontSizeAxis - fontSizeScale - SCALE_TXT_OFFSET, pText);
									}
								}

								if (style.isFlagArea() && selectStartX > 0 && selectEndX > 0) {
									if (axisIndex == 1) {
										sDataArea = delegate.onChartViewDivDataY1LabelShow(style.getDataArea(), i, column);
										canvas.drawText(sDataArea, itemLblX, paddingTop - fontSizeAxis - SCALE_TXT_OFFSET, pText);
									} else if (axisIndex == 2) {
										sDataArea = delegate.onChartViewDivDataY2LabelShow(style.getDataArea(), i, column);
										canvas.drawText(sDataArea, itemLblX, paddingTop	- fontSizeAxis - SCALE_TXT_OFFSET, pText);
									}
								}
							}
						}
					}
				}
			}
		}

		if (arrLine != null && arrLine.size() > 0) {
			boolean[] arrFlagShow;
			ArrayList<Float> values;
			ArrayList<TRKChartDataStyle> styles;
			ArrayList<String> intros;
			TRKChartDataStyle style;
			int axisIndex;
			String strLbl;

			for (i = 0; i < arrLine.size(); i++) {
				lineItem = arrLine.get(i);

				arrFlagShow = lineItem.arrFlagShow;
				values = lineItem.values;
				styles = lineItem.styles;
				intros = lineItem.intros;

				count = values.size();

				int column;

				for (column = 0; column < count; column++) {
					if (!arrFlagShow[column]) {
						continue;
					}

					String strValueLbl = "";

					style = styles.get(column);
					pText.setColor(style.getColor());

					axisIndex = style.getKind() / 10;
					strLbl = intros.get(column);

					float lineValue = values.get(column);
					if (flagAxisShow[axisIndex]) {
						if (lineValue <= DATA_EPS_MIN || lineValue >= DATA_EPS_MAX) {
							continue;
						}

						divY = getY(lineValue, axisIndex);
						if (axisIndex == 1) {
							// The reference line's value is written at the cursor with the axis
							// tick formatter, not the cursor formatter.
							if (flagDivShow && flagDivValueShow && divX > paddingLeft && divX < viewWidth - paddingRight) {
								strValueLbl = delegate.onChartViewY1LabelShow(lineValue);

								canvas.drawText(strValueLbl,
										divX + SCALE_TXT_OFFSET, divY
												- SCALE_TXT_OFFSET, pText);
							}

							if (flagIntroShow) {
								// The legend of a reference line is centred across the plot just
								// above the line; a plot from 30 to 370 px puts the centre at 200.
								float fIntroX = paddingLeft	+ (viewWidth - paddingLeft - paddingRight) / 2;

								strValueLbl = delegate.onChartViewY1LabelShow(lineValue);

								String strTmp = strLbl + " " + strValueLbl;
								int nTmp = (int) (fIntroX - getTxtLen(strTmp) * fontSizeAxis * SCALE_TXT_RATIO / 2);

								canvas.drawText(strTmp, nTmp, divY	- SCALE_TXT_OFFSET, pText);
							}
						} else if (axisIndex == 2) {
							if (flagDivShow && flagDivValueShow	&& divX > paddingLeft && divX < viewWidth - paddingRight) {
								strValueLbl = delegate.onChartViewY2LabelShow(lineValue);

								canvas.drawText(strValueLbl, divX + SCALE_TXT_OFFSET, divY
										- SCALE_TXT_OFFSET, pText);
							}

							if (flagIntroShow) {
								float fIntroX = paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2;
								strValueLbl = delegate.onChartViewY2LabelShow(lineValue);

								String strTmp = strLbl + " " + strValueLbl;
								int nTmp = (int) (fIntroX
										- getTxtLen(strTmp) * fontSizeAxis * SCALE_TXT_RATIO / 2);

								canvas.drawText(strTmp, nTmp, divY
										- SCALE_TXT_OFFSET, pText);
							}
						}
					}
				}
			}
		}
		// <<< draw-label
	}

	/**
	 * Estimated text width in narrow-glyph units: the GBK byte count, the char count if GBK is
	 * unavailable, and 0 for null.
	 */
	public int getTxtLen(String text) {
		if (text == null) {
			return 0;
		}

		int len = text.length();

		try {
			len = text.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * Linear map of the visible X window onto the plot width: window 0..100 in a 400 px view with
	 * 30 px side padding sends 50 to 30 + 340 / 100 * 50 = 200. Values outside the window land
	 * outside the plot, and the result is truncated to int.
	 */
	public int getX(float data) {
		return (int) (paddingLeft + (viewWidth - paddingLeft - paddingRight)
				/ (dataMaxShow[0] - dataMinShow[0]) * (data - dataMinShow[0]));
	}

	/**
	 * Inverse of getX without truncation, turning pixel 200 back into 50 in the same example; used
	 * for the cursor and the selection.
	 */
	public float getXData(float x) {
		return dataMinShow[0] + (dataMaxShow[0] - dataMinShow[0])
				/ (viewWidth - paddingLeft - paddingRight)
				* (x - paddingLeft);
	}

	/**
	 * Maps an axis's visible minimum to the plot bottom and its maximum to the plot top, with y
	 * growing downward: height 300, top 40, bottom 30 and range 0..50 send 25 to 270 - 230 / 50 *
	 * 25 = 155. An axis index of 3 or more returns 1.
	 */
	public int getY(float data, int axisIndex) {
		if (axisIndex >= dataMax.length) {
			return 1;
		}

		return (int) (viewHeight - paddingBottom
				+ (paddingTop - viewHeight + paddingBottom)
				/ (dataMaxShow[axisIndex] - dataMinShow[axisIndex])
				* (data - dataMinShow[axisIndex]));
	}

	/**
	 * Inverse of getY; an axis index of 3 or more returns 0.
	 */
	public float getYData(float y, int axisIndex) {
		if (axisIndex >= dataMax.length) {
			return 0;
		}

		return dataMinShow[axisIndex]
				+ (dataMaxShow[axisIndex] - dataMinShow[axisIndex])
				/ (paddingTop - viewHeight + paddingBottom)
				* (y - (viewHeight - paddingBottom));
	}

	/**
	 * Reads a series' value at data position x. Bars give the value of the first bar whose span (X
	 * - width, X] contains x, or 0. Lines need at least two points and x between the first and
	 * last X, else DATA_INVALID_MIN; the two branches assume X runs in one direction.
	 */
	public float getYByX(float x, float[] dataX, float[] data,TRKChartDataStyle chartDataStyle) {
		float y = DATA_INVALID_MIN;

		float fxLast = DATA_INVALID_MIN;
		float fyLast = DATA_INVALID_MIN;
		float fx = DATA_INVALID_MIN;
		float fy = DATA_INVALID_MIN;
		int j;

		if (chartKind == KIND_BAR) {
			y = 0;

			for (j = 0; j < dataX.length; j++) {
				if (x > (dataX[j] - chartDataStyle.getWidthRect())
						&& x <= dataX[j]) {
					y = data[j];

					break;
				}
			}
		} else if (chartKind == KIND_LINE) {
			if (dataX.length < 2) {
				return y;
			}

			// Ascending X: fxLast, fyLast end at the last valid point left of x and fx, fy at the
			// first valid point at or right of it. Step kinds return the left value; linear ones
			// interpolate: points (10, 15) and (20, 35) at x = 12 give 15 + 20 / 10 * 2 = 19.
			if (dataX[0] < dataX[dataX.length - 1] && x >= dataX[0]	&& x <= dataX[dataX.length - 1]) {
				for (j = 0; j < dataX.length; j++) {
					fx = dataX[j];
					fy = data[j];
					if (fy <= DATA_EPS_MIN || fy >= DATA_EPS_MAX) {
						continue;
					}

					if (fx < x) {
						fxLast = fx;
						fyLast = fy;
					} else {
						break;
					}
				}

				// If the walk ran out on an invalid value, fy is invalid and y stays
				// DATA_INVALID_MIN.
				if (!(fy <= DATA_EPS_MIN || fy >= DATA_EPS_MAX)) {
					if (chartDataStyle.getKind() != TRKChartDataStyle.KIND_Y1 && chartDataStyle.getKind() != TRKChartDataStyle.KIND_Y2) {
						y = fyLast;
					} else {
						y = fyLast + (fy - fyLast) / (fx - fxLast)
								* (x - fxLast);
					}
				}

				return y;
			}
			else if (dataX[0] > dataX[dataX.length - 1] && x <= dataX[0] && x >= dataX[dataX.length - 1]) {
				for (j = 0; j < dataX.length; j++) {
					fx = dataX[j];
					fy = data[j];
					if (fy <= DATA_EPS_MIN || fy >= DATA_EPS_MAX) {
						continue;
					}

					if (fx > x) {
						fxLast = fx;
						fyLast = fy;
					} else {
						break;
					}
				}

				if (!(fy <= DATA_EPS_MIN || fy >= DATA_EPS_MAX)) {
					if (chartDataStyle.getKind() != TRKChartDataStyle.KIND_Y1 && chartDataStyle.getKind() != TRKChartDataStyle.KIND_Y2) {
						y = fy;
					} else {
						y = fyLast + (fy - fyLast) / (fx - fxLast)
								* (x - fxLast);
					}
				}

				return y;
			}
		}

		return y;
	}

	/**
	 * Every touch goes to the gesture detector, which calls the listener methods below.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Declining the down event leaves it to the clickable view's own handling, which keeps the
	 * rest of the gesture arriving.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * With a cursor already placed, a long press opens a selection from the cursor to the press
	 * point; later one-finger scrolls move its end.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		if (divX > 0) {
			selectStartX = divX;
			selectEndX = event.getX();

			delegate.onChartViewResize();
		}
	}

	/**
	 * One finger moves the cursor and drags the selection end; two fingers zoom the visible X
	 * window around a point between them. Always reports the event as handled.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// one finger
		if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
			// Forgetting the pinch positions makes the next two-finger scroll start a fresh
			// comparison.
			prevPointerX0 = -1;
			prevPointerX1 = -1;
			pointerX0 = -1;
			pointerX1 = -1;

			divX = e2.getX(0);

			if (selectStartX > 0 && selectEndX > 0) {
				selectEndX = divX;
			}

			delegate.onChartViewResize();
		}
		// two fingers
		else if (e2.getPointerCount() == 2) {
			// Pinching hides the cursor and drops the selection.
			divX = -1;
			selectStartX = -1;
			selectEndX = -1;

			pointerX0 = e2.getX(0);
			pointerX1 = e2.getX(1);

			// The first two-finger event only records positions. Zooming is skipped for an event
			// in which either finger jumps 50 px or more, or in which the two moves sum to zero.
			if (prevPointerX0 > 0 && prevPointerX1 > 0) {
				float prevPointCenterX;
				float pointDeltaX0;
				float pointDeltaX1;
				float deltaXSum;

				if (Math.abs(pointerX0 - prevPointerX0) < 50	&& Math.abs(pointerX1 - prevPointerX1) < 50) {
					pointDeltaX0 = pointerX0 - prevPointerX0;
					pointDeltaX1 = pointerX1 - prevPointerX1;
					deltaXSum = pointDeltaX0 + pointDeltaX1;

					if (Math.abs(deltaXSum) > Float.MIN_VALUE) {
						// The pivot splits the previous pair in proportion to the first finger's
						// share of the total movement, clamped between the fingers: previous 100
						// and 300 moving by 2 and 6 give 100 + 200 * 2 / 8 = 150, and a result
						// outside the pair snaps to the nearer finger.
						prevPointCenterX = prevPointerX0
								+ (prevPointerX1 - prevPointerX0)	* (pointDeltaX0 / deltaXSum);

						if (prevPointCenterX < prevPointerX0
								&& prevPointCenterX < prevPointerX1) {
							prevPointCenterX = prevPointerX0 < prevPointerX1 ? prevPointerX0	: prevPointerX1;
						} else if (prevPointCenterX > prevPointerX0	&& prevPointCenterX > prevPointerX1) {
							prevPointCenterX = prevPointerX0 > prevPointerX1 ? prevPointerX0	: prevPointerX1;
						}

						// coeff is old spacing over new spacing: fingers spreading give coeff
						// below 1 and a narrower window, that is, zoom in. Ratios farther than 0.2
						// from 1 in one event are not applied.
						float coeff = (prevPointerX1 - prevPointerX0) / (pointerX1 - pointerX0);
						if (Math.abs(coeff - 1) < 0.2) {
							// Only zooming in is blocked at the minimum span; zooming out is still
							// allowed.
							if (coeff < 1 && dataMaxShow[0] - dataMinShow[0] <= SCALE_INTV_MIN) {
								// The positions are still recorded, so the next step starts from here.
								prevPointerX0 = pointerX0;
								prevPointerX1 = pointerX1;
								return true;
							}

							// The pivot's data value stays under the same pixel: each bound's
							// distance from it is scaled by coeff, then clamped back into the full
							// range. Window 0..120 with pivot 60 and coeff 0.98 becomes
							// 1.2..118.8.
							float prevPointCenter = getXData(prevPointCenterX);
							dataMinShow[0] = prevPointCenter	- (prevPointCenter - dataMinShow[0]) * coeff;
							if (dataMinShow[0] < dataMin[0]	|| dataMinShow[0] > dataMax[0]) {
								dataMinShow[0] = dataMin[0];
							}
							dataMaxShow[0] = prevPointCenter	+ (dataMaxShow[0] - prevPointCenter) * coeff;
							if (dataMaxShow[0] < dataMin[0]	|| dataMaxShow[0] > dataMax[0]) {
								dataMaxShow[0] = dataMax[0];
							}

							delegate.onChartViewResize();
						}
					}
				}
			}

			prevPointerX0 = pointerX0;
			prevPointerX1 = pointerX1;
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	/**
	 * A tap clears the cursor and selection and notifies the delegate.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		divX = -1;
		selectStartX = -1;
		selectEndX = -1;

		delegate.onChartViewResize();
		return false;
	}

	/**
	 * Picks the smallest step from the ladder 1, 3, 6 or 12 units of SCALE_UNIT_DATE, or any whole
	 * multiple of 24 units, that is at least timeIntv; with the unit at 60, 200 gives 360 and 2000
	 * gives 2880.
	 */
	public static float GetStepDate(float timeIntv) {
		float stepDate = 1;

		if (timeIntv <= SCALE_UNIT_DATE) {
			stepDate = SCALE_UNIT_DATE;
		} else if (timeIntv <= SCALE_UNIT_DATE * 3) {
			stepDate = SCALE_UNIT_DATE * 3;
		} else if (timeIntv <= SCALE_UNIT_DATE * 6) {
			stepDate = SCALE_UNIT_DATE * 6;
		} else if (timeIntv <= SCALE_UNIT_DATE * 12) {
			stepDate = SCALE_UNIT_DATE * 12;
		} else {
			int k = 1;
			while (timeIntv > SCALE_UNIT_DATE * 24 * k) {
				k++;
			}

			stepDate = SCALE_UNIT_DATE * 24 * k;
		}

		return stepDate;
	}

	/**
	 * Rounds an interval up to a multiple of 5 times a power of ten: the interval is scaled into
	 * 10..100 by powers of ten, then step = (floor(scaled / 4) + 1) * 5 * 10^k, which always
	 * exceeds 1.25 times the input. 37 gives 50, 250 gives 25 at k = 1 and so 350, 0.37 gives 0.5;
	 * zero or negative input returns 1.
	 */
	public static float GetStepData(float dataIntv) {
		float stepData = 1;

		if (dataIntv < Float.MIN_VALUE) {
			stepData = 1;
		} else {
			int k = 0;
			float intv = dataIntv;

			if (intv >= 100) {
				while (intv >= 100) {
					intv /= 10;
					k++;
				}
			}

			if (intv < 10) {
				while (intv < 10) {
					intv *= 10;
					k--;
				}
			}

			stepData = (float) ((int) (1.0 * intv / 4.0 + 1.0) * 5 * Math.pow(10.0, k));
		}

		return stepData;
	}

	/**
	 * Tick settings for one axis: short or long mode, a tick length converted from SCALE_LEN when
	 * the object is built, and a style whose colour, width and path effect paint the ticks or
	 * gridlines.
	 */
	public static class TRKChartScaleKind {
		public static final int KIND_SHORT = 0;
		public static final int KIND_LONG = 1;

		public static int SCALE_LEN = 5;

		public int kind = KIND_SHORT;

		private int scaleLen;

		private TRKChartDataStyle style;

		public TRKChartScaleKind(Context c) {
			kind = KIND_SHORT;

			scaleLen = HTUtilSize.GetPxFromDip(c, SCALE_LEN);

			style = new TRKChartDataStyle();
		}

		public TRKChartDataStyle getStyle() {
			return style;
		}

		public int getScaleLen() {
			return scaleLen;
		}
	}

	/**
	 * One data set: values.get(0) is the X array and each later column a Y array read at the same
	 * indices, so no Y array may be longer than the X array; the style and intro (legend text) at
	 * the same column index belong to it. All columns start visible, and the chart view reads the
	 * private lists directly.
	 */
	public static class TRKChartData {
		public static final int KIND_NONE = 0;
		public static final int KIND_SUM = 1;
		public static int KIND = KIND_NONE;

		public boolean[] arrFlagShow = new boolean[20];

		private ArrayList<float[]> values = new ArrayList<float[]>();
		private ArrayList<TRKChartDataStyle> styles = new ArrayList<TRKChartDataStyle>();
		private ArrayList<String> intros = new ArrayList<String>();

		public TRKChartData() {
			for (int i = 0; i < arrFlagShow.length; i++) {
				arrFlagShow[i] = true;
			}
		}

		public ArrayList<float[]> getArrData() {
			return values;
		}

		public ArrayList<TRKChartDataStyle> getArrDataStyle() {
			return styles;
		}

		public ArrayList<String> getArrDataIntro() {
			return intros;
		}
	}

	/**
	 * Look and role of one column. kind carries the axis in its tens digit (0 X, 1 left Y, 2 right
	 * Y) and in its units digit whether a Y series is linear (1) or a step series (2); widthRect
	 * is a bar width in X data units, and dataArea is the running area total written during
	 * drawing.
	 */
	public static class TRKChartDataStyle {
		public static final int KIND_X = 0;
		public static final int KIND_Y1 = 11;
		public static final int KIND_Y1_STEP = 12;
		public static final int KIND_Y2 = 21;
		public static final int KIND_Y2_STEP = 22;

		public static final int STATUS_NONE = 0;
		public static final int STATUS_SUM = 1;
		// ***********************************************************************************
		// field & attribute-access-methods
		// ***********************************************************************************

		// >>> private >>>

		private int kind = 0;
		private int status = STATUS_NONE;
		/**
		 * Enables the selection fill and the area read-out for this series; both constructors
		 * start it off.
		 */
		private boolean flagArea = false;
		private float dataArea = 0;

		private PathEffect lineEffect = null;

		private int color = Color.BLACK;
		private int colorFill = Color.YELLOW;
		private int widthLine = 2;
		private int widthRect = -1;

		public TRKChartDataStyle() {
			super();

			kind = 0;
			status = STATUS_NONE;
			flagArea = false;
			dataArea = 0;

			lineEffect = null;
			color = Color.BLACK;
			colorFill = Color.YELLOW;
			widthLine = 2;
			widthRect = -1;
		}

		public TRKChartDataStyle(int kind, int status, PathEffect lineEffect,
				int color, int colorFill, int widthLine, int widthRect) {
			super();

			this.kind = kind;
			this.status = status;
			this.flagArea = false;
			this.dataArea = 0;

			this.lineEffect = lineEffect;
			this.color = color;
			this.colorFill = colorFill;
			this.widthLine = widthLine;
			this.widthRect = widthRect;
		}

		public int getKind() {
			return kind;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public boolean isFlagArea() {
			return flagArea;
		}

		public void setFlagArea(boolean flagArea) {
			this.flagArea = flagArea;
		}

		public float getDataArea() {
			return dataArea;
		}

		public void setDataArea(float dataArea) {
			this.dataArea = dataArea;
		}

		public PathEffect getLineEffect() {
			return lineEffect;
		}

		public void setLineEffect(PathEffect lineEffect) {
			this.lineEffect = lineEffect;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getColorFill() {
			return colorFill;
		}

		public void setColorFill(int colorFill) {
			this.colorFill = colorFill;
		}

		public int getWidthLine() {
			return widthLine;
		}

		public void setWidthLine(int widthLine) {
			this.widthLine = widthLine;
		}

		public int getWidthRect() {
			return widthRect;
		}

		public void setWidthRect(int widthRect) {
			this.widthRect = widthRect;
		}
	}

	/**
	 * Horizontal reference lines: each column is one Float value with its own style, which picks
	 * the axis and look, and an intro used as its legend text.
	 */
	public static class TRKChartLineData {
		public boolean[] arrFlagShow = new boolean[20];

		private ArrayList<Float> values = new ArrayList<Float>();
		private ArrayList<TRKChartDataStyle> styles = new ArrayList<TRKChartDataStyle>();
		private ArrayList<String> intros = new ArrayList<String>();

		public TRKChartLineData() {
			for (int i = 0; i < arrFlagShow.length; i++) {
				arrFlagShow[i] = true;
			}
		}

		public ArrayList<Float> getArrData() {
			return values;
		}

		public ArrayList<TRKChartDataStyle> getArrDataStyle() {
			return styles;
		}

		public ArrayList<String> getArrDataIntro() {
			return intros;
		}
	}

	/**
	 * Callbacks the view relies on for all text and area values. The Div formatters label the
	 * cursor and legend, the plain ones the axis ticks and reference lines; onChartViewDataShow
	 * returns the area of one selected piece, and onChartViewResize is called after gestures
	 * change the cursor, the selection or the window.
	 */
	public interface TRKGestureChartViewDelegate {
		public String onChartViewXLabelShow(float data0);
		public String onChartViewY1LabelShow(float data1);
		public String onChartViewY2LabelShow(float data2);

		public String onChartViewDivXLabelShow(float divData0);
		public String onChartViewDivY1LabelShow(float divData1);
		public String onChartViewDivY2LabelShow(float divData2);
		public String onChartViewDivDataXLabelShow(float dataArea, int dataIndex, int columnIndex);
		public String onChartViewDivDataY1LabelShow(float dataArea, int dataIndex, int columnIndex);
		public String onChartViewDivDataY2LabelShow(float dataArea, int dataIndex, int columnIndex);
		public float onChartViewDataShow(float dataAreaStartX, float dataAreaStartY, float dataAreaEndX, float dataAreaEndY, int dataIndex, int columnIndex);

		public void onChartViewResize();
	}
}
