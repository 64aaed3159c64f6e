/*
 * Custom Android view that draws either a bar chart or a multi-series line chart with up to two Y
 * axes, horizontal reference lines and date labels on the X axis. Callers fill the public string
 * lists and settings. Each onDraw parses mArrData into the float table mLineData and marks which
 * series count, then initVars derives the axis origins, steps and lengths, and drawView renders
 * with them. Row 0 of the data always holds the X values, while mArrDataKind and mArrLineKind send
 * each series or reference line to the left or right axis. getX and getY map data values to pixels
 * from the fields initVars fills, so their results only fit the data and size of the frame that
 * ran it.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.telbelio.app.util.HTUtilData;
import com.telbelio.app.util.HTUtilSize;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * All configuration lives in public mutable fields that are read on every draw; nothing here
 * triggers a redraw when a caller changes them.
 */
public class TRKChartView extends View {
	private static final String logTag = TRKChartView.class.getSimpleName();
	// 自定义控件的参数
	public static final double CHART_EPS = 1.0e-8;
	public static final int CHART_TYPE_BAR = 1; // 图表的类型,柱状图
	public static final int CHART_TYPE_LINE = 2; // 图表的类型,曲线图
	public static final int CHARTDATA_KIND_X = 0; // X轴
	public static final int CHARTDATA_KIND_Y1 = 1; // 左侧Y轴
	public static final int CHARTDATA_KIND_Y2 = 2; // 右侧Y轴
	
	public static final int CHARTYLBL_TYPE_NONE = 0; // 通用样式，值不从0开始
	public static final int CHARTYLBL_TYPE_RAIN = 1; // 降水样式，值从0开始
	public static final int CHARTYLBL_TYPE_WATER = 2; // 水文样式
	
	public static final int CHARTARROW_TYPE_NONE = 0; // 无箭头
	public static final int CHARTARROW_TYPE_SHOW = 1; // 显示箭头
	public static final int CHARTSCALE_TYPE_SHORT = 1; // 两侧短刻度
	public static final int CHARTSCALE_TYPE_LONG = 2; // 两侧长刻度
	/**
	 * Column count of mLineData, so each series holds at most this many points.
	 */
	public static final int CHART_MAX_NUM = 20000;
	public static final int CHART_UNIT = -2;
	/**
	 * Pixel gap between a tick label and the axis or gridline it annotates.
	 */
	public static final int CHART_OFFSET_TXT = 3;
	
	/**
	 * Also picks which edge reserves mArrowLen: bar charts reserve it at the top in getY, line
	 * charts at the right in getX.
	 */
	public int mChartType = CHART_TYPE_BAR; // 图表的类型
	public int mWidth;
	public int mHeight;
	/**
	 * The RAIN and WATER styles change how initVars rounds the Y range and picks its steps.
	 */
	public int mChartYLblType = CHARTYLBL_TYPE_NONE;
	public String mStrLblX; // 横轴的标题
	public String mStrLblY1; // 左侧纵轴的标题
	public String mStrLblY2; // 右侧纵轴的标题
	
	// 数据的Y轴种类:0--X轴 1--左侧Y轴 2--右侧Y轴
	public ArrayList<ArrayList<String>> mArrData; // 显示的数据(数组)
	/**
	 * Needs at least one entry per row of mArrData, because initVars and drawView index it by row
	 * number.
	 */
	public ArrayList<Integer> mArrDataKind; // 显示数据的种类:0--X 1--左侧Y轴 2--右侧Y轴
	public ArrayList<String> mArrLine; // 折线的值(数组)
	/**
	 * Parallel to mArrLine and indexed the same way, as are mArrLineIntro and mLineColor.
	 */
	public ArrayList<Integer> mArrLineKind; // 折线值的种类:0--X 1--左侧Y轴 2--右侧Y轴
	public ArrayList<String> mArrLineIntro; // 折线的名称(数组)
	/**
	 * Set in onDraw from the size of row 0, so every other row must have at least this many
	 * entries.
	 */
	public int mCount = 0; // 数据的个数(单组)
	/**
	 * Bar charts use the row count minus 2, line charts the row count minus 1. drawView draws line
	 * series 1 to mLineNum and shows the right axis only when this is above 1.
	 */
	public int mLineNum; // 数据的组数(除了X坐标轴)==数据/直线的个数
	/**
	 * Row i holds the parsed values of mArrData row i, so mArrData can have at most 10 rows.
	 * Entries past mCount keep older values but are never read.
	 */
	public float mLineData[][]; // 实际的要显示的数据列表 // 折线数据数组
	/**
	 * Rows 0 and 1 are always 1. Later rows are 1 only if some value is non-zero. Only the Y range
	 * code in initVars reads these flags; drawView still draws every line series.
	 */
	public int mLineShowFlag[]; // 每条折线１显示，０不显示
	public int mX_Num = 6; // X轴坐标的个数
	public int mY_Num = 5; // Y轴坐标的个数
	/**
	 * getXLabel reads each X value as a number of hours after this date.
	 */
	public Date mDateStart; // 第一个刻度的日期
	public SimpleDateFormat mSDF = new SimpleDateFormat("dd日HH时"); // 时间的格式
	public int mArrowType = CHARTARROW_TYPE_NONE; // 箭头的类型
	public int mArrowLen = 30; // 箭尾的长度
	public int mArrowWidth = 5; // 箭尖的宽度
	public int mArrowHeight = 15; // 箭尖的高度
	public int mScaleType = CHARTSCALE_TYPE_SHORT; // 刻度线的类型
	public int mScaleLen = 5; // 刻度线的长度
	public int mPadding_Left = 24; // 距边界的距离
	public int mPadding_Right = 24; // 距边界的距离
	public int mPadding_Top = 30; // 距边界的距离
	public int mPadding_Bottom = 30; // 距边界的距离
	public float mItemWidth; // Item柱状图的宽度
	public int mRectWidth = 3; // 每个数据点的宽度
	public int mRectColor = Color.YELLOW; // 每个数据点的颜色
	public int[] mDataColor = { Color.BLACK, Color.BLUE, Color.rgb(255, 128, 0),
			Color.GREEN, Color.YELLOW }; // 每个数据点的颜色
	public int[] mLineColor = { Color.RED, Color.BLUE, Color.rgb(255, 128, 0),
			Color.GREEN, Color.YELLOW }; // 水平线的颜色
	
