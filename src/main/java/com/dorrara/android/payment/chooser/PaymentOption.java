/*
 * Entry point of the payment flow. It turns the server's payment-info JSON into channel keys, plus
 * product id and description lists for the "googlewallet" and "sms" channels, and opens a
 * PaymentChooser with them. showDialog either asks DorraraBase.getPaymentInfo for the data,
 * passing this instance, or reuses the JSON that show cached in a static field. Constructing an
 * instance first starts consuming Google Play items the player still owns.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.widget.Toast;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOption
{
    private Activity act;
    private String userIdentity;
    private DorraraBase mDorrara;
    private String serv = null;
    private String customId = null;
    private DorraraBase.DialogListener listener;
    private boolean consumable = true;

    // Payment Data
    private String displayName;
    private JSONObject productList;
    private ArrayList<String> channelNames;
    private JSONArray channelList;
    /**
     * This field is static, so the last JSON passed to show is shared by every instance in the
     * process. showDialog reuses it and skips the fetch.
     */
    private static String paymentInfo;
    private String itemId;
    private ArrayList<String> googleProductdesc;
    private ArrayList<String> googleproducts;
    private ArrayList<String> smsproducts;
    private ArrayList<String> smsProductdesc;
    private boolean dataExist;

    public PaymentOption(Activity act, DorraraBase dorrara, String userIdentity, DorraraBase.DialogListener listener)
    {
        this(act, dorrara, userIdentity, listener, null, null);
    }

    /**
     * Both shorter constructors delegate here, passing null for whichever of serv and customId
     * they lack.
     */
    public PaymentOption(Activity act, DorraraBase dorrara, String userIdentity, DorraraBase.DialogListener listener, String serv)
    {
        this(act, dorrara, userIdentity, listener, serv, null);
    }

    public PaymentOption(Activity act, DorraraBase dorrara, String userIdentity, DorraraBase.DialogListener listener, String serv, String customId)
    {
        this.act = act;
        this.userIdentity = userIdentity;
        this.listener = listener;
        this.serv = serv;
        this.customId = customId;
        this.mDorrara = dorrara;
        dataExist = false;

        // consume Google Play items still owned from unfinished transactions
        GooglePlayInAppBillingHelper ownedItemsHelper =  new GooglePlayInAppBillingHelper(dorrara, dorrara.getPlayerId(), serv, customId, this.listener);
        ownedItemsHelper.consumeOwnedItems();

    }

    public void showDialog()
    {
        // A fetch happens only while nothing is cached. Once show has run, the cached JSON is
        // displayed directly, and this path fetches no newer data.
        if (paymentInfo == null) {
            mDorrara.getPaymentInfo(true, this);
        }
        else {
            show(paymentInfo);
        }

    }

    public void show(String json)
    {
        // Caching happens before parsing, so whatever string arrives here is what later showDialog
        // calls reuse.
        paymentInfo = json;
        channelNames = new ArrayList<String>();
        uiPaymentList(json);

        try {
            // If the data had no "googlewallet" or "sms" channel, those lists stay as earlier
            // calls on this instance left them, or null. Rows read them only when tapped.
            PaymentChooser chooser = new PaymentChooser(act, mDorrara, channelNames, googleproducts,googleProductdesc,smsproducts,smsProductdesc, userIdentity, itemId, consumable, serv, customId, listener);
            chooser.show();
        } catch (JSONException e) {
            // On a JSONException no chooser opens.
            e.printStackTrace();
        }
    }

    public void uiPaymentList(String data) {
        // For a null string, a wait toast is shown and the info is requested again instead of
        // parsing. show then still opens a chooser with only the unfinished-transaction row.
        if (data != null) {
            try {
                channelNames = new ArrayList<String>();

                JSONObject jsonData = new JSONObject(data);
                channelList = jsonData.optJSONArray("channels");
                // Channels named "ios" are skipped, and the rest keep server order. Example: names
                // ["gash","ios","sms"] give ["gash","sms"].
                for (int i = 0; i < channelList.length(); i++) {
                    JSONObject channel = channelList.getJSONObject(i);
                    String channelName = channel.optString("name");
                    if (!channelName.equals("ios")) {
                        channelNames.add(channelName);
                    }
                }

                // productList is a field that getProducts reads, so getChannels must set it
                // immediately before each getProducts call.
                productList = getChannels("googlewallet");
                    if (productList != null) {
                        getProducts("googlewallet");
                    }

                productList = getChannels("sms");
                if (productList != null) {
                    getProducts("sms");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(act, MText.getText("Please Wait..."), Toast.LENGTH_SHORT).show();
            mDorrara.getPaymentInfo(true, this);
        }
    }

    /**
     * Returns the first channel object whose "name" equals the key. Returns null when none matches
     * or channelList is not set.
     */
    public JSONObject getChannels(String channel) throws JSONException{
        if(channelList!= null)
        {
            for (int i = 0; i < channelList.length(); i++) {
                JSONObject productList = channelList.getJSONObject(i);

                if (productList.optString("name").equals(channel)) {
                    Util.log("JSON OBJ ITEM", productList.toString());
                    return productList;
                }
            }
        }
        return null;
    }

    /**
     * Fills the id and description fields for "googlewallet" or "sms" from the "items" array of
     * the current productList. The return value is always null, so callers rely on the fields.
     */
    public ArrayList<String> getProducts(String channel) throws JSONException{
        JSONArray product = productList.optJSONArray("items");

       ArrayList<String> products = new ArrayList<String>();
        ArrayList<String> productdesc = new ArrayList<String>();

        // The new lists are assigned to the fields before being filled, so the fields see the
        // entries added below. Any other channel key fills lists that nothing keeps.
        if (channel.equals("googlewallet")) {
            googleproducts = products;
            googleProductdesc = productdesc;
        }else if (channel.equals("sms")){
            smsproducts = products;
            smsProductdesc = productdesc;
        }


        // Ids and descriptions are read in two passes over the same array, which keeps them
        // index-aligned, and a missing key yields "". Example: [{"id":"c100","description":"100
        // coins"}] gives ids ["c100"] and descriptions ["100 coins"].
        for (int i = 0; i < product.length(); i++) {
            JSONObject item = product.getJSONObject(i);
            String productId= item.optString("id");
            products.add(productId);

        }
        Util.log("NAME",products.toString());

        for (int j = 0; j < product.length(); j++) {
            JSONObject item = product.getJSONObject(j);
            String desc =  item.optString("description");
            productdesc.add(desc);
        }

        return null;
    }

    public String getDisplayName()
    {
        return displayName;
    }



}
