/*
 * Builds one row view for each PaymentUIProductButton, sized from the button width and height
 * given to the constructor. Placeholder buttons get an empty transparent row. Every other button
 * gets a background with a product label at top left, a price label to its right and a description
 * label beneath both. The labels are kept in a ViewHolder stored as the row's tag, so a recycled
 * row is reused without being rebuilt, and only its product and description text is set again on
 * each getView call.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrara.android.R;
import com.dorrara.android.Util;

import java.util.ArrayList;

public class PaymentUIProductAdapter extends BaseAdapter{

	/**
	 * Snapshot of the button list as Object[]; getView casts each entry back to
	 * PaymentUIProductButton.
	 */
	private Object[] shareButton;
	private Activity activity;
	private int buttonWidth;
	private int buttonHeight;


	public PaymentUIProductAdapter(Activity act,
			ArrayList<PaymentUIProductButton> shareButtonList, int bWidth, int bHeight) {
		activity = act;
		// ArrayList.toArray copies into a new array, so getCount stays at the list size at
		// construction even if the caller's list changes later.
		shareButton = shareButtonList.toArray();
		buttonWidth = bWidth;
		buttonHeight = bHeight;
	}

	@Override
	public int getCount() {
		return shareButton.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PaymentUIProductButton thisButton = (PaymentUIProductButton) shareButton[position];
		ViewHolder holder;
		// A recycled view is reused only when its tag is a ViewHolder; otherwise a fresh row is
		// built.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			
			// The row fills the parent's width and is exactly buttonHeight tall.
			AbsListView.LayoutParams aLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					buttonHeight);
			RelativeLayout ll = new RelativeLayout(activity);
			ll.setGravity(Gravity.CENTER);
		    ll.setLayoutParams(aLayoutParams);
			
			// Left padding equals buttonHeight, so the labels share buttonWidth - buttonHeight:
			// with width 400 and height 80, product and price are each (400-80)/2 = 160 px wide
			// and 40 px tall, and the description spans 320 px.
			ll.setPadding(buttonHeight, 0, 0, 0);
			if (thisButton.isPlaceholder) {
				ll.setBackgroundColor(Color.TRANSPARENT);
			}else {
				ll.setBackgroundResource(R.drawable.product);
				// The row needs an id here because the rules below pass it as the anchor argument.
				ll.setId(1);
				RelativeLayout.LayoutParams productlayoutParams = new RelativeLayout.LayoutParams(
						(buttonWidth - buttonHeight ) / 2,
						buttonHeight /2
						);
				productlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ll.getId());
				productlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, ll.getId());
				// Margins are given in dp and converted, so at density 1.5 dp2px(3) = (int) 4.5 =
				// 4 px.
				productlayoutParams.setMargins(dp2px(2), dp2px(3), dp2px(2), dp2px(3));
				Util.ScrollingTextView productv = new Util.ScrollingTextView(activity);
				productv.setTextColor(Color.parseColor("#ffffff"));
				productv.setGravity(Gravity.CENTER);
				// Text size is in raw pixels: a quarter of the row height minus 2, so a height of
				// 80 gives 18 px. The price label below uses half minus 2, which is 38 px.
				productv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(buttonHeight) / 4 - 2);
				productv.setBackgroundResource(R.drawable.effect);
				productv.setShadowLayer(25, 0, 0, Color.rgb(200, 200, 200));
				productv.setId(3);
				RelativeLayout.LayoutParams pricelayoutParams = new RelativeLayout.LayoutParams(
						(buttonWidth - buttonHeight ) / 2,
						buttonHeight /2
						);
				// RIGHT_OF refers to productv's id 3, which is set before this rule is added, so
				// price sits beside the product label in the top half.
				pricelayoutParams.addRule(RelativeLayout.RIGHT_OF, productv.getId());
				Util.ScrollingTextView pricev = new Util.ScrollingTextView(activity);
				pricev.setTextColor(Color.parseColor("#00ff00"));
				pricev.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(buttonHeight) / 2 - 2);
				pricev.setGravity(Gravity.CENTER);
				pricev.setShadowLayer(25, 0, 0, Color.rgb(200, 200, 200));
				pricev.setId(2);
				RelativeLayout.LayoutParams deslayoutParams = new RelativeLayout.LayoutParams(
						buttonWidth - buttonHeight,
						buttonHeight /2
						);
				// BELOW places the description in the lower half, under the product label.
				deslayoutParams.addRule(RelativeLayout.BELOW, productv.getId());
				deslayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ll.getId());
				Util.ScrollingTextView descriptionv = new Util.ScrollingTextView(activity);
				descriptionv.setTextColor(Color.parseColor("#ff0000"));
				descriptionv.setGravity(Gravity.CENTER);
				descriptionv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(buttonHeight) / 4 - 2);
				descriptionv.setShadowLayer(25, 0, 0, Color.rgb(200, 200, 200));
				descriptionv.setId(4);
				ll.addView(productv, productlayoutParams);
				ll.addView(pricev, pricelayoutParams);
				ll.addView(descriptionv, deslayoutParams);
				holder.pricev = pricev;
				holder.productv = productv;
				holder.descriptionv = descriptionv;
			}
			convertView = ll;
			convertView.setTag(holder);
		}
		// Placeholder rows never filled the holder's label fields, so text is set only for real
		// products.
		if (!thisButton.isPlaceholder) {
		holder.productv.setText(thisButton.getProductString());
		holder.descriptionv.setText(thisButton.getProductDescription());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView pricev;
		TextView productv;
		TextView descriptionv;
	}
	
    /**
     * Scales dp by the screen density and truncates toward zero.
     */
    public int dp2px(int dp){
		float density = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}
}