	public int mSizeAxis = 12; // 文字轴的大小
	public int mSizeScale = 12; // 文字刻度的大小
	/**
	 * Pixels per GBK byte per unit of text size. drawView uses it to estimate text width for
	 * centring and right alignment.
	 */
	public float mSwh = 0.5f; // 文字的宽度系数
		
	public double mXInit; // X轴最低位置
	public double mXStep; // X轴步长
	public double mXLen; // X轴长度
	/**
	 * When both are -1, initVars derives the range from the data. Any other pair is used as the
	 * exact axis range.
	 */
	public double xMin; // X轴最小值
	public double xMax; // X轴最大值
	/**
	 * Decimal exponent of the X step; within this class it only reaches the log line.
	 */
	public int mXE;
	// mX_Num * mXStep = mXLen
	public double[] mYInit; // Y轴最低位置
	public double[] mYStep; // Y轴步长
	public double[] mYLen; // Y轴长度
	/**
	 * Decimal exponent of each Y step. drawView switches that axis's tick labels to
	 * mantissa-E-exponent form when its magnitude is above 2.
	 */
	public int[] mYE;
	// mY_Num * mYStep = mYLen
	public double[] yMin; // Y轴最小值
	public double[] yMax; // Y轴最大值

	public TRKChartView(Context context) {
		super(context);
		
		initDefaults(context);
	}

