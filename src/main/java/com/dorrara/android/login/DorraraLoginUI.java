/*
 * Owns one DorraraLoginDialog and its display options. The constructors chain to the six-argument
 * form, which sets the defaults: no rect, not centred, animated, and dismissed by an outside touch
 * or a successful login. It builds the dialog once. showLoginDialog shows it only while the shown
 * flag is false, and the dialog clears that flag when dismissed.
 */
package com.dorrara.android.login;

import android.app.Activity;
import android.graphics.Rect;

import com.dorrara.android.DorraraBase;

public class DorraraLoginUI {

	private DorraraBase mDorrara;
	private Activity context;

	public Rect showRect;
	public boolean center;
	public boolean loginSuccDismiss;
	private boolean isDialogShow;
	public boolean clickOutDismiss;
	public boolean showWithAnim;

	private DorraraBase.DialogListener loginListener;
	private DorraraBase.DialogListener logoutListener;

	private DorraraLoginDialog loginDialog;



	public DorraraLoginUI(Activity mainActivity, DorraraBase dorrara,
			DorraraBase.DialogListener inlistener, DorraraBase.DialogListener outlistener) {
		this(mainActivity ,dorrara, inlistener, outlistener, null) ;
	}

	public DorraraLoginUI(Activity mainActivity, DorraraBase dorrara,
			DorraraBase.DialogListener inlistener, DorraraBase.DialogListener outlistener, Rect rect) {
		this(mainActivity ,dorrara, inlistener, outlistener ,rect , false ) ;
	}
	public DorraraLoginUI(Activity mainActivity, DorraraBase dorrara,
			DorraraBase.DialogListener inlistener, DorraraBase.DialogListener outlistener, Rect rect , boolean center) {
		context = mainActivity;
		mDorrara = dorrara;
		
		showWithAnim = true;
		clickOutDismiss = true;
		
		showRect = rect ;
		this.center = center ;
		
		loginSuccDismiss = true;
		
		isDialogShow = false ;
		
		loginListener = inlistener ;
		logoutListener = outlistener ;
		
		// The dialog receives the option values here, so later assignments to the public fields do
		// not reach it.
		loginDialog = new DorraraLoginDialog(context, mDorrara, this,loginListener, logoutListener, showRect, center, clickOutDismiss, loginSuccDismiss, showWithAnim);

	}

	public void showLoginDialog() {
		
		if(!isDialogShow){

		loginDialog.show();
		}
	}

	public void setDialogShow( boolean isShow){
		isDialogShow = isShow ;
	}
}
