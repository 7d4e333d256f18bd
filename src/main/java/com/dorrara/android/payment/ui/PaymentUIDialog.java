/*
 * A Dialog that shows a payment picker: a header with the game id, a column of channels on the
 * left, and two product columns on the right. The full constructor builds one
 * PaymentUIChannelButton per channel name plus a trailing "unfinishTransaction" entry. onCreate
 * lays the views out in code and either fills the screen or places the window at showRect without
 * dimming. showProductList fills the product columns for "googlewallet", splitting the products
 * alternately left and right and keeping both columns scrolled together. dismiss tells the owning
 * PaymentUI, so a later show can build a fresh dialog.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class PaymentUIDialog extends Dialog {
	private ListView channelListView, lproListView, rproListView;
	private Rect showRect;
	private Activity context;
	private PaymentUI paymentUI;
	private ArrayList<PaymentUIChannelButton> items;
	private ArrayList<PaymentUIProductButton> productItems, lproItems, rproItems;
	private String userIdentity, mAppId, serv, customId;
	private boolean consumable;
	private DorraraBase mDorrara;
    private DorraraBase.DialogListener listener;
	/**
	 * Mark which product column the user is currently moving, so that only that column drives the
	 * other and the two scroll listeners do not feed each other's changes back.
	 */
	private Boolean isLeftscroll, isRightscroll;
	
	/**
	 * Only the full constructor fills items, mDorrara and the identity fields. These two set only
	 * the theme, the position and the owner.
	 */
	public PaymentUIDialog(Activity context, PaymentUI paymentUI) {
		// This constructor uses the LoginDialog theme; the others use PaymentDialog.
		super(context, R.style.LoginDialog);
		this.context = context;
		this.showRect = null;
		this.paymentUI = paymentUI;
	}

	public PaymentUIDialog(Activity context, Rect showRect, PaymentUI paymentUI) {
		super(context, R.style.PaymentDialog);
		this.context = context;
		this.showRect = showRect;
		this.paymentUI = paymentUI;
	}

	public PaymentUIDialog(final Activity context, Rect showRect,
			PaymentUI paymentUI, DorraraBase dorrara,
			ArrayList<String> channelNames, String userIdentity, String itemId, boolean consumable, String serv, String customId, final DorraraBase.DialogListener listener) {
		super(context, R.style.PaymentDialog);
		this.context = context;
		this.showRect = showRect;
		this.mDorrara = dorrara;
		this.listener = listener;
		this.consumable = consumable;
		this.mAppId = dorrara.getAppId();
		// When the session is valid, the player id replaces the passed identity, both for the
		// header and for every button.
		this.userIdentity = dorrara.isSessionValid()? dorrara.getPlayerId(): userIdentity;
		this.serv = serv;
		this.customId = customId;
		this.paymentUI = paymentUI;

		isLeftscroll = false;
		isRightscroll = false;

		items = new ArrayList<PaymentUIChannelButton>();

		for (int i = 0; i < channelNames.size(); i++) {
			PaymentUIChannelButton item = new PaymentUIChannelButton(this, this.context, this.mDorrara, channelNames.get(i), this.userIdentity, itemId, this.consumable, serv , customId, listener);
			items.add(item);
		}

		// Always appended last, so the channel list holds channelNames.size() + 1 entries.
		PaymentUIChannelButton unFinishTransactionItem = new PaymentUIChannelButton(this, this.context, this.mDorrara, "unfinishTransaction", this.userIdentity,itemId,this.consumable, serv , customId ,listener);
		items.add(unFinishTransactionItem);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
        // Window features have to be requested before content is added, and addContentView only
        // runs at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	Window window = getWindow();
    	LinearLayout mainLayout = new LinearLayout(context);
    	LayoutParams mainLay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	mainLayout.setLayoutParams(mainLay);
    	mainLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	// Without a rect the dialog fills the screen, centered; with one it is pinned at the
    	// rect's top-left corner and takes the rect's size.
    	if(showRect == null){
        	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	window.setGravity(Gravity.CENTER);
    	}else{
    		WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = showRect.left;
            params.height = showRect.height();
            params.width = showRect.width();
            params.y = showRect.top;
            window.setAttributes(params);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the rect reach the windows behind, and
            // clearing FLAG_DIM_BEHIND keeps them visible.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	}
    	
    	LayoutParams headLay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView userInfo = new TextView(context);
        userInfo.setBackgroundColor(Color.BLACK);
        // The header label is fixed text and is not passed through MText.
        userInfo.setText("遊戲 ID: " + userIdentity);
        userInfo.setTextColor(Color.parseColor("#ffffff"));
        userInfo.setTextSize(16);
        mainLayout.addView(userInfo, headLay);
        
    	LinearLayout paymentLay = new LinearLayout(context);
    	paymentLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	paymentLay.setOrientation(LinearLayout.HORIZONTAL);
    	
    	// With weights 1 and 3, channels take a quarter of the row; on an 800 px row that is 200
    	// px for channels and 600 px for products.
    	LayoutParams channelLay = new LayoutParams(0, LayoutParams.MATCH_PARENT);
    	channelLay.weight = 1;
    	channelListView = new ListView(context);
    	channelListView.setLayoutParams(channelLay);
        channelListView.setVerticalScrollBarEnabled(false);
        channelListView.setDividerHeight(0);
        PaymentUIChannelAdapter channelAdapter = new PaymentUIChannelAdapter(context, items);
    	channelListView.setAdapter(channelAdapter);
    	
    	// One params object is shared by the product container and both lists; inside the
    	// container the two equal weights split its width in half.
    	LayoutParams productLaypar = new LayoutParams(0, LayoutParams.MATCH_PARENT);
    	productLaypar.weight = 3;
    	LinearLayout productLayout = new LinearLayout(context);
    	productLayout.setOrientation(LinearLayout.HORIZONTAL);
    	productLayout.setLayoutParams(productLaypar);
    	rproListView = new ListView(context);
    	rproListView.setLayoutParams(productLaypar);
    	lproListView = new ListView(context);
    	lproListView.setLayoutParams(productLaypar);
		productLayout.addView(lproListView);
		productLayout.addView(rproListView);
    	

	   	channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// The adapter was built from this same items list, so a row position indexes it
            	// directly.
            	items.get(position).callback();
            }
        });
    	
   	
    	paymentLay.addView(channelListView);
    	paymentLay.addView(productLayout);
    	
    	mainLayout.addView(paymentLay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	addContentView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * true clears NOT_TOUCH_MODAL, so the dialog is modal and a touch outside it cancels it; false
	 * sets NOT_TOUCH_MODAL again and leaves the cancel-on-outside-touch setting as it was.
	 */
	public void setDismissOnTouchOutside(boolean mode){
		if(mode){
    		Window window = getWindow();
    		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    		setCanceledOnTouchOutside(true);
    	}else{
    		Window window = getWindow();
    		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		paymentUI.setDialogShow(false);
		Log.i("payment", "payment dialog dismiss!!!!");
	}
	
	/**
	 * Any type other than "googlewallet" does nothing. If getProducts fails, a generic
	 * DorraraError goes to the listener and nothing is built.
	 */
	public void showProductList(String paymentType) {
		if (paymentType.equals("googlewallet")) {
			ArrayList<Map<String, String>> products;
			try {
				products = paymentUI.getProducts(paymentType);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onError(new DorraraError());
				return;
			}
			productItems = new ArrayList<PaymentUIProductButton>();
			for(int i = 0; i < products.size(); i++){
				PaymentUIProductButton item = new PaymentUIProductButton(context, mDorrara, paymentType, products.get(i), userIdentity, consumable, serv, customId, listener);
				productItems.add(item);
			}
			// pad odd counts so both columns have the same number of rows
			if(products.size() % 2 == 1){
				// The pad copies the first product and is flagged isPlaceholder; an odd count
				// means at least one product exists. Example: 5 products become 6 items, 3 per
				// column.
				PaymentUIProductButton item = new PaymentUIProductButton(context, mDorrara, paymentType, products.get(0), userIdentity, consumable, serv, customId, listener);
				item.isPlaceholder = true;
				productItems.add(item);
			}
			
			lproItems = new ArrayList<PaymentUIProductButton>();
	    	rproItems = new ArrayList<PaymentUIProductButton>();
	    	// The product area is three quarters of the rect width, split between two columns: a
	    	// width of 800 gives 600, then 300 per button, and a height of 300 × 0.275 = 82.5,
	    	// truncated to 82. showRect must be non-null here.
	    	int buttonWidth = (int)((showRect.width() /4.0 * 3) / 2);
    		int buttonHeight = (int)(buttonWidth * 0.275);
		    for(int i = 0; i < productItems.size(); i++){
		    	// Even indices go left and odd ones right, so row r pairs items 2r and 2r+1; items
		    	// 0, 2 and 4 land on the left.
		    	if(i % 2 == 0){
		    		lproItems.add(productItems.get(i));
		    	}else{
		    		rproItems.add(productItems.get(i));
		    	}
		   	}
		    lproListView.setVerticalScrollBarEnabled(false);
		    rproListView.setVerticalScrollBarEnabled(false);
		    lproListView.setDividerHeight(0);
		    rproListView.setDividerHeight(0);
	    	PaymentUIProductAdapter lproAdapter = new PaymentUIProductAdapter(context, lproItems, buttonWidth, buttonHeight);
	    	PaymentUIProductAdapter rproAdapter = new PaymentUIProductAdapter(context, rproItems, buttonWidth, buttonHeight);
	    	lproListView.setAdapter(lproAdapter);
	    	rproListView.setAdapter(rproAdapter);
		    
	    	// Once the left list leaves the idle state it becomes the driver, and its first
	    	// visible position and pixel offset are copied into the right list on each scroll.
	    	lproListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                if (scrollState != SCROLL_STATE_IDLE) {
	                	isLeftscroll = true;
	                	isRightscroll = false;
	                }else{
	                	isLeftscroll = false;
	                }
	            }
	 
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                if (isLeftscroll) {
	                	// getChildAt(0) is null until rows have been laid out, so there is nothing
	                	// to copy yet.
	                	if (lproListView.getChildAt(0) != null)
	                		rproListView.setSelectionFromTop(lproListView.getFirstVisiblePosition(), lproListView.getChildAt(0).getTop());
	                }
	            }

	        });
	    	
	    	// Mirror of the left listener, with the right list as the driver.
	    	rproListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                if (scrollState != SCROLL_STATE_IDLE) {
	                	isRightscroll = true;
	                	isLeftscroll = false;
	                }else{
	                	isRightscroll = false;
	                }
	            }
	 
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                if (isRightscroll) {
	                	if (rproListView.getChildAt(0) != null)
	                		lproListView.setSelectionFromTop(rproListView.getFirstVisiblePosition(), rproListView.getChildAt(0).getTop());
	                }
	            }

	        });
		    
	    	lproListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	// Positions index the column's own list, not productItems.
	            	lproItems.get(position).callback();
	            }
	        });
	    	
	    	rproListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	rproItems.get(position).callback();
	            }
	        });
		}
	}
}
