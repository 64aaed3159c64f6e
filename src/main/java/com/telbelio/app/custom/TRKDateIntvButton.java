/*
 * Provides a button that shows a companion TRKDateIntvPanel when clicked. The panel is built
 * together with the button and spans the full width at the top of its parent. It only enters the
 * view tree when setLayShow supplies a RelativeLayout; until then, a click only changes the
 * panel's visibility flag. Listener registration is passed straight through to the panel.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Button paired with a TRKDateIntvPanel panel that is placed in a caller-supplied
 * RelativeLayout.
 */
public class TRKDateIntvButton extends Button implements View.OnClickListener {
	
	private Context context;
	
	private TRKDateIntvPanel panel;
	private RelativeLayout parentLayout;
	
	/**
	 * 构造函数
	 */
	public TRKDateIntvButton(Context context) {
		super(context);
		init(context);
	}
	/**
	 * 构造函数
	 */
	public TRKDateIntvButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * 初始化
	 */
	private void init(Context context) {
		this.context = context;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		panel = new TRKDateIntvPanel(this.context);
		panel.setLayoutParams(lp);
		this.setOnClickListener(this);
	}
	/**
	 * 设置按钮点击事件监听器
	 * 
	 * @param listener 按钮点击事件监听器
	 */
	public void setOnDateIntervalButtonClickedListener(TRKDateIntvPanel.
			OnDateIntervalButtonClickedListener listener) {
		panel.setOnDateIntervalButtonClickedListener(listener);
	}
	/**
	 * 设置显示区域
	 * 
	 * @param layShow 显示区域
	 */
	public void setLayShow(RelativeLayout layShow) {
		// A view can have only one parent, and adding the panel while it is still attached would
		// throw, so it is detached from the old layout first.
		if (parentLayout != null) {
			parentLayout.removeView(panel);
		}
		parentLayout = layShow;
		if (parentLayout != null) {
			parentLayout.addView(panel);
			// The panel is added hidden, and only a click on this button makes it visible.
			panel.setVisibility(View.INVISIBLE);
			panel.setLayShow(parentLayout);
		}
	}
	@Override
	public void onClick(View v) {
		// This class registers itself as a click listener only on this button.
		if (v == this) {
			panel.setVisibility(View.VISIBLE);
			return;
		}
	}
}
