/*
 * Shows a vertical picker whose centre row is the selection, each row displaying the map value
 * stored under keyShow. The inner ListView puts blank rows around the data, or in repeat mode
 * shows it three times, so any real item can scroll into the middle band drawn in onDraw. After
 * the first layout the listener fixes the row height and the odd visible count, then re-applies
 * setFlagRepeat so padCount matches. When scrolling settles, the list snaps to firstVisible. About
 * 300 ms later a Handler message reads the middle row and reports its data index to the listener.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据选择器
 * 
 * 用于选取数据列表
 */
public class TRKDataListPicker extends LinearLayout {

	/**
	 * 数据 Key: 显示值
	 */
	public static final String
			DATAPICKER_KEY_SHOW = "KeyShow";
	/**
	 * 数据 Key: 数据值
	 */
	public static final String
			DATAPICKER_KEY_DATA = "KeyData";
	
	/**
	 * 选择器项高
	 */
	public static final int
			DATAPICKER_ITEM_HEIGHT = 30;
	
	private Context context;
	private OnDataListPickerSelectedListener listener;
	
	private TRKDataPickerList pickerList;
	private TRKDataPickerAdapter adapter;
	
	private ArrayList<HashMap<String, Object>> dataList;
	private String keyShow;
	
	/**
	 * Effective flag: true only when repeat was requested and the data has more rows than are
	 * visible.
	 */
	private Boolean repeat = false;
	/**
	 * -1 means unset; the layout listener derives it from the list height, and setCountVisible
	 * only works before that.
	 */
	private int visibleCount = -1;
	/**
	 * Rows in front of the first real item: (visibleCount-1)/2 blank rows normally, or one whole
	 * copy of the data in repeat mode.
	 */
	private int padCount = -1;
	
	private float density;
	/**
	 * Cached in onDraw and used by getMiddleSelected to place the middle band.
	 */
	private int scrollTop;
	private int listWidth;
	private int listHeight;
	private int itemHeight;
	private Boolean scrollDown = true;
	
