/*
 * Turns one payment channel key into a chooser row and acts on it when tapped. The constructor
 * maps the key to a localized label and an asset icon file name, which ChooserAdapter reads
 * through getName and getIcon. callback routes by key. "googlewallet" and "sms" open a second
 * chooser built from the product id and description lists passed in. Keys in a fixed list go to
 * DorraraBase.payment with this row's itemId. Any other key is handed to the Google Play billing
 * helper as the product id itself.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

public class ChannelListButton extends ListButton
{
    private static final String TAG = "ListButton";

    private String paymentType;
    private String itemId;
    private DorraraBase mDorrara;
    private DorraraBase.DialogListener listener;
    private String serv;
    private String customId;
    private boolean consumable;
    private String userIdentity;
    private Activity mActivity;
    private ArrayList<String> googleproducts;
    private ArrayList<String> googleProductdesc;
    private ArrayList<String> smsproducts;
    private ArrayList<String> smsProductdesc;


    /**
     * The four product lists are stored unchanged and are read only by callback, for the
     * "googlewallet" and "sms" keys; every other key ignores them.
     */
    public ChannelListButton(Activity act, DorraraBase dorrara, String type, String userIdentity, String itemId, boolean consumable, String serv, String customId, ArrayList<String> googleproducts, ArrayList<String> googleProductdesc, ArrayList<String> smsproducts,
    ArrayList<String> smsProductdesc, DorraraBase.DialogListener listener)
    {
        paymentType = type;
        this.itemId = itemId;
        mDorrara = dorrara;
        this.listener = listener;
        this.consumable = consumable;
        this.serv = serv;
        this.customId = customId;
        this.userIdentity = userIdentity;
        this.googleproducts = googleproducts;
        this.googleProductdesc = googleProductdesc;
        this.smsproducts = smsproducts;
        this.smsProductdesc = smsProductdesc;



        mActivity = act;

        // Keys are matched exactly and case-sensitively. A key with no branch shows the raw key as
        // its label and gets an empty icon name, as "memorikicode" does. ChooserAdapter renders an
        // empty icon name as no image.
        if (paymentType.equals("googlewallet")) {
            name = MText.getText("Google Wallet");
            icon = "googleWallet_80X80.png";
        } else if (paymentType.equals("paypal")) {
            name = MText.getText("Paypal");
            icon = "paypal_80X80.png";
        } else if (paymentType.equals("mycard")) {
            name = MText.getText("MyCard PrePaid Card");
            icon = "mycard_80X80.png";
        } else if (paymentType.equals("ecard")) {
            name = MText.getText("Ecard");
            icon = "ecard_80X80.png";
        } else if (paymentType.equals("memorikicode")) {
            name = MText.getText("Dorrara Code");
            icon = "";
        } else if (paymentType.equals("mycardbilling")) {
            name = MText.getText("MyCard Billing");
            icon = "mobile_80X80.png";
        } else if (paymentType.equals("mycardmember")) {
            name = MText.getText("MyCard Member");
            icon = "mycard_80X80.png";
        } else if (paymentType.equals("mol")) {
            name = MText.getText("MOL");
            icon = "mol_80X80.png";
        } else if (paymentType.equals("molV2")) {
            name = MText.getText("MOLV2");
            icon = "mol_80X80.png";
        }else if (paymentType.equals("gash")) {
            name = MText.getText("Gash Points");
            icon = "gash_80X80.png";
        }else if(paymentType.equals("gashhk")){
            name = MText.getText("Gash Hong Kong");
            icon = "gash_80X80.png";
        }else if (paymentType.equals("unfinishTransaction")) {
            name = MText.getText("Check unfinish transaction");
            icon = "pending_80X80.png";
        } else if (paymentType.equals("cs")) {
            name = MText.getText("Customer Service");
            icon = "cs_80X80.png";
        } else if (paymentType.equals("sms")) {
            name = MText.getText("sms");
            icon = "sms_80X80.png";
        } else {
            name = paymentType;
            icon = "";
        }
    }

    @Override
    public void callback()
    {
        // Keys routed to DorraraBase.payment. "googlewallet" is not listed because its branch
        // comes first. "sms" is listed, but its own branch catches it before the contains check is
        // reached.
        String[] payments = new String[]{ "paypal", "mycard", "ecard",  "mycardbilling", "mycardmember","mol","molV2","gashhk","gash","sms","unfinishTransaction","cs","memorikicode" };
        Util.log("paymentType", paymentType);
        // "googlewallet" and "sms" open a second chooser that lists that channel's products. If
        // building it throws JSONException, no dialog opens and the listener gets onError.
        if (paymentType.equals("googlewallet")) {
            try {
                GooglePayment showPayment = new GooglePayment(mActivity, mDorrara, googleProductdesc, googleproducts,userIdentity, consumable, serv, customId, listener);
                showPayment.show();
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(new DorraraError());
            }
        }else if(paymentType.equals("sms")){
            try {
                SMSPayment showSMSPayment = new SMSPayment(mActivity, mDorrara, smsProductdesc, smsproducts,userIdentity, consumable, serv, customId, listener);
                showSMSPayment.show();
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(new DorraraError());
            }

        } else if (Arrays.asList(payments).contains(paymentType)) {
            mDorrara.payment(userIdentity, paymentType, itemId, serv, customId, listener);
        } else {
            GooglePlayInAppBillingHelper payHelper = new GooglePlayInAppBillingHelper(mDorrara, userIdentity, serv, customId, listener);
            payHelper.startFlow(paymentType, serv, customId, new GooglePlayInAppBillingHelper.OnFinishedListener() {
                @Override
                public void onFinished() {
                }
            });
        }
    }
}
