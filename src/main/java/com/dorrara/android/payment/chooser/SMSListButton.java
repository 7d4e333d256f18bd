/*
 * One product row in the SMS product chooser, shown with its label text and a fixed coin icon.
 * Tapping it starts the SMS billing helper's flow for the product id held in itemId, passing the
 * user, server and custom id through.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.payment.SMSInAppBillingHelper;

import java.util.ArrayList;

public class SMSListButton extends ListButton
{
    private static final String TAG = "ListButton";

    private String paymentType;
    private String itemId;
    private DorraraBase mDorrara;
    private DorraraBase.DialogListener listener;
    private String serv;
    private String customId;
    private String userIdentity;
    private Activity mActivity;
    private ArrayList<String> products;
    private ArrayList<String> smsProductdesc;


    /**
     * The argument order mirrors GoogleListButton: the label text comes first as type, then the
     * product id as itemId.
     */
    public SMSListButton(Activity act, DorraraBase dorrara, String type, String itemId, String userIdentity, boolean consumable, String serv, String customId, DorraraBase.DialogListener listener)
    {
        paymentType = type;
        mDorrara = dorrara;
        this.listener = listener;
        this.itemId = itemId;
        this.serv = serv;
        this.customId = customId;
        this.userIdentity = userIdentity;



        mActivity = act;
        name = paymentType;
        icon = "coins_80X80.png";
    }

    @Override
    public void callback()
    {
        SMSInAppBillingHelper payHelper = new SMSInAppBillingHelper(mDorrara, userIdentity, serv, customId, listener);
        // The empty onFinished does nothing when the flow ends.
        payHelper.startFlow(itemId, serv, customId, new SMSInAppBillingHelper.OnFinishedListener() {
            @Override
            public void onFinished() {
            }
        });
    }
}
