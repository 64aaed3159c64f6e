/*
 * Holds the content of the map callout bubble, inflated from a layout looked up by name, which
 * offers either a text line or a caller-supplied view. It also stores a data object that
 * HTArcMapView hands to its listener when the bubble is clicked.
 */
package com.telbelio.app.arcmap;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class HTArcMapPopView extends LinearLayout {

	private Context context;
	private LinearLayout showLayout;
	private TextView introView;
	private Object data;

	protected HTArcMapPopView(Context context) {
		super(context);
		this.context = context;
		LinearLayout layoutView = (LinearLayout) LinearLayout.inflate(context, context.getResources().getIdentifier(
	            "htarcpop", "layout", context.getPackageName()), null);
		layoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(layoutView);
		showLayout = (LinearLayout) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcpop_lay_show", "id", context.getPackageName()));
		introView = (TextView) layoutView.findViewById(context.getResources().getIdentifier(
            "htarcpop_txt_intro", "id", context.getPackageName()));
	}

	protected final Object getData(){
		return data;
	}

	/**
	 * Clears any custom view so only the message shows; the data replaces what was stored before.
	 */
	protected final void setPopText(Object data, String msg){
		this.data = data;
		showLayout.removeAllViews();
		introView.setText(msg);
	}

	/**
	 * Empties the text and puts the given view in the container, replacing any earlier one.
	 */
	protected final void setPopView(Object data, View view){
		this.data = data;
		introView.setText("");
		showLayout.removeAllViews();
		showLayout.addView(view);
	}
}
