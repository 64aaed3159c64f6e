/*
 * Builds the same date-range panel in code, with TRKDateTimeButtonOld as the date pickers. init
 * creates a block holding a start row and an end row, each a label and a picker, then an empty
 * condition area, then Query and Cancel buttons. It pre-fills the range with two days back to now.
 * Clicking either button hides the panel and then reports both pickers' current dates to the
 * registered listener. Only the two pickers, the panel, the condition area and the buttons are
 * kept as fields; the row layouts and labels stay local to init and cannot be reached afterwards.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间区间自定义控件
 */
public class TRKDateIntvPanelOld extends LinearLayout implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 布局面板
     */
    private LinearLayout layPanel;

    /**
     * 条件布局
     */
    private LinearLayout layCond;

    /**
     * 日期时间按钮
     */
    private TRKDateTimeButtonOld dateTimeBtnStart;
    /**
     * The end picker; onClick reads both pickers when it builds the callback arguments.
     */
    private TRKDateTimeButtonOld dateTimeBtnEnd;

    /**
     * 按钮
     */
    private Button btnQuery;
    /**
     * The cancel button; onClick tells it apart from btnQuery by reference.
     */
    private Button btnCancel;

    /**
     * 事件监听
     */
    private TRKDateIntvPanelOld.OnDateIntervalButtonClickedListener clickListener = null;

    /**
     * 显示分辨率
     */
    private float density;

    /**
     * 构造函数
     *
     * @param context
     */
    public TRKDateIntvPanelOld(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public TRKDateIntvPanelOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute set goes only to the superclass and is not read by init, so both
        // constructors give the same panel.
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;

        // 显示分辨率
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        density = displayMetrics.density;

        // 公用
        int margin = dpToPx(10);
        int padding = margin / 2;

        // 布局面板
        layPanel = new LinearLayout(this.context);
        layPanel.setOrientation(LinearLayout.VERTICAL);
        // The panel fills this view and stacks the date block, the condition area and the button
        // row in that order.
        LayoutParams oLayPanel = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layPanel.setLayoutParams(oLayPanel);
        layPanel.setPadding(margin, margin, margin, margin);
        layPanel.setBackgroundColor(Color.rgb(76, 104, 133));
        this.addView(layPanel);

        // 层次一布局
        LinearLayout layLevel01 = new LinearLayout(this.context);
        layLevel01.setOrientation(LinearLayout.VERTICAL);
        LayoutParams oLayLevel01 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layLevel01.setLayoutParams(oLayLevel01);
        // The drawable is resolved by name in the app package at run time.
        Drawable drawableLevel01 = this.context.getResources().getDrawable(
                this.context.getResources().getIdentifier("htapp_dateintvpanel_bg", "drawable", this.context.getPackageName())
        );
        layLevel01.setBackgroundDrawable(drawableLevel01);
        layPanel.addView(layLevel01);

        // 层次二布局-时间-开始
        LinearLayout layLevel02 = new LinearLayout(this.context);
        layLevel02.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams oLayLevel02 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layLevel02.setLayoutParams(oLayLevel02);
        layLevel02.setPadding(padding, padding, padding, padding);
        layLevel02.setGravity(Gravity.CENTER_VERTICAL);
        layLevel01.addView(layLevel02);

        // 文本
        TextView txtTime = new TextView(this.context);
        LayoutParams oTxtTime = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        oTxtTime.setMargins(0, 0, padding, 0);
        txtTime.setLayoutParams(oTxtTime);
        txtTime.setTextColor(Color.BLACK);
        txtTime.setTextSize(16);
        txtTime.setText("开始时间");
        layLevel02.addView(txtTime);

        // 日期时间按钮
        dateTimeBtnStart = new TRKDateTimeButtonOld(this.context);
        // Width 0 and weight 1 stretch the picker over the row width left after the label.
        LayoutParams oDateTimeBtnStart = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        dateTimeBtnStart.setLayoutParams(oDateTimeBtnStart);
        layLevel02.addView(dateTimeBtnStart);

        // 分隔
        TextView txtLevel0 = new TextView(this.context);
        // The separator is a 1-pixel-high TextView with a grey background; its height is raw
        // pixels, not dp.
        LayoutParams oTxtLevel0 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        txtLevel0.setLayoutParams(oTxtLevel0);
        txtLevel0.setBackgroundColor(Color.rgb(205, 205, 205));
        layLevel01.addView(txtLevel0);

        // 层次三布局-时间-结束
        LinearLayout layLevel03 = new LinearLayout(this.context);
        layLevel03.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams oLayLevel03 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layLevel03.setLayoutParams(oLayLevel03);
        layLevel03.setPadding(padding, padding, padding, padding);
        layLevel03.setGravity(Gravity.CENTER_VERTICAL);
        layLevel01.addView(layLevel03);

        // 文本
        TextView txtTimeEnd = new TextView(this.context);
        LayoutParams oTxtTimeEnd = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        oTxtTimeEnd.setMargins(0, 0, padding, 0);
        txtTimeEnd.setLayoutParams(oTxtTimeEnd);
        txtTimeEnd.setTextColor(Color.BLACK);
        txtTimeEnd.setTextSize(16);
        txtTimeEnd.setText("结束时间");
        layLevel03.addView(txtTimeEnd);

        // 日期时间按钮
        dateTimeBtnEnd = new TRKDateTimeButtonOld(this.context);
        LayoutParams oDateTimeBtnEnd = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        dateTimeBtnEnd.setLayoutParams(oDateTimeBtnEnd);
        layLevel03.addView(dateTimeBtnEnd);

        // 条件布局面板
        layCond = new LinearLayout(this.context);
        LayoutParams oLayCond = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layCond.setLayoutParams(oLayCond);
        layCond.setOrientation(LinearLayout.VERTICAL);
        layPanel.addView(layCond);

        // 按钮布局
        LinearLayout layBtn = new LinearLayout(this.context);
        LayoutParams oLayBtn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        oLayBtn.setMargins(0, margin, 0, 0);
        layBtn.setLayoutParams(oLayBtn);
        layBtn.setOrientation(LinearLayout.HORIZONTAL);
        layBtn.setGravity(Gravity.CENTER_HORIZONTAL);
        layPanel.addView(layBtn);

        // 查询
        btnQuery = new Button(this.context);
        // Each button is a fixed 120 x 45 dp with side margins; both register this panel as their
        // click listener.
        LayoutParams oBtnQuery = new LayoutParams(dpToPx(120), dpToPx(45));
        oBtnQuery.setMargins(margin, 0, margin, 0);
        btnQuery.setLayoutParams(oBtnQuery);
        btnQuery.setBackgroundResource(
                this.context.getResources().getIdentifier("htapp_dateintvbtn_bg_yellow", "drawable", this.context.getPackageName())
        );
        btnQuery.setTextColor(Color.WHITE);
        btnQuery.setTextSize(16);
        btnQuery.setText("查 询");
        btnQuery.setOnClickListener(this);
        layBtn.addView(btnQuery);

        // 取消
        btnCancel = new Button(this.context);
        LayoutParams oBtnCancel = new LayoutParams(dpToPx(120), dpToPx(45));
        oBtnCancel.setMargins(margin, 0, margin, 0);
        btnCancel.setLayoutParams(oBtnCancel);
        btnCancel.setBackgroundResource(
                this.context.getResources().getIdentifier("htapp_dateintvbtn_bg_blue", "drawable", this.context.getPackageName())
        );
        btnCancel.setTextColor(Color.WHITE);
        btnCancel.setTextSize(16);
        btnCancel.setText("取 消");
        btnCancel.setOnClickListener(this);
        layBtn.addView(btnCancel);

        // 设置默认值
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00", Locale.CHINA);
        Date dateNow = new Date();
        // Moving back two days with Calendar.add rolls into the previous month or year when
        // needed.
        Calendar calendarTemp = Calendar.getInstance();
        calendarTemp.setTime(dateNow);
        calendarTemp.add(Calendar.DAY_OF_MONTH, -2);
        Date dateStart = calendarTemp.getTime();
        // The literal zeros in the pattern make both pickers show whole hours, formatted for
        // Locale.CHINA, and one format object is shared by both pickers.
        dateTimeBtnStart.setDateFormat(dateFormat);
        dateTimeBtnStart.setDate(dateStart);
        dateTimeBtnEnd.setDateFormat(dateFormat);
        dateTimeBtnEnd.setDate(dateNow);
    }

    /**
     * 分辨率转换
     *
     * @param dpValue
     * @return
     */
    private int dpToPx(int dpValue) {
        // Rounds dp to the nearest whole pixel, e.g. 120 dp at density 1.5 is 180.5, which the
        // cast makes 180.
        return (int) (0.5f + dpValue * density);
    }

    /**
     * 单击事件监听
     */
    public interface OnDateIntervalButtonClickedListener {
        /**
         * 查询按钮单击事件回调函数
         *
         * @param view
         * @param dateStart
         * @param dateEnd
         */
        void onDateIntervalButtonQueryClicked(View view, Date dateStart, Date dateEnd);

        /**
         * 取消按钮单击事件回调函数
         *
         * @param view
         * @param dateStart
         * @param dateEnd
         */
        void onDateIntervalButtonCancelClicked(View view, Date dateStart, Date dateEnd);
    }

    /**
     * 设置查询按钮的单击事件
     *
     * @param listener
     */
    public void setOnDateIntervalButtonClickedListener(OnDateIntervalButtonClickedListener listener) {
        // A single listener slot; null is allowed, and onClick then skips the callback.
        clickListener = listener;
    }

    /**
     * 将点击日期时间按钮时弹科的日历选择RelativeLayout容器设为与参数中的RelativeLayout容器定义的相同
     *
     * @param layShow
     */
    public void setLayShow(RelativeLayout layShow) {
        // Both pickers share one container for their pop-up calendar.
        dateTimeBtnStart.setLayShow(layShow);
        dateTimeBtnEnd.setLayShow(layShow);
    }

    /**
     * 设置日期-开始
     *
     * @param date
     */
    public void setDateStart(Date date) {
        // Replaces the start value that init filled in.
        dateTimeBtnStart.setDate(date);
    }

    /**
     * 设置日期-结束
     *
     * @param date
     */
    public void setDateEnd(Date date) {
        // Replaces the end value that init filled in.
        dateTimeBtnEnd.setDate(date);
    }

    /**
     * 单击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // 查询 按钮单击
        if (view == btnQuery) {
            // 隐藏控件
            this.setVisibility(INVISIBLE);
            // 事件回调
            if (clickListener != null) {
                // The panel is hidden first and the listener called second, so the listener may
                // show it again; the dates come from the pickers at the time of the click.
                clickListener.onDateIntervalButtonQueryClicked(this, dateTimeBtnStart.getDate(), dateTimeBtnEnd.getDate());
            }
        }
        // 取消 按钮单击
        else if (view == btnCancel) {
            // 隐藏控件
            this.setVisibility(INVISIBLE);
            // 事件回调
            if (clickListener != null) {
                // Cancel also hides the panel and passes the pickers' current dates, so the
                // listener receives the same arguments on either button.
                clickListener.onDateIntervalButtonCancelClicked(this, dateTimeBtnStart.getDate(), dateTimeBtnEnd.getDate());
            }
        }
    }

}
