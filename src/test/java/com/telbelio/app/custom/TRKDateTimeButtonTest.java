package com.telbelio.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TRKDateTimeButtonTest {
	private final SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/** Counts the listener's calls and keeps the wheel's item at each finish. */
	static class Counter implements XFWheelView.OnWheelScrollListener {
		int started;
		ArrayList<Integer> finishedAt = new ArrayList<Integer>();

		@Override
		public void onScrollingStarted(XFWheelView wheel) {
			started++;
		}

		@Override
		public void onScrollingFinished(XFWheelView wheel) {
			finishedAt.add(wheel.getCurrentItem());
		}
	}

	@Test
	public void focusShowsTheWheelsAndTurningOneChangesTheDate() throws Exception {
		RelativeLayout host = Ui.host();
		TRKDateTimeButton button = new TRKDateTimeButton(host.getContext());
		host.addView(button, new RelativeLayout.LayoutParams(-1, -2));
		button.setLayShow(host);
		button.setDate(full.parse("2023-01-31 10:20:30"));
		final Object[] heard = new Object[2];
		button.setOnDateTimeButtonChangedListener(new TRKDateTimeButton.OnDateTimeButtonChangedListener() {
			@Override
			public void onDateTimeButtonChanged(View view, Date date, String dateString) {
				heard[0] = date;
				heard[1] = dateString;
			}
		});
		LinearLayout wheels = button.getLayDate();
		assertSame(host, wheels.getParent());
		assertEquals(View.INVISIBLE, wheels.getVisibility());

		Ui.tap(button, 10, 10);
		assertTrue(button.isFocused());
		assertEquals(View.VISIBLE, wheels.getVisibility());
		Ui.idle(0);

		// the month wheel turned up by one item: February, whose 28 days take the day back from 31
		XFWheelView month = (XFWheelView) wheels.getChildAt(1);
		int item = month.getHeight() / 5;
		Ui.drag(month, month.getWidth() / 2f, month.getHeight() / 2f + item, month.getWidth() / 2f, month.getHeight() / 2f, 4, 20, 300);
		Ui.idle(500);
		assertEquals("2023-02-28 10:20:30", button.getText().toString());
		assertEquals(full.parse("2023-02-28 10:20:30"), heard[0]);
		assertEquals("2023-02-28 10:20:30", heard[1]);
		assertEquals(27, ((XFWheelView) wheels.getChildAt(2)).getCurrentItem());

		// a date-only format collapses the hour, minute and second wheels
		button.setDateFormat(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
		Ui.idle(0);
		assertEquals("2023-02-28", button.getText().toString());
		for (int i = 0; i < 6; i++) {
			assertEquals("wheel " + i, i < 3, wheels.getChildAt(i).getWidth() > 0);
		}
	}

	@Test
	public void wheelMeasuresDrawsTurnsSnapsAndWraps() {
		RelativeLayout host = Ui.host();
		XFWheelView wheel = new XFWheelView(host.getContext());
		wheel.setAdapter(new XFNumericWheelAdapter(0, 9, "%02d"));
		Counter counter = new Counter();
		wheel.addScrollingListener(counter);
		host.addView(wheel, new RelativeLayout.LayoutParams(-2, -2));
		Ui.idle(0);
		int item = wheel.getHeight() / 5;
		float x = wheel.getWidth() / 2f;
		float mid = wheel.getHeight() / 2f;
		assertTrue(item > 0 && wheel.getWidth() > 0);

		// not cyclic: nothing above item 0; the middle row is black, on a band
		Ui.Rec rec = Ui.draw(wheel);
		assertEquals(Arrays.asList("00", "01", "02", "03"), rec.texts);
		assertEquals(Arrays.asList(Color.BLACK, Color.GRAY, Color.GRAY, Color.GRAY), rec.textColours);
		assertEquals(mid, rec.textAt.get(0)[1], item / 2f);
		assertEquals(mid - item / 2f, rec.rects.get(0)[1], 1);

		// a drag down at the first item stays there; 2.6 items up snaps to item 3
		Ui.drag(wheel, x, mid, x, mid + 2 * item, 4, 20, 300);
		Ui.idle(500);
		Ui.drag(wheel, x, mid + item, x, mid + item - 2.6f * item, 4, 20, 300);
		Ui.idle(500);
		assertEquals(Arrays.asList(0, 3), counter.finishedAt);

		// cyclic: 5 items down from 3 wraps to 8, and the rows above item 0 show the last items
		wheel.setCyclic(true);
		Ui.drag(wheel, x, 0, x, 5 * item, 5, 20, 300);
		Ui.idle(500);
		assertEquals(8, wheel.getCurrentItem());
		wheel.setCurrentItem(0);
		assertEquals(Arrays.asList("07", "08", "09", "00", "01", "02", "03"), Ui.draw(wheel).texts);

		// a fast flick goes on after the finger leaves, then snaps and reports once
		wheel.setCyclic(false);
		long down = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_DOWN, x, 4 * item));
		for (int i = 1; i <= 4; i++) {
			Ui.idle(10);
			wheel.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_MOVE, x, 4 * item - i * item / 2f));
		}
		wheel.dispatchTouchEvent(Ui.event(down, MotionEvent.ACTION_UP, x, 2 * item));
		assertEquals(3, counter.finishedAt.size());
		Ui.idle(5000);
		assertEquals(9, wheel.getCurrentItem());
		assertEquals(Arrays.asList(0, 3, 8, 9), counter.finishedAt);
		assertEquals(4, counter.started);

		// a shorter adapter and setCurrentItem keep the item in range, and tell no listener
		wheel.setAdapter(new XFNumericWheelAdapter(1, 5));
		assertEquals(4, wheel.getCurrentItem());
		wheel.setCurrentItem(-3);
		assertEquals(0, wheel.getCurrentItem());
		wheel.setCurrentItem(12);
		assertEquals(4, wheel.getCurrentItem());
		assertEquals(4, counter.finishedAt.size());
		assertEquals(4, counter.started);
	}
}
