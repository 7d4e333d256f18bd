/*
 * Shows a payment web page full screen in a dialog and turns what the page does into
 * Payment.Callback calls. The constructor builds the start URL from the base URL, an optional app
 * segment, the action path and the encoded parameters; onCreate lays out the web view, a centred
 * progress bar and a close button. DialogWebViewClient watches navigation: a URL containing the
 * completion path ends the dialog with its query parameters, mailto links open an email app, and
 * load errors report onError. Pages served from the https base URL may also call
 * getTransactionInfo through the Android JavaScript object to confirm a transaction with the
 * verify endpoint.
 */
package com.dorrara.android.payment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.tool.CloseButton;

public class WebViewDialog extends Dialog {

    private String TAG = "DorraraPaymentDialog";

    private String mUrl;
    /**
     * payment base url, also used for the verify request.
     */
    private String mBaseUrl;
    private String mAppId;
    private String mSecretKey;
    private ProgressBar mProgressBar;
    private RelativeLayout mContent;
    private CloseButton mCrossImage;
    private WebView mWebView;
    private DorraraBase mDorrara;
    private Payment.Callback mPaymentCallback;
    private String mSnid;
    /**
     * url of the page currently shown in the web view.
     */
    private volatile String mPageUrl;

    private Context mContext;

    public WebViewDialog(DorraraBase dorrara, String snid, String baseUrl, final String action, final Bundle params, final Payment.Callback paymentCallback) {
        super(dorrara.getActivity(), android.R.style.Theme_Translucent);
        this.mDorrara=dorrara;
        mContext = dorrara.getActivity();

        mPaymentCallback = paymentCallback;
        mBaseUrl =baseUrl;
       
        // Take appUniqueName A with action payment/entercode. Without A, the URL is base plus
        // payment/entercode?query; with A, it is base plus A/ plus the action plus ?query, and A
        // also stays inside the encoded query.
        if (params.get("appUniqueName") == null) {
            mUrl = mBaseUrl + action + "?" + Util.encodeUrl(params);
        } else {
            mUrl = mBaseUrl + params.getString("appUniqueName") + "/" + action + "?" + Util.encodeUrl(params);
        }
        Log.i("mUrl", mUrl);

        mAppId = mDorrara.getAppId();
        mSnid = snid;
        mSecretKey = mDorrara.getSecretKey();

        if (mUrl == null) {
            throw new IllegalArgumentException("URL can not be null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because requesting a window feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mContent = new RelativeLayout(mContext);
        mContent.setLayoutParams(layoutParams);
        mContent.setPadding(0, 0, 0, 0);
        
        // Runs after mContent exists, because it adds the web view and close button to it. The
        // progress bar is added afterwards, so it draws above the web view.
        setUpWebView();
        // LayoutParams for PrograssBar
        RelativeLayout.LayoutParams bar_param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        bar_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        // ProgressBar
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setLayoutParams(bar_param);

        mContent.addView(mProgressBar);

        setContentView(mContent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back first walks the web view history. Only on the first page does it report
            // onCancel, and the key then falls through to the default dialog handling.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else if (mPaymentCallback != null) {
                mPaymentCallback.onCancel();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @SuppressLint("SetJavaScriptEnabled") private void setUpWebView() {
        mCrossImage = new CloseButton(mContext);
        mWebView = new WebView(mContext);
        mWebView.setId(1234);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts see JavaScriptInterface as the global Android object; getTransactionInfo
        // itself checks which page is calling.
        mWebView.addJavascriptInterface(new JavaScriptInterface(mContext), "Android");
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setWebViewClient(new DialogWebViewClient());
        mWebView.setWebChromeClient(new DialogWebChromeClient());
        // Loading starts before the view is attached; the clients set above already receive the
        // callbacks for this first page.
        mWebView.loadUrl(mUrl);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        int margin = mCrossImage.dp2px(15);
        LinearLayout webViewContainer = new LinearLayout(getContext());
        // The container needs an id so the close button's rules can align it to the container's
        // top-right corner. The padding leaves a 15 dp border around the web view.
        webViewContainer.setId(1235);
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        mContent.addView(webViewContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // The cast requires the close button's existing layout params to be RelativeLayout params.
        RelativeLayout.LayoutParams btn_param = (RelativeLayout.LayoutParams) mCrossImage.getLayoutParams();
        btn_param.setMargins(mCrossImage.dp2px(-15), 0, 0, 0);
        btn_param.addRule(RelativeLayout.ALIGN_TOP, webViewContainer.getId());
        btn_param.addRule(RelativeLayout.ALIGN_RIGHT, webViewContainer.getId());
        // Stays hidden until a page finishes loading.
        mCrossImage.setVisibility(View.INVISIBLE);
        mCrossImage.setLayoutParams(btn_param);
        mCrossImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPaymentCallback != null) {
                    mPaymentCallback.onCancel();
                }
                dismiss();
            }
        });
        mContent.addView(mCrossImage);

    }

    private boolean isBaseUrlPage(String url) {
        // Only an https base URL can match: any page whose URL starts with that base passes. The
        // cs dialog is built on a plain http base, so it rejects every page and getTransactionInfo
        // is ignored there.
        return url != null && mBaseUrl != null && mBaseUrl.startsWith("https://") && url.startsWith(mBaseUrl);
    }

    private void onCallback(String url) {
        Util.log(TAG, "onCallback : " + url);
        // The completion URL's query becomes the result bundle, tagged with callback_type normal.
        // The dialog closes whether or not a callback is set.
        Bundle params = Util.parseUrl(url);
        if (mPaymentCallback != null) {
            params.putString("callback_type", Payment.CallBackType_Normal);
            mPaymentCallback.onComplete(params);
        }

        dismiss();
    }

    private class DialogWebViewClient extends WebViewClient {
        /**
         * Makes the completion callback fire at most once per dialog, even though
         * shouldOverrideUrlLoading and onPageStarted can both see the same URL.
         */
        private boolean overrided = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.log(TAG, "over: " + url);
            if (url.contains(Payment.mComplete) && !overrided) {
                overrided = true;
                onCallback(url);
                return true;
            } else if (url.contains("mailto:")) {
                // For mailto:name, the split puts name in to[1]. The email app opens with that
                // recipient, a fixed subject and the user id in the body.
                String[] to = url.split(":");
                String email = to[1];
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String[] aEmailList = { email };

                emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "M+ Payment enquiry");
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "UserId: " + mSnid);
                mContext.startActivity(emailIntent);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Util.log(TAG, "start : " + url);
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);

