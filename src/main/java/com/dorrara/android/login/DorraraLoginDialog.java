/*
 * Shows a login dialog whose content follows the session held by DorraraBase: with no valid
 * session, a prompt with Facebook and guest login buttons; with one, the player id, an enter-game
 * button, a logout button and, for guests, a bind-to-Facebook button. The constructor stores the
 * display options and prepares the listeners. onCreate builds the views, click handlers and window
 * placement once. refreshDialog rebuilds the layout from those same views on each show, after a
 * successful bind and after logout.
 */
package com.dorrara.android.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.R;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

public class DorraraLoginDialog extends Dialog {

	private DorraraBase mDorrara;
	private Context mContext;
	private DorraraLoginUI mLoginUI;

	/**
	 * Area the dialog occupies; null means centred at full width with 10 px margins and a 16dp
	 * text size.
	 */
	private Rect rect;
	private Button firstButton;
	private Button thirdButton;
	private boolean center;

	private Button secondButton;
	private TextView textView;
	private DorraraBase.DialogListener inlistener;
	private DorraraBase.DialogListener bindlistener;
	private DorraraBase.DialogListener outlistener;
	private boolean clickOutDismiss;
	private boolean loginSuccDismiss;
	private boolean showWithAnim;

	public DorraraLoginDialog(Context context, DorraraBase dorrara,
			DorraraLoginUI loginui,
			final DorraraBase.DialogListener loginListener,
			DorraraBase.DialogListener logoutListener, Rect showRect,
			boolean center, boolean clickOutDismiss, boolean loginSuccDismiss, boolean showWithAnim) {
		super(context, R.style.LoginDialog);
		mContext = context;
		this.clickOutDismiss = clickOutDismiss;
		this.loginSuccDismiss = loginSuccDismiss;
		this.showWithAnim = showWithAnim;
		mLoginUI = loginui;
		mDorrara = dorrara;
		rect = showRect;
		this.center = center; 


		// With loginSuccDismiss set, the caller's listener is wrapped so a successful login
		// dismisses the dialog first; errors and cancels pass straight through and leave it open.
		if (loginSuccDismiss) {
			inlistener = new DorraraBase.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// Dismissing first clears the owner's shown flag before the caller reacts to
					// the login.
					dismiss();
					loginListener.onComplete(values);
				}

				@Override
				public void onError(DorraraError e) {
					loginListener.onError(e);
				}

				@Override
				public void onCancel() {
					loginListener.onCancel();
				}

			};
		} else {
			inlistener = loginListener;
		}

	    // A successful bind only refreshes the layout, so a guest now linked to Facebook sees the
	    // new state; bind errors and cancels are dropped, and the caller's listeners never hear of
	    // a bind.
	    bindlistener = new DorraraBase.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				refreshDialog();
			}

			@Override
			public void onError(DorraraError e) {

			}

			@Override
			public void onCancel() {

			}

		};
		outlistener = logoutListener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set; refreshDialog, which calls setContentView, runs
		// later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();

		int heightmargin = 10;
		int widthmargin = heightmargin;
		int textSize = Util.dip2px(mContext, 16);

		if (rect == null) {
			window.setGravity(Gravity.CENTER);
		} else {
			// Example: a 600x300 rect gives heightmargin (300/3)*0.1 = 10, widthmargin 600*0.05 =
			// 30, and textSize (300/6) / (300/(600/2)) - 2 = 50/1.0 - 2 = 48 px, so text size
			// tracks about width/12 - 2.
			heightmargin = (int) (rect.height() / 3 * 0.1);
			widthmargin = (int) (rect.width() * 0.05);
			textSize = (int) ((rect.height() / 6) / ((float) rect.height() / ((rect
					.width() / 2))) - 2);
		}

		if (showWithAnim) {
			window.setWindowAnimations(R.style.myStyle);
		}
		// When clickOutDismiss is set, the window stays touch-modal, so a touch outside reaches
		// the dialog and cancels it. Otherwise FLAG_NOT_TOUCH_MODAL passes outside touches to the
		// windows behind while the dialog stays open.
		if (clickOutDismiss) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			this.setCanceledOnTouchOutside(true);
		} else {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		// The text view and all three buttons share this one params object, so each gets the same
		// margins and weight 1.
		LayoutParams loginUIlp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
		loginUIlp.setMargins(widthmargin, heightmargin, widthmargin,
				heightmargin);

		textView = new TextView(mContext);

		firstButton = new Button(mContext);

		secondButton = new Button(mContext);
		thirdButton = new Button(mContext);

		textView.setLayoutParams(loginUIlp);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);

		firstButton.setBackgroundResource(R.drawable.com_facebook_button_blue);
		firstButton.setLayoutParams(loginUIlp);
		firstButton.setTextColor(Color.WHITE);
		firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		secondButton.setBackgroundResource(R.drawable.dorrara_guest_button);
		secondButton.setLayoutParams(loginUIlp);
		secondButton.setTextColor(Color.WHITE);
		secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		thirdButton.setBackgroundResource(R.drawable.dorrara_logout);
		thirdButton.setLayoutParams(loginUIlp);
		thirdButton.setText(MText.getText("Logout"));
		thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		thirdButton.setTextColor(Color.RED);

		// A guest with a valid session binds to Facebook. Every other case, including the Enter
		// Game label shown to Facebook users, starts FB_LOGIN with inlistener.
		firstButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mDorrara.isSessionValid()) {
					if (mDorrara.isGuest()) {
						// bind the guest account to Facebook
						mDorrara.login(DorraraBase.FB_BIND,
								bindlistener);
					} else {
						mDorrara.login(DorraraBase.FB_LOGIN,
								inlistener);
					}
				} else {
					mDorrara.login(DorraraBase.FB_LOGIN,
							inlistener);

				}

			}
		});
		secondButton
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						mDorrara.login(DorraraBase.GUEST_LOGIN,
								inlistener);
					}
				});
		// Logout rebuilds the layout before the caller's logout listener is told of success.
		thirdButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDorrara.logout(new DorraraBase.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						refreshDialog();
						outlistener.onComplete(values);
					}

					@Override
					public void onError(DorraraError e) {
						outlistener.onError(e);
					}

					@Override
					public void onCancel() {
						outlistener.onCancel();
					}
				});
			}
		});
		refreshDialog();

		// With no rect, the window takes full width and content height at the centre gravity set
		// above. Otherwise it takes rect's size, placed at rect's left and top unless center is
		// set.
		WindowManager.LayoutParams params = getWindow().getAttributes();

		if (rect == null) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		} else if (!center) {
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = rect.left;
			params.y = rect.top;
			params.height = rect.height();
			params.width = rect.width();

		} else {
			params.height = rect.height();
			params.width = rect.width();
			params.gravity = Gravity.CENTER;

		}

		window.setAttributes(params);

	}

	@Override
	public void show() {
		// super.show runs onCreate only on the first show; the refresh after it makes every later
		// show reflect the current session.
		super.show();
		refreshDialog();
	}

	/**
	 * Builds a fresh vertical layout: text on top, then one main button, then a horizontal row of
	 * secondary buttons.
	 */
	private void refreshDialog() {
		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttoncontainer = new LinearLayout(mContext);
		buttoncontainer.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		buttoncontainer.setOrientation(LinearLayout.HORIZONTAL);

		// A view can have only one parent, so each button is detached before reuse. removeAllViews
		// also detaches the parent's other children. In each of the three layouts one button sits
		// directly in the old main layout, so textView is freed as well.
		if (firstButton.getParent() != null) {
			((ViewGroup) firstButton.getParent()).removeAllViews();
		}
		if (secondButton.getParent() != null) {
			((ViewGroup) secondButton.getParent()).removeAllViews();
		}
		if (thirdButton.getParent() != null) {
			((ViewGroup) thirdButton.getParent()).removeAllViews();
		}

		if (mDorrara.isSessionValid()) {
			// show userid and enter game button when session is valid
			textView.setText(MText.getText("UserId:") + mDorrara.getPlayerId());

			// For guests, secondButton becomes Enter Game and starts a guest login, while Bind FB
			// sits beside Logout in the row.
			if (mDorrara.isGuest()) {

				firstButton.setText(MText.getText("Bind FB"));
				secondButton.setText(MText.getText("Enter Game"));

				buttoncontainer.addView(firstButton);
				buttoncontainer.addView(thirdButton);

				mainLayout.addView(textView);
				mainLayout.addView(secondButton);
				mainLayout.addView(buttoncontainer);

			} else {
				firstButton.setText(MText.getText("Enter Game"));

				buttoncontainer.addView(thirdButton);

				mainLayout.addView(textView);
				mainLayout.addView(firstButton);
				mainLayout.addView(buttoncontainer);
			}

		} else {
			// show guest and facebook login button when session is invalid
			textView.setText(MText.getText("Please login"));
			firstButton.setText(MText.getText("Facebook Login"));
			secondButton.setText(MText.getText("Guest Login"));

			buttoncontainer.addView(secondButton);

			mainLayout.addView(textView);
			mainLayout.addView(firstButton);
			mainLayout.addView(buttoncontainer);
		}
		setContentView(mainLayout, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the flag lets showLoginDialog show this dialog again.
		mLoginUI.setDialogShow(false);
		Log.i("logindialog" , "login dialog dismiss");

	}

}
