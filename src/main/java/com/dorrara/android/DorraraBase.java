/*
 * Central SDK object that a host Activity creates and calls for login, session persistence,
 * Facebook friends and sharing, ads, payment and the GameBall overlay. The login flows are guest,
 * Facebook and binding a guest to Facebook. Each sends signed device data to the server, decodes
 * the signed reply with mAppKey, stores it through saveSessionValue and reports to the
 * DialogListener held in mDialogListener. resumeSessionIfPossible rebuilds the session from
 * SharedPreferences and checks the player signature with the RSA public key; isSessionValid,
 * login, logout and verifyTransaction all go through it. The Activity must forward
 * onActivityResult to handleActivityResult. Static fields (sandbox flags, URLs, the GameBall
 * controller) are shared by all instances.
 */
package com.dorrara.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.dorrara.android.ad.GoogleAd;
import com.dorrara.android.ad.DorraraAd;
import com.dorrara.android.ad.DorraraAdListener;
import com.dorrara.android.cs.DorraraCsSystem;
import com.dorrara.android.language.MText;
import com.dorrara.android.login.FacebookConnect;
import com.dorrara.android.login.DorraraLoginUI;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;
import com.dorrara.android.payment.Payment;
import com.dorrara.android.payment.SMSInAppBillingHelper;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.payment.ui.PaymentUI;
import com.dorrara.android.rating.RatingAlert;
import com.dorrara.gameball.GameBallController;
import com.dorrara.gameball.GameBallSrc;
import com.dorrara.gameball.GameBallUser;
import com.dorrara.sdk.Dorrara;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one player's session in plain fields (player id, user type, sig, player sig, GameBall id
 * and sign, Facebook name and avatar). resumeSessionIfPossible fills them from SharedPreferences,
 * saveSessionValue fills them from a decoded server reply, and logout or logoutWithError clear
 * them.
 */
public class DorraraBase {

    static final int REQUEST_CODE_AUTHORIZE = 100;
    /**
     * Listener for the flow in progress. login, ServerTask, facebookdata, requestFriend and
     * publishStory each overwrite it, and the async callbacks read the field when they fire. Two
     * flows started at once therefore both report to whichever listener was assigned last.
     */
    private DialogListener mDialogListener;

    /**
     * Keys used both in decoded server replies and in the SHAREDPREF_KEY preference file;
     * saveSessionValue and resumeSessionIfPossible read and write under these names, so renaming
     * one changes both the reply parsing and the stored data already on devices.
     */
    static final String KEY_FB_ID = "facebook_id";
    static final String KEY_FB_PICTURE = "facebook_picture";
    static final String KEY_FB_NAME = "facebook_name";
    static final String KEY_LOGIN_TYPE = "login_type";
    static final String KEY_GOOGLE_AD_ID = "google_ad_id";
    static final String KEY_GAMEBALL_ID = "gameball_id";
    static final String KEY_GAMEBALL_SIGN = "gameball_sign";
    static final String KEY_CLEAR_COOKIE = "clear_cookie";

    /**
     * Relative paths that are appended to getBaseUrl(); GAME_INIT is the request sent by initSDK.
     */
    public static final String GAME_INIT = "sdk-v1.1/gameInit";
    public static final String SET_MARKET_URL = "MARKET URL";
    public static final String KEY_VERSION = "APP VERSION";
    public static final String VERSION_CHECK = "site/checkVersion";
    public static final String MARKET_URL = "site/marketUrl";
    /**
     * Mutable statics written by both setSDKParams and setSDKUrl, so the last call from any
     * instance wins for the whole process.
     */
    public static String BASE_URL_SANDBOX = "";
    public static String BASE_URL = "";
    public static String REFERRER = "";

    public static final String FB_SCHEMA = "fb";
    /**
     * Key under which getPaymentInfo and getPaymentUIInfo cache the last channel-list JSON, each
     * in its own preference file, so it can be shown again when a later fetch fails.
     */
    public static final String KEY_JSON = "PAYMENT_JSON";
    public static final String KEY_ITEM_NAME_JSON = "PAYMENT_ITEM_NAME_JSON";

    /**
     * Storage
     */
    public static final String PAYMENT_SHAREDPREF_KEY = "ITEM_PAYMENT_METHOD";
    /**
     * Kept apart from PAYMENT_SHAREDPREF_KEY so the UI channel list and the chooser channel list
     * do not overwrite each other's cached KEY_JSON entry.
     */
    public static final String PAYMENTUI_SHAREDPREF_KEY = "ITEM_PAYMENTUI_METHOD";

    /**
     * UI
     */
    public static final int REQUEST_CODE_GOOGLE_BILLING = 10001;

    /**
     *  Constant
     */
    static final String KEY_APP_ID = "app_id";
    static final String KEY_APP_VERSION = "app_version";
    static final String KEY_SDK_VERSION = "sdk_version";
    /**
     * resumeSessionIfPossible needs KEY_PLAYER_ID, KEY_USER_TYPE, KEY_SIG and KEY_PLAYER_SIG all
     * present in preferences before it will try to verify the session; KEY_PLAYER_SIG holds the
     * Base64 RSA signature over the player id.
     */
    static final String KEY_PLAYER_ID = "player_id";
    static final String KEY_ID = "id";
    static final String KEY_SIG = "sig";
    static final String KEY_PLAYER_SIG = "signature";
    static final String KEY_DIALOG_TYPE = "dialog_type";
    static final String KEY_GAME_ID = "game_id";
    /**
     * Preference key for a string set caching friend pairs written by getFacebookFriends, each
     * entry as facebookId_playerId, for example "123_456".
     */
    static final String KEY_FB_FRIENDS_DATA = "fb_friends_data";

    public static final String REF_URL = "referral/reward";

    /**
     * AD
     */
    public static final String AD_BANNER_URL = "ad/index";
    /**
     * getIntertitialAd passes this through getApiUrl, which inserts the locale: with mLocale
     * "en_US" the request path becomes the base URL followed by "en_US/ad/lrec".
     */
    public static final String AD_INTERSITIAL_URL = "ad/lrec";

    /**
     * Created on the first loginDialog call and then reused, so the listeners, rect and center
     * given to later calls have no effect.
     */
    private DorraraLoginUI loginUI;

    /**
     * Static
     */
    private static boolean sandBox = false;
    /**
     * Chooses the payment host used by getPaymentInfo, getPaymentUIInfo and verifyTransaction, and
     * is passed to each new Payment; setSandBox sets it together with sandBox, setPaymentSandBox
     * sets it alone.
     */
    public static boolean paymentSandBox = false;

    /**
     * Preference file for session data and the friends cache; logout and logoutWithError clear the
     * whole file, so anything else stored here is lost too.
     */
    public static final String SHAREDPREF_KEY = "DORRARA_SHAREDPREF_KEY";

    private static final String SDK_VERSION_NAME = "4.0.1";
    private static final String TAG = "dorrara";

    /**
     * Stored as strings in mUserType; the bind path in login parses the value with
     * Integer.parseInt and compares it with 0, which is the value of USER_TYPE_GUEST, and the
     * logout methods reset mUserType to "0".
     */
    static final String USER_TYPE_GUEST = "0";
    static final String USER_TYPE_NO_SNS = "1";
    static final String USER_TYPE_FB = "2";
    static final String USER_TYPE_OTHER_SNS = "3";
    public static final String DEVICE_UPLOAD_URL = "devices/upload";
    public static final String KEY_USER_TYPE = "user_type";

    /**
     * Facebook login posts to CALLBACK, guest login to GUEST and binding a guest to Facebook to
     * BIND; mLoginUrl holds whichever one ServerTask or facebookdata will call.
     */
    public static final String CALLBACK = "login-v1.1/logFacebook";
    public static final String GUEST = "login-v1.1/logGuest";
    public static final String BIND = "login-v1.1/bindFacebook";
    public static final String ACTION_RECORD = "playerAction/";
    public static final String ORDER_RECORD_URL = "orders/record";

    public static final String FB_FRIENDS_PLAYER_ID = "sdk-v1.1/fbFriendsPlayerId";
    public static final String GAME_FB_SHARE_CONTENT = "sdk-v1.1/fbShareContent";

    /**
     * login_type values accepted by login and facebookdata; facebookdata treats any value other
     * than FB_LOGIN as a bind.
     */
    public static final int FB_LOGIN = 1;
    public static final int GUEST_LOGIN = 2;
    public static final int FB_BIND = 3;


    /**
     * Context for every dialog, preference file and package lookup; setActivity can swap it, and
     * getSharedPref returns null while it is null.
     */
    private Activity mActivity;
    /**
     * Written by login and facebookdata just before a request; ServerTask reads it when building
     * its AsyncRequest, so it must be set before ServerTask runs.
     */
    private String mLoginUrl;
    private DorraraAd initInterstitialAd;
    /**
     * Built once from the player id and arguments of the first payStart call; later calls only
     * show the same dialog again.
     */
    private PaymentOption paymentDialog;
    /**
     * Set by FacebookTask and set back to null by each of its three callbacks;
     * handleActivityResult uses whether it is null to decide who receives the Facebook
     * authorization result.
     */
    private FacebookConnect mFacebookConnect = null;
    private GoogleAd googleAd;
    private GooglePlayInAppBillingHelper mGooglePlayInAppBillingHelper;
    private SMSInAppBillingHelper mSMSInAppBillingHelper;

