/*
 * Represents one payment channel in the dialog. The constructor maps the channel type string to a
 * label through MText. callback starts the matching payment using the identity, item, server and
 * custom id stored at construction, either through mDorrara.payment or through a new
 * GooglePlayInAppBillingHelper flow.
 */
package com.dorrara.android.payment.ui;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.Arrays;

public class PaymentUIChannelButton {
	
	private static final String TAG = "ListButton";
	private DorraraBase mDorrara;
	private String name = "";
   private String paymentType;
   private DorraraBase.DialogListener listener;
   private int background;
   private int textColor;
   private boolean consumable;
   private String userIdentity,itemId, serv,customId;
   private PaymentUIDialog mDialog;
   private Activity mActivity;
   
   /**
    * paymentType must be non-null, since equals is called on it straight away.
    */
   public PaymentUIChannelButton(PaymentUIDialog paydialog, Activity act, DorraraBase dorrara ,String type ,String userIdentity ,String itemId, boolean consumable, String serv , String customId ,DorraraBase.DialogListener listener){
    	paymentType = type;
    	this.itemId = itemId;
    	this.mDorrara = dorrara;
    	this.listener = listener;
    	this.consumable = consumable;
    	this.serv = serv;
    	this.customId = customId;
    	this.userIdentity = userIdentity;
    	this.mDialog = paydialog;
    	this.mActivity = act;
     	// Matching is exact and case-sensitive.
     	if(paymentType.equals("googlewallet")){
    		name = MText.getText("Google Wallet");
    	}else if(paymentType.equals("paypal")){
    		name = MText.getText("Paypal");
    	}else if(paymentType.equals("mycard")){
    		name = MText.getText("MyCard PrePaid Card");
    	}else if(paymentType.equals("ecard")){
    		name = MText.getText("Ecard");
        }else if(paymentType.equals("memorikicode")){
    		name = MText.getText("Dorrara Code");
    	}else if(paymentType.equals("mycardbilling")){
    		name = MText.getText("MyCard Billing");
    	}else if(paymentType.equals("mycardmember")){
    		name = MText.getText("MyCard Member");
    	}else if(paymentType.equals("mol")){
    		name = MText.getText("MOL");
    	}else if(paymentType.equals("gash")){
    		name = MText.getText("Gash Taiwan");
    	}else if(paymentType.equals("gashhk")){
    		name = MText.getText("Gash Hong Kong");
    	}else if(paymentType.equals("unfinishTransaction")){
    		name = MText.getText("Check unfinish transaction");
    	}else if(paymentType.equals("cs")){
    		name = MText.getText("Customer Service");
    	}else if(paymentType.equals("sms")){
    		name = MText.getText("sms");
    	}else {
            // Unmapped types show their raw string; "molV2", for example, can be paid for in
            // callback but has no label here.
            name = paymentType;
        }
    }
   
    public String getName(){
    	return name;
    }
    
    /**
     * "googlewallet" does nothing here. Types in the list below go through mDorrara.payment.
     * Every other type is passed to GooglePlayInAppBillingHelper.startFlow as the product
     * argument.
     */
    public void callback(){
    	// Includes "unfinishTransaction", which the dialog always adds as its last entry, so that
    	// entry goes through mDorrara.payment.
    	String [] payments = { "paypal" , "mycard" , "ecard" , "mycardbilling" , "mycardmember" , "mol" ,
		"molV2" ,"gashhk" , "gash" ,"sms", "unfinishTransaction", "cs", "memorikicode"};
        Util.log("paymentType",paymentType);
        if(!paymentType.equals("googlewallet")){
            // contains compares with equals, so a type that differs only in case, such as
            // "PayPal", falls through to the billing flow.
            if(Arrays.asList(payments).contains(paymentType))
                mDorrara.payment(userIdentity, paymentType, itemId, serv, customId , listener);
            else{
                GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(mDorrara, userIdentity, serv, customId , listener);
                // The finish callback does nothing here; the listener given to the helper's
                // constructor is the one it holds.
                helper.startFlow(paymentType, serv, customId, new GooglePlayInAppBillingHelper.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    }
}
