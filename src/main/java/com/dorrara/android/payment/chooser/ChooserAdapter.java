/*
 * Feeds ListButton rows to a ListView. Each row is a horizontal layout built in code, with a 64dp
 * icon loaded from the app's assets and a text label. The button list is copied to an array at
 * construction, so later changes to the ArrayList do not show here. Row views are recycled through
 * a ViewHolder kept in each view's tag.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrara.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChooserAdapter extends BaseAdapter {
    
    private Activity activity;
    private Object[] shareButton;
    
    public ChooserAdapter(Activity act, ArrayList<ListButton> shareButtonList) {
        activity = act;
        shareButton = shareButtonList.toArray();
    }

    public int getCount() {
        return shareButton.length;
    }

    /**
     * Returns the position, not the button. ChooserBuilder looks the button up in its own list by
     * that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if its tag is a ViewHolder; any other view is replaced by
        // a freshly built row.
        if(convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)convertView.getTag();
        } else {

            holder = new ViewHolder();
            
            // An 80dp row fits the 64dp icon plus its 8dp top and bottom margins (64 + 8 + 8 =
            // 80).
            AbsListView.LayoutParams aLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,dp2px(80));
            LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(aLayoutParams);
            ll.setBackgroundResource(R.drawable.dorrara_area_light);
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(64),dp2px(64));
            layoutParams.setMargins(dp2px(8),dp2px(8),dp2px(8),dp2px(8));
            ImageView iv = new ImageView(activity);
            iv.setLayoutParams(layoutParams);
            iv.setId(1);
            
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT);
            TextView tv = new TextView(activity);
            tv.setLayoutParams(textParams);
            tv.setPadding(dp2px(8),dp2px(8),dp2px(8),dp2px(8));
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.parseColor("#6F2F00"));
            tv.setShadowLayer(25, 0, 0, Color.rgb(200, 200, 200));
            tv.setId(2);
            
            ll.addView(iv);
            ll.addView(tv);
            
            convertView = ll;
            holder.iv = iv;
            holder.tv = tv;
            convertView.setTag(holder);
        }
        ListButton thisButton = (ListButton) shareButton[position];
        holder.tv.setText(thisButton.getName());
        holder.image = thisButton.getIcon();
        try {
            Log.d("dorrara img",holder.image);
            // An empty icon name clears the image, so a recycled row does not keep the previous
            // row's icon.
            if (holder.image.equals("")) {
                holder.iv.setImageDrawable(null);
            } else {
                // If the asset cannot be opened, the IOException is only printed. setImageDrawable
                // is then skipped, and the row keeps whatever image it already had.
                InputStream icon = activity.getAssets().open(holder.image);
                holder.iv.setImageDrawable(Drawable.createFromStream(icon, null));
                icon.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
    
    private class ViewHolder {
        String image;
        ImageView iv;
        TextView tv;
    }
    
    /**
     * Converts dp to pixels by screen density, truncating toward zero. At density 1.5, 8dp gives
     * 12px and 5dp gives 7px (7.5 truncated).
     */
    public int dp2px(int dp) {
        float d = activity.getResources().getDisplayMetrics().density;
        return (int)(dp * d);
    }

}