	public TRKChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initDefaults(context);
	}

	// 定义View的默认参数
	private void initDefaults(Context context) {
		mChartType = CHART_TYPE_BAR;
		mStrLblX = "";
		mStrLblY1 = "";
		mStrLblY2 = "";
		
		mCount = 0;
		mLineNum = 0;
		mLineData = new float[10][CHART_MAX_NUM];
		mLineData[0][0] = 0.0f;
		mLineData[0][1] = 0.0f;
		mLineData[0][2] = 0.0f;
		mLineData[0][3] = 0.0f;
		mLineData[0][4] = 0.0f;
		mLineData[0][5] = 0.0f;
		mLineData[0][6] = 0.0f;
		mLineData[0][7] = 0.0f;
		mLineData[0][8] = 0.0f;
		mLineData[0][9] = 0.0f;
		mLineShowFlag = new int[10];
		
		mX_Num = 6;
		mY_Num = 5;
		
		xMin = -1;
		xMax = -1;

		mArrowType = CHARTARROW_TYPE_NONE;
		// Each size is replaced by the HTUtilSize.GetPxFromDip result for its current value. This
		// only runs from the constructors, so the field defaults are the inputs; a second call
		// would feed the earlier results back in.
		mArrowLen = HTUtilSize.GetPxFromDip(context, mArrowLen);
		mArrowWidth = HTUtilSize.GetPxFromDip(context, mArrowWidth);
		mArrowHeight = HTUtilSize.GetPxFromDip(context, mArrowHeight);
		// Overrides the field default of SHORT, so gridlines span the whole plot unless a caller
		// changes it.
		mScaleType = CHARTSCALE_TYPE_LONG;
		mScaleLen = HTUtilSize.GetPxFromDip(context, mScaleLen);
		mPadding_Left = HTUtilSize.GetPxFromDip(context, mPadding_Left);
		mPadding_Right = HTUtilSize.GetPxFromDip(context, mPadding_Right);
		mPadding_Top = HTUtilSize.GetPxFromDip(context, mPadding_Top);
		mPadding_Bottom = HTUtilSize.GetPxFromDip(context, mPadding_Bottom);
		mRectWidth = HTUtilSize.GetPxFromDip(context, mRectWidth);
		
		mSizeAxis = HTUtilSize.GetPxFromDip(context, mSizeAxis);
		mSizeScale = HTUtilSize.GetPxFromDip(context, mSizeScale);
		mSwh = 0.5f;
		
		mArrData = new ArrayList<ArrayList<String>>();
		mArrDataKind = new ArrayList<Integer>();
		mArrLine = new ArrayList<String>();
		mArrLineKind = new ArrayList<Integer>();
		mArrLineIntro = new ArrayList<String>();
		
		// 起始日期为两天前
		Date dateTemplate = new Date();
		Calendar calTemplate = Calendar.getInstance();
		calTemplate.setTime(dateTemplate);
		calTemplate.add(Calendar.DATE, -2);
		mDateStart = calTemplate.getTime();
		
		// Length 3 so the CHARTDATA_KIND values 1 and 2 can be used directly as indices.
		mYInit = new double[3];
		mYStep = new double[3];
		mYLen = new double[3];
		mYE = new int[3];	
		yMin = new double[3];
		yMax = new double[3];
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Size is read on every frame so getX and getY follow layout changes.
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		
		mCount = 0;
		// With fewer than two rows there is no X plus Y pair, so mCount stays 0 and nothing is
		// drawn, not even the background. mLineNum then keeps its previous value.
		if (mArrData == null || mArrData.size() < 2) {
			mCount = 0;
		} else {
			mCount = mArrData.get(0).size();
			// 读取数据并判断每组是否显示
			for (int i=0; i<mArrData.size(); i++) {
				ArrayList<String> arrItemData = mArrData.get(i);
				boolean flagShow = false;
				for (int j=0; j<mCount; j++) {
					mLineData[i][j] = HTUtilData.GetDataFloat(arrItemData.get(j));
					if (!flagShow) {
						// Any non-zero value marks the row as holding data. All-zero rows after
						// row 1 get flag 0 and drop out of the Y range.
						if (Math.abs(mLineData[i][j]) > Float.MIN_VALUE) {
							flagShow = true;
						}
					}
				}
				if (flagShow || i < 2) {
					mLineShowFlag[i] = 1;
				} else {
					mLineShowFlag[i] = 0;
				}
			}
			
			if (mChartType == CHART_TYPE_BAR) {
				mLineNum = mArrData.size() - 2;
			} else if (mChartType == CHART_TYPE_LINE) {
				mLineNum = mArrData.size() - 1; //  减去 X
			}
		}
		// initVars must run before drawView, because it fills the axis fields that getX and getY
		// divide by.
		initVars();
		if (mCount > 0) {
			drawView(canvas);
		}
	}

	// 初始化各种变量: 只初始化，不画图
	public void initVars() {
		if (mCount <= 0) {
			return;
		}
		
		// 1.估算X轴参数及基本信息
		if(xMin == -1 && xMax == -1) {
			// Locals: the fields stay -1/-1 (no range given by the app), so every frame works the range out anew.
			double xMin = mLineData[0][0];
			double xMax = mLineData[0][0];
			// 1.1计算横坐标最大最小值
			for (int i = 1; i < mCount; i++) {
				// Only values above Float.MIN_VALUE can widen the range, so later zero or negative
				// X values are ignored. The first point still seeds both ends whatever its value.
				if (mLineData[0][i] > Float.MIN_VALUE) {
					if (xMin > mLineData[0][i])
						xMin = mLineData[0][i];
				}
				if (mLineData[0][i] > Float.MIN_VALUE) {
					if (xMax < mLineData[0][i])
						xMax = mLineData[0][i];
				}
			}
			// 1.2计算横坐标各个基本信息
			// mXInit, mXLen, mXStep, mXE
			mXE = 0;
			// Flat X data: the step is 1 and the axis is centred on the value. For xMax = 5 and 6
			// ticks, the start is 5 - 3 = 2, so the axis runs 2 to 8.
			if(xMax - xMin < CHART_EPS){
				mXStep = Math.pow(10, mXE);
				mXInit = ((int)(xMax / mXStep) - (int)(mX_Num / 2.0)) 
						* mXStep;
			} else {
				// The per-tick width is scaled into [1,10) while mXE counts the powers of ten; the
				// step is then the next whole number above it, times 10^mXE. For X from 0 to 48
				// with 6 ticks: wdMax = 8, so the step is 9, the start is 0 and the length is 54.
				double wdMax = (xMax - xMin)/mX_Num;
				if (wdMax >= 10) {
					while (wdMax >= 10) {
						wdMax /= 10;
						mXE++;
					}
				}
				if (wdMax < 1) {
					while (wdMax < 1) {
						wdMax *= 10;
						mXE--;
					}
				}
				mXStep = (int)(wdMax+1) * Math.pow(10, mXE);
				// Steps below 0.01 are raised to 0.01, and the start moves one step lower.
				if (mXStep < Math.pow(10, -2)) {
					mXStep = Math.pow(10, -2);
					mXInit = (int) (xMin / mXStep) * mXStep - mXStep;
				} else {
					mXInit = (int) (xMin / mXStep) * mXStep;
				}
			}
			mXLen = mXStep * mX_Num;
		} else {
			// A caller-given range is used as is, split into mX_Num equal steps with no rounding.
			mXInit = xMin;
			mXLen = xMax - xMin;
			mXStep = mXLen / mX_Num;
			mXE = 0;
			double wdMax = (xMax - xMin)/mX_Num;
			if (wdMax >= 10) {
				while (wdMax >= 10) {
					wdMax /= 10;
					mXE++;
				}
			}
			if (wdMax < 1) {
				while (wdMax < 1) {
					wdMax *= 10;
					mXE--;
				}
			}
		}
		Log.e(logTag, "Chart = XInit: " + mXInit + ", XLen: " + mXLen + ", XStep: " + mXStep + ", XE: " + mXE); 

		// 2.计算柱宽
		if (mXLen > 0) {
			int widthPlot;
			// The same plot width as getX: bar charts reserve no arrow length at the right end.
			if (mChartType == CHART_TYPE_BAR) {
				widthPlot = mWidth - mPadding_Left - mPadding_Right;
			} else {
				widthPlot = mWidth - mPadding_Left - mPadding_Right - mArrowLen;
			}
			// Converts mItemWidth from X units into pixels. For example, mItemWidth 1 with mXLen
			// 54 and a 540 px plot gives 10 px. This is skipped when mXLen is not positive, so
			// mRectWidth keeps its last value.
			mRectWidth = (int)(mItemWidth/mXLen * widthPlot); // mXLen 为横轴的值
		}
		
		// 3.计算Y轴参数的基本信息
		// 3.1计算左侧纵坐标最大最小值
		yMin[1] = 10e19f;
		yMax[1] = -10e19f;
		for (int i = 1; i < mArrData.size(); i++) {
			if (mLineShowFlag[i] != 1) {
				continue;
			}
			if (mArrDataKind.get(i) != CHARTDATA_KIND_Y1) {
				continue;
			}
			for(int j = 0; j < mCount; j++) {
				// The minimum only accepts values above Float.MIN_VALUE, while the maximum accepts
				// any value. Zero and negative points therefore never pull the axis down.
				if (yMin[1] > mLineData[i][j]) {
					if (mLineData[i][j] > Float.MIN_VALUE) {
						yMin[1] = mLineData[i][j];
					}
				}
				if (yMax[1] < mLineData[i][j]) {
					yMax[1] = mLineData[i][j];
				}
			}
		}
		// Reference lines on this axis widen the range too, so they always fall inside the plot.
		if (mArrLine != null && mArrLine.size() > 0) {
			for(int i = 0; i < mArrLine.size(); i++) {
				if (mArrLineKind.get(i) != CHARTDATA_KIND_Y1) {
					continue;
				}
				float data = HTUtilData.GetDataFloat(mArrLine.get(i));
				if (data < yMin[1] && data > Float.MIN_VALUE) {
					yMin[1] = data;
				}
				if ( data > yMax[1]) {
					yMax[1] = data;
				}
			}
		}
		// No usable values leaves min above max. Both are then set to 0, which later takes the
		// flat branch.
		if (yMin[1] > yMax[1]) {
			yMin[1] = 0;
			yMax[1] = 0;
		}
		// 3.2计算右侧纵坐标最大最小值
		yMin[2] = 10e19f;
		yMax[2] = -10e19f;
		for (int i = 1; i < mArrData.size(); i++) {
			if (mLineShowFlag[i] != 1) {
				continue;
			}
			if (mArrDataKind.get(i) != CHARTDATA_KIND_Y2) {
				continue;
			}
			for(int j = 0; j < mCount; j++) {
				if (yMin[2] > mLineData[i][j]) {
					if (mLineData[i][j] > Float.MIN_VALUE) {
						yMin[2] = mLineData[i][j];
					}
				}
				if (yMax[2] < mLineData[i][j]) {
					yMax[2] = mLineData[i][j];
				}
			}
		}
		if (mArrLine != null && mArrLine.size() > 0) {
			for(int i = 0; i < mArrLine.size(); i++) {
				if (mArrLineKind.get(i) != CHARTDATA_KIND_Y2) {
					continue;
				}
				float data = HTUtilData.GetDataFloat(mArrLine.get(i));
				if (data < yMin[2] && data > Float.MIN_VALUE) {
					yMin[2] = data;
				}
				if ( data > yMax[2]) {
					yMax[2] = data;
				}
			}
		}
		if (yMin[2] > yMax[2]) {
			yMin[2] = 0;
			yMax[2] = 0;
		}
		if (mChartType == CHART_TYPE_BAR) {
			if (mChartYLblType == CHARTYLBL_TYPE_RAIN) {
				yMin[1] = 0;
				// Rain bars start at 0 and the top rises to the next multiple of 10 above the
				// maximum: 23 becomes 30, and 30 becomes 40.
				yMax[1] = ((int)(yMax[1] / 10) + 1) * 10;
			}
		} else if (mChartType == CHART_TYPE_LINE) {
			if (mChartYLblType == CHARTYLBL_TYPE_WATER) {
				// The water style pads the left axis by one unit each way, truncated toward zero.
				// A range of 12.3 to 15.8 becomes 11 to 16.
				yMin[1] = ((int)(yMin[1] - 1));
				yMax[1] = ((int)(yMax[1] + 1));
			}
		}

		// 3.3计算左右纵坐标基本信息
		for (int k = 1; k <= 2; k++) {	
			mYE[k] = 0;
			// 3.4.1.1 处理纯平直线
			if (yMax[k] - yMin[k] < CHART_EPS) {
				mYStep[k] = Math.pow(10, mYE[k]);
				mYInit[k] = ((int)(yMax[k] / mYStep[k]) - (int)(mY_Num / 2.0)) * mYStep[k];
				if ((mChartYLblType == CHARTYLBL_TYPE_RAIN) ||
						(mChartYLblType == CHARTYLBL_TYPE_WATER)) {
					if (mYInit[k] < 0) {
						mYInit[k] = 0; // 起点为正(用于正向数据)
					}
				}
				
			} else {
				// 3.4.1.2 非平直线，根据数据类型进行非等距绘制数据
				if (mChartYLblType == CHARTYLBL_TYPE_RAIN) {
					mYInit[k] = 0;
					mYE[k] = 0; //　通过动态调整数值的范围，减短Y轴的坐标(降雨量)
					mYStep[k] = (yMax[k] - yMin[k]) / mY_Num;
				} else if(mChartYLblType == CHARTYLBL_TYPE_WATER) {
					mYInit[k] = yMin[k];
					mYE[k] = 0;
					// The left axis ends exactly at yMax. The right axis divides by one fewer step
					// while still drawing mY_Num steps, so it reaches one step past yMax.
					if (k == 1) {
						mYStep[k] = (yMax[k] - yMin[k]) / mY_Num;
					} else {
						mYStep[k] = (yMax[k] - yMin[k]) / (mY_Num - 1);
					}
				} else {
					// 3.4.1.3 其他数据类型为等距绘制
					double wdMax = (yMax[k] - yMin[k])/(mY_Num - 1);
					if (wdMax >= 10) {
						while (wdMax >= 10) {
							wdMax /= 10;
							mYE[k]++;
						}
					}
					if (wdMax < 1) {
						while (wdMax < 1) {
							wdMax *= 10;
							mYE[k]--;
						}
					}
					mYStep[k] = (int)(wdMax+1)* Math.pow(10, mYE[k]);		
					if(mYStep[k] < Math.pow(10, -2)){
						mYStep[k] = Math.pow(10, -2);
						if (yMin[k] > -CHART_EPS) {
							// Clamped tiny steps lower the start by one extra step.
							mYInit[k] = (int)(yMin[k] / mYStep[k]) * mYStep[k] - mYStep[k];
						} else {
							mYInit[k] = ((int)(yMin[k] / mYStep[k]) - 1) * mYStep[k]
									- mYStep[k];
						}
					} else {
						if (yMin[k] > -CHART_EPS) {
							mYInit[k] = (int)(yMin[k] / mYStep[k]) * mYStep[k];
						} else {
							// The int cast truncates toward zero, so negative minimums subtract
							// one more step. For yMin -5 and a step of 7: (int)(-0.71) = 0, so the
							// start is -7.
							mYInit[k] = ((int)(yMin[k] / mYStep[k]) - 1) * mYStep[k];
						}
						
					}
				}
			}
			// The axis length is always the step times the tick count, so the top tick falls at
			// mYInit + mYLen.
			mYLen[k] = mYStep[k] * mY_Num;
		}
	}

	public void drawView(Canvas canvas) {
		canvas.drawColor(Color.rgb(184, 230, 254)); 
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int startPosX;
		int endPosX;
		int xInitPosY;
		int xEndPosY;
		int yBottom;
		int yTop;
		int startPosY;
		int endPosY;
		int yInitPosX;
		// The zeroed arrow sizes stay in the fields, so later frames keep them at zero even if
		// mArrowType changes.
		if (mArrowType == CHARTARROW_TYPE_NONE) {
			mArrowLen = 0;
			mArrowWidth = 0;
			mArrowHeight = 0;
		}

		// 绘制横向轴线及刻度线
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		// The X axis is drawn at the left axis's lowest value, and its ends come from the same
		// getX mapping as the data.
		startPosX = getX(mXInit, mChartType);
		endPosX = getX(mXInit + mXStep * mX_Num, mChartType);
		xInitPosY = getY(mYInit[1], 1, mChartType);
		canvas.drawLine(startPosX, xInitPosY, endPosX, xInitPosY, paint);
		// The top border is drawn only without arrows, so the plot is then a closed box.
		if (mArrowType == CHARTARROW_TYPE_NONE) {
			xEndPosY = getY(mYInit[1] + mYStep[1] * mY_Num, 1, mChartType);
			canvas.drawLine(startPosX, xEndPosY, endPosX, xEndPosY, paint);
		}
		paint.setStrokeWidth(1);
		paint.setColor(Color.GRAY);
		// Long mode draws a gridline across the plot at every tick above the base; short mode
		// draws a stub of mScaleLen at the left edge.
		if (mScaleType == CHARTSCALE_TYPE_LONG) {
			for (int i = 1; i <= mY_Num; i++) {
				yInitPosX = getY(mYInit[1] + mYStep[1] * i, 1, mChartType);
				canvas.drawLine(startPosX, yInitPosX, endPosX, yInitPosX, paint);
			}
		} else {
			for (int i = 1; i <= mY_Num; i++) {
				yInitPosX = getY(mYInit[1] + mYStep[1] * i, 1, mChartType);
				canvas.drawLine(startPosX, yInitPosX, startPosX + mScaleLen,
						yInitPosX, paint);
			}
		}
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		// 2.1.2最右端箭头 (in the mArrowLen that line charts reserve at the right end, see getX)
		if (mChartType == CHART_TYPE_LINE) {
			canvas.drawLine(mWidth - mPadding_Right - mArrowLen, mHeight - mPadding_Bottom, mWidth
					- mPadding_Right, mHeight - mPadding_Bottom, paint); // 箭尾的线
			canvas.drawLine(mWidth - mPadding_Right - mArrowHeight, mHeight - mPadding_Bottom - mArrowWidth,
					mWidth - mPadding_Right, mHeight - mPadding_Bottom, paint); // 箭尖的上边线
			canvas.drawLine(mWidth - mPadding_Right - mArrowHeight, mHeight - mPadding_Bottom + mArrowWidth,
					mWidth - mPadding_Right, mHeight - mPadding_Bottom, paint); // 箭尖的下边线
		}

		// 绘制纵向轴线及刻度线
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		yBottom = getY(mYInit[1], 1, mChartType);
		yTop = getY(mYInit[1] + mYStep[1] * mY_Num, 1, mChartType);
		startPosY = getX(mXInit, mChartType);
		canvas.drawLine(startPosY, yBottom, startPosY, yTop, paint);
		if (mArrowType == CHARTARROW_TYPE_NONE) {
			endPosY = getX(mXInit + mXStep * mX_Num, mChartType);
			canvas.drawLine(endPosY, yBottom, endPosY, yTop, paint);
		}
		paint.setStrokeWidth(1);
		paint.setColor(Color.GRAY);
		if (mScaleType == CHARTSCALE_TYPE_LONG) {
			for (int i = 1; i <= mX_Num; i++) {
				startPosY = getX(mXInit + mXStep * i, mChartType);
				canvas.drawLine(startPosY, yBottom, startPosY, yTop, paint);
			}
		} else {
			// Short ticks start at i = 0 and rise from the bottom axis; long gridlines skip 0,
			// where the axis line already sits.
			for (int i = 0; i <= mX_Num; i++) {
				startPosY = getX(mXInit + mXStep * i, mChartType);
				canvas.drawLine(startPosY, yBottom, startPosY, yBottom - mScaleLen,
						paint);
			}
		}
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		// 2.2.2最左端箭头
		if (mArrowType == CHARTARROW_TYPE_SHOW) {
			canvas.drawLine(mPadding_Left, mPadding_Top + mArrowLen, mPadding_Left, mPadding_Top, paint); // 箭尾的线
			canvas.drawLine(mPadding_Left + mArrowWidth, mPadding_Top + mArrowHeight, mPadding_Left, mPadding_Top,
					paint); // 箭尖的上边线
			canvas.drawLine(mPadding_Left - mArrowWidth, mPadding_Top + mArrowHeight, mPadding_Left, mPadding_Top,
					paint); // 箭尖的下边线
		}
		if (mCount > 0) {
			// 3.绘制相应的数据
			if (mChartType == CHART_TYPE_BAR) {
				paint.setStyle(Style.FILL);
				paint.setColor(mRectColor); // 柱状图的填充颜色
				Paint paintLine = new Paint();
				paintLine.setAntiAlias(true);
				paintLine.setStyle(Style.STROKE);
				paintLine.setColor(Color.GRAY);// 柱状图的边框颜色
				paintLine.setStrokeWidth(1);
				// Pixels per left-axis unit, using the same height as getY for bar charts.
				float cooY = (float)((mHeight - mPadding_Top - mPadding_Bottom - mArrowLen) / mYLen[1]);
				// Only series 1 is drawn as bars. Each bar ends at its X position, extends
				// mRectWidth to the left and rises from the bottom edge by value times cooY. That
				// bottom edge is value 0, and it meets the axis labels only when mYInit[1] is 0,
				// as the rain style sets.
				for (int i = 0; i < mCount; i++) {
					// 柱状图(每列)
					canvas.drawRect(getX(mLineData[0][i], mChartType) - mRectWidth,
								mHeight - mPadding_Bottom - mLineData[1][i]*cooY,
							getX(mLineData[0][i], mChartType),
							mHeight - mPadding_Bottom,  paint);
					// 框线
					canvas.drawLine(getX(mLineData[0][i], mChartType) -  mRectWidth, 
							mHeight - mPadding_Bottom, 
							getX(mLineData[0][i], mChartType) - mRectWidth, 
							mHeight - mPadding_Bottom - mLineData[1][i]*cooY, 
							paintLine);
					canvas.drawLine(getX(mLineData[0][i], mChartType) - mRectWidth,
							mHeight - mPadding_Bottom - mLineData[1][i]*cooY,
							getX(mLineData[0][i], mChartType),
							mHeight - mPadding_Bottom - mLineData[1][i]*cooY, 
							paintLine);
					canvas.drawLine(getX(mLineData[0][i], mChartType), 
							mHeight - mPadding_Bottom - mLineData[1][i]*cooY, 
							getX(mLineData[0][i], mChartType), 
							mHeight - mPadding_Bottom, paintLine);
				}
				paint.setStyle(Style.STROKE); // 设置为线性
			} else if (mChartType == CHART_TYPE_LINE) {
				paint.setStrokeWidth(2); // 笔的宽度
				for (int j = 1; j <= mLineNum; j++) {
					// 设置每条切线的颜色
					paint.setColor(mDataColor[j]);
					// Float.MIN_VALUE acts as the no-previous-point marker. Until a positive value
					// is held, each point simply becomes the previous one.
					float xPrevious  = Float.MIN_VALUE;
					float yPrevious  = Float.MIN_VALUE;
					float xCurrent = 0.0f;
					float yCurrent = 0.0f;
					for (int i = 0; i < mCount; i++) {
						if (yPrevious > Float.MIN_VALUE) {
							xCurrent = mLineData[0][i];
							yCurrent = mLineData[j][i];
							// Non-positive points are skipped without resetting the previous
							// point, so the line joins the positive points on either side of a
							// gap.
							if (yCurrent > Float.MIN_VALUE) {
								canvas.drawLine(getX(xPrevious, mChartType), 
										getY(yPrevious, mArrDataKind.get(j), mChartType), 
										getX(xCurrent, mChartType), 
										getY(yCurrent, mArrDataKind.get(j), mChartType), paint);
								xPrevious = xCurrent;
								yPrevious = yCurrent;
							}
						} else {
							xPrevious = mLineData[0][i];
							yPrevious = mLineData[j][i];
						}
					}
				}
			}
		}
		// 水平线
		if (mArrLine != null && mArrLine.size() > 0) {
			paint.setStrokeWidth(2);
			startPosY = getX(mXInit, mChartType);
			endPosY = getX(mXInit + mXStep * mX_Num, mChartType);
			for (int j = 0; j < mArrLine.size(); j++) {
				// Empty entries are skipped but keep their index, so colours and captions stay
				// aligned with mArrLine.
				if (mArrLine.get(j).length() <= 0) {
					continue;
				}
				paint.setColor(mLineColor[j]);// 设置该张线的画笔颜色
				// Parse failures are caught, so one bad entry only loses its own line.
				try {
					float startDat = Float.parseFloat(mArrLine.get(j));
					// Only positive values are drawn, matching the positive-only rule for minimums
					// in initVars.
					if (startDat > 0) {
						yInitPosX = getY(startDat, mArrLineKind.get(j), mChartType);
						canvas.drawLine(startPosY, yInitPosX, endPosY, yInitPosX,
								paint);
						if (mArrLineIntro.size() > j) {
							// 显示水平线名称
							String strText = mArrLineIntro.get(j);
							int txtLen = strText.length();
							try {
								// The GBK byte count is used as the width estimate, so a character
								// that takes two bytes counts as twice the width of an ASCII one.
								txtLen = strText.getBytes("GBK").length;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							paint.setTextSize(mSizeScale); // 设置字体大小
							canvas.drawText(strText, (startPosY + endPosY) / 2.0f
									- (txtLen * mSizeScale * mSwh / 2.0f),
									yInitPosX - 2, paint);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// 刻度
		Paint paint1 = new Paint();
		paint1.setColor(Color.BLACK); // 设置刻度字体画笔颜色
		DecimalFormat df;
		paint1.setTextSize(mSizeScale); // 设置字体大小
		for (int i = 0; i <= mX_Num; i++) {
			// 绘制X轴刻度
			int coordX = getX(mXInit + mXStep * i, mChartType);
			// Only even ticks are labelled. With a start of 0 and a step of 9, the labels fall at
			// 0, 18, 36 and 54 hours after mDateStart.
			if ((i % 2) == 0) {
				String str = getXLabel(mDateStart, mSDF, (int) (mXInit + i * mXStep));
				int txtLen = str.length();
				try {
					txtLen = str.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				canvas.drawText(str, 
						coordX - (txtLen * mSizeScale * mSwh / 2.0f), 
						mHeight - mPadding_Bottom + 2 + mSizeScale, paint1);
			}
		}
		// X轴名称
		int txtLen = mStrLblX.length();
		try {
			txtLen = mStrLblX.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The half span is truncated to an int, so the title centre can sit slightly left of the
		// axis middle.
		canvas.drawText(mStrLblX, 
				getX(mXInit + (int)(mXStep * mX_Num / 2.0f), mChartType) 
					- (txtLen * mSizeAxis * mSwh / 2.0f),
				mHeight - mPadding_Bottom + 2 
				+ mSizeScale + 2 + mSizeAxis, paint1);
		
		// 绘制左侧Y轴刻度
		paint1.setColor(mDataColor[1]); // 设置刻度字体画笔颜色
		// Left-axis labels use two decimals; the rain style uses whole numbers. The same format is
		// reused for the right axis.
		df = new DecimalFormat("#0.00");
		if (mChartYLblType == CHARTYLBL_TYPE_RAIN) {
			df = new DecimalFormat("#0");
		}
		// Small exponents print plain values. Otherwise the value is divided by 10^mYE and
		// suffixed: 35000 with mYE 4 becomes "3.50E4".
		if (Math.abs(mYE[1]) <= 2) {
			for (int i = 0; i <= mY_Num; i++) {
				// 绘制Y轴刻度
				String strScale = df.format(mYInit[1] + mYStep[1] * i);
				int widthText = strScale.length();
				try {
					widthText = strScale.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				int widthPxs = 
						(int)(widthText * mSizeScale * mSwh);
				int coordY = getY(mYInit[1] + mYStep[1] * i, 1, mChartType);
				// Left labels are left-aligned just inside the left padding and sit
				// CHART_OFFSET_TXT above their gridline.
				canvas.drawText(strScale, mPadding_Left + CHART_OFFSET_TXT, coordY - CHART_OFFSET_TXT, paint1);
			}
		} else {
			for (int i = 0; i <= mY_Num; i++) {
				// 绘制Y轴刻度
				String strScale = 
						(df.format((mYInit[1] + mYStep[1] * i) / Math.pow(10, mYE[1]))) 
						+ "E" + mYE[1];
				int widthText = strScale.length();
				try {
					widthText = strScale.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				int widthPxs = (int)(widthText * mSizeScale * mSwh);
				int coordY = getY(mYInit[1] + mYStep[1] * i, 1, mChartType);
				canvas.drawText(strScale, mPadding_Left + CHART_OFFSET_TXT, coordY - CHART_OFFSET_TXT, paint1);
			}
		}
		
		// 绘制左侧Y轴名称
		txtLen = mStrLblY1.length();
		try {
			txtLen = mStrLblY1.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		canvas.drawText(mStrLblY1, mPadding_Left + CHART_OFFSET_TXT,
				getY(mYInit[1] + mYStep[1] * mY_Num, 1, mChartType) - CHART_OFFSET_TXT - mSizeAxis, paint1);

		// The right axis is only drawn when there is more than one series.
		if (mLineNum > 1) {
			// 绘制右侧Y轴刻度
			paint1.setColor(mDataColor[2]); // 设置刻度字体画笔颜色
			if (Math.abs(mYE[2]) <= 2) {
				for (int i = 0; i <= mY_Num; i++) {
					// 绘制Y轴刻度
					String strScale = df.format(mYInit[2] + mYStep[2] * i);
					int widthText = strScale.length();
					try {
						widthText = strScale.getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					int widthPxs = (int)(widthText * mSizeScale * mSwh);
					int coordY = getY(mYInit[2] + mYStep[2] * i, 2, mChartType);
					// The estimated width right-aligns each label against the right end of the
					// plot.
					canvas.drawText(strScale, mWidth - mPadding_Right - mArrowLen - widthPxs - CHART_OFFSET_TXT, coordY - CHART_OFFSET_TXT, paint1);
				}
			} else {
				for (int i = 0; i <= mY_Num; i++) {
					// 绘制Y轴刻度
					String strScale = 
							(df.format((mYInit[2] + mYStep[2] * i) / Math.pow(10, mYE[2]))) 
							+ "E" + mYE[2];
					int widthText = strScale.length();
					try {
						widthText = strScale.getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					int widthPxs = (int)(widthText * mSizeScale * mSwh);
					int coordY = getY(mYInit[2] + mYStep[2] * i, 2, mChartType);
					canvas.drawText(strScale, mWidth - mPadding_Right - mArrowLen - widthPxs - CHART_OFFSET_TXT, coordY - CHART_OFFSET_TXT, paint1);
				}
			}
			
			// 绘制右侧Y轴名称(大名称需要处理,放到左边,避免刻度字的重叠)
			txtLen = mStrLblY2.length();
			try {
				txtLen = mStrLblY2.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The right title is right-aligned at the top of the right axis, ending 5 px left of
			// the plot edge.
			canvas.drawText(mStrLblY2, mWidth - mPadding_Right - mArrowLen - 5 - txtLen * mSizeAxis * mSwh,
					getY(mYInit[2] + mYStep[2] * mY_Num, 2, mChartType) - CHART_OFFSET_TXT - mSizeAxis, paint1);
		}
	}

	/**
	 * Linear map from an X value to a pixel column: mXInit falls on the left padding and mXInit +
	 * mXLen on the right end of the plot. Line charts shorten the plot by mArrowLen. For example,
	 * a 504 px plot with mXLen 54 places x = 27 at 252 px past the left padding.
	 */
	public int getX(double x, int chartType) {
		int pxLen;
		if (chartType == CHART_TYPE_BAR) {
			pxLen = mWidth - mPadding_Left - mPadding_Right;
		} else {
			pxLen = mWidth - mPadding_Left - mPadding_Right - mArrowLen;
		}
		return (int)(mPadding_Left + pxLen/mXLen * (x - mXInit));
	}

	/**
	 * Linear map from a Y value on axis yKind to a pixel row. pxLen is negative because screen
	 * rows grow downward, so larger values sit higher. With a height of 400, padding of 30 and a
	 * line chart, pxLen is -340; for mYInit 9 and mYLen 45, y = 31.5 maps to 370 - 170 = 200.
	 */
	public int getY(double y, int yKind, int chartType) {
		int iResY;
		int pxLen;
		if (chartType == CHART_TYPE_LINE) {
			pxLen = mPadding_Top - (mHeight - mPadding_Bottom);
		} else {
			pxLen = mPadding_Top + mArrowLen - (mHeight - mPadding_Bottom);
		}
		iResY = (int)((mHeight - mPadding_Bottom) + (pxLen / mYLen[yKind] * (y - mYInit[yKind])));
		return iResY;
	}
	
	/**
	 * Adds the hour offset to a fresh calendar copy of dateStart and formats it with sdf. X values
	 * are cast to int by the caller, so fractional hours are dropped.
	 */
	public String getXLabel(Date dateStart, SimpleDateFormat sdf, int hour) {
		String strLbl;
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateStart);
		cal.add(Calendar.HOUR, hour);
		Date datePrese = cal.getTime();
		strLbl = sdf.format(datePrese);
		return strLbl;
	}
	
}