    /**
     * Sent as game_id in most requests and placed in the payment request paths.
     */
    private String mAppId;
    /**
     * Passed to Util.generateSignedRequest to sign login data and to Util.decodeSignedRequest to
     * read login replies.
     */
    private String mAppKey;
    private String mLocale;
    /**
     * Used by verifyTransaction and returned by getSecretKey.
     */
    private String mSecretKey;
    private String mPlayerId;
    private String mId;
    private String mSig;
    private String mPlayerSig;
    /**
     * Holds one of the USER_TYPE_* strings; isGuest treats null as a guest.
     */
    private String mUserType;

    /**
     * showGameBall needs both of these, plus gameballAppId and the controller, to be non-null
     * before it does anything.
     */
    private String mGameBallId;
    private String mGameBallSign;

    /**
     * Refreshed from getSharedPref at the start of each method that uses it rather than kept from
     * construction, so a swapped Activity is picked up.
     */
    private SharedPreferences mPrefs;
    /**
     * Base64 X.509 RSA public key; resumeSessionIfPossible verifies the stored player signature
     * against it.
     */
    private String mPublicKey;
    /**
     * A separate key that this class only stores and returns through setBase64PublicKey and
     * getBase64PublicKey.
     */
    private String mBase64PublicKey;

    /**
     * mFbAvator is the address that getFbAvatorUrl requests; mFbAvatorUrl caches the picture URL
     * parsed from that reply so later calls skip the request until a logout resets it.
     */
    public String mFbName;
    public String mFbAvator;
    public String mFbAvatorUrl;
    
    /**
     * This is static, so it is shared by every DorraraBase in the process.
     */
    private static GameBallController mgameball=null;

    /*
     *  GameBall
     */
    private String gameballAppId;
    /**
     * Button ids and drawable ids handed to GameBallSrc when initSDK's reply builds the
     * controller; setgameballConfig fills in defaults when a list is null.
     */
    private ArrayList<Integer> gameballBtnIds;
    private ArrayList<Integer> gameballImgIds;
    /**
     * Local switch: the ball is built only when this and the server's gameball_enable flag are
     * both true.
     */
    private boolean gameballEnable;
    
    
    /**
     * Leaves app id, keys and locale null; setSDKParams can fill them in later. Until mLocale is
     * set, getApiUrl omits the locale part.
     */
    public DorraraBase(Activity activity) {
        mActivity = activity;
    }

    /**
     * Applies the locale both to the Activity's resources, so Android resource lookups use it, and
     * to MText, which translates the SDK's own strings.
     */
    public DorraraBase(Activity activity, String appId, String appKey, String SecretKey, String PublicKey, Locale locale) {
        mActivity = activity;
        mAppId = appId;
        mAppKey = appKey;
        mSecretKey = SecretKey;
        mLocale = locale.toString();
        mPublicKey = PublicKey;
        Util.log(TAG, "Dorrara " + SDK_VERSION_NAME);

        /* Set the locale */
        Configuration c = new Configuration(mActivity.getResources().getConfiguration());
        c.locale = locale;
        // Updates the Resources object of the host Activity, so the host app's own strings also
        // switch to this locale.
        mActivity.getResources().updateConfiguration(c, mActivity.getResources().getDisplayMetrics());
        MText.setLocaleStr(mLocale);

    }

    /**
     * Unlike the constructor, this changes only MText and not the Activity's resource
     * configuration. It also writes the static URL fields, so it affects every instance.
     */
    public void setSDKParams(String appId, String appKey, String SecretKey, String PublicKey, Locale locale, String sandbox,String live,String referr) {
        mAppId = appId;
        mAppKey = appKey;
        mSecretKey = SecretKey;
        mLocale = locale.toString();
        mPublicKey = PublicKey;
        MText.setLocaleStr(mLocale);
        BASE_URL=live;
        BASE_URL_SANDBOX=sandbox;
        REFERRER=referr;
    }

    /**
     * Uses the device's default locale.
     */
    public DorraraBase(Activity activity, String appId, String appKey, String SecretKey, String PublicKey) {
        this(activity, appId, appKey, SecretKey, PublicKey, Locale.getDefault());
    }

