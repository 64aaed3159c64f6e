package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择控件
 * 
 * Shows VISIBLE_ITEMS items of its adapter with the current one in the marked middle row. A drag
 * or a fling turns it, it then snaps to the nearest item, and a cyclic wheel wraps from the last
 * item to the first.
 */
public class XFWheelView extends View implements GestureDetector.OnGestureListener {

	/**
	 * Items of a wheel, index 0 to getItemsCount() - 1.
	 */
	public interface WheelAdapter {
		int getItemsCount();

		String getItem(int index);

		/**
		 * Widest item in characters; gives the width under WRAP_CONTENT.
		 */
		int getMaximumLength();
	}

	/**
	 * onScrollingFinished comes once the wheel has snapped, so getCurrentItem holds the new item.
	 */
	public interface OnWheelScrollListener {
		void onScrollingStarted(XFWheelView wheel);

		void onScrollingFinished(XFWheelView wheel);
	}

	/**
	 * 可见项数(奇数, 中间一项为当前项)与项高(dp)
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT = 36;
	private static final int TEXT_SIZE = 18;

	private static final int MSG_SCROLL = 1;
	private static final int MSG_JUSTIFY = 2;
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label = "";
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private int itemHeight;
	private Paint itemPaint;
	private Paint middlePaint;
	private Paint bandPaint;

	/**
	 * Pixels the items are moved down from their rest place; kept within one item either way.
	 */
	private int scrollingOffset = 0;
	private boolean scrolling = false;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	/**
	 * 构造函数
	 */
	public XFWheelView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 构造函数
	 */
	public XFWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (ITEM_HEIGHT * density + 0.5f);

		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(TEXT_SIZE * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		middlePaint = new Paint(itemPaint);
		middlePaint.setColor(Color.BLACK);
		middlePaint.setFakeBoldText(true);
		bandPaint = new Paint();
		bandPaint.setColor(0x40808080);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Text drawn right of the middle item.
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/**
	 * Keeps the current index, brought into the new adapter's range: a day wheel at 31 shows 28
	 * after a February adapter. No listener is told.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * An index outside the adapter's range takes the nearest end. No listener is told.
	 */
	public void setCurrentItem(int index) {
		int count = (adapter != null) ? adapter.getItemsCount() : 0;
		currentItem = Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = (adapter != null) ? adapter.getMaximumLength() : 0;
		int width = (int) (itemPaint.measureText("0") * (maxLength + 1) + itemPaint.measureText(label))
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		// the middle row is marked by a band behind it and a bold black text
		canvas.drawRect(0, middle - itemHeight / 2, getWidth(), middle + itemHeight / 2, bandPaint);
		if (adapter == null) {
			return;
		}
		// baseline that centres a text on its row
		float baseline = -(itemPaint.descent() + itemPaint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				canvas.drawText(text, getWidth() / 2f, middle + i * itemHeight + scrollingOffset + baseline,
						(i == 0) ? middlePaint : itemPaint);
			}
		}
		if (label.length() > 0) {
			canvas.drawText(label, getWidth() - getPaddingRight() - middlePaint.measureText(label) / 2,
					middle + baseline, middlePaint);
		}
	}

	/**
	 * Text of an index, wrapped into range on a cyclic wheel; null where no item is.
	 */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (count <= 0) {
			return null;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	/**
	 * Moves the items by delta pixels (down is positive); each whole item passed steps the current
	 * index, wrapping on a cyclic wheel and stopping at the ends otherwise.
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			pos = 0;
		} else if (pos >= count) {
			pos = count - 1;
		}
		scrollingOffset -= steps * itemHeight;
		currentItem = pos;
		if (!cyclic && ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() <= 0) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// a release without a fling snaps at once; a fling snaps when it stops
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		handler.removeMessages(MSG_SCROLL);
		handler.removeMessages(MSG_JUSTIFY);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		startScrolling();
		doScroll((int) -distanceY);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		startScrolling();
		lastScrollY = 0;
		scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		handler.sendEmptyMessage(MSG_SCROLL);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Turns the wheel to the nearest item, then reports the end of the scroll.
	 */
	private void justify() {
		int delta = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, 200);
		handler.sendEmptyMessage(MSG_JUSTIFY);
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Runs a fling (MSG_SCROLL) or a snap (MSG_JUSTIFY) frame by frame from the scroller.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			doScroll(currY - lastScrollY);
			lastScrollY = currY;
			if (!scroller.isFinished()) {
				sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MSG_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};
}
