/*
 * Holds the ball's configuration: parallel lists of image resource ids and function ids that
 * GameBallView turns into menu buttons, and a settings bundle supplying the home link and promo
 * message. List changes reach the screen only through undateView, which, like setPromoInfo, needs
 * setGbView called first.
 */
package com.dorrara.gameball;

import android.os.Bundle;

import java.util.ArrayList;

public class GameBallSrc {
	public static final String HOME_LINK = "http://www.home.example/";
	/**
	 * Ids handled by GameBallController itself; other ids in the function list go to its listener,
	 * and none may be 0, the home button's id.
	 */
	public static final int MAIN_PAGE = 10;
	public static final int CS_SYSTEM = 20;
	public static final int TAPJOY_AD = 30;
	public static final int GIFT_GET = 40;
	private ArrayList<Integer> imgsSrc;
	private Bundle settings;
	private GameBallView gbView;

	private ArrayList<Integer> functionList;

	public GameBallSrc(ArrayList<Integer> imgsSrc, ArrayList<Integer> functionList,
			Bundle settings) {
		this.imgsSrc = imgsSrc;
		this.functionList = functionList;
		this.settings = settings;
	}

	public void setGbView(GameBallView gbView) {
		this.gbView = gbView;
	}

	public void setImgsSrc(ArrayList<Integer> imgsSrc) {
		this.imgsSrc = imgsSrc;
	}

	public void setPromoInfo(String info) {
		gbView.setInfo(info);
	}

	public void setFunctionList(ArrayList<Integer> functionList) {
		this.functionList = functionList;
	}

	public ArrayList<Integer> getImgsSrc() {
		return imgsSrc;
	}

	public ArrayList<Integer> getFunctionList() {
		return functionList;
	}

	public Bundle getSettings() {
		return settings;
	}

	/**
	 * Falls back to HOME_LINK when settings has no home_link string; settings must not be null.
	 */
	public String getHomeLink() {
		return settings.getString("home_link") == null ? HOME_LINK : settings
				.getString("home_link");
	}

	public void undateView() {
		if (gbView != null) {
			gbView.updateFromSrc();
		}

	}

}
