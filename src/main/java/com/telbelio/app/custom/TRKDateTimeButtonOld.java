/*
 * Shows a date-time as read-only text and, while it has focus, a panel of six scroll-list columns
 * at the bottom of a RelativeLayout given through setLayShow: year 1950 to 2049, month, day, hour,
 * minute and second. setDate splits a Date into six int fields, rebuilds the day list for that
 * month and moves each column to its value. A column selection goes the other way: it updates one
 * field and posts message 101, whose handler rebuilds the text and date through dateFormat and
 * tells the change listener. setDateFormat collapses the columns for fields the format leaves out.
 * setLayShow must be called with a layout before the field gains focus, because showDatePicker
 * registers a click listener on that layout.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TRKDateTimeButtonOld extends EditText implements View.OnFocusChangeListener, View.OnClickListener,
		TRKDataListPicker.OnDataListPickerSelectedListener {
	
	/**
	 * Called from the handler after a column selection, with the date and text as rebuilt through
	 * dateFormat.
	 */
	public interface OnDateTimeButtonChangedListener {
		void onDateTimeButtonChanged(View sender, Date date, String dateString);
	}
	
	private Context 			context;
	
	private OnDateTimeButtonChangedListener	changedListener = 	null;
	
	/**
	 * Layout that hosts pickerContainer; a click on it while the panel is shown hides the panel.
	 */
	private RelativeLayout	parentLayout;
	
	private LinearLayout 		pickerContainer;
	
	private float				density;
	/**
	 * Height of one list row in pixels: the picker's row height in dp times the screen density,
	 * rounded to the nearest pixel; every column is five rows tall.
	 */
	private int				dpUnit;
	
	private TRKDataListPicker	yearPicker,
								monthPicker,
								dayPicker,
								hourPicker,
								minutePicker,
								secondPicker;
	
	private ArrayList<HashMap<String, Object>> 	yearItems,
												monthItems,
												dayItems,
												hourItems,
												minuteItems,
												secondItems;
	
	/**
	 * Current value of each column as a plain number (month 1 to 12, hour 0 to 23); set by setDate
	 * and by column selections, and read by the handler to rebuild the text.
	 */
	private int			year,
						month,
						day,
						hour,
						minute,
						second;
	/**
	 * Last value committed by setDate or the handler; dateString is that value formatted with
	 * dateFormat, and it is what the field shows.
	 */
	private Date		date;
	private String		dateString;
	
	/**
	 * defaultFormat is the fixed full pattern used to turn the six fields into a Date; dateFormat
	 * is the display pattern; fieldFormat is scratch space for pulling out one field at a time in
	 * setDate.
	 */
	private SimpleDateFormat	defaultFormat,
								dateFormat,
								fieldFormat;
	
	public TRKDateTimeButtonOld(Context context) {
		super(context);
		defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		dateFormat = null;
		fieldFormat = null;
		initPickers(context);
	}
	
	public TRKDateTimeButtonOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		dateFormat = null;
		fieldFormat = null;
		initPickers(context);
	}
	
	/**
	 * Builds the fixed item lists, the panel and its six columns, then shows the current time.
	 * Each item carries the same zero-padded text as both its label and its value.
	 */
	private void initPickers(Context context) {
		this.context = context;
		
		yearItems = new ArrayList<HashMap<String, Object>>();
		monthItems = new ArrayList<HashMap<String, Object>>();
		dayItems = new ArrayList<HashMap<String, Object>>();
		hourItems = new ArrayList<HashMap<String, Object>>();
		minuteItems = new ArrayList<HashMap<String, Object>>();
		secondItems = new ArrayList<HashMap<String, Object>>();
		
		// Years 1950 to 2049; syncPickers and the year selection both rely on index 0 being 1950.
		for (int i = 0; i < 100; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(TRKDataListPicker.DATAPICKER_KEY_SHOW, String.valueOf(1950 + i));
			item.put(TRKDataListPicker.DATAPICKER_KEY_DATA, String.valueOf(1950 + i));
			yearItems.add(item);
		}
		
		for (int i = 0; i < 12; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(TRKDataListPicker.DATAPICKER_KEY_SHOW, padTwoDigits(1 + i));
			item.put(TRKDataListPicker.DATAPICKER_KEY_DATA, padTwoDigits(1 + i));
			monthItems.add(item);
		}
		
		for (int i = 0; i < 24; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(TRKDataListPicker.DATAPICKER_KEY_SHOW, padTwoDigits(0 + i));
			item.put(TRKDataListPicker.DATAPICKER_KEY_DATA, padTwoDigits(0 + i));
			hourItems.add(item);
		}
		
		for (int i = 0; i < 60; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(TRKDataListPicker.DATAPICKER_KEY_SHOW, padTwoDigits(0 + i));
			item.put(TRKDataListPicker.DATAPICKER_KEY_DATA, padTwoDigits(0 + i));
			minuteItems.add(item);
		}
		
		for (int i = 0; i < 60; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(TRKDataListPicker.DATAPICKER_KEY_SHOW, padTwoDigits(0 + i));
			item.put(TRKDataListPicker.DATAPICKER_KEY_DATA, padTwoDigits(0 + i));
			secondItems.add(item);
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);
		density = metrics.density;
		dpUnit = (int) (density * TRKDataListPicker.DATAPICKER_ITEM_HEIGHT + 0.5f);
		
		RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		pickerContainer = new LinearLayout(this.context);
		pickerContainer.setOrientation(LinearLayout.HORIZONTAL);
		pickerContainer.setLayoutParams(lpl);
		pickerContainer.setPadding(2, 5, 2, 5);
		pickerContainer.setBackgroundColor(Color.DKGRAY);
		
		// A zero width with layout weights splits the panel width by weight: the year column gets
		// 2 shares and each other column 1, so it is twice as wide.
		LinearLayout.LayoutParams lpy = new LinearLayout.LayoutParams(0, dpUnit * 5, 2);
		yearPicker = new TRKDataListPicker(this.context);
		yearPicker.setCountVisible(5);
		yearPicker.setArrData(yearItems);
		// Only the year list is set not to wrap; the other five columns are set to repeat.
		yearPicker.setFlagRepeat(false);
		yearPicker.setLayoutParams(lpy);
		yearPicker.setOnDataPickerSelectedListener(this);
		pickerContainer.addView(yearPicker);
		
		LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(0, dpUnit * 5, 1);
		monthPicker = new TRKDataListPicker(this.context);
		monthPicker.setCountVisible(5);
		monthPicker.setArrData(monthItems);
		monthPicker.setFlagRepeat(true);
		monthPicker.setLayoutParams(lpm);
		monthPicker.setOnDataPickerSelectedListener(this);
		pickerContainer.addView(monthPicker);
		
		LinearLayout.LayoutParams lpd = new LinearLayout.LayoutParams(0, dpUnit * 5, 1);
		dayPicker = new TRKDataListPicker(this.context);
		dayPicker.setCountVisible(5);
		// dayItems is still empty here; setDate at the end of this method fills it once year and
		// month are known.
		dayPicker.setArrData(dayItems);
		dayPicker.setFlagRepeat(true);
		dayPicker.setLayoutParams(lpd);
		dayPicker.setOnDataPickerSelectedListener(this);
		pickerContainer.addView(dayPicker);
		
		LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(0, dpUnit * 5, 1);
		hourPicker = new TRKDataListPicker(this.context);
		hourPicker.setCountVisible(5);
		hourPicker.setArrData(hourItems);
		hourPicker.setFlagRepeat(true);
		hourPicker.setLayoutParams(lph);
		hourPicker.setOnDataPickerSelectedListener(this);
		pickerContainer.addView(hourPicker);
		
		LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(0, dpUnit * 5, 1);
		minutePicker = new TRKDataListPicker(this.context);
		minutePicker.setCountVisible(5);
		minutePicker.setArrData(minuteItems);
		minutePicker.setFlagRepeat(true);
		minutePicker.setLayoutParams(lpi);
		minutePicker.setOnDataPickerSelectedListener(this);
		pickerContainer.addView(minutePicker);
		minutePicker.setMiddleSelection(0);
		
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, dpUnit * 5, 1);
		secondPicker = new TRKDataListPicker(this.context);
		secondPicker.setCountVisible(5);
		secondPicker.setArrData(secondItems);
		secondPicker.setFlagRepeat(true);
		secondPicker.setLayoutParams(lps);
		secondPicker.setOnDataPickerSelectedListener(this);
		pickerContainer.addView(secondPicker);
		
		// Both constructors clear dateFormat before calling here, so on this path the full pattern
		// is always installed.
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		}
		// date is still unset on first run, so the field starts at the current time.
		if (date == null) {
			date = new Date();
			setDate(date);	
		}
		
		// TYPE_NULL gives the input method no editable text type; focus changes are what open and
		// close the panel.
		this.setInputType(InputType.TYPE_NULL);
		this.setOnFocusChangeListener(this);
		// The drawable is looked up by name in the app's package; getIdentifier returns 0 when no
		// such drawable exists.
		this.setBackgroundResource(this.context.getResources().getIdentifier(
				"htapp_datetimebtn_bg", "drawable", this.context.getPackageName()));
	}
	
	public void setOnDateTimeButtonChangedListener(OnDateTimeButtonChangedListener changedListener) {
		this.changedListener = changedListener;
	}
	
	/**
	 * Moves the panel from the previous host layout, if any, to layShow and hides it there;
	 * passing null only detaches it.
	 */
	public void setLayShow(RelativeLayout layShow) {
		if (parentLayout != null) {
			parentLayout.removeView(pickerContainer);
		}
		parentLayout = layShow;
		if (parentLayout != null) {
			parentLayout.addView(pickerContainer);
			pickerContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Formats and parses a probe date with the new format to find which fields it drops. With
	 * "yyyy-MM-dd", hour, minute and second come back as 0, so those three columns get weight 0;
	 * with "HH:mm:ss" the date comes back as 1970-01-01, so year, month and day do.
	 * Only initPickers sets a non-zero weight, so a later call never widens a collapsed column
	 * again.
	 */
	public void setDateFormat(SimpleDateFormat format) {
		if (format != null) {
			this.dateFormat = format;
			try {
				Date tempDate = this.date;
				// Fields missing from the format come out as 1970-01-01 00:00:00 (the probe has month
				// and day 02); their pickers are collapsed
				this.setDate(dateFormat.parse(dateFormat.format(defaultFormat.parse("2001-02-02 01:01:01"))));
				if (year == 1970) {
					LinearLayout.LayoutParams lpy = new LinearLayout.LayoutParams(0, dpUnit * 5, 0);
					yearPicker.setLayoutParams(lpy);
				}
				if (month == 1) {
					LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(0, dpUnit * 5, 0);
					monthPicker.setLayoutParams(lpm);
				}
				if (day == 1) {
					LinearLayout.LayoutParams lpd = new LinearLayout.LayoutParams(0, dpUnit * 5, 0);
					dayPicker.setLayoutParams(lpd);
				}
				if (hour == 0) {
					LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(0, dpUnit * 5, 0);
					hourPicker.setLayoutParams(lph);
				}
				if (minute == 0) {
					LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(0, dpUnit * 5, 0);
					minutePicker.setLayoutParams(lpi);
				}
				if (second == 0) {
					LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, dpUnit * 5, 0);
					secondPicker.setLayoutParams(lps);
				}
				// Puts back the caller's value so the text, fields and column positions reflect it
				// under the new format.
				this.setDate(tempDate);
			} catch (ParseException e) {
				// Reached when the probe can't be parsed back; dateFormat stays replaced, but the
				// text is not reformatted until the next setDate.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores date, shows it through dateFormat and takes each of the six fields from the Date
	 * itself rather than from the shown text, so fields the format drops are still read. It then
	 * moves the columns to match. It does not call changedListener itself.
	 */
	public void setDate(Date date) {
		if (this.dateFormat == null) {
			this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		}
		
		this.date = date;
		this.dateString = this.dateFormat.format(this.date);
		this.setText(this.dateString);
		
		this.fieldFormat = new SimpleDateFormat("yyyy", Locale.CHINA);
		this.year = Integer.parseInt(this.fieldFormat.format(this.date));
		
		this.fieldFormat = new SimpleDateFormat("MM", Locale.CHINA);
		this.month = Integer.parseInt(this.fieldFormat.format(this.date));
		
		// Year and month are set by now; the day list must match them before day is read and
		// syncPickers moves the day column.
		this.updateDayOptions();
		
		this.fieldFormat = new SimpleDateFormat("dd", Locale.CHINA);
		this.day = Integer.parseInt(this.fieldFormat.format(this.date));
		
		this.fieldFormat = new SimpleDateFormat("HH", Locale.CHINA);
		this.hour = Integer.parseInt(this.fieldFormat.format(this.date));
		
		this.fieldFormat = new SimpleDateFormat("mm", Locale.CHINA);
		this.minute = Integer.parseInt(this.fieldFormat.format(this.date));
		
		this.fieldFormat = new SimpleDateFormat("ss", Locale.CHINA);
		this.second = Integer.parseInt(this.fieldFormat.format(this.date));
		
		this.syncPickers();
	}
	
	public Date getDate() {
		return this.date;
	}
	
	public String getDateString() {
		return this.dateString;
	}
	
	/**
	 * Needs setLayShow to have run with a layout, because it registers this view as that layout's
	 * click listener.
	 */
	public void showDatePicker() {
		this.pickerContainer.setVisibility(View.VISIBLE);
		this.syncPickers();
		this.parentLayout.setOnClickListener(this);
	}
	
	public void hideDatePicker() {
		this.pickerContainer.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The lists start at 1950, 1, 1, 0, 0 and 0, so each value minus its start is its index; for
	 * example, year 1988 is index 38.
	 */
	private void syncPickers() {
		this.yearPicker.setMiddleSelection(year - 1950);
		this.monthPicker.setMiddleSelection(month - 1);
		this.dayPicker.setMiddleSelection(day - 1);
		this.hourPicker.setMiddleSelection(hour - 0);
		this.minutePicker.setMiddleSelection(minute - 0);
		this.secondPicker.setMiddleSelection(second - 0);
	}
	
	/**
	 * Rebuilds the day list from the year and month fields.
	 */
	private void updateDayOptions() {
		int dayCount = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayCount = 31;
			break;
		case 2:
			// Gregorian leap rule: 2000 and 2024 give 29 days, 1900 gives 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				dayCount = 29;
			} else {
				dayCount = 28;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			dayCount = 30;
			break;
		// Any month outside 1 to 12 leaves dayCount at 0 and the day list empty.
		default:
			break;
		}
		this.dayItems.clear();
		for (int i = 0; i < dayCount; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(TRKDataListPicker.DATAPICKER_KEY_SHOW, padTwoDigits(1 + i));
			item.put(TRKDataListPicker.DATAPICKER_KEY_DATA, padTwoDigits(1 + i));
			this.dayItems.add(item);
		}
		// Hands the rebuilt list back so the day column shows the new count.
		this.dayPicker.setArrData(this.dayItems);
		this.dayPicker.setFlagRepeat(true);
	}
	
	/**
	 * Pads only 0 to 9: 7 becomes "07", while 12 and 2024 come back unchanged.
	 */
	private static String padTwoDigits(int n) {
		return (n < 10) ? ("0" + n) : ("" + n);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showDatePicker();
		} else {
			hideDatePicker();
		}
	}
	
	/**
	 * Only a click on the host layout hides the panel; showDatePicker registers this listener
	 * there.
	 */
	@Override
	public void onClick(View v) {
		if (v == this.parentLayout) {
			hideDatePicker();
		}
	}
	
	/**
	 * Each column updates only its own field. A year or month change rebuilds the day list and
	 * puts the day column back at its previous index. It then sends message 101 from a separate
	 * thread after a 300 ms sleep, so the handler rereads day from dayPicker no sooner than that.
	 * The other columns post 101 at once.
	 */
	@Override
	public void onDataListPickerSelected(View v, int position) {
		if (v == yearPicker) {
			year = 1950 + yearPicker.getMiddleSelected();
			int dayOld = dayPicker.getMiddleSelected();
			updateDayOptions();
			dayPicker.setMiddleSelection(dayOld);
			new Thread() {
				@Override
	            public final void run() {
	                try {
	                    sleep(300);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	                handler.sendEmptyMessage(101);
	            }
	        }.start();
		} else if (v == monthPicker) {
			month = 1 + monthPicker.getMiddleSelected();
			int dayOld = dayPicker.getMiddleSelected();
			updateDayOptions();
			dayPicker.setMiddleSelection(dayOld);
			new Thread() {
				@Override
				public final void run() {
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(101);
				}
			}.start();
		} else if (v == dayPicker) {
			day = 1 + dayPicker.getMiddleSelected();
			handler.sendEmptyMessage(101);
		} else if (v == hourPicker) {
			hour = 0 + hourPicker.getMiddleSelected();
			handler.sendEmptyMessage(101);
		} else if (v == minutePicker) {
			minute = 0 + minutePicker.getMiddleSelected();
			handler.sendEmptyMessage(101);
		} else if (v == secondPicker) {
			second = 0 + secondPicker.getMiddleSelected();
			handler.sendEmptyMessage(101);
		}
	}
	
	/**
	 * Created with no Looper argument, so it handles messages on the thread that built this view;
	 * messages sent from the delayed threads above are therefore handled there, where setText and
	 * the listener run.
	 */
	private Handler	handler = new Handler() {
		
		@Override
        public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Rereads day from the column, because a year or month change may have rebuilt its
				// list.
				day = 1 + dayPicker.getMiddleSelected();
				// Assembles the six fields in defaultFormat's layout; for example, hour 8, minute
				// 5 and second 0 give "08:05:00" as the time part, and a four-digit year passes
				// through padTwoDigits unchanged.
				dateString = padTwoDigits(year) + "-" +
							 padTwoDigits(month) + "-" +
							 padTwoDigits(day) + " " +
				             padTwoDigits(hour) + ":" +
							 padTwoDigits(minute) + ":" +
				             padTwoDigits(second);
				try {
					// Round-trips through dateFormat, so fields it lacks are dropped from both the
					// text and date, as in setDateFormat's probe.
					dateString = dateFormat.format(defaultFormat.parse(dateString));
					date = dateFormat.parse(dateString);
				} catch (ParseException e) {
					// On a ParseException, date keeps its old value while the text still shows
					// whatever dateString held at that point.
					e.printStackTrace();
				}
				setText(dateString);
				
				if (changedListener != null) {
					changedListener.onDateTimeButtonChanged(TRKDateTimeButtonOld.this, date, dateString);
				}
				break;
			}
		}
	};
	
}
