/*
 * Reads the user id, app id and signature from the launching Intent, shows the id, and fetches the
 * reward list on an AsyncTask through JSONParser into an in-memory list that RewardAdapter draws.
 * Each row's get button posts a claim for that reward's id with the same three values, and
 * showAnswer toasts the reply. Rewards are added only in the list task's onPostExecute, so a claim
 * does not reload or shorten the list. The list, the adapter and both callbacks are used on the
 * main thread.
 */
package com.dorrara.gameball.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrara.android.R;
import com.dorrara.android.language.MText;
import com.dorrara.gameball.GameBallUser;
import com.dorrara.gameball.util.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gift list: loads the user's rewards from the GameBall server and claims one when its get
 * button is clicked.
 */
public class RewardActivity extends Activity {
	private static final String REWARD_LIST_URL = "https://gameball.example/reward/list";
	private static final String REWARD_GET_URL = "https://gameball.example/reward/get";
	/**
	 * Values from the launching Intent, sent as form fields with both the list and the claim
	 * request; each is null when its extra is missing.
	 */
	private String userId;
	private String appId;
	private String userSign;
	/**
	 * Backing list of RewardAdapter, read by getCount, getItem and getView and filled once the
	 * list request answers.
	 */
	private ArrayList<JSONObject> rewards;
	private RewardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_reward);
		userId = getIntent().getStringExtra(GameBallUser.USER_ID);
		appId = getIntent().getStringExtra(GameBallUser.APP_ID);
		userSign = getIntent().getStringExtra(GameBallUser.SIGN);

		((TextView) findViewById(R.id.user_info_detail)).setText(userId);
		// Created before the adapter is attached, because the ListView may call getCount, which
		// reads rewards.size(), as soon as it has an adapter.
		rewards = new ArrayList<JSONObject>();
		adapter = new RewardAdapter();
		((ListView) findViewById(R.id.reward_list)).setAdapter(adapter);

		// Arguments to execute are name, value, name, value, and so on; JSONParser puts even
		// indexes as names and the following odd ones as values.
		new AsyncTask<String, String, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				return new JSONParser().getJSONFromUrl(REWARD_LIST_URL, params);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// A null reply means the request or the parsing failed; a reply without an "error"
				// field counts as an error, because optBoolean defaults to true here, so
				// showAnswer toasts its (possibly empty) error_msg.
				if (json == null || json.optBoolean("error", true)) {
					showAnswer(json);
					return;
				}
				// A missing or non-array "rewards" field leaves the list empty, and entries that
				// are not JSON objects are skipped.
				JSONArray list = json.optJSONArray("rewards");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject reward = list.optJSONObject(i);
						if (reward != null) {
							rewards.add(reward);
						}
					}
				}
				// Makes the ListView read getCount again and draw the new rows.
				adapter.notifyDataSetChanged();
			}

		}.execute("userId", userId, "appId", appId, "userSign", userSign);
	}

	private void getReward(String rewardId) {
		new AsyncTask<String, String, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				return new JSONParser().getJSONFromUrl(REWARD_GET_URL, params);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// Only the answer is shown; the claimed reward stays in the list.
				showAnswer(json);
			}

		}.execute("userId", userId, "appId", appId, "userSign", userSign,
				"rewardId", rewardId);
	}

	/**
	 * Shows the server's message, its error_msg on an error, or the network problem text when
	 * there is no answer.
	 */
	private void showAnswer(JSONObject json) {
		String text;
		if (json == null) {
			text = MText.getText("Network Problem! Please try again later!");
		} else if (json.optBoolean("error", true)) {
			text = json.optString("error_msg");
		} else {
			text = json.optString("message");
		}
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Rows are recycled through convertView and the item id is the position.
	 */
	private class RewardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rewards.size();
		}

		@Override
		public Object getItem(int position) {
			return rewards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.view_reward_item, parent, false);
			}
			// Captured as final so the click handler claims the reward of this binding; the
			// listener is set again on every bind, so a recycled row does not claim the reward it
			// showed before.
			final JSONObject reward = rewards.get(position);
			((TextView) convertView.findViewById(R.id.text_description))
					.setText(reward.optString("description"));
			((ImageView) convertView.findViewById(R.id.img_reward))
					.setImageResource(R.drawable.gameballreward);
			Button get = (Button) convertView.findViewById(R.id.btn_get);
			get.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// optString gives "" when the reward has no "id", and that empty id is still
					// posted.
					getReward(reward.optString("id"));
				}
			});
			return convertView;
		}
	}
}
