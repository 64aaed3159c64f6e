/*
 * Stand-in for Baidu's location SDK (com.baidu.location): the options a client is started with.
 */
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
