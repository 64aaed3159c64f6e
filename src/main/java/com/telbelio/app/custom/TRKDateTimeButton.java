/*
 * An EditText that, on focus, shows a row of six wheel pickers (year, month, day, hour, minute,
 * second) inside a host RelativeLayout and writes the picked moment back as its text. setDate
 * fills cached year-to-second fields and moves the wheels to match; onScrollingFinished does the
 * reverse, rebuilding those fields, the text and the date from the wheels. The day wheel's length
 * is recomputed from year and month on both paths. setDateFormat chooses which wheels take width
 * by probing which fields survive the format. setLayShow is expected to supply the host before
 * focus arrives, since showing the panel registers a click listener on it.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TRKDateTimeButton extends EditText implements View.OnClickListener, View.OnFocusChangeListener,
		XFWheelView.OnWheelScrollListener {
	/**
	 * Kept so show and hide can look up background drawables by name at run time.
	 */
	private Context context;
	private OnDateTimeButtonChangedListener changedListener = null;

	private LinearLayout layDate;
	private RelativeLayout layShow;
	private XFWheelView yearWheel;
	private XFWheelView monthWheel;
	private XFWheelView dayWheel;
	private XFWheelView hourWheel;
	private XFWheelView minuteWheel;
	private XFWheelView secondWheel;

	private Date date;
	private String dateString;
	/**
	 * year through second cache the shown date in calendar units (month 1 to 12); updateWheels
	 * maps them to wheel indices and onScrollingFinished maps indices back.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	/**
	 * Fixed layout used to assemble and parse wheel values, whatever dateFormat the caller sets.
	 */
	private SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat dateFormat = null;
	private SimpleDateFormat tempFormat = null;

	public interface OnDateTimeButtonChangedListener {
		void onDateTimeButtonChanged(View view, Date date, String dateString);
	}

	public TRKDateTimeButton(Context context) {
		super(context);
		initViews(context);
	}

	public TRKDateTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@SuppressWarnings("deprecation")
	private void initViews(Context context) {
		this.context = context;
		RelativeLayout.LayoutParams paramsDate = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Pins the panel to the bottom of whichever RelativeLayout hosts it.
		paramsDate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layDate = new LinearLayout(this.context);
		layDate.setOrientation(LinearLayout.HORIZONTAL);
		layDate.setLayoutParams(paramsDate);
		layDate.setBackgroundDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier("htapp_datetimewheel_cover", "drawable", this.context.getPackageName())));
		layDate.setPadding(20, 26, 20, 13);

		// year
		LinearLayout.LayoutParams paramsYear = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.0f);
		yearWheel = new XFWheelView(this.context);
		// Year gets weight 2, so it is twice as wide as each other wheel; setDateFormat reapplies
		// the same weights.
		yearWheel.setLayoutParams(paramsYear);
		layDate.addView(yearWheel);
		// month
		LinearLayout.LayoutParams paramsMonth = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		monthWheel = new XFWheelView(this.context);
		monthWheel.setLayoutParams(paramsMonth);
		layDate.addView(monthWheel);
		// day
		LinearLayout.LayoutParams paramsDay = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		dayWheel = new XFWheelView(this.context);
		dayWheel.setLayoutParams(paramsDay);
		layDate.addView(dayWheel);
		// hour
		LinearLayout.LayoutParams paramsHour = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		hourWheel = new XFWheelView(this.context);
		hourWheel.setLayoutParams(paramsHour);
		layDate.addView(hourWheel);
		// minute
		LinearLayout.LayoutParams paramsMinute = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		minuteWheel = new XFWheelView(this.context);
		minuteWheel.setLayoutParams(paramsMinute);
		layDate.addView(minuteWheel);
		// second
		LinearLayout.LayoutParams paramsSecond = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		secondWheel = new XFWheelView(this.context);
		secondWheel.setLayoutParams(paramsSecond);
		layDate.addView(secondWheel);

		// set some properties of wheelViews
		yearWheel.setCyclic(false);
		// Year has fixed ends so it does not wrap; the other wheels wrap around their ranges.
		monthWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		hourWheel.setCyclic(true);
		minuteWheel.setCyclic(true);
		secondWheel.setCyclic(true);

		yearWheel.setLabel("");
		monthWheel.setLabel("");
		dayWheel.setLabel("");
		hourWheel.setLabel("");
		minuteWheel.setLabel("");
		secondWheel.setLabel("");

		yearWheel.setAdapter(new XFNumericWheelAdapter(1950, 2050));
		// Year covers 1950 to 2050, so a wheel index is year minus 1950. The day wheel gets no
		// adapter here; setDate installs one sized to the month.
		monthWheel.setAdapter(new XFNumericWheelAdapter(1, 12, "%02d"));
		hourWheel.setAdapter(new XFNumericWheelAdapter(0, 23, "%02d"));
		minuteWheel.setAdapter(new XFNumericWheelAdapter(0, 59, "%02d"));
		secondWheel.setAdapter(new XFNumericWheelAdapter(0, 59, "%02d"));

		// Add changing listener
		yearWheel.addScrollingListener(this);
		monthWheel.addScrollingListener(this);
		dayWheel.addScrollingListener(this);
		hourWheel.addScrollingListener(this);
		minuteWheel.addScrollingListener(this);
		secondWheel.addScrollingListener(this);

		// default format: yyyy-MM-dd HH:mm:ss
		if (dateFormat == null)
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// current date
		if (date == null) {
			// The control starts on the current time; setDate needs every wheel created above.
			date = new Date();
			setDate(date);
		}
		// Takes no typed input, so the text changes only through setDate and the wheels.
		this.setInputType(InputType.TYPE_NULL);
		this.setOnFocusChangeListener(this);
		this.setBackgroundDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier("htapp_datetimebtn_bg_normal", "drawable", this.context.getPackageName())));
	}

	/**
	 * set Listener of TRKDateTimeButton's data changed
	 * 
	 * @param onDateTimeButtonChangedListener
	 */
	public void setOnDateTimeButtonChangedListener(OnDateTimeButtonChangedListener onDateTimeButtonChangedListener) {
		this.changedListener = onDateTimeButtonChangedListener;
	}

	/**
	 * get date time layout
	 * 
	 * @return the dateTimeLayout
	 */
	public LinearLayout getLayDate()
	{
		return layDate;
	}

	/**
	 * set where the TRKDateTimeButton will show
	 * 
	 * @param layShow
	 */
	public void setLayShow(RelativeLayout layShow) {
		// Detaches the panel from any earlier host so it is added to one parent at a time.
		if (this.layShow != null)
			this.layShow.removeView(this.layDate);
		this.layShow = layShow;
		if (this.layShow != null) {
			this.layShow.addView(this.layDate);
			// Hidden until the button gains focus.
			this.layDate.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * set the wheels according to the given DateFormat
	 * 
	 * @param dateFormat
	 */
	public void setDateFormat(SimpleDateFormat dateFormat) {
		// A null format is ignored and the current one kept.
		if (dateFormat == null)
			return;
		this.dateFormat = dateFormat;
		try {
			// Saved because the probe below overwrites the text and fields; put back once the
			// weights are set.
			Date tempDate = date;
			// Round-trips a probe (month and day 02, 01 elsewhere) through the new format; a field the
			// format leaves out reads back from 1970-01-01 00:00:00, and its wheel gets weight 0 so it
			// takes no width.
			this.setDate(this.dateFormat.parse(this.dateFormat.format(defaultFormat.parse("2001-02-02 01:01:01"))));

			LinearLayout.LayoutParams nullParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0f);
			LinearLayout.LayoutParams normalParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			LinearLayout.LayoutParams yearParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f);
			// With yyyy-MM-dd the probe reads back as 2001-02-02 00:00:00, so year, month and day
			// keep weights 2, 1, 1 and the hour, minute and second wheels get 0.
			if (year == 1970)
				yearWheel.setLayoutParams(nullParam);
			else
				yearWheel.setLayoutParams(yearParam);
			if (month == 1)
				monthWheel.setLayoutParams(nullParam);
			else
				monthWheel.setLayoutParams(normalParam);
			if (day == 1)
				dayWheel.setLayoutParams(nullParam);
			else
				dayWheel.setLayoutParams(normalParam);
			if (hour == 0)
				hourWheel.setLayoutParams(nullParam);
			else
				hourWheel.setLayoutParams(normalParam);
			if (minute == 0)
				minuteWheel.setLayoutParams(nullParam);
			else
				minuteWheel.setLayoutParams(normalParam);
			if (second == 0)
				secondWheel.setLayoutParams(nullParam);
			else
				secondWheel.setLayoutParams(normalParam);

			setDate(tempDate);
		}
		catch (ParseException e) {
			// A ParseException skips the restore of the saved date and leaves the probe values
			// shown.
			e.printStackTrace();
		}
	}

	/**
	 * set given date to show
	 * 
	 * @param date
	 */
	public void setDate(Date date)
	{
		if (dateFormat == null)
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		this.date = date;
		// The text uses the caller's format, while the fields below use fixed patterns, so the
		// wheels stay correct whatever the text shows.
		this.dateString = dateFormat.format(this.date);
		this.setText(dateString);
		tempFormat = new SimpleDateFormat("yyyy", Locale.CHINA);
		year = Integer.parseInt(tempFormat.format(this.date));
		tempFormat = new SimpleDateFormat("MM", Locale.CHINA);
		month = Integer.parseInt(tempFormat.format(this.date));
		// Rebuilt before day is read so the wheel length fits the month; for 2024-02 it holds 29
		// items.
		dayWheel.setAdapter(new XFNumericWheelAdapter(1, daysInMonth(year, month), "%02d"));
		tempFormat = new SimpleDateFormat("dd", Locale.CHINA);
		day = Integer.parseInt(tempFormat.format(this.date));
		tempFormat = new SimpleDateFormat("HH", Locale.CHINA);
		hour = Integer.parseInt(tempFormat.format(this.date));
		tempFormat = new SimpleDateFormat("mm", Locale.CHINA);
		minute = Integer.parseInt(tempFormat.format(this.date));
		tempFormat = new SimpleDateFormat("ss", Locale.CHINA);
		second = Integer.parseInt(tempFormat.format(this.date));
		updateWheels();
	}

	/**
	 * get date time button current showed date
	 * 
	 * @return the date
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * get date time button current showed date's format string
	 * 
	 * @return the dateString
	 */
	public String getDateString()
	{
		return dateString;
	}

	/**
	 * show the date
	 */
	public void showDatePicker() {
		// The pressed background marks the button while the panel is open.
		this.setBackgroundDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier("htapp_datetimebtn_bg_pressed", "drawable", this.context.getPackageName())));
		this.layDate.setVisibility(View.VISIBLE);
		updateWheels();
		// Lets a tap on the host outside the panel close it; layShow must be non-null here.
		this.layShow.setOnClickListener(this);
	}

	/**
	 * hide the date
	 */
	public void hideDatePicker() {
		this.setBackgroundDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier("htapp_datetimebtn_bg_normal", "drawable", this.context.getPackageName())));
		this.layDate.setVisibility(View.INVISIBLE);
	}

	/**
	 * update wheel views according to current date
	 */
	private void updateWheels() {
		// Turns calendar values into zero-based indices; year 1988 becomes 38, month 3 becomes 2.
		yearWheel.setCurrentItem(year - 1950);
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setCurrentItem(day - 1);
		hourWheel.setCurrentItem(hour - 0);
		minuteWheel.setCurrentItem(minute - 0);
		secondWheel.setCurrentItem(second - 0);
	}

	/**
	 * get the count of days in the month of the year
	 * 
	 * @param year
	 *            Which year to calculate
	 * @param month
	 *            Which month to calculate, 1 to 12
	 * @return the count of days in the month of the year
	 */
	private static int daysInMonth(int year, int month)
	{
		// Month must be 1 to 12; the result sets the day wheel's upper bound.
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				return 31;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			case 2:
				// Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
				return (((year % 4) == 0 && (year % 100) != 0) || (year % 400) == 0) ? 29 : 28;
			default:
				// Any month outside 1 to 12 gives 0.
				return (0);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus opens the panel and losing it closes it.
		if (hasFocus)
			showDatePicker();
		else
			hideDatePicker();
	}

	@Override
	public void onClick(View view) {
		// Only clicks on the host close the panel; the listener is set in showDatePicker.
		if (view == this.layShow)
			this.hideDatePicker();
	}

	@Override
	public void onScrollingStarted(XFWheelView wheel) {
	}

	@Override
	public void onScrollingFinished(XFWheelView wheel) {
		// Inverse of updateWheels: index plus 1950 for year, plus 1 for month and day.
		year = yearWheel.getCurrentItem() + 1950;
		month = monthWheel.getCurrentItem() + 1;
		// Day range follows the newly picked year and month, so it changes when month or year
		// scrolls.
		dayWheel.setAdapter(new XFNumericWheelAdapter(1, daysInMonth(year, month), "%02d"));
		// Sets the day index again on the new adapter and reads it back only after the swap.
		dayWheel.setCurrentItem(dayWheel.getCurrentItem());
		day = dayWheel.getCurrentItem() + 1;
		hour = hourWheel.getCurrentItem() + 0;
		minute = minuteWheel.getCurrentItem() + 0;
		second = secondWheel.getCurrentItem() + 0;
		// Builds the value in defaultFormat's layout, e.g. 2024-03-05 09:07:00.
		dateString = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
		try {
			// Formats into dateFormat and parses back, so date keeps only the fields the format
			// holds; with yyyy-MM-dd the time becomes midnight.
			dateString = dateFormat.format(defaultFormat.parse(dateString));
			date = dateFormat.parse(dateString);
		}
		catch (ParseException e) {
			// On failure, dateString stays in the default layout and date keeps its previous
			// value.
			e.printStackTrace();
		}
		this.setText(dateString);
		// The listener is called after the text is updated and gets both the parsed date and its
		// formatted string.
		if (changedListener != null)
			changedListener.onDateTimeButtonChanged(this, date, dateString);
	}
}
