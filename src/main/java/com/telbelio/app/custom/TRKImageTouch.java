/*
 * Pans and pinch-zooms an ImageView by editing its image matrix from raw touch events. With one
 * pointer, each move translates the image by the change since the previous event. With two or more
 * pointers, the change in spread between the first two scales the image about a focus point
 * between them. Previous positions live in fields, where -1 marks no sample and only positive
 * values count as one.
 */
package com.telbelio.app.custom;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TRKImageTouch implements View.OnTouchListener {
	
	float touchX;
	float touchY;
	float prevTouchX = -1;
	float prevTouchY = -1;
	float deltaX;
	float deltaY;
	
	float pointer0X;
	float pointer0Y;
	float pointer1X;
	float pointer1Y;
	float prevPointer0X = -1;
	float prevPointer0Y = -1;
	float prevPointer1X = -1;
	float prevPointer1Y = -1;
	float pointerDeltaX0;
	float pointerDeltaY0;
	float pointerDeltaX1;
	float pointerDeltaY1;
	float focusX;
	float focusY;
	float xRatio;
	float yRatio;
	float scale;
	
	Matrix matrix;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listener must be set on an ImageView; the cast throws a ClassCastException
		// otherwise.
		ImageView imgv = (ImageView) v;
		if (event.getPointerCount() == 1) {
			touchX = event.getX();
			touchY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (prevTouchX > 0 && prevTouchY > 0) {
					deltaX = touchX - prevTouchX;
					deltaY = touchY - prevTouchY;
					// A step is applied only when both deltas are under 80 px either way.
					if (Math.abs(deltaX) < 80 && Math.abs(deltaY) < 80) {
						matrix = imgv.getImageMatrix();
						matrix.postTranslate(deltaX, deltaY);
						imgv.setImageMatrix(matrix);
						imgv.invalidate();
					}
				}
				break;
			}
			// Stored on every event, including ACTION_DOWN, so a new gesture's first move is
			// measured from its own down point.
			prevTouchX = touchX;
			prevTouchY = touchY;
		} else if (event.getPointerCount() > 1) {
			pointer0X = event.getX(0);
			pointer0Y = event.getY(0);
			pointer1X = event.getX(1);
			pointer1Y = event.getY(1);
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (prevPointer0X > 0 && prevPointer0Y > 0
						&& prevPointer1X > 0 && prevPointer1Y > 0) {
					pointerDeltaX0 = pointer0X - prevPointer0X;
					pointerDeltaY0 = pointer0Y - prevPointer0Y;
					pointerDeltaX1 = pointer1X - prevPointer1X;
					pointerDeltaY1 = pointer1Y - prevPointer1Y;
					// The focus sits nearer the pointer that moved less: previous x values 100 and
					// 300 with moves of 0 and 20 give focusX 100. Equal moves fall back to the
					// midpoint, which also keeps the divisor from being zero.
					if (Math.abs(pointerDeltaX1 - pointerDeltaX0) > 0) {
						focusX = prevPointer0X + (prevPointer1X - prevPointer0X) * Math.abs(pointerDeltaX0) / (Math.abs(pointerDeltaX1) + Math.abs(pointerDeltaX0));
					} else {
						focusX = (prevPointer0X + prevPointer1X) / 2;
					}
					if (Math.abs(pointerDeltaY1 - pointerDeltaY0) > 0) {
						focusY = prevPointer0Y + (prevPointer1Y - prevPointer0Y) * Math.abs(pointerDeltaY0) / (Math.abs(pointerDeltaY1) + Math.abs(pointerDeltaY0));
					} else {
						focusY = (prevPointer0Y + prevPointer1Y) / 2;
					}
					if (Math.abs(prevPointer0X - prevPointer1X) > 0) {
						xRatio = Math.abs((pointer0X - pointer1X) / (prevPointer0X - prevPointer1X));
					} else {
						xRatio = 0;
					}
					if (Math.abs(prevPointer0Y - prevPointer1Y) > 0) {
						yRatio = Math.abs((pointer0Y - pointer1Y) / (prevPointer0Y - prevPointer1Y));
					} else {
						yRatio = 0;
					}
					// Uses the larger per-axis ratio of new to previous spread, clamped per event
					// to the range 0.8 to 1.25; a spread going from 200 to 220 gives 1.1.
					scale = (xRatio > yRatio) ? xRatio : yRatio;
					if (scale > 1.25f) {
						scale = 1.25f;
					} else if (scale < 0.8f) {
						scale = 0.8f;
					}
					matrix = imgv.getImageMatrix();
					// Translating to the focus, scaling and translating back scales the image
					// about the focus point instead of the matrix origin.
					matrix.postTranslate(-focusX, -focusY);
					matrix.postScale(scale, scale);
					matrix.postTranslate(focusX, focusY);
					imgv.setImageMatrix(matrix);
					imgv.invalidate();
				}
				break;
			}
			prevPointer0X = pointer0X;
			prevPointer0Y = pointer0Y;
			prevPointer1X = pointer1X;
			prevPointer1Y = pointer1Y;
			// The one-finger sample is stale once a second finger is down, so the first one-finger
			// move after the pinch only records a position.
			prevTouchX = -1;
			prevTouchY = -1;
		}
		
		// Every event is consumed.
		return true;
	}
	
}
