/*
 * Stand-in for the Metaps SDK's Factory (net.metaps.sdk): sending an action for the app. It reaches
 * no server; what it was sent is kept in the public static fields below, where a run can read (and
 * reset) it.
 */
package net.metaps.sdk;

import android.app.Activity;

public class Factory {
	/** How many actions were sent, and the id of the last one. */
	public static int actionsSent;
	public static String lastActionId;

	public static void sendAction(Activity activity, String actionId) {
		actionsSent++;
		lastActionId = actionId;
	}
}
