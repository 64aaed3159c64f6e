/*
 * Wraps a popup inflated from the app's htbdpop layout, which has a container slot and a text
 * slot. The layout and ids are looked up by name at runtime. showText and showView each store a
 * data object, which getData returns later. Each then fills one slot and clears the other, so only
 * the latest content shows.
 */
package com.telbelio.app.bdmap;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class BDMapPopupView extends LinearLayout {

	private Object data;
	
	private Context context;
	
	private LinearLayout layout;
	private TextView textView;
	
	protected BDMapPopupView(Context context) {
		super(context);
		this.context = context;
		// A name that getIdentifier cannot resolve yields id 0, and inflating or finding by that
		// id then fails.
		LinearLayout lay = (LinearLayout)LinearLayout.inflate(this.context, 
				this.context.getResources().getIdentifier("htbdpop", "layout", this.context.getPackageName()), null);
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(lay);
		layout = (LinearLayout)lay.findViewById(this.context.getResources()
				.getIdentifier("htbdpop_lay_show", "id", this.context.getPackageName()));
		textView = (TextView)lay.findViewById(this.context.getResources()
				.getIdentifier("htbdpop_txt_intro", "id", this.context.getPackageName()));
	}

	protected final Object getData() {
		return data;
	}

	protected final void showText(Object data, String text) {
		this.data = data;
		layout.removeAllViews();
		textView.setText(text);
	}

	protected final void showView(Object data, View view) {
		this.data = data;
		textView.setText("");
		layout.removeAllViews();
		layout.addView(view);
	}
}
