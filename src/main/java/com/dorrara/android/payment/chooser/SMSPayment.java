/*
 * Builds an SMS product chooser from two parallel lists, pairing each product description with the
 * product type at the same index and wrapping the pair in an SMSListButton. The constructor
 * collects the buttons and hands them to a ChooserBuilder, with a header showing the user id and a
 * notice about waiting time. show() then displays that chooser.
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

public class SMSPayment {

   
    private AlertDialog dialog;
    private View shareDialogView;
    private ListView buttonList;
    private ChooserBuilder chooser;
    private ArrayList<ListButton> items;
    private Activity mActivity;
    private String userIdentity, serv , customId;
    private DorraraBase.DialogListener listener;
    private boolean consumable;
    private DorraraBase mDorrara;
    public SMSPayment(Activity activity, DorraraBase dorrara, ArrayList<String> smsProductdesc, ArrayList<String> smsProductType, String userIdentity, boolean consumable, String serv , String customId ,DorraraBase.DialogListener listener) throws JSONException{
    	this.mActivity = activity;
    	// When the session is valid, the player id replaces the passed identity, and this value is
    	// the one every button carries.
    	this.userIdentity = dorrara.isSessionValid()? dorrara.getPlayerId(): userIdentity;
        this.serv = serv;
        this.customId = customId;
        this.mDorrara = dorrara;
        this.listener = listener;
        this.consumable = consumable;
    	items = new ArrayList<ListButton>();
    	// smsProductType is read at the same index, so it must hold at least as many entries as
    	// smsProductdesc or get(i) throws IndexOutOfBoundsException.
    	for(int i = 0 ; i < smsProductdesc.size() ; i++){
    		SMSListButton item =new SMSListButton(mActivity, mDorrara, smsProductdesc.get(i), smsProductType.get(i), this.userIdentity, this.consumable, serv, customId, listener);
    		items.add(item);
    	}
    	// The header joins two MText translations around the raw id, with a newline between them.
    	chooser = new ChooserBuilder(mActivity, items, listener, MText.getText("UserId:") + " " + userIdentity + "\n" +
     			MText.getText("SMS Pay attention:20s ~ 40s waiting time"));
    }

    public void show(){
    	chooser.show();
    }
 
}
