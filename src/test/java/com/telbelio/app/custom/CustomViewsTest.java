/*
 * Robolectric checks on several custom widgets: a list that grows to hold all its rows inside a
 * scroll view, a touch listener that pans and pinch-zooms an image matrix, a horizontal scroll
 * view that reports scrolls to a delegate, and a numeric wheel adapter. Each widget test builds
 * its views in code, sizes them by layout params and drives them with synthetic motion events
 * before reading sizes, matrices or callbacks.
 */
package com.telbelio.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

	@Test
	public void listInAScrollViewTakesTheHeightOfAllItsRows() {
		RelativeLayout host = Ui.host();
		final Context context = host.getContext();
		ScrollView scroll = new ScrollView(context);
		host.addView(scroll, new RelativeLayout.LayoutParams(-1, 200));
		TRKListView list = new TRKListView(context);
		// With no divider, the expected height is just 20 × 40 = 800 px, although the scroll view
		// is only 200 px tall.
		list.setDividerHeight(0);
		// The null array gives only the count; getView ignores the items and builds each row from
		// its position.
		list.setAdapter(new ArrayAdapter<String>(context, 0, new String[20]) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = new TextView(context);
				row.setText("row " + position);
				row.setLayoutParams(new AbsListView.LayoutParams(-1, 40));
				return row;
			}
		});
		scroll.addView(list);
		Ui.idle(0);
		assertEquals(20 * 40, list.getHeight());
		assertEquals(20, list.getChildCount());
	}

	@Test
	public void imageTouchPansWithOneFingerAndZoomsWithTwo() {
		RelativeLayout host = Ui.host();
		ImageView image = new ImageView(host.getContext());
		// The MATRIX scale type draws through the image matrix, so the asserts read only what the
		// touch listener set.
		image.setScaleType(ImageView.ScaleType.MATRIX);
		image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		image.setOnTouchListener(new TRKImageTouch());
		host.addView(image, new RelativeLayout.LayoutParams(300, 300));
		Ui.idle(0);

		// steps of under 80 px pan either way; a jump of 100 px left, right or up is dropped
		long down = SystemClock.uptimeMillis();
		// The moves add (+10, +20) and then (−5, −5); the three 100 px jumps are dropped, so the
		// translation ends at (5, 15).
		float[][] path = { { 100, 100 }, { 110, 120 }, { 105, 115 }, { 5, 115 }, { 105, 115 }, { 105, 15 } };
		image.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_DOWN, 100, 100));
		for (int i = 1; i < path.length; i++) {
			image.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_MOVE, path[i][0], path[i][1]));
		}
		image.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_UP, 105, 15));
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		assertEquals(5, v[Matrix.MTRANS_X], 0.01);
		assertEquals(15, v[Matrix.MTRANS_Y], 0.01);

		// two fingers spreading from 100 to 140 px apart zoom 1.4 times about the finger that stays
		down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_DOWN, 100, 100));
		// POINTER_DOWN with index 1 shifted into the action means a second finger went down.
		image.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
		image.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_MOVE, 100, 100, 220, 220));
		image.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_MOVE, 100, 100, 240, 240));
		image.getImageMatrix().getValues(v);
		assertEquals(1.4, v[Matrix.MSCALE_X], 0.01);
		// Before the pinch, the (5, 15) pan shows image point (95, 85) at (100, 100); it is still
		// there after the zoom because the fixed finger is the zoom centre.
		float[] point = { 95, 85 };
		image.getImageMatrix().mapPoints(point);
		assertEquals(100, point[0], 0.01);
		assertEquals(100, point[1], 0.01);

		// the first finger moves 30 px in a pinch and the second lifts: the next one-finger moves pan
		// from where the first finger now is (5 px), not from where it went down
		down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		image.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_MOVE, 130, 100, 200, 100));
		image.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 100, 200, 100));
		image.getImageMatrix().getValues(v);
		// x is the translation once the pinch ends; the next two moves (130 → 135) add 5 only if
		// the pan restarts from the first finger's new place.
		float x = v[Matrix.MTRANS_X];
		image.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_MOVE, 130, 100));
		image.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_MOVE, 135, 100));
		image.getImageMatrix().getValues(v);
		assertEquals(x + 5, v[Matrix.MTRANS_X], 0.01);
	}

	@Test
	public void horizontalScrollViewTellsItsDelegateOfScrolls() {
		RelativeLayout host = Ui.host();
		XFHorizontalScrollView scroll = new XFHorizontalScrollView(host.getContext());
		View wide = new View(host.getContext());
		wide.setMinimumWidth(1000);
		scroll.addView(wide, new ViewGroup.LayoutParams(1000, 100));
		host.addView(scroll, new RelativeLayout.LayoutParams(200, 100));
		// last holds the newest l and the number of delegate calls.
		final int[] last = { -1, 0 };
		scroll.setDelegate(new XFHorizontalScrollView.XFHorizontalScrollViewDelegate() {
			@Override
			public void onScrollChanged(XFHorizontalScrollView view, int l, int t, int ol, int ot) {
				last[0] = l;
				last[1]++;
			}
		});
		Ui.idle(0);
		Ui.drag(scroll, 180, 50, 30, 50, 5, 20, 300);
		Ui.idle(1000);
		assertTrue(scroll.getScrollX() > 50);
		assertTrue(last[1] > 0);
		// The last reported l must equal the final scroll, so scrolling that goes on after the
		// drag is reported too.
		assertEquals(scroll.getScrollX(), last[0]);
	}

	@Test
	public void numericAdapterGivesItsRangeInItsFormat() {
		XFNumericWheelAdapter hours = new XFNumericWheelAdapter(0, 23, "%02d");
		assertEquals(24, hours.getItemsCount());
		assertEquals("05", hours.getItem(5));
		// Indexes outside 0..count−1 give null.
		assertNull(hours.getItem(24));
		assertNull(hours.getItem(-1));
		XFNumericWheelAdapter plain = new XFNumericWheelAdapter(-12, 5);
		assertEquals("-12", plain.getItem(0));
		assertEquals("5", plain.getItem(17));
		// Plain -12..5 has 18 items, and its longest text "-12" has 3 characters.
		assertEquals(3, plain.getMaximumLength());
		assertEquals("9", new XFNumericWheelAdapter().getItem(9));
	}
}
