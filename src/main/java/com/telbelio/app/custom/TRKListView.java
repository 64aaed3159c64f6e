/*
 * List view that measures its height to fit all of its rows.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TRKListView extends ListView {

	public TRKListView(Context context) {
		super(context);
	}

	public TRKListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list report its full content height; the shift keeps
		// the size clear of the two high bits a MeasureSpec uses for its mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