    /**
     * Returns the host app's versionCode, or 0 if the package lookup throws NameNotFoundException.
     */
    public int getVersion() {
        int v = 0;
        try {
            v = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;

    }

    /**
     * Tries the market: scheme with id set to the package name first. If no activity handles it,
     * startActivity throws, and the web details page for the same package is opened instead.
     */
    public void goToPlayStore() {
        String packageName = mActivity.getPackageName();
        String url = "market://details?id=" + packageName;
        Util.log(TAG + " marketUrl", url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            mActivity.startActivity(intent);
            e.printStackTrace();
        }
    }

    /**
     * Called from initSDK when the server reports a newer version code. The dialog cannot be
     * dismissed with back or an outside touch, and its single button opens url in whatever app
     * handles ACTION_VIEW.
     */
    public void showUpdate(final String url) {
        new AlertDialog.Builder(mActivity).setTitle("遊戲更新")
                .setMessage("抱歉，您的遊戲版本已過期，請先到以下連接更新，不便之處敬請愿諒。")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Util.log(TAG + " marketUrl", url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                    }
                }).show();
    }
    
    /**
     * Null lists fall back to four default entries each. The second default button is id 21, which
     * the listener set in initSDK answers with a customer-service email. This must run before
     * initSDK's reply arrives, because that callback reads these fields to build the controller.
     */
    public void setgameballConfig(String appid,ArrayList<Integer> btnIds,ArrayList<Integer> imgIds, boolean enable){
    	this.gameballAppId=appid;
    	this.gameballBtnIds=btnIds == null ?new ArrayList<Integer>(Arrays.asList(GameBallSrc.MAIN_PAGE,21,GameBallSrc.TAPJOY_AD,GameBallSrc.GIFT_GET)):btnIds;
    	this.gameballImgIds=imgIds == null ?new ArrayList<Integer>(Arrays.asList(R.drawable.gameballhome,R.drawable.gameballservice,R.drawable.gameballtask,R.drawable.gameballreward)):imgIds;
        this.gameballEnable =enable;
    }
    
    /**
     * Does nothing until initSDK has built the static controller and a session has supplied the
     * GameBall id and sign. It is called after a resume, after saveSessionValue and from initSDK,
     * so whichever of these comes last shows the ball.
     */
    private void showGameBall(){
    	if(mgameball!=null&&mGameBallId!=null&&gameballAppId!=null&&mGameBallSign!=null){
    	mgameball.setGbuser(new GameBallUser(mGameBallId,this.gameballAppId,mGameBallSign));
    	mgameball.showBall();
    	}
    }

    private void hideGameBall(){
    	if(mgameball!=null){
    		mgameball.hideBall();
    	}
    }
    
    @SuppressWarnings("deprecation")
    public static void setSDKUrl(String sandbox,String live,String referr) {
        BASE_URL=live;
        BASE_URL_SANDBOX=sandbox;
        REFERRER=referr;
    }

    /**
     * Init SDK and Callback initialize event.
     */
    public void initSDK() {
        // Restores the saved session first so the GameBall id and sign are loaded before the init
        // reply may build and show the ball; a Facebook user whose cached session has expired gets
        // the logout dialog at this point.
        resumeSessionIfPossible();

        // Device and app data collected by DataCollection become the query parameters of the init
        // request.
        Bundle params = new DataCollection(this).getAppDeviceData();

        // Builds the ad helper early when ads are enabled; the init reply may replace it once the
        // server sends ad codes.
        if (Dorrara.googleAdEnable) {
            googleAd = new GoogleAd(this);
        }

        new AsyncRequest(getBaseUrl() + GAME_INIT, Util.Method.get, params) {

            @Override
            protected String doInBackground(Void... params) {
                // Runs on the background thread just before the request is sent, so the
                // advertising id lookup stays off the UI thread and still ends up in the request
                // as android_ad_id.
                mBundle.putString("android_ad_id", DataCollection.getGAID(mActivity));
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                JSONObject data = null;
                try {
                    // A null reply or a reply with error set to true is ignored. Each settings
                    // block below has its own try, so a malformed block does not stop the blocks
                    // after it.
                    if (result != null) {
                        data = new JSONObject(result);
                        if (!data.getBoolean("error")) {
                            JSONObject gameSettings = null;
                            try {
                                if (!data.isNull("game_settings")) {
                                    gameSettings = data.getJSONObject("game_settings");
                                    // The update check needs both fields. For example, server
                                    // version_code 12 against an installed versionCode of 10 shows
                                    // the update dialog, while equal codes do nothing.
                                    if (!gameSettings.isNull("version_code") && !gameSettings.isNull("update_url")) {
                                        int versionCode = gameSettings.getInt("version_code");
                                        int curVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
                                        if (versionCode > curVersion) {
                                            showUpdate(gameSettings.getString("update_url"));
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject gameball_settings = null;
                            try {
                                if (!data.isNull("gameball_settings")) {
                                    gameball_settings = data.getJSONObject("gameball_settings");
                                    // getBoolean throws if gameball_enable is absent, which skips
                                    // the rest of this block through the catch below.
                                    if(gameball_settings.getBoolean("gameball_enable")&&gameballEnable){
                                      Bundle gballInfo=new Bundle();
                                      // Optional texts are copied only when present. message_link
                                      // is stored under the key messageLink, while the others keep
                                      // the server's names.
                                      if(!gameball_settings.isNull("message")){
                                    	  gballInfo.putString("message",gameball_settings.getString("message"));
                                      }
                                      if(!gameball_settings.isNull("message_link")){
                                    	  gballInfo.putString("messageLink",gameball_settings.getString("message_link"));
                                      }
                                      if(!gameball_settings.isNull("home_link")){
                                    	  gballInfo.putString("home_link",gameball_settings.getString("home_link"));
                                      }
                                      if(!gameball_settings.isNull("log_enable")){
                                    	  GameBallController.logEnable=gameball_settings.getBoolean("log_enable");
                                      }
                                      // customData and logEnable are static on GameBallController,
                                      // so they apply to any controller in the process.
                                      GameBallController.customData=mAppId;
                                      // The controller is static, so it is created once per
                                      // process with the first configuration; later inits only
                                      // replace its listener and call showGameBall.
                                      if(mgameball==null){
                                    	  mgameball=new GameBallController(mActivity,new GameBallSrc(gameballImgIds,gameballBtnIds,gballInfo));
                                      }
                                      mgameball.setListener(new GameBallController.GameBallListener(){
										@Override
										public void onGameBallButtonClick(int buttonId) {
											// Only button 21 is handled: it records a CsEmail
											// action and opens the customer-service email with no
											// extra info.
											switch(buttonId){
												case 21:
													GameBallController.recordAction("CsEmail");
												    sendCsEmail("");
											        break;		
											}
											
										}
                                      });
                                      showGameBall();                               
                                    }      	
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {      
                            	JSONObject ad_settings = null;
                                if (!data.isNull("ad_settings")) {
                                	ad_settings = data.getJSONObject("ad_settings");
                                    // When popad_enable is true, an interstitial is shown right
                                    // away using the server's ad id and type.
                                    if (ad_settings.getBoolean("popad_enable")) {
                                        int adId = ad_settings.getInt("id");
                                        int adType = ad_settings.getInt("type");

                                        popUpAd(adId, adType);
                                    }
                                    // Both ad codes must be present. They are stored in the static
                                    // Dorrara fields and googleAd is rebuilt to pick them up, even
                                    // when googleAdEnable is false; showAd still checks that flag.
                                    if (!ad_settings.isNull("google_image_ad_code") && !ad_settings.isNull("google_video_ad_code")) {
                                        Dorrara.googleImageAd = ad_settings.getString("google_image_ad_code");
                                        Dorrara.googleVideoAd = ad_settings.getString("google_video_ad_code");

                                        googleAd = new GoogleAd(DorraraBase.this);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }                      
                            try{
                            	JSONObject player_settings = null;
                            	if (!data.isNull("player_settings")) {
                            		player_settings = data.getJSONObject("player_settings");
                            	}
                            }catch(JSONException e){
                            	e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * On Activity Configuration Changed
     *
     * @param newConfig New configuration
     * @param context   Activity
     * @param locale    Current Locale
     */
    public static void onConfigurationChanged(final Configuration newConfig, Context context, Locale locale) {
        // Puts the given locale back onto a new configuration so a system language change does not
        // replace the SDK locale, and also sets the JVM default. context must be a ContextWrapper
        // such as an Activity, or the cast throws ClassCastException.
        newConfig.locale = locale;
        Locale.setDefault(locale);
        ((ContextWrapper) context).getBaseContext().getResources()
                .updateConfiguration(newConfig,
                        ((ContextWrapper) context).getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Resume Session from saved SharedPreferences
     *
     * @return true if the saved player signature is verified
     */
    public boolean resumeSessionIfPossible() {
        Util.log(TAG, "Dorrara resumeSessionIfPossible");
        mPrefs = getSharedPref();
        String player_id;
        // Returns false as soon as the player id, user type, sig or player sig is missing; fields
        // set before that point keep the values already read.
        if (mPrefs != null) {
            player_id = mPrefs.getString(KEY_PLAYER_ID, null);
            if (player_id == null)
                return false;
            setPlayerId(player_id);
            String user_type = mPrefs.getString(KEY_USER_TYPE, null);
            if (user_type == null)
                return false;
            setUserType(user_type);
            // Facebook users also need an open Facebook session restored from cache. Without one,
            // the expiry dialog appears, and confirming it clears all stored data.
            if (user_type.equals(USER_TYPE_FB)) {
                Log.e("facebook session", TAG + " resumeSessionIfPossible resume");
                Session session = Session.openActiveSessionFromCache(mActivity);
                if (session != null && session.isOpened()) {
                    Log.e("facebook session", "openActiveSessionFromCache opened");
                    Session.setActiveSession(session);
                } else {
                    logoutWithError("Facebook Account Expired. Please login again");
                    return false;
                }
            }
            String sig = mPrefs.getString(KEY_SIG, null);
            if (sig == null)
                return false;
            setSig(sig);
            // The GameBall id and sign are optional and leave the fields unchanged when absent.
            String gameball_id = mPrefs.getString(KEY_GAMEBALL_ID, null);
            if (gameball_id != null)
                mGameBallId = gameball_id;

            String gameball_sign = mPrefs.getString(KEY_GAMEBALL_SIGN, null);
            if (gameball_sign != null)
                mGameBallSign = gameball_sign;
            mFbName = mPrefs.getString(KEY_FB_NAME, null);
            mFbAvator = mPrefs.getString(KEY_FB_PICTURE, null);
            String player_sig = mPrefs.getString(KEY_PLAYER_SIG, null);
            if (player_sig == null)
                return false;
            setPlayerSig(player_sig);
            Log.i(TAG, "ready to verify");
            // The stored player signature must be a SHA1withRSA signature over the player id's
            // bytes in the default charset. It must verify against mPublicKey, which is decoded
            // from Base64 into an X.509 key; on success the GameBall is shown.
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey publicKey = keyFactory.generatePublic(
                        new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initVerify(publicKey);
                signer.update(player_id.getBytes());

                boolean isPlayer = signer.verify(Base64.decode(player_sig, Base64.DEFAULT));
                if (isPlayer) {
                    showGameBall();                 
                    Log.i("dorraraVerify", "True!!!");
                    return true;
                } else {
                    // A signature that fails to verify shows the error dialog; stored data is
                    // cleared only when the user confirms it.
                    logoutWithError("Error in data, login again");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.log(TAG, "Dorrara resumeSession done {'player_id'=" + mPlayerId + ", 'user_type'=" + mUserType + "'player_sig' = " + player_sig + "}");
                return false;
            }
        }
        return false;
    }

    /**
     * Sends SigParams to mLoginUrl, which login or facebookdata must set first. The decoded reply
     * is saved, then the avatar URL is fetched, and only after that does the listener get the
     * reply with KEY_FB_PICTURE added.
     */
    public void ServerTask(Bundle SigParams, final DialogListener listener) {

        mDialogListener = listener;
        new AsyncRequest(mLoginUrl, Util.Method.get, SigParams) {
            ProgressDialog progDialog = new ProgressDialog(mActivity);

            @Override
            protected void onPreExecute() {
                try {
                    progDialog.setMessage("Please Wait...");
                    progDialog.setIndeterminate(false);
                    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progDialog.setCancelable(false);
                    progDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String aaid = DataCollection.getGAID(mActivity);
                    JSONObject trackKeys = new JSONObject();
                    // track_keys is a JSON string holding whichever of imei and the advertising id
                    // are available, for example {} when neither is.
                    if (mBundle.containsKey("imei")) {
                        trackKeys.put("imei", mBundle.getString("imei"));
                    }
                    if (aaid != null) {
                        mBundle.putString("google_ad_id", DataCollection.getGAID(mActivity));
                        trackKeys.put("google_ad_id", aaid);
                    }
                    mBundle.putString("track_keys", trackKeys.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    progDialog.dismiss();
                    if (response == null) {
                        AlertDialog.Builder Confirm = new AlertDialog.Builder(mActivity);
                        Confirm.setTitle("Internet Error")
                                .setMessage(MText.getText("Please check your internet status."))
                                .setCancelable(false)
                                .setPositiveButton(MText.getText("Confirm"), null)
                                .show();
                    } else {
                        // The reply is a signed request decoded with mAppKey. The string "true"
                        // under error marks failure, in which case only a dialog is shown with
                        // error_msg passed through MText, and the listener gets no callback.
                        final Bundle params = Util.decodeSignedRequest(response, mAppKey);
                        Log.d("dorrara params", params.toString());
                        if (params.getString("error").equals("true")) {
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity);
                            errorDialog.setTitle(MText.getText("Error"))
                                    .setMessage(MText.getText(params.getString("error_msg")))
                                    .setCancelable(false)
                                    .setPositiveButton(MText.getText("Confirm"), null)
                                    .show();
                        } else {
                            // Adds the current mFbName to the bundle passed to the listener;
                            // saveSessionValue stores the field itself, not this bundle entry.
                            params.putString(KEY_FB_NAME, mFbName);
                            saveSessionValue(params);

                            getFbAvatorUrl(new FbAvatorListener() {
                                @Override
                                public void onFinished(String url) {
                                    params.putString(KEY_FB_PICTURE, url);
                                    mDialogListener.onComplete(params);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * login_type is only logged here. The inner listener copies the Facebook profile fields into a
     * new bundle, signs it with mAppKey as login_sig next to the device data, and hands it to
     * ServerTask.
     */
    public void FacebookTask(int login_type) {
        Log.i("Facebook", "FacebookTask" + login_type);
        mFacebookConnect = new FacebookConnect(mActivity, this, new DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                Bundle params = new Bundle();
                params.putString("facebook_id", values.getString("facebook_id"));
                params.putString("name", values.getString("name"));
                params.putString("email", values.getString("email"));
                params.putString("gender", values.getString("gender"));
                params.putString("birthday", values.getString("birthday"));
                params.putString("access_token", values.getString("access_token"));
                // user_location and hometown are added only when Facebook returned them; the other
                // fields are copied even when null.
                if (values.getString("user_location") != null) {
                    params.putString("user_location", values.getString("user_location"));
                }

                if (values.getString("hometown") != null)
                    params.putString("hometown", values.getString("hometown"));
                Bundle SigParams = new DataCollection(DorraraBase.this).getAppDeviceData();
                SigParams.putString("login_sig", Util.generateSignedRequest(params, mAppKey));
                // Uses mDialogListener as it stands when Facebook finishes, which is the bind
                // wrapper when login started a bind.
                ServerTask(SigParams, mDialogListener);
                mFacebookConnect = null;
            }

            @Override
            public void onError(DorraraError e) {
                Util.log(TAG, "Dorrara authorize: login failed: " + e.getErrorType());
                mDialogListener.onError(e);
                mFacebookConnect = null;
            }

            @Override
            public void onCancel() {
                Util.log(TAG, "Dorrara authorize: login canceled");
                mDialogListener.onCancel();
                mFacebookConnect = null;
            }

        });
    }

    public void loginDialog(DialogListener loginListener, DialogListener logoutListener) {
        loginDialog(loginListener, logoutListener, null, false);
    }

    public void loginDialog(DialogListener loginListener, DialogListener logoutListener, Rect rect) {
        loginDialog(loginListener, logoutListener, rect, false);
    }

    public void loginDialog(DialogListener loginListener, DialogListener logoutListener, Rect rect, boolean center) {
        if (loginUI == null) {
            loginUI = new DorraraLoginUI(mActivity, this, loginListener, logoutListener, rect, center);
        }
        // The dialog is shown on the UI thread through runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loginUI.showLoginDialog();
            }
        });
    }

    /**
     * Clears cookies first, so web requests start without earlier cookies. FB_BIND needs a resumed
     * player id and a guest user type. The other types call isSessionValid, which re-reads
     * preferences and re-verifies the signature, and then either start a new login or return the
     * stored session.
     */
    public void login(int login_type, final DialogListener listener) {
        Util.clearCookies(mActivity);
        mDialogListener = listener;
        if (login_type == FB_BIND) {
            // Without a player id the bind request does nothing and the listener is never called.
            if (mPlayerId != null) {
                final int type = Integer.parseInt(mUserType);
                if (type == 0) {
                    // Logs out any earlier Facebook session before starting a new Facebook login.
                    FacebookConnect.fbLogout();
                    mLoginUrl = getBaseUrl() + BIND;

                    // The wrapper takes the guest's GameBall identity when it is created. By the
                    // time onComplete runs, ServerTask's saveSessionValue has replaced mGameBallId
                    // and mGameBallSign, so the old ball user is bound to the new one before the
                    // caller is told.
                    mDialogListener = new DialogListener() {
                        GameBallUser ogbuser=new GameBallUser(mGameBallId,gameballAppId,mGameBallSign);                       
						@Override
						public void onComplete(Bundle values) {
							if(mgameball!=null){
							GameBallUser ngbuser=new GameBallUser(mGameBallId,gameballAppId,mGameBallSign);
						    ogbuser.bindUser(ngbuser);}
							listener.onComplete(values);							
						}

						@Override
						public void onError(DorraraError e) {
							listener.onError(e);
						}

						@Override
						public void onCancel() {
							listener.onCancel();							
						}
                    };
                    FacebookTask(FB_BIND);
                } else {
                    AlertDialog.Builder Confirm = new AlertDialog.Builder(mActivity);
                    Confirm.setTitle(MText.getText("Facebook Already Bound"))
                            .setMessage(mPlayerId + MText.getText("Has already be bound with a facebook account."))
                            .setCancelable(false)
                            .setPositiveButton(MText.getText("Confirm"), null)
                            .show();
                }
            }
        } else {
            // isSessionValid runs the full resume, so an existing verified session skips the
            // server and goes to the already-logged-in branch.
            if (!isSessionValid()) {
                if (login_type == FB_LOGIN) {
                    FacebookConnect.fbLogout();
                    mLoginUrl = getBaseUrl() + CALLBACK;
                    FacebookTask(FB_LOGIN);
                } else if (login_type == GUEST_LOGIN) {
                    Bundle SigParams = new DataCollection(this).getAppDeviceData();
                    try {
                        new AsyncRequest(getBaseUrl() + GUEST, Util.Method.get, SigParams) {
                            ProgressDialog progDialog = new ProgressDialog(mActivity);

                            @Override
                            protected String doInBackground(Void... params) {
                                String aaid = DataCollection.getGAID(mActivity);
                                try {
                                    JSONObject trackKeys = new JSONObject();
                                    if (mBundle.containsKey("imei")) {
                                        trackKeys.put("imei", mBundle.getString("imei"));
                                    }
                                    if (aaid != null) {
                                        mBundle.putString("google_ad_id", DataCollection.getGAID(mActivity));
                                        trackKeys.put("google_ad_id", aaid);
                                    }
                                    mBundle.putString("track_keys", trackKeys.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPreExecute() {
                                progDialog.setMessage(MText.getText("Please Wait..."));
                                progDialog.setIndeterminate(false);
                                progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                // This spinner can be cancelled by the user, unlike the one in
                                // ServerTask; cancelling only hides it, and the request still
                                // completes.
                                progDialog.setCancelable(true);
                                progDialog.show();
                            }

                            @Override
                            protected void onPostExecute(String request) {
                                progDialog.dismiss();
                                // A null or empty reply shows the internet error dialog; in both
                                // failure branches the listener is not called.
                                if ((request != null) && !request.equals("")) {

                                    Bundle params = Util.decodeSignedRequest(request, mAppKey);
                                    if (params.getString("error").equals("true")) {
                                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity);
                                        errorDialog.setTitle(MText.getText("Error"))
                                                .setMessage(MText.getText(params.getString("error_msg")))
                                                .setCancelable(false)
                                                .setPositiveButton(MText.getText("Confirm"), null)
                                                .show();
                                    } else {
                                        saveSessionValue(params);
                                        mDialogListener.onComplete(params);
                                    }

                                } else {
                                    AlertDialog.Builder Confirm = new AlertDialog.Builder(mActivity);
                                    Confirm.setTitle(MText.getText("Internet Error"))
                                            .setMessage(MText.getText("Please check your internet status."))
                                            .setCancelable(false)
                                            .setPositiveButton(MText.getText("Confirm"), null)
                                            .show();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                //Already logged in
                final Bundle values = getSessionValue();
                // Returns the stored session (see getSessionValue) plus the avatar URL, which is
                // fetched or taken from cache before onComplete.
                getFbAvatorUrl(new FbAvatorListener() {

                    @Override
                    public void onFinished(String url) {
                        values.putString(KEY_FB_PICTURE, url);
                        mDialogListener.onComplete(values);
                    }
                });
            }
        }

    }

    /**
     * Requests mFbAvator (passing 2000, 2000 to AsyncRequest) and expects JSON like
     * {"data":{"url":"X"}}, giving X. A null reply or bad JSON calls onFinished(null) and leaves
     * the cache empty, so the next call asks again.
     */
    public void getFbAvatorUrl(final FbAvatorListener listener) {
        if (mFbAvatorUrl == null) {
            new AsyncRequest(mFbAvator, Util.Method.get, new Bundle(), 2000, 2000) {
                ProgressDialog progDialog = new ProgressDialog(mActivity);

                @Override
                protected void onPreExecute() {
                    progDialog.setMessage("Please Wait...");
                    progDialog.setIndeterminate(false);
                    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progDialog.setCancelable(false);
                    progDialog.show();
                }

                @Override
                protected void onPostExecute(String result) {
                    progDialog.dismiss();
                    if (result != null) {
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            String avatorUrl = dataJson.getJSONObject("data").getString("url");
                            mFbAvatorUrl = avatorUrl;
                            listener.onFinished(avatorUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFinished(null);
                        }
                    } else {
                        listener.onFinished(null);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else
            listener.onFinished(mFbAvatorUrl);
    }

    public void payStart(DialogListener listener) {
        payStart(listener, null, null);
    }

    public void payStart(DialogListener listener, String serverId) {
        payStart(listener, serverId, null);
    }

    /**
     * The listener, serverId and customId matter only on the first call (see paymentDialog).
     */
    public void payStart(DialogListener listener, String serverId, String customId) {
        if (paymentDialog == null) {
            paymentDialog = new PaymentOption(mActivity, this, mPlayerId, listener, serverId, customId);
        }
        paymentDialog.showDialog();
    }

    /**
     * Takes Facebook data the caller already has instead of running FacebookConnect. The bundle is
     * signed as login_sig and sent with game_id and player_id. Unlike ServerTask, an error reaches
     * listener.onError with error_msg and no avatar is fetched.
     */
    public void facebookdata(int login_type, Bundle bundle, final DialogListener listener) {
        mDialogListener = listener;
        if (login_type == FB_LOGIN) {
            mLoginUrl = getBaseUrl() + CALLBACK;
        } else {
            mLoginUrl = getBaseUrl() + BIND;
        }
        Bundle SigParams = new Bundle();
        SigParams.putString("game_id", mAppId);
        SigParams.putString("player_id", getPlayerId());
        SigParams.putString("login_sig", Util.generateSignedRequest(bundle, mAppKey));
        // Runs with execute(), so it uses AsyncTask's default serial executor, while the other
        // requests here use THREAD_POOL_EXECUTOR.
        new AsyncRequest(mLoginUrl, Util.Method.get, SigParams) {

            @Override
            protected void onPostExecute(String request) {
                Bundle params = Util.decodeSignedRequest(request, mAppKey);
                if (params.getString("error").equals("true")) {
                    mDialogListener.onError(new DorraraError(params.getString("error_msg")));
                } else {
                    saveSessionValue(params);
                    mDialogListener.onComplete(params);
                }
            }

        }.execute();
    }

    /**
     * An open Facebook session goes straight to requestFriend. Otherwise a new session is opened
     * for read with public_profile, email and user_friends permissions, and its callback calls
     * requestFriend.
     */
    public void requestDialog(final String message, final DialogListener listener) {
        Session session = Session.getActiveSession();
        if (session == null) {
            Log.i("SESSION", "NULL");
            session = new Session.Builder(mActivity).build();
            Session.setActiveSession(session);
        }

        if (session != null) {
            if (session.isOpened()) {
                requestFriend(message, listener, null);
            } else {
                session = new Session.Builder(mActivity).build();
                Session.setActiveSession(session);
                session.openForRead(new Session.OpenRequest(mActivity)
                        .setPermissions(Arrays.asList("public_profile", "email", "user_friends"))
                        .setCallback(new Session.StatusCallback() {
                            @Override
                            public void call(Session session,
                                             SessionState state, Exception exception) {
                                Session.setActiveSession(session);
                                // The status callback fires on each session state change.
                                // requestFriend ignores states that are not open, and once it
                                // shows the dialog it removes this callback so no second dialog
                                // appears.
                                requestFriend(message, listener, this);
                            }
                        }));
            }
        }
    }

    private void requestFriend(String message, final DialogListener listener, Session.StatusCallback callback) {
        // Stored before any check, so this listener replaces the shared one even if the session
        // turns out not to be open and no dialog appears.
        mDialogListener = listener;
        Bundle params = new Bundle();
        params.putString("message", message);

        if (Session.getActiveSession().isOpened()) {
            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mActivity,
                    Session.getActiveSession(), params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                    Toast.makeText(mActivity,
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity,
                                            "Network Error",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    ArrayList<String> array = new ArrayList<String>();
                                    int c = 0;
                                    // Collects recipients from the keys to[0], to[1], and so on,
                                    // stopping at the first missing index; for example, to[0] and
                                    // to[1] present gives count 2.
                                    for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
                                        String toElement = values.getString("to[" + i + "]");
                                        array.add(toElement);
                                        c = array.size();
                                    }

                                    Util.log("requestReturn", array.toString());
                                    Util.log("requestReturn", String.valueOf(c));

                                    Bundle requestData = new Bundle();
                                    requestData.putStringArrayList("request_ids", array);
                                    requestData.putInt("count", c);

                                    // The listener receives request_ids and count. An error or a
                                    // missing request id only shows a toast and calls no listener
                                    // method.
                                    mDialogListener.onComplete(requestData);
                                } else {
                                    Toast.makeText(mActivity,
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                    })
                    .build();
            requestsDialog.show();
            // Detaches the open callback so later state changes do not show another requests
            // dialog; from the direct path this is called with null.
            Session.getActiveSession().removeCallback(callback);
        }
    }
	/**
	 * Needs an open Facebook session and a user that is not a guest, otherwise onFailed. It reads
	 * up to 100 friends with id, name and picture, then maps them to player ids either from the
	 * cached pairs or from the server.
	 */
	public void getFacebookFriends(final FbFriendsListener listener) {
		Session activeSession = Session.getActiveSession();
		if (activeSession != null && activeSession.getState().isOpened()&&!isGuest()) {
		    // If the session is open, make an API call to get user data
		    // and define a new callback to handle the response
		    Request friendRequest = Request.newMyFriendsRequest(
		            activeSession,
		            new Request.GraphUserListCallback() {

						@Override
	    	            public void onCompleted(List<GraphUser> users, Response response) {
							if(users==null){
								listener.onFailed();
								return;
							}
	    	            	SharedPreferences sharedPref = getSharedPref();
	    	            	// Each cached entry has the form facebookId_playerId, written at the
	    	            	// end of this method.
	    	            	Set<String> cachedFriends = sharedPref.getStringSet(KEY_FB_FRIENDS_DATA, null);
	    	            	final Map<String,GraphUser> fbFriendsData = new HashMap<String, GraphUser>();
	    	            	for(GraphUser friend :users){
	    	                    fbFriendsData.put(friend.getId(),friend);
	    	                }
	    	            	ArrayList<FbFriend> friends =	new ArrayList<FbFriend>();
	    	            	Map<String,String> cachedFriendsMap;
	    	            	FbFriend friend;
	    	            	boolean cacheOk = true;
	    	            	if(cachedFriends !=null) {
		    	            	String[] cachedFri;
		    	            	cachedFriendsMap = new HashMap<String, String>();
		    	            	for(String s : cachedFriends){
		    	            		// Splitting with limit 2 cuts at the first underscore:
		    	            		// "123_456" gives facebook id "123" and player id "456".
		    	            		cachedFri=s.split("_",2);
		    	            		friend=getFriendByFbId(cachedFri[1], cachedFri[0], fbFriendsData);
		    	            		if(friend!=null)
		    	            			friends.add(friend);
		    	                    cachedFriendsMap.put(cachedFri[0],cachedFri[1]);
		    	                }
		    	            	// The cache is used only if the number of matches equals the
		    	            	// number of current friends; for example, 5 friends with 4 matches
		    	            	// sends the server request instead. With no friends and an empty
		    	            	// cache, 0 equals 0 and an empty list is reported.
		    	            	if(friends.size()!=fbFriendsData.size()) {
		    	            		cacheOk = false;
		    	            	} else {
		    	            		listener.onCompleted(friends);
		    	            	}
	    	            	} else {
	    	            		cacheOk = false;
	    	            	}
	    	            	if(!cacheOk) {
	    	            		// Sends every current friend id as a JSON array; the reply is
	    	            		// expected to be an array of objects with facebook_id and
	    	            		// player_id.
	    	            		JSONArray friendsSetJson = new JSONArray(fbFriendsData.keySet());
		    	            	Bundle params = new Bundle();
		    	            	params.putString(KEY_GAME_ID, mAppId);
		    	            	params.putString("friends_id", friendsSetJson.toString());
		    	            	new AsyncRequest(getBaseUrl()+FB_FRIENDS_PLAYER_ID, Util.Method.get, params) {
	
		    	                    @Override
	    	                        protected void onPostExecute(String result) {
	    	                            super.onPostExecute(result);
	    	                            if(result != null) {
	    	                        		try {
	    	                        			JSONArray requestListJson = new JSONArray(result);
	    	                        			ArrayList<FbFriend> friends = new ArrayList<FbFriend>();
	    	                        			Set<String> cacheFriends = new HashSet<String>();
	    	                        			FbFriend friend;
	    	                        			for (int i = 0; i < requestListJson.length(); i++) {
	    	                        				String fbId = requestListJson.getJSONObject(i).getString("facebook_id");
	    	                        				String pId = requestListJson.getJSONObject(i).getString("player_id");
	    	                        				cacheFriends.add(fbId+"_"+pId);
	    	                        				friend = getFriendByFbId(pId, fbId, fbFriendsData);
	    				                            if(friend != null){
	    				                            	friends.add(friend);
	    				                            }
	    	                        			}
	    	                        			// Replaces the whole cache with the server's pairs
	    	                        			// before reporting; friends the server does not
	    	                        			// return are left out of the list.
	    	                        			getSharedPref().edit().putStringSet(KEY_FB_FRIENDS_DATA, cacheFriends).commit();
												listener.onCompleted(friends);
											} catch (JSONException e) {
												listener.onFailed();
												e.printStackTrace();
											}
	    	                            } else {
	    	                            	listener.onFailed();
	    	                            }
	    	                        }
		    	            	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	            	}
	    	            }
		        }
		    );

		    Bundle params = new Bundle();
		    // limit 100 caps the single page that is read, and no further pages are requested.
		    params.putString("fields", "id,name,picture");
		    params.putString("limit", "100");
		    friendRequest.setParameters(params);
		    friendRequest.executeAsync();
		} else {
			listener.onFailed();
		}
	}
	/**
	 * Returns null when the id is not among the current friends or the FbFriend cannot be built. A
	 * friend without a picture object is still returned, with pictureUrl left at its default.
	 */
	private FbFriend getFriendByFbId(String playerId, String facebookId, Map<String, GraphUser> fbFriendsMap) {
		FbFriend friend;
		if(fbFriendsMap.containsKey(facebookId)){
			JSONObject pictureJson = fbFriendsMap.get(facebookId).getInnerJSONObject();
			String pictureUrl = "";
			try {
				pictureUrl = pictureJson.getJSONObject("picture").getJSONObject("data").getString("url");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
            try {
            	friend = new FbFriend(playerId, fbFriendsMap.get(facebookId).getName(), pictureUrl);
            } catch (Exception e) {
            	e.printStackTrace();
            	friend = null;
            }
		} else {
			friend = null;
		}
		return friend;
	}

    public void facebookShare(DialogListener listener) {
        facebookShare(listener, 0);
    }


    /**
     * type is sent as a string with game_id. Each of name, caption, description, link and picture
     * must be present in the reply, or getString throws and the listener gets onCancel; a null
     * reply also gives onCancel.
     */
    public void facebookShare(final DialogListener listener, int type) {
        Bundle params = new Bundle();
        params.putString("type", type+"");
        params.putString(KEY_GAME_ID, mAppId);
        new AsyncRequest(getBaseUrl() + GAME_FB_SHARE_CONTENT, Util.Method.get, params) {
            ProgressDialog progDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set in onPreExecute on the UI thread, and dismissed in onPostExecute before the
                // result is examined.
                progDialog = showAProgressDialog();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progDialog.dismiss();
                if (result == null) {
                    listener.onCancel();
                } else {
                    try {
                        JSONObject shareJson = new JSONObject(result);
                        Bundle shareContent = new Bundle();
                        shareContent.putString("name", shareJson.getString("name"));
                        shareContent.putString("caption", shareJson.getString("caption"));
                        shareContent.putString("description", shareJson.getString("description"));
                        shareContent.putString("link", shareJson.getString("link"));
                        shareContent.putString("picture", shareJson.getString("picture"));
                        publishStory(shareContent,listener);
                    } catch (JSONException e) {
                        listener.onCancel();
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Skips the server and publishes the caller's bundle directly; shareStory reads the same five
     * keys from it.
     */
    public void facebookShare(DialogListener listener, Bundle bundle) {
        publishStory(bundle, listener);
    }

    /**
     * Publish Story to Facebook
     *
     * @param bundle          Content to Share
     * @param listener Listener
     */
    public void publishStory(final Bundle bundle, final DialogListener listener) {
        // shareStory's dialog reports to this shared field, not to the listener argument, so a
        // later flow that replaces mDialogListener receives the share result.
        mDialogListener = listener;
        Session session = Session.getActiveSession();
        if (session == null) {
            Log.i("SESSION", "NULL");
            session = new Session.Builder(mActivity).build();
            Session.setActiveSession(session);
        }

        if (session != null) {
            if (session.isOpened()) {
                Log.e("facebook session", " publishStory callback if");
                shareStory(bundle, listener, null);

            } else {
                Session newsession = new Session(mActivity);
                Session.setActiveSession(newsession);
                Log.e("facebook session", " publishStory callback else");
                newsession.openForRead(new Session.OpenRequest(mActivity)
                        .setPermissions(Arrays.asList("public_profile", "email", "user_friends"))
                        .setCallback(new Session.StatusCallback() {
                            @Override
                            public void call(Session session, SessionState state, Exception exception) {
                                Log.e("facebook session", " publishStory callback");
                                Session.setActiveSession(session);
                                // Fires on each state change. shareStory acts only when the
                                // session is open, and then removes this callback.
                                shareStory(bundle, listener, this);
                            }
                        }));

            }
        }
    }

    /**
     * Copies only the five known keys, so other entries in bundle are not posted. If the session
     * is not open, nothing is shown and no listener method is called.
     */
    private void shareStory(Bundle bundle, final DialogListener listener,
                            Session.StatusCallback callback) {
        Session session = Session.getActiveSession();
        Bundle postParams = new Bundle();
        postParams.putString("name", bundle.getString("name"));
        postParams.putString("caption", bundle.getString("caption"));
        postParams.putString("description", bundle.getString("description"));
        postParams.putString("link", bundle.getString("link"));
        postParams.putString("picture", bundle.getString("picture"));
        if (session.isOpened()) {
            {
                WebDialog feedDialog = (
                        new WebDialog.FeedDialogBuilder(getActivity(),
                                Session.getActiveSession(),
                                postParams)
                ).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // A returned post id means success, and the listener gets postId and
                        // status "success". A missing post id, a cancel and any other error all
                        // end in onCancel.
                        if (error == null) {
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Bundle ret = new Bundle();
                                ret.putString("postId", postId);
                                ret.putString("status", "success");
                                mDialogListener.onComplete(ret);
                            } else {
                                mDialogListener.onCancel();

                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            mDialogListener.onCancel();
                        } else {
                            mDialogListener.onCancel();
                        }
                    }

                })
                        .build();
                feedDialog.show();
                session.removeCallback(callback);
            }
        }
        Log.i("facebook session", "removeCallback");
    }

    /**
     * adType indexes a two-slot array, 0 for the image code and 1 for the video code; any other
     * value throws ArrayIndexOutOfBoundsException. Sandbox mode returns the test codes.
     */
    public String getAdKey(int adType) {
        String[] adKey = new String[2];
        if (sandBox) {
            adKey[0] = Dorrara.googleTestImageAd;
            adKey[1] = Dorrara.googleTestVideoAd;
        } else {
            adKey[0] = Dorrara.googleImageAd;
            adKey[1] = Dorrara.googleVideoAd;
        }
        return adKey[adType];
    }

    /**
     * When googleAdEnable is false this does nothing, and the listener is never called.
     */
    public void showAd(int adType, DorraraAdListener.MAdListerer listener) {
        if (Dorrara.googleAdEnable) {
            if (googleAd == null) {
                googleAd = new GoogleAd(this);
            }
            googleAd.showAd(adType, listener);
        }
    }

    /**
     * Creates the ad helper on demand like showAd; ignored when ads are disabled.
     */
    public void registerAdLoadListener(DorraraAdListener.MAdLoadListener listener) {
        if (Dorrara.googleAdEnable) {
            if (googleAd == null) {
                googleAd = new GoogleAd(this);
            }
            googleAd.setAdLoadListener(listener);
        }
    }

    /**
     * Save Session Values to SharedPreferences
     *
     * @param values
     */
    public void saveSessionValue(Bundle values) {
        // Overwrites player id, GameBall id and sign, player sig, user type and sig from values,
        // storing null for any key the reply lacks. It also stores the current mId, mFbName and
        // mFbAvator fields, which values does not change. The signature is not checked here; the
        // next resumeSessionIfPossible verifies it. An empty bundle is ignored.
        try {
            Util.log(TAG, values.toString());
            if (!values.isEmpty()) {
                mPlayerId = values.getString(KEY_PLAYER_ID);
                mGameBallId = values.getString(KEY_GAMEBALL_ID);
                mGameBallSign = values.getString(KEY_GAMEBALL_SIGN);
                mPlayerSig = values.getString(KEY_PLAYER_SIG);
                mUserType = values.getString(KEY_USER_TYPE);
                mSig = values.getString(KEY_SIG);

                mPrefs = getSharedPref();
                SharedPreferences.Editor edit = mPrefs.edit();


                edit.putString(KEY_PLAYER_ID, mPlayerId);
                edit.putString(KEY_PLAYER_SIG, mPlayerSig);
                edit.putString(KEY_ID, mId);
                edit.putString(KEY_GAMEBALL_ID, mGameBallId);
                edit.putString(KEY_GAMEBALL_SIGN, mGameBallSign);
                edit.putString(KEY_USER_TYPE, mUserType);
                edit.putString(KEY_SIG, mSig);
                edit.putString(KEY_FB_NAME, mFbName);
                edit.putString(KEY_FB_PICTURE, mFbAvator);
                edit.commit();
                // Shows the ball now that GameBall credentials may have arrived with the reply.
                showGameBall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Session Values from SharedPreferences
     *
     * @return Session Values
     */
    private Bundle getSessionValue() {
        // Player id, user type and sig come from preferences, while name and picture come from the
        // fields. KEY_PLAYER_SIG is put with a null value, and with no preferences available an
        // empty bundle is returned.
        mPrefs = getSharedPref();
        Bundle bundle;
        if (mPrefs != null) {
            bundle = new Bundle();
            bundle.putString(KEY_PLAYER_ID, mPrefs.getString(KEY_PLAYER_ID, null));
            bundle.putString(KEY_USER_TYPE, mPrefs.getString(KEY_USER_TYPE, null));
            bundle.putString(KEY_SIG, mPrefs.getString(KEY_SIG, null));
            bundle.putString(KEY_PLAYER_SIG, null);
            bundle.putString(KEY_FB_NAME, mFbName);
            bundle.putString(KEY_FB_PICTURE, mFbAvator);
        } else {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * Every call re-runs resumeSessionIfPossible. That re-reads preferences, may reopen the cached
     * Facebook session and re-verifies the signature, and on failure it can show the logout
     * dialog.
     */
    public boolean isSessionValid() {
        return resumeSessionIfPossible();
    }

    public boolean isGuest() {
        // A null user type counts as a guest.
        return mUserType != null ? mUserType.equals(USER_TYPE_GUEST) : true;
    }

    public void recordAction(String action, Bundle params) {

        // The action is appended to the path, so "login" calls the base URL plus
        // "playerAction/login". params gets game_id added in place and must not be null; the reply
        // is ignored.
        String actionRecordUrl = getBaseUrl() + ACTION_RECORD + action;
        params.putString("game_id", mAppId);

        new AsyncRequest(actionRecordUrl, Util.Method.get, params) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The error code and message are dropped, and the listener gets a generic DorraraError.
     */
    public void payment(String UserIdentity, String paymentType, String productId, String serv, String customId, final DialogListener listener) {
        // Each call builds a new Payment that uses paymentSandBox as it is at call time.
        Payment mPayment = new Payment(this, UserIdentity);
        mPayment.setIsSandBox(paymentSandBox);
        mPayment.showPayDialog("0", paymentType, productId, serv, customId, new Payment.Callback() {

            @Override
            public void onError(String code, String msg) {
                listener.onError(new DorraraError());
            }

            @Override
            public void onComplete(Bundle values) {
                listener.onComplete(values);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public void redeemCode(String UserIdentity, final DialogListener listener) {
        // Same wiring as payment, but opens the code entry dialog; error details are likewise
        // replaced by a plain DorraraError.
        Payment mPayment = new Payment(this, UserIdentity);
        mPayment.setIsSandBox(paymentSandBox);
        mPayment.showEnterCodeDialog(new Payment.Callback() {

            @Override
            public void onError(String code, String msg) {
                listener.onError(new DorraraError());
            }

            @Override
            public void onComplete(Bundle values) {
                listener.onComplete(values);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public void verifyTransaction(String UserIdentity, String payment_sig) {
        String mSnid;
        // With a valid resumed session the stored player id is used and UserIdentity is ignored;
        // otherwise UserIdentity is used. Because this goes through isSessionValid, it can show
        // the logout dialog.
        if (isSessionValid()) {
            mSnid = getPlayerId();
        } else {
            mSnid = UserIdentity;
        }

        String paymentBaseUrl = paymentSandBox ? "https://payment-sandbox.example/" : "https://payment-live.example/";

        Payment.verifyTransaction(mAppId, mSecretKey, mSnid, paymentBaseUrl, payment_sig);
    }

    /**
     * Same as parseSignedRequest; both call Util.decodeSignedRequest with the given secret.
     */
    public static Bundle parseSingedRequest(String query, String secret) {
        return Util.decodeSignedRequest(query, secret);
    }


    public static Bundle parseSignedRequest(String query, String secret) {
        return Util.decodeSignedRequest(query, secret);
    }


    /**
     * The player id is null for a user who has not logged in in this object.
     */
    public void sendCsEmail(String extraInfo) {
        DorraraCsSystem.sendEmail(mActivity, getPlayerId(), extraInfo);
    }

    public void sendCsEmail(String extraInfo, String extraEmail) {
        DorraraCsSystem.sendEmail(mActivity, getPlayerId(), extraInfo);

    }

    public void downloadFile(String downloadUrl, String fileUrl, DownloadHelper.DownloadListener listener) {
        Util.downloadHelper(mActivity, downloadUrl, fileUrl, listener);
    }

    /**
     * When isSessionValid fails, only a log line is written and the listener is not called; guests
     * see an extra warning in the message. Confirming logs out Facebook, clears the whole
     * preference file and cookies, resets the fields to the guest type, hides the ball and calls
     * onComplete(null).
     */
    public void logout(final DialogListener listener) {
        // Clear Session Data in SharePreferences;

        if (isSessionValid()) {
            String message = MText.getText("Are you sure to logout?");
            if (mUserType.equals(USER_TYPE_GUEST)) {
                message += "\n" + MText.getText("All the data may be earse after logout!");
            }
            AlertDialog.Builder Confirm = new AlertDialog.Builder(mActivity);
            Confirm.setTitle(MText.getText("Caution"))
                    .setMessage(message)
                    .setPositiveButton(MText.getText("Confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FacebookConnect.fbLogout();
                            mPrefs = getSharedPref();
                            SharedPreferences.Editor edit = mPrefs.edit();
                            edit.clear().commit();
                            Util.clearCookies(mActivity);
                            mPlayerId = null;
                            mUserType = "0";
                            mSig = null;
                            mFbAvator = null;
                            mFbAvatorUrl = null;
                            mFbName = null;
                            hideGameBall();
                            listener.onComplete(null);
                        }
                    })
                    .setNegativeButton(MText.getText("Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onCancel();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {

            Util.log(TAG, "Dorrara logout: user didn't login");
        }
    }

    /**
     * Unlike logout, this does not log out Facebook or hide the GameBall, and no listener is told.
     * Stored data is cleared only when Confirm is pressed; until then the fields keep their
     * values.
     */
    public void logoutWithError(final String error) {
        String message = MText.getText(error);
        AlertDialog.Builder Confirm = new AlertDialog.Builder(mActivity);
        Confirm.setTitle(MText.getText("Caution"))
                .setMessage(message)
                .setPositiveButton(MText.getText("Confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs = getSharedPref();
                        SharedPreferences.Editor edit = mPrefs.edit();
                        edit.clear().commit();
                        Util.clearCookies(mActivity);
                        mPlayerId = null;
                        mUserType = "0";
                        mFbAvator = null;
                        mFbAvatorUrl = null;
                        mFbName = null;
                        mSig = null;
                    }
                })
                .setCancelable(false)
                .show();
    }

    public String getSharePrefKey() {
        return SHAREDPREF_KEY;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getSig() {
        return mSig;
    }

    public String getUserType() {
        return mUserType;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    public void setUserType(String guest) {
        mUserType = guest;
    }

    public void setSig(String sig) {
        mSig = sig;
    }

    public void setPlayerSig(String playerSig) {
        mPlayerSig = playerSig;
    }

    /**
     * Changes only MText and mLocale; the Activity's resources keep their locale.
     */
    public String setLocale(Locale locale) {
        MText.setLocaleStr(locale.toString());
        return mLocale = locale.toString();
    }

    public String setLocale(String locale) {
        MText.setLocaleStr(locale);
        return mLocale = locale;
    }

    /**
     * Static, so it switches the server host in getBaseUrl, the ad keys, the payment host and
     * Util's debug mode for every instance at once; setPaymentSandBox can override the payment
     * part afterwards.
     */
    public static void setSandBox(Boolean option) {
        Util.setDebug(option);
        sandBox = option;
        paymentSandBox = option;
    }

    public void setPaymentSandBox(Boolean option) {
        paymentSandBox = option;
    }

    /**
     * Returns null when no Activity is set; callers such as saveSessionValue and logout call
     * edit() on the result directly.
     */
    public SharedPreferences getSharedPref() {
        SharedPreferences pRef = null;
        if (mActivity != null) {
            pRef = mActivity.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);
        }
        return pRef;
    }

    /**
     * game_id is left out while mAppId is null.
     */
    public Bundle getBaseParams() {
        Bundle params = new Bundle();
        if (mAppId != null) {
            params.putString(KEY_GAME_ID, mAppId);
        }
        return params;
    }

    /**
     * The host comes from the Dorrara server constants, not from BASE_URL or BASE_URL_SANDBOX.
     */
    public static String getBaseUrl() {
        String url;
        if (sandBox) {
            url = Dorrara.SDK_SANDBOX_SERVER;
        } else {
            url = Dorrara.SDK_SERVER;
        }
        return url;
    }

    /**
     * Url is joined without a separator, so it needs its own trailing slash: a base ending in "/"
     * with locale "zh_TW" and action "ad/lrec" gives base + "zh_TW/ad/lrec". With no locale it is
     * just base + action.
     */
    public String getApiUrl(String Url, String action) {
        String url;

        if (mLocale != null) {
            url = Url + mLocale + "/" + action;
        } else {
            url = Url + action;
        }
        return url;
    }

    private void setToSharedPref(String KEY, String value) {
        mPrefs = getSharedPref();
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(KEY, value);
        edit.commit();
    }

    public DorraraAd getIntertitialAd() {
        // Builds a new interstitial each call, with its URL locale-prefixed through getApiUrl.
        return new DorraraAd(mActivity, this, getApiUrl(getBaseUrl(), AD_INTERSITIAL_URL), mAppId);
    }

    public void getPaymentInfo(final boolean needCallback, final PaymentOption option) {
        Util.log(TAG, "Dorrara getPaymentInfo");
        // Offline, only a log line is written and option is not shown, even if a cached list
        // exists.
        if (Util.isOnline(mActivity)) {
            String paymentBaseUrl = paymentSandBox ? "https://payment-sandbox.example/" : "https://payment-live.example/";
            // The channel list is requested for region TW with lang and player_id as parameters.
            paymentBaseUrl += mAppId + "/payment/channelList?region=TW";

            Bundle params = new Bundle();
            params.putString("lang", mLocale);
            params.putString("player_id", getPlayerId());

            new AsyncRequest(paymentBaseUrl, Util.Method.get, params) {
                ProgressDialog progDialog;

                @Override
                protected void onPreExecute() {
                    try {
                        progDialog = showAProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPostExecute(String json) {

                    progDialog.dismiss();
                    // A fresh reply replaces the cache; a failed fetch falls back to the last
                    // cached JSON. option.show runs only when needCallback is true and some JSON
                    // is available.
                    if (json != null) {
                        SharedPreferences sharedPref = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(KEY_JSON, json);
                        editor.commit();
                    } else {
                        json = mActivity.getSharedPreferences(PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE).getString(KEY_JSON, null);
                    }

                    if (needCallback && (json != null)) {
                        option.show(json);
                    }
                    Util.log(TAG, "Dorrara getPaymentInfo sharepref set");
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Util.log(TAG, "Dorrara getPaymentInfo offline");

        }
    }

    public void getPaymentUIInfo(final PaymentUI payUI) {
        Util.log(TAG, "Dorrara getPaymentInfo");
        if (Util.isOnline(mActivity)) {
            String paymentBaseUrl = paymentSandBox ? "https://payment-sandbox.example/" : "https://payment-live.example/";
            paymentBaseUrl += mAppId + "/payment/channelListForUI";

            Bundle params = new Bundle();
            params.putString("lang", mLocale);
            params.putString("player_id", getPlayerId());
            // productInfoList is joined with commas, so entries a and b are sent as "a,b".
            params.putString("params", TextUtils.join(",", PaymentUI.productInfoList));

            new AsyncRequest(paymentBaseUrl, Util.Method.get, params) {

                @Override
                protected void onPostExecute(String json) {

                    // Same cache-or-fallback rule as getPaymentInfo, using its own preference file
                    // and no progress dialog; payUI is shown whenever JSON is available.
                    if (json != null) {
                        SharedPreferences sharedPref = mActivity.getSharedPreferences(PAYMENTUI_SHAREDPREF_KEY, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(KEY_JSON, json);
                        editor.commit();
                    } else {
                        json = mActivity.getSharedPreferences(PAYMENTUI_SHAREDPREF_KEY, Context.MODE_PRIVATE).getString(KEY_JSON, null);
                    }

                    if (json != null) {
                        payUI.show(json);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Util.log(TAG, "Dorrara getPaymentInfo offline");

        }
    }

    public void setGooglePlayInAppBillingHelper(GooglePlayInAppBillingHelper helper){
        // Disposes the previous helper before replacing it, so this object holds one Google Play
        // billing helper at a time.
        if(mGooglePlayInAppBillingHelper != null){
            mGooglePlayInAppBillingHelper.dispose();
        }
        mGooglePlayInAppBillingHelper = helper;
    }

    public void setSMSInAppBillingHelper(SMSInAppBillingHelper helper){mSMSInAppBillingHelper = helper; }
    /**
     * Must be called from the host Activity's onActivityResult. Google billing results go to the
     * billing helper when one is set. Facebook authorization results go to FacebookConnect during
     * a FacebookTask login, and otherwise to the active Session opened by requestDialog or
     * publishStory.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        try {
            Log.e("DorraraBase", "handleActivityResult called");
            if (requestCode == REQUEST_CODE_GOOGLE_BILLING && mGooglePlayInAppBillingHelper != null) {
                mGooglePlayInAppBillingHelper.handleActivityResult(requestCode, resultCode, data);
            } else if (requestCode == SMSInAppBillingHelper.REQUEST_CODE_SMS) {
                // SMS payment results are not handled here
            } else if(requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
                Log.e("dorrara HandleActivityResult", Integer.toString(requestCode));
                if(mFacebookConnect == null) {
                    Log.e("dorrara HandleActivityResult", "mFacebookConnect is nul-----------");
                    Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
                } else {
                    Log.e("dorrara HandleActivityResult", "mFacebookConnect is not nul-----------");
                    mFacebookConnect.handleActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call from the Activity's onDestroy; it disposes the billing helper and releases nothing
     * else.
     */
    public void onDestory() {
        if (mGooglePlayInAppBillingHelper != null) {
            mGooglePlayInAppBillingHelper.dispose();
            mGooglePlayInAppBillingHelper = null;
        }
    }

    public interface DorraraListener {

        public void onComplete(Bundle values);

        public void onCancel();
    }

    public void setBase64PublicKey(String key) {
        mBase64PublicKey = key;
    }

    public String getBase64PublicKey() {
        return mBase64PublicKey;
    }

    /**
     * Callback for login, bind, friend requests, sharing and payment; onComplete gets a Bundle
     * whose keys depend on the flow.
     */
    public interface DialogListener {

        public void onComplete(Bundle values);

        public void onError(DorraraError e);

        public void onCancel();
    }

    public void mRating(String packageId, int enterCount) {
        Util.log(TAG, "Dorrara mRating");
        // Builds a RatingAlert for packageId and enterCount and lets its check method decide what
        // to show.
        RatingAlert ratingDialog = new RatingAlert(mActivity, packageId, enterCount);
        ratingDialog.check();
    }

    public void popUpAd(int id, int type) {
        // Keeps the ad in a field and shows it with the given id and type; initSDK calls this when
        // the server enables the pop-up ad.
        initInterstitialAd = getIntertitialAd();
        initInterstitialAd.show(id, type);
    }

    /**
     * Shown immediately, cancelable and themed, and the caller must dismiss it. Like any dialog it
     * has to be created on the UI thread, which is why callers use it from onPreExecute.
     */
    public ProgressDialog showAProgressDialog() {
        ProgressDialog progDialog = new ProgressDialog(mActivity, R.style.ProThemeOrange);
        progDialog.setMessage(MText.getText("Please Wait..."));
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.show();
        return progDialog;
    }

    /**
     * Each branch of getFacebookFriends ends by calling exactly one of these; onCompleted may get
     * an empty list.
     */
    public interface FbFriendsListener {
        void onCompleted(ArrayList<FbFriend> friends);
        void onFailed();
    }

    /**
     * A friend who also has a player id in this game, with the picture URL taken from the Facebook
     * response.
     */
    public static class FbFriend{
        public String playerId;
        public String name;
        public String pictureUrl;
        public FbFriend(String pid,String name,String picUrl){
            this.playerId = pid;
            this.name = name;
            this.pictureUrl = picUrl;
        }
        @Override
        public String toString() {
            // Joins the fields with commas, so player "p1", name "N" and picture "pic" give
            // "p1,N,pic".
            return playerId + "," + name + "," + pictureUrl;
        }
    }

    /**
     * url is null when the avatar fetch or its JSON parse fails.
     */
    public interface FbAvatorListener {
        public void onFinished(String url);
    }
}
