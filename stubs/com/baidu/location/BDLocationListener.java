/*
 * Stand-in for Baidu's location SDK (com.baidu.location): the listener a client hands fixes to.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
