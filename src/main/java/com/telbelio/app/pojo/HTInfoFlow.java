/*
 * Carries eight counters as longs, four totals and four for the month, each split into flow,
 * count, pic and video. It has no parent type and no table constants.
 */
package com.telbelio.app.pojo;

public class HTInfoFlow {

	/**
	 * The class fixes no unit; it only stores the numbers it is given.
	 */
	private long totalFlow;
	private long totalCount;
	private long totalPic;
	private long totalVideo;
	private long monthFlow;
	private long monthCount;
	private long monthPic;
	private long monthVideo;

	/**
	 * Chains to the full constructor with all eight counters at zero.
	 */
	public HTInfoFlow() {
		this(0, 0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Arguments follow field order: total flow, count, pic, video, then month flow, count, pic,
	 * video; all are long, so a swapped pair still compiles.
	 */
	public HTInfoFlow(long totalFlow, long totalCount, long totalPic, 
			long totalVideo, long monthFlow, long monthCount, 
			long monthPic, long monthVideo) {
		this.totalFlow = totalFlow;
		this.totalCount = totalCount;
		this.totalPic = totalPic;
		this.totalVideo = totalVideo;
		this.monthFlow = monthFlow;
		this.monthCount = monthCount;
		this.monthPic = monthPic;
		this.monthVideo = monthVideo;
	}

	public long getTotalFlow() {
		return totalFlow;
	}

	public void setTotalFlow(long totalFlow) {
		this.totalFlow = totalFlow;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public long getTotalPic() {
		return totalPic;
	}

	public void setTotalPic(long totalPic) {
		this.totalPic = totalPic;
	}

	public long getTotalVideo() {
		return totalVideo;
	}

	public void setTotalVideo(long totalVideo) {
		this.totalVideo = totalVideo;
	}

	public long getMonthFlow() {
		return monthFlow;
	}

	public void setMonthFlow(long monthFlow) {
		this.monthFlow = monthFlow;
	}

	public long getMonthCount() {
		return monthCount;
	}

	public void setMonthCount(long monthCount) {
		this.monthCount = monthCount;
	}

	public long getMonthPic() {
		return monthPic;
	}

	public void setMonthPic(long monthPic) {
		this.monthPic = monthPic;
	}

	public long getMonthVideo() {
		return monthVideo;
	}

	public void setMonthVideo(long monthVideo) {
		this.monthVideo = monthVideo;
	}

}
