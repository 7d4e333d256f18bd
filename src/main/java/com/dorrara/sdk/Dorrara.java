/*
 * Starting the SDK for an activity: setAllData copies every setting from the app's string and bool
 * resources into static fields, then the constructor passes them to the DorraraBase setters,
 * registers DorraraAgent, runs initSDK and starts device data collection. The static fields are
 * shared by the whole process and are overwritten by every setAllData call. The steps must stay in
 * this order, because each setter reads fields that setAllData filled.
 */
package com.dorrara.sdk;

import android.app.Activity;
import android.content.Context;

import com.dorrara.android.DataCollection;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.R;

import java.util.Locale;

/**
 * The game's SDK object. Its settings come from the string and bool resources; creating one starts
 * the SDK for the game's activity.
 */
public class Dorrara extends DorraraBase {

    /**
     * Public and static, so other code reads them directly; they stay empty until setAllData runs.
     */
    public static String APP_ID = "";
    public static String csEmail = "";
    public static String SDK_SERVER = "";
    public static String SDK_SANDBOX_SERVER = "";
    public static String SDK_REFERRER = "";
    public static String SDK_REFERRER2 = "";

    public static boolean googleAdEnable = false;
    public static String googleImageAd = "";
    public static String googleVideoAd = "";
    public static String googleTestImageAd = "";
    public static String googleTestVideoAd = "";

    /**
     * Read only by the constructor, which hands them to the base class setters.
     */
    private static String appKey = "";
    private static String secretKey = "";
    private static String publicKey = "";
    private static String googlePublicKey = "";
    private static String gameballAppId = "";
    private static boolean gameballEnable = false;

    /**
     * Call setSandBox first, if at all: it decides the server that the SDK and the referrers use.
     */
    public Dorrara(Activity activity) {
        super(activity);
        // Must run before setSDKParams, which reads the statics this fills.
        setAllData(activity);
        // Both the sandbox and the live head are passed, along with SDK_REFERRER as computed in
        // setAllData.
        setSDKParams(APP_ID, appKey, secretKey, publicKey, Locale.getDefault(), SDK_SANDBOX_SERVER, SDK_SERVER, SDK_REFERRER);
        setBase64PublicKey(googlePublicKey);
        setgameballConfig(gameballAppId, null, null, gameballEnable);
        DorraraAgent.register(activity);
        initSDK();
        // Collection runs after initSDK, once every setting above is in place.
        new DataCollection(this).collection();
    }

    /**
     * Loads every setting, the third-party keys of DorraraAgent included. dorrara_keys holds the
     * app key and the secret key, split by a comma.
     */
    public static void setAllData(Context context) {
        APP_ID = context.getString(R.string.dorrara_app_id);
        // The value is split on every comma: "a,b" gives keys[0] = "a" and keys[1] = "b"; spaces
        // are kept, parts after a second comma are ignored, and a value with no comma makes
        // keys[1] throw ArrayIndexOutOfBoundsException.
        String[] keys = context.getString(R.string.dorrara_keys).split(",");
        appKey = keys[0];
        secretKey = keys[1];
        publicKey = context.getString(R.string.dorrara_public_key);
        SDK_SERVER = context.getString(R.string.dorrara_live_head);
        SDK_SANDBOX_SERVER = context.getString(R.string.dorrara_sandbox_head);
        // Built from getBaseUrl() at this moment, so a later setSandBox call does not change
        // either referrer string.
        SDK_REFERRER = getBaseUrl() + REF_URL;
        SDK_REFERRER2 = getBaseUrl() + "referral/install";
        googlePublicKey = context.getString(R.string.google_public_key);
        googleImageAd = context.getString(R.string.google_image_ad);
        googleVideoAd = context.getString(R.string.google_video_ad);
        googleTestImageAd = context.getString(R.string.google_testimage_ad);
        googleTestVideoAd = context.getString(R.string.google_testvideo_ad);
        googleAdEnable = context.getResources().getBoolean(R.bool.google_ad_enable);
        gameballAppId = context.getString(R.string.gameball_app_id);
        gameballEnable = context.getResources().getBoolean(R.bool.gameball_enable);
        csEmail = context.getString(R.string.cs_email);

        // The agent's third-party keys are set here, before the constructor calls
        // DorraraAgent.register.
        DorraraAgent.setTapjoy(context.getString(R.string.tapjoy_app_id), context.getString(R.string.tapjoy_secret));
        DorraraAgent.setAppsFlyer(context.getString(R.string.appsflyer_dev_key));
        DorraraAgent.setSponsorPay(context.getString(R.string.sponsorpay_app_id));
        DorraraAgent.setMetaps(context.getString(R.string.metaps_app_id));
    }
}
