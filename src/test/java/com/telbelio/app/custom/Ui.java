/*
 * Shared helpers for the view tests: a Robolectric-built host Activity, synthetic one- and
 * two-finger touch sequences, a search for a view by its shown text, and a Canvas subclass that
 * records draw calls. Time moves only when idle runs the paused main looper forward, so each touch
 * helper idles between events to produce delays, long presses and tap timeouts. Every event
 * carries its gesture's down time and the current uptime as its event time, which is how the tests
 * chain separate dispatches into one gesture.
 */
package com.telbelio.app.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

/** Test helpers: a host screen, a user's touches, and a canvas that records what is drawn. */
final class Ui {
	private Ui() {
	}

	/** An Activity whose content is a RelativeLayout built in code. */
	static RelativeLayout host() {
		// setup takes the Activity through create, start and resume, so views added to its content
		// are laid out once the looper runs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout root = new RelativeLayout(activity);
		activity.setContentView(root, new ViewGroup.LayoutParams(-1, -1));
		idle(0);
		return root;
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then; idle(0) runs
		// only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static MotionEvent event(long down, int action, float x, float y) {
		// Metastate 0 means no modifier keys; the event time is taken now, so a caller that idles
		// between events gets growing gaps after the shared down time.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** One finger from (x0,y0) to (x1,y1) in steps of stepMs, then held holdMs before lifting. */
	static void drag(View v, float x0, float y0, float x1, float y1, int steps, long stepMs, long holdMs) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x0, y0));
		for (int i = 1; i <= steps; i++) {
			idle(stepMs);
			// Step i lies i/steps of the way along, so the last step lands on (x1, y1): 80 to 110
			// in 3 steps gives 90, 100, 110.
			v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps));
		}
		// The hold and a second move at the end point let time pass with the finger at rest before
		// it lifts.
		idle(holdMs);
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x1, y1));
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x1, y1));
	}

	static void tap(View v, float x, float y) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
		// 30 ms down stays short of a long press, and the 200 ms after the lift lets delayed tap
		// handling run.
		idle(30);
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
		idle(200);
	}

	/** Two pointers at once: first the action, then x0,y0,x1,y1. */
	static MotionEvent twoFingers(long down, int action, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer ids are 0 and 1, precision is 1 on both axes, and there are no buttons, flags or
		// edge flags; a caller wanting a pointer index in the action encodes it there itself.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The first view under root showing this text. */
	static View find(View root, String text) {
		// Depth first, a view before its children and children in index order; null when no
		// TextView shows exactly this text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws v as a frame would and keeps its lines, rectangles and texts. */
	static Rec draw(View v) {
		// Each side is at least 1 because createBitmap rejects a zero size, which a view not yet
		// laid out would have.
		Rec rec = new Rec(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
		// The view draws onto the recorder, so its drawLine, drawRect and drawText calls reach the
		// overrides below, and since they don't call super, nothing reaches the bitmap.
		v.draw(rec);
		return rec;
	}

	static final class Rec extends Canvas {
		/** {x0, y0, x1, y1} and {left, top, right, bottom}, with their paints' colours */
		final ArrayList<float[]> lines = new ArrayList<float[]>();
		final ArrayList<Integer> lineColours = new ArrayList<Integer>();
		final ArrayList<float[]> rects = new ArrayList<float[]>();
		final ArrayList<Integer> rectColours = new ArrayList<Integer>();
		final ArrayList<String> texts = new ArrayList<String>();
		final ArrayList<float[]> textAt = new ArrayList<float[]>();
		final ArrayList<Integer> textColours = new ArrayList<Integer>();

		Rec(Bitmap bitmap) {
			super(bitmap);
		}

		/**
		 * Each shape's paint colour is stored at the same index in a parallel list; both lists
		 * have to grow together for of to pair them.
		 */
		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
			lines.add(new float[] { x0, y0, x1, y1 });
			lineColours.add(p.getColor());
		}

		@Override
		public void drawRect(float l, float t, float r, float b, Paint p) {
			rects.add(new float[] { l, t, r, b });
			rectColours.add(p.getColor());
		}

		@Override
		public void drawText(String text, float x, float y, Paint p) {
			texts.add(text);
			textAt.add(new float[] { x, y });
			textColours.add(p.getColor());
		}

		/**
		 * Walks shapes and colours in step and keeps the shapes whose paint colour equals colour
		 * exactly, alpha included; the Integer is unboxed, so the comparison is by value.
		 */
		static ArrayList<float[]> of(ArrayList<float[]> shapes, ArrayList<Integer> colours, int colour) {
			ArrayList<float[]> found = new ArrayList<float[]>();
			for (int i = 0; i < shapes.size(); i++) {
				if (colours.get(i) == colour) {
					found.add(shapes.get(i));
				}
			}
			return found;
		}

		ArrayList<float[]> lines(int colour) {
			return of(lines, lineColours, colour);
		}

		ArrayList<float[]> rects(int colour) {
			return of(rects, rectColours, colour);
		}
	}
}