            mProgressBar.setVisibility(View.VISIBLE);

            // Covers a completion URL that starts loading without passing through
            // shouldOverrideUrlLoading, such as one given to loadUrl. The load is stopped after
            // the callback.
            if (url.contains(Payment.mComplete) && !overrided) {
                shouldOverrideUrlLoading(view, url);
                mWebView.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Kept current so getTransactionInfo checks the page that actually finished loading.
            mPageUrl = url;
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            // close button
            mCrossImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The numeric error code is sent as text, and the description goes in the second
            // argument, which the Callback interface names failingUrl. The dialog then closes.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Util.log(TAG, "onReceivedError: " + failingUrl);
            if (mPaymentCallback != null) {
                mPaymentCallback.onError(String.valueOf(errorCode), description);
            }
            dismiss();
        }

    }

    private class DialogWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * query transaction info
         * 
         * @param transactionId
         */
        @JavascriptInterface
        public void getTransactionInfo(String transactionId) {
            // Reads mPageUrl rather than asking the web view, because this method runs on the
            // JavaScript bridge thread and WebView methods belong on the UI thread.
            if (!isBaseUrlPage(mPageUrl)) {
                Util.log(TAG, "getTransactionInfo ignored for page: " + mPageUrl);
                return;
            }
            // Signs transactionId and snid with the app secret key and sends them with the app id
            // to the verify endpoint under this dialog's base URL.
            Bundle SignedRequestParams = new Bundle();
            SignedRequestParams.putString("transactionId", transactionId);
            SignedRequestParams.putString("snid", mSnid);
            String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mSecretKey);
            Bundle params = new Bundle();
            params.putString("appId", mAppId);
            params.putString("signedRequest", SignedRequest);

            new AsyncRequest(mBaseUrl + Payment.mVerify, Util.Method.get, params) {
                protected void onPostExecute(String res) {
                    // Runs on the UI thread. A reply whose decoded error field is the string false
                    // counts as confirmed: the raw signed reply goes out as payment_sig with
                    // callback_type checking, and the dialog closes. A null reply reports onCancel
                    // but leaves the dialog open, and any other reply does nothing.
                    if (res != null) {
                        Bundle verified = Util.decodeSignedRequest(res, mSecretKey);
                        if (verified.getString("error").equals("false")) {
                            Bundle params = new Bundle();
                            params.putString("callback_type", Payment.CallBackType_Checking);
                            params.putString("payment_sig", res);
                            if (mPaymentCallback != null) {
                                mPaymentCallback.onComplete(params);
                            }
                            dismiss();
                        }

                    } else if (mPaymentCallback != null) {
                        mPaymentCallback.onCancel();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