	/**
	 * 构造函数
	 */
	public TRKDataListPicker(Context context) {
		super(context);
		this.listener = null;
		init(context);
	}
	/**
	 * 构造函数
	 */
	public TRKDataListPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.listener = null;
		init(context);
	}
	
	/**
	 * 初始化
	 * 
	 * @param context 上下文
	 */
	private void init(Context context) {
		
		this.context = context;
		
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// Converts 30 dp to pixels rounded to nearest, e.g. density 2.0 gives 60 px; it is only a
		// starting value, since it is replaced after layout.
		itemHeight = (int)(DATAPICKER_ITEM_HEIGHT * density + 0.5f);
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setPadding(0, 0, 0, 0);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.setClickable(false);
		this.setFocusable(false);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pickerList = new TRKDataPickerList(this.context);
		pickerList.setLayoutParams(lp);
		this.addView(pickerList);
		
		adapter = new TRKDataPickerAdapter();
		pickerList.setAdapter(adapter);
		
		// Runs once after the first layout, because the list height is not known before then.
		pickerList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				pickerList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				listWidth = pickerList.getWidth();
				listHeight = pickerList.getHeight();
				if (visibleCount <= 0) {
					// Example: a height of 400 px and 60 px rows give 6, which becomes 5, so one
					// row sits exactly in the middle.
					visibleCount = listHeight / itemHeight;
					if (visibleCount % 2 == 0) { visibleCount -= 1; }
					if (visibleCount <= 0) { visibleCount = 1; }
				}
				// Rows are stretched to fill the height exactly: 400 / 5 = 80 px.
				itemHeight = listHeight / visibleCount;
				// Re-applies the repeat flag, so padCount follows the count now known; this also
				// refreshes the adapter.
				setFlagRepeat(repeat);
			}
		});
	}
	
	/**
	 * 设置选择事件监听器
	 * 
	 * @param listener 选择时间监听器
	 */
	public void setOnDataPickerSelectedListener(OnDataListPickerSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 设置显示个数
	 * 
	 * @param countVisible 显示个数
	 */
	public void setCountVisible(int countVisible) {
		// Ignored once any count exists, including the one computed at layout, so it must be
		// called before the picker is laid out.
		if (visibleCount <= 0) {
			this.visibleCount = countVisible;
		}
	}
	/**
	 * 设置数据列表
	 * 
	 * @param dataList 数据列表
	 */
	public void setArrData(ArrayList<HashMap<String, Object>> dataList) {
		this.dataList = dataList;
		this.setFlagRepeat(repeat);
	}
	/**
	 * 设置显示项关键字
	 * 
	 * @param keyShow 显示项关键字
	 */
	public void setKeyShow(String keyShow) {
		this.keyShow = keyShow;
		adapter.notifyDataSetChanged();
	}
	/**
	 * 设置是否首尾相接
	 * 
	 * @param repeat 是否首尾相接
	 */
	public void setFlagRepeat(Boolean repeat) {
		// Wrap-around needs more items than visible rows, e.g. 5 visible rows need at least 6
		// items.
		if (repeat && dataList != null && dataList.size() > visibleCount) {
			this.repeat = true;
		} else {
			this.repeat = false;
		}
		if (this.repeat) {
			// The adapter shows three copies of the data in this mode, and the middle copy is the
			// working range.
			padCount = dataList.size();
		} else {
			padCount = (visibleCount - 1) / 2;
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 设置选中索引
	 * 
	 * @param middleIndex 选中索引
	 */
	public void setMiddleSelection(int middleIndex) {
		// Out-of-range indexes fall back to the first item.
		if (middleIndex < dataList.size()) {
			if (repeat) {
				// setSelection puts a row at the top, so the target is moved back by half the
				// visible rows to centre it: padCount 10, index 3 and 5 visible give 10+3-2 = 11.
				pickerList.setSelection(padCount + middleIndex - (visibleCount - 1) / 2);
			} else {
				// With padCount blank rows in front, putting row middleIndex at the top leaves
				// real item middleIndex in the centre row.
				pickerList.setSelection(middleIndex);
			}
		} else {
			if (repeat) {
				pickerList.setSelection(padCount - (visibleCount - 1) / 2);
			} else {
				pickerList.setSelection(0);
			}
		}
	}
	/**
	 * 获取选中索引位置
	 */
	public int getMiddleSelected() {
		return pickerList.getMiddleSelected();
	}
	
	
	public class TRKDataPickerList extends ListView
                					implements View.OnTouchListener, 
											   AbsListView.OnScrollListener {
		private boolean atEnd = false;
		private float downY;
        private float moveY;
        private int firstVisible;
		
		/**
		 * 构造函数
		 */
		public TRKDataPickerList(Context context) {
			super(context);
			init();
		}
		/**
		 * 构造函数
		 */
		public TRKDataPickerList(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		/**
		 * 初始化
		 */
		private void init() {
			this.setBackgroundColor(Color.TRANSPARENT);
			this.setBackgroundResource(context.getResources()
					.getIdentifier("htapp_datapicker_bg", "drawable", context.getPackageName()));
			this.setPadding(0, 0, 0, 0);
			this.setVerticalScrollBarEnabled(false);
			this.setDivider(null);
			this.setCacheColorHint(Color.TRANSPARENT);
			this.setFastScrollEnabled(false);
			this.setOnScrollListener(this);
			this.setOnTouchListener(this);
		}
		/**
		 * Finds the child whose top lies within half a row of the band's top. Its position maps
		 * back to a data index modulo the data size in repeat mode, or minus the padding
		 * otherwise; 0 if no child matches.
		 */
		public int getMiddleSelected() {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				if (Math.abs(child.getTop() - (scrollTop + (listHeight - itemHeight) / 2)) < (child.getHeight() / 2)) {
					if (repeat) {
						return (i + firstVisible) % dataList.size();
					} else {
						return (i + firstVisible - padCount);
					}
				}
			}
			return 0;
		}
		/**
		 * Paints the band after the rows: a grey fill between two lines one row apart, centred
		 * vertically and inset 2 px from the first child's edges.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        Paint paint = new Paint();
	        paint.setColor(0xFFAAAAAA);
	        paint.setStrokeWidth(2f);
	        Paint bg = new Paint();
	        bg.setColor(0xFFCCCCCC);
	        
	        View child = this.getChildAt(0);
	        
	        scrollTop = this.getTop();
	        if (child == null) { return; }
	        int top = this.getTop() + this.getHeight() / 2 - itemHeight / 2;
	        Rect recMid = new Rect(child.getLeft() + 2, top + 2, child.getRight() - 2, top + itemHeight - 2);
	        canvas.drawLine(child.getLeft() + 2, top, child.getRight() - 2, top, paint);
	        canvas.drawRect(recMid, bg);
	        canvas.drawLine(child.getLeft() + 2, top + itemHeight, child.getRight() - 2, top + itemHeight, paint);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int recordCount) {
			if (dataList != null && dataList.size() > 0) {
				if (repeat) {
					// Maps the top row into the middle copy, e.g. 4 items and top row 9 give 4 + 1
					// = 5, so snapping keeps the list away from the ends of the tripled data.
					firstVisible = dataList.size() + firstVisibleItem % dataList.size();
				} else {
					firstVisible = firstVisibleItem;
				}
				// Marks that the last adapter row is on screen, so the snap also happens before
				// scrolling goes idle.
				if ((firstVisibleItem + visibleItemCount) >= adapter.getCount()) {
					atEnd = true;
				} else {
					atEnd = false;
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (atEnd || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Snaps by moving firstVisible to the top, then waits 300 ms on a background
				// thread before sending message 101, so the middle row is read after the list has
				// settled.
				this.setSelection(firstVisible);
				new Thread() {
					@Override
					public final void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(101);
					}
				}.start();
			}
		}
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scrollDown = true;
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				moveY = event.getY();
				if (moveY > downY) {
					scrollDown = true;
				} else {
					scrollDown = false;
				}
				downY = moveY;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				moveY = event.getY();
				if (moveY > downY) {
					scrollDown = true;
				} else {
					scrollDown = false;
				}
			}
			return false;
		}
	}
	
	/**
	 * 数据选择器项适配器
	 * 
	 * 自定义, 因为没有用到recycle功能, 所以只能用于列表数量较小的场合
	 */
	private final class TRKDataPickerAdapter extends BaseAdapter {

		/**
		 * 构造函数
		 */
		public TRKDataPickerAdapter() {
			// Replaces dataList with an empty list and resets keyShow, so the adapter must exist
			// before setArrData or setKeyShow is called.
			dataList = new ArrayList<HashMap<String,Object>>();
			keyShow = DATAPICKER_KEY_SHOW;
		}
		/**
		 * 视图个数
		 */
		@Override
		public final int getCount() {
			// Repeat: 7 items give 21 rows; otherwise blank rows sit on both sides, e.g. 7 items
			// with padCount 2 give 11.
			if (repeat) {
				return dataList.size() * 3;
			} else {
				return dataList.size() + padCount * 2;
			}
		}
		@Override
		public final Object getItem(int position) {
			return dataList.get(position);
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}
		/**
		 * 获取视图
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout lay = new LinearLayout(context);
			lay.setId(position);
			lay.setOrientation(LinearLayout.VERTICAL);
			lay.setGravity(Gravity.CENTER);
			lay.setBackgroundColor(Color.TRANSPARENT);
			TextView txt = new TextView(context);
			// The text height equals itemHeight, so each row lines up with the band drawn in
			// onDraw.
			txt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight));
			txt.setGravity(Gravity.CENTER);
			txt.setBackgroundColor(Color.TRANSPARENT);
			txt.setTextSize(18);
			txt.setTextColor(Color.BLACK);
			txt.getPaint().setFakeBoldText(true);
			lay.addView(txt);
			if (repeat) {
				int index = position % dataList.size();
				// toString needs every map to hold a non-null value under keyShow.
				txt.setText(dataList.get(index).get(keyShow).toString());
			} else if (position >= padCount && position < (dataList.size() + padCount)) {
				int index = position - padCount;
				txt.setText(dataList.get(index).get(keyShow).toString());
			}
			return lay;
		}
	}
	
	/**
	 * 选择时间回调
	 * 
	 */
	public interface OnDataListPickerSelectedListener {
		/**
		 * 被选择时发生
		 * 
		 * @param view 选择器对象
		 * @param position 选择索引位置 
		 */
		public abstract void onDataListPickerSelected(View view, int position);
	}
	
	/**
	 * 滚动停止后通知选中项
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by onScrollStateChanged after the snap delay; the index may be 0 if no row sits
			// in the band.
			case 101:
				int pos = pickerList.getMiddleSelected();
				if (listener != null) {
					listener.onDataListPickerSelected(TRKDataListPicker.this, pos);
				}
				break;
			}
		}
	};
}
