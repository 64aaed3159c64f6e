/*
 * Builds, in code only, a date-range panel: a block with a start-time row and an end-time row,
 * each a label and a TRKDateTimeButton, then an empty condition area, then Query and Cancel
 * buttons. init creates the whole view tree once, sizes it from the screen density, and pre-fills
 * the range with the current hour back to the same hour two days earlier. A click on either button
 * hides the panel and then passes both buttons' current dates to the single registered listener.
 * Getters hand out the live child views, so callers can restyle rows or add their own controls to
 * the condition area.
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
public class TRKDateIntvPanel extends LinearLayout implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 布局面板
     */
    private LinearLayout layPanel;

    /**
     * 时间区域
     */
    private LinearLayout layDate;
    /**
     * The two date rows live inside layDate and are split by layDateDiv; they are kept as fields
     * only so the getters below can expose them.
     */
    private LinearLayout layDateStart;
    private TextView txtDateStart;
    private TRKDateTimeButton dateTimeBtnStart;
    private LinearLayout layDateDiv;
    private LinearLayout layDateEnd;
    private TextView txtDateEnd;
    private TRKDateTimeButton dateTimeBtnEnd;

    /**
     * 条件区域
     */
    private LinearLayout layCond;

    /**
     * 按钮区域
     */
    private Button btnQuery;
    private Button btnCancel;

    /**
     * 事件监听
     */
    private OnDateIntervalButtonClickedListener clickListener = null;

    /**
     * 显示分辨率
     */
    private float density;

    /**
     * 构造函数
     *
     * @param context
     */
    public TRKDateIntvPanel(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public TRKDateIntvPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute set goes only to the LinearLayout superclass, and init reads nothing from
        // it, so both constructors build the same panel.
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
        // layPanel fills this view and holds three children in order: the date block, the
        // condition area and the button row.
        LayoutParams oLayPanel = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layPanel.setLayoutParams(oLayPanel);
        layPanel.setPadding(margin, margin, margin, margin);
        layPanel.setBackgroundColor(Color.rgb(145, 200, 230));
        this.addView(layPanel);

        // 时间区域
        layDate = new LinearLayout(this.context);
        layDate.setOrientation(LinearLayout.VERTICAL);
        LayoutParams oLayDate = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layDate.setLayoutParams(oLayDate);
        // The background drawable is looked up by resource name in the app's own package at run
        // time, not through a generated R constant.
        Drawable drawableDate = this.context.getResources().getDrawable(
                this.context.getResources().getIdentifier("htapp_dateintvpanel_bg", "drawable", this.context.getPackageName())
        );
        layDate.setBackgroundDrawable(drawableDate);
        layPanel.addView(layDate);

        // 开始时间
        layDateStart = new LinearLayout(this.context);
        layDateStart.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams oLayDateStart = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layDateStart.setLayoutParams(oLayDateStart);
        layDateStart.setPadding(padding, padding, padding, padding);
        layDateStart.setGravity(Gravity.CENTER_VERTICAL);
        layDate.addView(layDateStart);

        txtDateStart = new TextView(this.context);
        LayoutParams oTxtDateStart = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        oTxtDateStart.setMargins(0, 0, padding, 0);
        txtDateStart.setLayoutParams(oTxtDateStart);
        txtDateStart.setTextColor(Color.BLACK);
        txtDateStart.setTextSize(16);
        txtDateStart.setText("开始时间");
        layDateStart.addView(txtDateStart);

        dateTimeBtnStart = new TRKDateTimeButton(this.context);
        // Width 0 with weight 1 lets the date button take whatever row width the label leaves
        // over.
        LayoutParams oDateTimeBtnStart = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        dateTimeBtnStart.setLayoutParams(oDateTimeBtnStart);
        layDateStart.addView(dateTimeBtnStart);

        // 分割线
        layDateDiv = new LinearLayout(this.context);
        // The divider is 1 raw pixel high; it is not passed through dpToPx, so it stays one pixel
        // on every density.
        LayoutParams oLayDateDiv = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layDateDiv.setLayoutParams(oLayDateDiv);
        layDateDiv.setBackgroundColor(Color.rgb(205, 205, 205));
        layDate.addView(layDateDiv);

        // 结束时间
        layDateEnd = new LinearLayout(this.context);
        layDateEnd.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams oLayDateEnd = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layDateEnd.setLayoutParams(oLayDateEnd);
        layDateEnd.setPadding(padding, padding, padding, padding);
        layDateEnd.setGravity(Gravity.CENTER_VERTICAL);
        layDate.addView(layDateEnd);

        txtDateEnd = new TextView(this.context);
        LayoutParams oTxtDateEnd = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        oTxtDateEnd.setMargins(0, 0, padding, 0);
        txtDateEnd.setLayoutParams(oTxtDateEnd);
        txtDateEnd.setTextColor(Color.BLACK);
        txtDateEnd.setTextSize(16);
        txtDateEnd.setText("结束时间");
        layDateEnd.addView(txtDateEnd);

        dateTimeBtnEnd = new TRKDateTimeButton(this.context);
        LayoutParams oDateTimeBtnEnd = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        dateTimeBtnEnd.setLayoutParams(oDateTimeBtnEnd);
        layDateEnd.addView(dateTimeBtnEnd);

        // 条件区域
        layCond = new LinearLayout(this.context);
        LayoutParams oLayCond = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layCond.setLayoutParams(oLayCond);
        layCond.setOrientation(LinearLayout.VERTICAL);
        layPanel.addView(layCond);

        // 按钮区域
        LinearLayout layBtn = new LinearLayout(this.context);
        LayoutParams oLayBtn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        oLayBtn.setMargins(0, margin, 0, 0);
        layBtn.setLayoutParams(oLayBtn);
        layBtn.setOrientation(LinearLayout.HORIZONTAL);
        layBtn.setGravity(Gravity.CENTER_HORIZONTAL);
        layPanel.addView(layBtn);

        btnQuery = new Button(this.context);
        // Each button is a fixed 120 x 45 dp, with the common margin on its left and right.
        LayoutParams oBtnQuery = new LayoutParams(dpToPx(120), dpToPx(45));
        oBtnQuery.setMargins(margin, 0, margin, 0);
        btnQuery.setLayoutParams(oBtnQuery);
        btnQuery.setBackgroundResource(
                this.context.getResources().getIdentifier("htapp_dateintvbtn_bg_yellow", "drawable", this.context.getPackageName())
        );
        btnQuery.setTextColor(Color.WHITE);
        btnQuery.setTextSize(16);
        btnQuery.setText("查询");
        // Both buttons send their clicks to this panel's onClick, which tells them apart by
        // comparing view references.
        btnQuery.setOnClickListener(this);
        layBtn.addView(btnQuery);

        btnCancel = new Button(this.context);
        LayoutParams oBtnCancel = new LayoutParams(dpToPx(120), dpToPx(45));
        oBtnCancel.setMargins(margin, 0, margin, 0);
        btnCancel.setLayoutParams(oBtnCancel);
        btnCancel.setBackgroundResource(
                this.context.getResources().getIdentifier("htapp_dateintvbtn_bg_blue", "drawable", this.context.getPackageName())
        );
        btnCancel.setTextColor(Color.WHITE);
        btnCancel.setTextSize(16);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(this);
        layBtn.addView(btnCancel);

        // 设置默认值
        Date dateNow = new Date();
        // Calendar.add carries across month ends, so a start taken on the 1st of a month lands on
        // the second-to-last day of the month before.
        Calendar calendarTemp = Calendar.getInstance();
        calendarTemp.setTime(dateNow);
        calendarTemp.add(Calendar.DAY_OF_MONTH, -2);
        Date dateStart = calendarTemp.getTime();
        // The zeros in the pattern are literal text, so the formatted time shows only the hour;
        // the Date objects themselves keep their full time. The same format instance is given to
        // both buttons.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00", Locale.CHINA);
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
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input, e.g. 45
        // dp at density 2.625 is 118.125 + 0.5, which truncates to 118.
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
        // Only one listener is held; a new call replaces the old one, and passing null stops the
        // callbacks, because onClick checks for null.
        clickListener = listener;
    }

    /**
     * 将点击日期时间按钮时弹科的日历选择RelativeLayout容器设为与参数中的RelativeLayout容器定义的相同
     *
     * @param layShow
     */
    public void setLayShow(RelativeLayout layShow) {
        // Both date buttons get the same container, so the start and end pickers appear in one
        // shared RelativeLayout.
        dateTimeBtnStart.setLayShow(layShow);
        dateTimeBtnEnd.setLayShow(layShow);
    }

    /**
     * 设置日期-开始
     *
     * @param date
     */
    public void setDateStart(Date date) {
        // Delegates to the start button and replaces the default start that init set.
        dateTimeBtnStart.setDate(date);
    }

    /**
     * 设置日期-结束
     *
     * @param date
     */
    public void setDateEnd(Date date) {
        // Delegates to the end button and replaces the default of the moment init ran.
        dateTimeBtnEnd.setDate(date);
    }

    /**
     * 获取面板区域
     *
     * @return
     */
    public LinearLayout getLayPanel() {
        // This and the getters below return the live child views, not copies, so any change made
        // to them shows at once in the panel.
        return layPanel;
    }

    /**
     * 获取日期区域
     *
     * @return
     */
    public LinearLayout getLayDate() {
        return layDate;
    }

    /**
     * 获取开始日期区域
     *
     * @return
     */
    public LinearLayout getLayDateStart() {
        return layDateStart;
    }

    /**
     * 获取开始日期文本
     *
     * @return
     */
    public TextView getTxtDateStart() {
        return txtDateStart;
    }

    /**
     * 获取开始日期时间按钮
     *
     * @return
     */
    public TRKDateTimeButton getDateTimeBtnStart() {
        return dateTimeBtnStart;
    }

    /**
     * 获取日期分隔条
     *
     * @return
     */
    public LinearLayout getLayDateDiv() {
        return layDateDiv;
    }

    /**
     * 获取结束日期区域
     *
     * @return
     */
    public LinearLayout getLayDateEnd() {
        return layDateEnd;
    }

    /**
     * 获取结束日期文本
     *
     * @return
     */
    public TextView getTxtDateEnd() {
        return txtDateEnd;
    }

    /**
     * 获取结束日期时间按钮
     *
     * @return
     */
    public TRKDateTimeButton getDateTimeBtnEnd() {
        return dateTimeBtnEnd;
    }

    /**
     * 获取条件区域
     *
     * @return
     */
    public LinearLayout getLayCond() {
        // Views added here show between the date rows and the buttons, because of the order in
        // which init adds the children.
        return layCond;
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
                // The panel is hidden before the listener runs, so the listener can make it
                // visible again. INVISIBLE keeps its layout space, unlike GONE. Both dates are
                // read from the buttons at the moment of the click, and clicks from any other view
                // are ignored.
                clickListener.onDateIntervalButtonQueryClicked(this, dateTimeBtnStart.getDate(), dateTimeBtnEnd.getDate());
            }
        }
        // 取消 按钮单击
        else if (view == btnCancel) {
            // 隐藏控件
            this.setVisibility(INVISIBLE);
            // 事件回调
            if (clickListener != null) {
                // Cancel works the same way as Query: it hides the panel and still passes the
                // dates currently shown, so the listener gets the range even if the user cancels.
                clickListener.onDateIntervalButtonCancelClicked(this, dateTimeBtnStart.getDate(), dateTimeBtnEnd.getDate());
            }
        }
    }

}
