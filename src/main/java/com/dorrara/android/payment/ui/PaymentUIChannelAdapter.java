/*
 * Adapts a list of PaymentUIChannelButton objects for a ListView, showing each one as a single
 * styled TextView row labelled with the button's name. Rows are built in code, reused through a
 * ViewHolder kept in the view tag, and padding is converted from dp with the activity's display
 * density.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrara.android.R;

import java.util.ArrayList;

public class PaymentUIChannelAdapter extends BaseAdapter{

	private Activity activity;
	private Object[] shareButton;
	public PaymentUIChannelAdapter(Activity activity, ArrayList<PaymentUIChannelButton> shareButtonList){
		this.activity = activity;
		// Copies the list into an array, so entries added to the passed list later do not appear.
		this.shareButton = shareButtonList.toArray();
	}
	
	@Override
	public int getCount() {
		return shareButton.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the button; click handlers look the button up in their
		// own list by position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only when its tag is this adapter's ViewHolder; anything else
		// gets a new row.
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {                   	
    		holder = (ViewHolder)convertView.getTag();                
	    }else {
			holder = new ViewHolder();
			AbsListView.LayoutParams aLayoutParams = new AbsListView.LayoutParams(
			        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(aLayoutParams);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			TextView tv = new TextView(activity);
			tv.setLayoutParams(layoutParams);
			tv.setTextColor(Color.parseColor("#cccccc"));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setId(2);
			tv.setBackgroundResource(R.drawable.channelbtn);
			tv.setShadowLayer(25, 0, 0, Color.rgb(200, 200, 200));
			// Padding is 12 dp left, 8 dp top, 8 dp right and 12 dp bottom, scaled to pixels.
			tv.setPadding(dp2px(12), dp2px(8), dp2px(8), dp2px(12));
			
			ll.addView(tv);
			
			convertView = ll;
			holder.tv = tv;
			
			convertView.setTag(holder);
		}	
	    PaymentUIChannelButton thisButton = (PaymentUIChannelButton) shareButton[index];
	    // Rebinding the text is what makes a recycled row show the button for its current
	    // position.
	    holder.tv.setText(thisButton.getName());
	    return convertView;
	}
	
	/**
	 * The product is truncated, e.g. 12 dp at density 1.5 gives 18 px, and 8 dp at density 1.33
	 * gives 10.64, which becomes 10.
	 */
	public int dp2px(int i){
		float d = activity.getResources().getDisplayMetrics().density;
		return (int)(i * d);
	}
	
	 private class ViewHolder {
	        TextView tv;
	    }
}
