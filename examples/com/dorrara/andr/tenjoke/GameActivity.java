/* The example game: the host's part only. It loads the plug-in, forwards its lifecycle to it, has a button for each plug-in call and prints each callback. */
package com.dorrara.andr.tenjoke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrara.android.R;
import com.dorrara.android.push.DorraraPush;
import com.lk.sdk.BasePlatformState;
import com.lk.sdk.LKBindListener;
import com.lk.sdk.PluginInterface;
import com.lk.sdk.facebook.listener.FBShareListener;

public class GameActivity extends Activity implements View.OnClickListener {
	/**
	 * Each word is both a button label and a case in onClick, so a new word needs a matching case
	 * or its button does nothing. ExampleRun's press: steps find these buttons by this text.
	 */
	private static final String[] WORDS = { "login", "enterGame", "pay", "share", "inviteFriend", "bindFB", "logout", "deinit" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String word : WORDS) {
			Button button = new Button(this);
			button.setText(word);
			button.setOnClickListener(this);
			layout.addView(button);
		}
		setContentView(layout);

		// Each plug-in callback only prints, so it appears in ExampleRun's output as a "callback:"
		// line under the step that caused it.
		BasePlatformState.setListener(new BasePlatformState.Listener() {
			public void onLoginFinish(String playerId, String sig) { print("onLoginFinish playerId=" + playerId + " sig=" + sig); }
			public void onLoginFailed() { print("onLoginFailed"); }
			public void onLogoutFinish() { print("onLogoutFinish"); }
			public void onPayFinish(BasePlatformState.PAY_STATUS status) { print("onPayFinish " + status); }
			public void onUserCenter() { print("onUserCenter"); }
			public void onLeavePlatform() { print("onLeavePlatform"); }
		});
		// The plug-in is initialised with this activity, after the listener is in place.
		PluginInterface.getInstance().init(this);

		DorraraPush.setPushIntentServiceName("com.lk.sdk.PushIntentService");
		DorraraPush.setGCMSenderId("123456789");
		// Push registration uses the app id and only the first entry of the comma-separated
		// dorrara_keys resource.
		DorraraPush.register(this, getString(R.string.dorrara_app_id), getString(R.string.dorrara_keys).split(",")[0]);
	}

	private static void print(String callback) {
		System.out.println("  callback: " + callback);
	}

	public void onClick(View v) {
		PluginInterface sdk = PluginInterface.getInstance();
		// Dispatches on the button's label. A label with no case is ignored.
		switch (((Button) v).getText().toString()) {
		case "login":
			sdk.login(this, "");
			break;
		case "enterGame":
			sdk.enterGame("1", "");
			break;
		case "pay":
			sdk.pay("order-1", "0.99", "custom-1", "100 Coins", "100 Coins", "tenjoke.coins.100", "1", "", "");
			break;
		case "share":
			sdk.share("http://www.home.example/", "http://www.home.example/icon.png", "Ten Joke", "Laugh with me", new FBShareListener() {
			});
			break;
		case "inviteFriend":
			sdk.inviteFriend("Play Ten Joke with me", "");
			break;
		case "bindFB":
			sdk.bindFB(new LKBindListener() {
			});
			break;
		case "logout":
			sdk.logout("");
			break;
		case "deinit":
			sdk.deinit();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle hook calls super first, then passes the event on to the plug-in.
		PluginInterface.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginInterface.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginInterface.getInstance().onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on so the plug-in receives answers to activities it started, such as
		// the faked login in ExampleRun's fb: step.
		PluginInterface.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
