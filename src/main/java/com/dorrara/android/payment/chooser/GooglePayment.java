/*
 * Builds and shows the second-level chooser of Google Play products. It creates one
 * GoogleListButton per description, pairing each description with the product id at the same
 * index. The dialog title shows the user id and a description prompt. The constructor builds the
 * dialog, and show opens it.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONException;

public class GooglePayment
{
    private Activity mActivity;
    private DorraraBase mDorrara;
    private ArrayList<ListButton> items;
    private DorraraBase.DialogListener listener;
    private String userIdentity;
    private String serv;
    private String customId;
    private boolean consumable;
    private ChooserBuilder chooser;

    public GooglePayment(Activity act, DorraraBase dorrara,ArrayList<String> googleProductdesc, ArrayList<String> googleproducts,String userIdentity,boolean consumable, String serv, String customId, DorraraBase.DialogListener listener) throws JSONException
    {
        mActivity = act;

        // With a valid session, the player id replaces the passed identity for every product row.
        this.userIdentity = (dorrara.isSessionValid()) ? dorrara.getPlayerId() : userIdentity;
        this.serv = serv;
        this.customId = customId;
        mDorrara = dorrara;
        this.listener = listener;
        this.consumable = consumable;

        items = new ArrayList<ListButton>();

                // Descriptions and ids are paired by index, so the ids list must be at least as
                // long as the descriptions list, or get(j) throws. Example: descriptions ["100
                // coins"] and ids ["c100"] give one row labelled "100 coins" that buys "c100".
                for (int j = 0; j < googleProductdesc.size(); j++) {
                    GoogleListButton item = new GoogleListButton(mActivity, mDorrara, googleProductdesc.get(j), googleproducts.get(j), this.userIdentity, this.consumable, serv, customId, listener);
                    items.add(item);
                }

        chooser = new ChooserBuilder(mActivity, items, this.listener, MText.getText("UserId:") + " " + userIdentity + "\n" + MText.getText("Pay desc:"));
    }

    public void show()
    {
        chooser.show();
    }
}
