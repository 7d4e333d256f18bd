/*
 * One product row in the Google Play product chooser. Its label is the text passed as type, and
 * its icon is a fixed coin image. Tapping it starts a Google Play billing flow for the product id
 * held in itemId, passing the user, server and custom id through to the helper.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.ArrayList;

public class GoogleListButton extends ListButton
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
    private ArrayList<String> googleProductdesc;


    /**
     * GooglePayment passes a product description as type and the matching product id as itemId.
     */
    public GoogleListButton(Activity act, DorraraBase dorrara, String type, String itemId, String userIdentity, boolean consumable, String serv, String customId, DorraraBase.DialogListener listener)
    {
        paymentType = type;
        mDorrara = dorrara;
        this.listener = listener;
        this.itemId = itemId;
        this.serv = serv;
        this.customId = customId;
        this.userIdentity = userIdentity;




        icon = "coins_80X80.png";
        name = paymentType;

        mActivity = act;
    }

    @Override
    public void callback()
    {
        GooglePlayInAppBillingHelper payHelper = new GooglePlayInAppBillingHelper(mDorrara, userIdentity, serv, customId, listener);
        // The empty onFinished does nothing when the flow ends.
        payHelper.startFlow(itemId, serv, customId, new GooglePlayInAppBillingHelper.OnFinishedListener() {
            @Override
            public void onFinished() {
            }
        });
    }
}
