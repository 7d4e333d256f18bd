/*
 * Builds the top-level channel chooser. It creates one ChannelListButton per channel key, in the
 * given order, then adds a fixed "unfinishTransaction" row, all in a dialog titled with the user
 * id. Every row receives the same product lists, item id, server and custom id. Each row's
 * callback decides which of these it uses.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONException;

public class PaymentChooser
{
    private AlertDialog dialog;
    private Activity mActivity;
    private DorraraBase mDorrara;
    private String mAppId;
    private ArrayList<ListButton> items;
    private DorraraBase.DialogListener listener;
    private String userIdentity;
    private String serv;
    private String customId;
    private boolean consumable;
    private ChooserBuilder chooser;

    private View shareDialogView;
    private ListView buttonList;
    
    public PaymentChooser(Activity act, DorraraBase dorrara, ArrayList<String> channelNames, ArrayList<String> googleproducts, ArrayList<String> googleProductdesc, ArrayList<String> smsproducts,
    ArrayList<String> smsProductdesc, String userIdentity, String itemId, boolean consumable, String serv, String customId, DorraraBase.DialogListener listener) throws JSONException {
        mActivity = act;

        // With a valid session, the player id overrides the passed identity. That same value goes
        // to every row and to the title.
        userIdentity = (dorrara.isSessionValid()) ? dorrara.getPlayerId() : userIdentity;

        this.userIdentity = userIdentity;
        this.serv = serv;
        this.customId = customId;
        mDorrara = dorrara;
        this.listener = listener;
        this.consumable = consumable;
        mAppId = dorrara.getAppId();
        items = new ArrayList<ListButton>();
        
        for (int i = 0; i < channelNames.size(); i++) {
            ChannelListButton item = new ChannelListButton(mActivity, mDorrara, channelNames.get(i), this.userIdentity, itemId, this.consumable, serv, customId, googleproducts,googleProductdesc,smsproducts,smsProductdesc, listener);
            items.add(item);
        }
        //adding unfinish transaction button
            ChannelListButton unFinishTransactionItem = new ChannelListButton(mActivity, mDorrara, "unfinishTransaction", this.userIdentity, itemId, this.consumable, serv, customId, googleproducts,googleProductdesc,smsproducts,smsProductdesc, listener);
            items.add(unFinishTransactionItem);

        chooser = new ChooserBuilder(mActivity, items, this.listener, MText.getText("UserId:") + " " + this.userIdentity);
    }

    public void show()
    {
        chooser.show();
    }
}
