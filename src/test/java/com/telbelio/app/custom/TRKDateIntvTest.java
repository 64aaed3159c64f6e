/*
 * Robolectric tests for the date-interval panels and their date pickers. A panel reports its start
 * and end dates to a listener when query or cancel is clicked, then hides; the button variant puts
 * its panel into the host and shows it on a tap. The older panel's fields open list pickers whose
 * day list wraps around the month, and a picked day flows back through the field's listener into
 * the dates that query reports. Buttons are found by their visible label, so the label texts are
 * part of what is tested.
 */
package com.telbelio.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TRKDateIntvTest {
	/**
	 * The pattern matches the text the date buttons show, so parsed dates can be compared with
	 * button text and listener dates.
	 */
	private final SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/** Keeps each call as "query|cancel start end". */
	static class Heard implements TRKDateIntvPanel.OnDateIntervalButtonClickedListener,
			TRKDateIntvPanelOld.OnDateIntervalButtonClickedListener {
		/**
		 * Calls are kept in order; both listener interfaces share method names, so one class
		 * serves the new and the old panel.
		 */
		final ArrayList<Object[]> calls = new ArrayList<Object[]>();

		@Override
		public void onDateIntervalButtonQueryClicked(View view, Date dateStart, Date dateEnd) {
			calls.add(new Object[] { "query", dateStart, dateEnd });
		}

		@Override
		public void onDateIntervalButtonCancelClicked(View view, Date dateStart, Date dateEnd) {
			calls.add(new Object[] { "cancel", dateStart, dateEnd });
		}
	}

	private static void assertCall(Object[] call, String kind, Date start, Date end) {
		assertEquals(kind, call[0]);
		assertEquals(start, call[1]);
		assertEquals(end, call[2]);
	}

	@Test
	public void panelGivesBothDatesOnQueryAndCancelAndHides() throws Exception {
		RelativeLayout host = Ui.host();
		TRKDateIntvPanel panel = new TRKDateIntvPanel(host.getContext());
		host.addView(panel, new RelativeLayout.LayoutParams(-1, -2));
		panel.setLayShow(host);
		Heard heard = new Heard();
		panel.setOnDateIntervalButtonClickedListener(heard);
		Date start = full.parse("2024-02-01 08:00:00");
		Date end = full.parse("2024-02-03 18:00:00");
		panel.setDateStart(start);
		panel.setDateEnd(end);
		Ui.idle(0);
		// The start button shows its date in the same pattern.
		assertEquals("2024-02-01 08:00:00", panel.getDateTimeBtnStart().getText().toString());

		assertTrue(Ui.find(panel, "查询").performClick());
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// Query hid the panel, so it is shown again before cancel is tried; both clicks report the
		// same dates.
		panel.setVisibility(View.VISIBLE);
		assertTrue(Ui.find(panel, "取消").performClick());
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(2, heard.calls.size());
		assertCall(heard.calls.get(0), "query", start, end);
		assertCall(heard.calls.get(1), "cancel", start, end);
	}

	@Test
	public void buttonTapShowsThePanelWhoseQueryReachesTheButtonsListener() throws Exception {
		RelativeLayout host = Ui.host();
		TRKDateIntvButton button = new TRKDateIntvButton(host.getContext());
		button.setText("时间");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		host.addView(button, lp);
		button.setLayShow(host);
		Heard heard = new Heard();
		button.setOnDateIntervalButtonClickedListener(heard);
		Ui.idle(0);
		// The button adds its panel to the host after itself, hidden until tapped.
		TRKDateIntvPanel panel = (TRKDateIntvPanel) host.getChildAt(1);
		assertEquals(View.INVISIBLE, panel.getVisibility());

		Ui.tap(button, 5, 5);
		assertEquals(View.VISIBLE, panel.getVisibility());
		Ui.find(panel, "查询").performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(1, heard.calls.size());
		// Query reports whatever the panel's two date fields hold.
		assertCall(heard.calls.get(0), "query", panel.getDateTimeBtnStart().getDate(), panel.getDateTimeBtnEnd().getDate());
	}

	@Test
	public void olderPanelAndItsPickersSelectARowWrapAndReport() throws Exception {
		RelativeLayout host = Ui.host();
		TRKDateIntvPanelOld panel = new TRKDateIntvPanelOld(host.getContext());
		host.addView(panel, new RelativeLayout.LayoutParams(-1, -2));
		panel.setLayShow(host);
		Heard heard = new Heard();
		panel.setOnDateIntervalButtonClickedListener(heard);
		Date start = full.parse("2023-01-01 08:00:00");
		Date end = full.parse("2023-01-02 09:00:00");
		panel.setDateStart(start);
		panel.setDateEnd(end);
		Ui.idle(0);

		// the start field's pickers: the day list wraps, so 30 and 31 sit above day 01
		TRKDateTimeButtonOld startBtn = (TRKDateTimeButtonOld) Ui.find(panel, "2023-01-01 08:00:00");
		// Holds the last date string the start field reported.
		final Object[] changed = new Object[1];
		startBtn.setOnDateTimeButtonChangedListener(new TRKDateTimeButtonOld.OnDateTimeButtonChangedListener() {
			@Override
			public void onDateTimeButtonChanged(View sender, Date date, String dateString) {
				changed[0] = dateString;
			}
		});
		Ui.tap(startBtn, 5, 5);
		// Tapping the field adds its picker row to the host; its third child is the day picker.
		LinearLayout pickers = (LinearLayout) host.getChildAt(1);
		assertEquals(View.VISIBLE, pickers.getVisibility());
		Ui.idle(0);
		ListView days = (ListView) ((TRKDataListPicker) pickers.getChildAt(2)).getChildAt(0);
		assertEquals(5, days.getChildCount());
		String[] rows = new String[5];
		for (int i = 0; i < 5; i++) {
			rows[i] = ((TextView) ((LinearLayout) days.getChildAt(i)).getChildAt(0)).getText().toString();
		}
		// With day 01 in the middle of five rows, the two rows above wrap to the end of January.
		assertEquals("30 31 01 02 03", String.join(" ", rows));

		// dragging the day list up past one row (the touch slop is not scrolled) picks day 02 once it settles
		int row = days.getHeight() / 5;
		Ui.drag(days, 10, 4.5f * row, 10, 2.3f * row, 6, 20, 300);
		// Settling completes over time, so this waits up to 100 rounds of 20 ms until the field
		// reports.
		for (int i = 0; i < 100 && changed[0] == null; i++) {
			Thread.sleep(20);
			Ui.idle(20);
		}
		assertEquals("2023-01-02 08:00:00", changed[0]);

		// This panel's query label has a space in it.
		assertTrue(Ui.find(panel, "查 询").performClick());
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// Query reports the start picked through the day list and the end unchanged.
		assertCall(heard.calls.get(0), "query", full.parse("2023-01-02 08:00:00"), end);
	}

	@Test
	public void pickerFilledBeforeItsFirstLayoutPadsToTheRowsThatFit() {
		RelativeLayout host = Ui.host();
		TRKDataListPicker picker = new TRKDataListPicker(host.getContext());
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String show : new String[] { "a", "b", "c" }) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(TRKDataListPicker.DATAPICKER_KEY_SHOW, show);
			items.add(item);
		}
		picker.setArrData(items);
		host.addView(picker, new RelativeLayout.LayoutParams(-1, 150));
		Ui.idle(0);

		// 150 px hold five 30 px rows: two blank rows above and below the three items, "a" in the middle
		ListView list = (ListView) picker.getChildAt(0);
		// Seven = three items plus two blank rows on each side, so the first item can sit in the
		// middle.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("a", ((TextView) ((LinearLayout) list.getChildAt(2)).getChildAt(0)).getText().toString());
		assertEquals(0, picker.getMiddleSelected());
	}

	@Test
	public void olderFieldOffersTheDaysOfTheMonthItIsSetTo() throws Exception {
		RelativeLayout host = Ui.host();
		TRKDateTimeButtonOld field = new TRKDateTimeButtonOld(host.getContext());
		host.addView(field);
		field.setLayShow(host);
		ListView days = (ListView) ((TRKDataListPicker) ((LinearLayout) host.getChildAt(1)).getChildAt(2)).getChildAt(0);
		// The cases cover 28, leap-year 29, 30 and 31 days; day 15 exists in each month.
		int[][] cases = { { 2023, 2, 28 }, { 2024, 2, 29 }, { 2023, 4, 30 }, { 2023, 12, 31 } };
		for (int[] c : cases) {
			field.setDate(full.parse(c[0] + "-" + c[1] + "-15 00:00:00"));
			// three copies of the day list, for wrapping
			assertEquals(c[0] + "-" + c[1], 3 * c[2], days.getAdapter().getCount());
		}
	}
}
