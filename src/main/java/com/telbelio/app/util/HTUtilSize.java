/*
 * Converts between density-independent pixels and pixels using the display density, and reads the
 * screen size in pixels.
 */
package com.telbelio.app.util;

import android.content.Context;

public class HTUtilSize {
	private static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static int GetPxFromDip(Context context, float dip) {
		// Adds 0.5 before truncating so the result rounds: 3 dip at density 1.5 gives 4.5 + 0.5,
		// which is 5 px.
		return (int)((dip * HTUtilSize.getDensity(context)) + 0.5f);
	}
	
	public static float GetDipFromPx(Context context, float px) {
		return (px / HTUtilSize.getDensity(context));
	}

	public static int GetScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int GetScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
