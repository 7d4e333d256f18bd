package com.dorrara.gameball.util;

import android.content.Context;

import com.dorrara.android.cpi.DorraraAgentBase;
import com.dorrara.gameball.GameBallUser;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class GameBallTool {

	/**
	 * Connects Tapjoy with the GameBall user's id as Tapjoy's user id. With showOfferWall the
	 * offer wall opens once Tapjoy is connected; an existing connection is reused.
	 */
	public static void connectToTapjoy(Context context, final GameBallUser user,
			final boolean showOfferWall) {
		if (Tapjoy.isConnected()) {
			Tapjoy.setUserID(user.getUserId());
			if (showOfferWall) {
				Tapjoy.showOffers();
			}
			return;
		}
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		Tapjoy.connect(context, DorraraAgentBase.tapjoy_app_id, connectFlags,
				new TJConnectListener() {
					@Override
					public void onConnectSuccess() {
						Tapjoy.setUserID(user.getUserId());
						if (showOfferWall) {
							Tapjoy.showOffers();
						}
					}

					@Override
					public void onConnectFailure() {
					}
				});
	}
}
