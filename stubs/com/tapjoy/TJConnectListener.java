/*
 * Stand-in for Tapjoy's TJConnectListener (com.tapjoy): told how Tapjoy.connect ended.
 */
package com.tapjoy;

public interface TJConnectListener {

	public void onConnectSuccess();

	public void onConnectFailure();
}
