/*
 * Callback contracts for ads: AdListener reports show, click, finish and not-ready events.
 * MAdListerer gives empty defaults so callers override only what they need, and MAdLoadListener
 * reports which ad type loaded.
 */
package com.dorrara.android.ad;

public class DorraraAdListener {
	public interface AdListener {
		void onAdShowed();

		void onAdClicked();

		void onAdFinished();
		
		void onNotReady();
	}
	
	public static abstract class MAdListerer implements AdListener{

		@Override
		public void onAdShowed() {

		}

		@Override
		public void onAdClicked() {

		}

		@Override
		public void onAdFinished() {
			
		}

		@Override
		public void onNotReady() {
			
		}
	}
	
	public interface MAdLoadListener{
		void onAdLoaded(int adType);
	}
}
