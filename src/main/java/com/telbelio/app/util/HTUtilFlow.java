/*
 * Keeps one traffic-statistics record (HTInfoFlow) in the private "HTApp_Share_Flow" preferences,
 * with totals and current-month counters. saveFlow writes the record together with the current
 * yyyyMM month. getFlow rebuilds the record and returns null until something has been saved. It
 * clears the month counters when the stored month is not the current one.
 */
package com.telbelio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbelio.app.pojo.HTInfoFlow;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：本地流量统计存储及读取工具类
 */
public class HTUtilFlow {
	private Context context = null;
	private SharedPreferences prefs;

	public HTUtilFlow(Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences("HTApp_Share_Flow", Context.MODE_PRIVATE);
	}

	private static String getMonth() {
		// Uses the default locale and time zone; a new formatter per call avoids sharing a
		// SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyyMM").format(new Date());
	}

	/**
	 * 保存流量统计
	 */
	public boolean saveFlow(HTInfoFlow flow) {
		// Writes the month stamp and all eight counters in one edit; commit writes them
		// synchronously.
		this.prefs.edit()
			.putString("Flow_Month", getMonth())
			.putLong("Flow_TotalFlow", flow.getTotalFlow())
			.putLong("Flow_TotalCount", flow.getTotalCount())
			.putLong("Flow_TotalPic", flow.getTotalPic())
			.putLong("Flow_TotalVideo", flow.getTotalVideo())
			.putLong("Flow_MonthFlow", flow.getMonthFlow())
			.putLong("Flow_MonthCount", flow.getMonthCount())
			.putLong("Flow_MonthPic", flow.getMonthPic())
			.putLong("Flow_MonthVideo", flow.getMonthVideo())
			.commit();

		return true;
	}

	/**
	 * 获得流量统计，未保存过时为null，跨月时月统计归零
	 */
	public HTInfoFlow getFlow() {
		// The month key only exists after a save, so it marks whether any record is stored.
		if (!this.prefs.contains("Flow_Month")) {
			return null;
		}

		HTInfoFlow flow = new HTInfoFlow(
				this.prefs.getLong("Flow_TotalFlow", 0),
				this.prefs.getLong("Flow_TotalCount", 0),
				this.prefs.getLong("Flow_TotalPic", 0),
				this.prefs.getLong("Flow_TotalVideo", 0),
				this.prefs.getLong("Flow_MonthFlow", 0),
				this.prefs.getLong("Flow_MonthCount", 0),
				this.prefs.getLong("Flow_MonthPic", 0),
				this.prefs.getLong("Flow_MonthVideo", 0));
		// A record saved in one month and read in a later one keeps its totals but reports zero
		// for the four month fields. The stored stamp only moves on the next save.
		if (!getMonth().equals(this.prefs.getString("Flow_Month", ""))) {
			flow.setMonthFlow(0);
			flow.setMonthCount(0);
			flow.setMonthPic(0);
			flow.setMonthVideo(0);
		}

		return flow;
	}
}
