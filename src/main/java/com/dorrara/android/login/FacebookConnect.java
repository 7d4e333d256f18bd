/*
 * Logs in to Facebook through the Facebook SDK's Session API and reports the profile to a
 * DorraraBase listener. Constructing the object starts login at once. Once the session opens,
 * SessionStatusCallback requests the current user asynchronously and fills a Bundle with profile
 * fields and the access token. It then stores the name and picture URL on DorraraBase and calls
 * onComplete. The hosting Activity must forward its activity results to handleActivityResult, and
 * fbLogout acts statically on the shared active session.
 */
package com.dorrara.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connect to Facebook with the Session API
 */


public class FacebookConnect {

    public String fbName ;
    public String fbPicture ;
    
    private DorraraBase.DialogListener listener;
    private DorraraBase mDorrara;
    private Activity context;

    public FacebookConnect(Activity mainActivity, DorraraBase dorrara, DorraraBase.DialogListener inlistener) {
        super();
        context = mainActivity;
        listener = inlistener;
        mDorrara = dorrara;
        fbLogin();
    }
    /**
     * Field initialisers run before the constructor body, so the fbLogin call there already has
     * this callback.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Method to initiate the Session login through Session class
     */
    public void fbLogin() {

        // Ensures an active session exists, building one for this activity when none is set, for
        // example after fbLogout.
        Session session = Session.getActiveSession();
        if (session == null) {
            Log.i("SESSION", "NULL");
            Session nSession = new Session.Builder(context).build();
            Session.setActiveSession(nSession);
        }
        session = Session.getActiveSession();
        // A session neither opened nor closed is opened for reading with the profile, email and
        // friends permissions, which may show the login UI. Otherwise openActiveSession is called
        // with allowLoginUI false, so no login UI is shown.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(context).setPermissions(Arrays.asList("public_profile", "email", "user_friends")).setCallback(statusCallback));
            Log.i("SESSION", "OPENFORREAD");
        } else {
            Session.openActiveSession(context, false, statusCallback);
            Log.i("SESSION", "OPENACTIVE");
        }
    }

    /**
     * Clears the cached token and the active session, so the next fbLogin builds a new session.
     */
    public static void  fbLogout() {
        if (	Session.getActiveSession() != null){
                Session.getActiveSession().closeAndClearTokenInformation();
                Session.setActiveSession(null);
        }
    }

    public void handleActivityResult (int requestCode, int resultCode, Intent data) {
    	    Log.e("FacebookConnect", Integer.toString(requestCode));
    	    Log.e("FacebookConnect", "handleActivityResult called");
    	    
    	    // Must be forwarded from the Activity's onActivityResult so the session can finish
    	    // logging in. After fbLogout there is no active session, and the result is dropped.
    	    if (Session.getActiveSession() != null)
    	        Session.getActiveSession().onActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * StatusCallback for the Session
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	Util.log("LOGIN", "session");
        	// Only an opened session fetches the user. A cancelled login calls onCancel and a failed
        	// one onError; other states are ignored.
        	if (session.isOpened()) {
        		Util.log("LOGIN", "sessionOpened");
        		Request.newMeRequest(session,
        				new Request.GraphUserCallback() {
        			// callback after Graph API response with user
        			// object
        			@Override
        			public void onCompleted(GraphUser user,
        					Response response) {
        				// When the response carries no user, no listener method is called.
        				if (user != null) {
        					Bundle values = new Bundle();
        					
        					Util.log("USER", user.toString());
        					Util.log("LOGIN", user.getId());
        					values.putString("facebook_id", user.getId() );
        					values.putString("name", user.getName());
        					mDorrara.mFbName  = user.getName();
        					values.putString("email",
        							(String) user.getProperty("email"));
        					values.putString("gender",
        							(String) user.getProperty("gender"));
        					values.putString("birthday", user.getBirthday());
        					values.putString("access_token",
        							session.getAccessToken());
        					// The picture URL comes from the user id alone and is stored on
        					// DorraraBase but not in the Bundle.
        					mDorrara.mFbAvator="http://graph.facebook.com/"+user.getId()+"/picture?type=normal&redirect=false";
        					if (user.getLocation() != null) {
        						values.putString(
        								"user_location",
        								user.getLocation()
        								.getProperty("name")
        								.toString());
        					}
        					// optString gives the hometown object as text, which is parsed again
        					// to get its name. When hometown is absent or not an object, the parse
        					// throws and the exception is caught. The Bundle then goes out without
        					// hometown.
        					try {
        						String hometown = user
        								.getInnerJSONObject()
        								.optString("hometown");
        						 JSONObject hometownJSON = new JSONObject(hometown);
        						 hometown = hometownJSON.getString("name");
        						Log.i( "JSONOBJECT", hometown);
        						values.putString("hometown", hometown);
        					} catch (JSONException e) {
        						e.printStackTrace();
        					}
        					
        					listener.onComplete(values);
        				}
        			}
        		}).executeAsync();
        	} else if (exception instanceof FacebookOperationCanceledException) {
        		listener.onCancel();
        	} else if (exception != null) {
        		listener.onError(new DorraraError(exception.getMessage()));
        	}
            }
        
    }

}
