/*
 * Opens a support email to Dorrara.csEmail with a localized subject and a body template for the
 * user to fill in. sendEmail builds the message, and createEmailOnlyChooserIntent narrows the
 * chooser to apps that handle mailto.
 */
package com.dorrara.android.cs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.dorrara.android.language.MText;
import com.dorrara.sdk.Dorrara;

import java.util.List;
import java.util.Stack;

public class DorraraCsSystem {

	public static void sendEmail(Context context, String uid, String text) {
		try{
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("*/*");
			emailIntent.putExtra(Intent.EXTRA_STREAM, "");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { Dorrara.csEmail });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					MText.getText("Crash Report"));
			emailIntent.putExtra(
					Intent.EXTRA_TEXT,
					MText.getText("My problems") + ": \n"
					+ MText.getText("Character name")
					+ ": \n"
					+ MText.getText("Server")
					+ ": \n" 
					+ MText.getText("UserId:") 
					+ (uid==null?"":uid) + "\n" 
					+ MText.getText("Game") + ":" + Dorrara.APP_ID + "\n"
					+ (text==null?"":text) 
					);

			context.startActivity(createEmailOnlyChooserIntent(context,
					emailIntent, MText.getText("Please send via email app.")
					+ Dorrara.csEmail));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static Intent createEmailOnlyChooserIntent(Context context,
			Intent source, CharSequence chooserTitle) {
		Stack<Intent> intents = new Stack<Intent>();
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				Dorrara.csEmail, null));
		List<ResolveInfo> activities = context.getPackageManager()
				.queryIntentActivities(i, 0);

		// Each app that answers mailto gets its own copy of the ACTION_SEND intent, pinned to that
		// app's package.
		for (ResolveInfo ri : activities) {
			Intent target = new Intent(source);
			target.setPackage(ri.activityInfo.packageName);
			intents.add(target);
		}

		if (!intents.isEmpty()) {
			// remove(0) takes the first copy as the main target, and the rest become initial
			// intents; with three mail apps, one is the target and two are extras. With no mail
			// app, the unfiltered source is used instead.
			Intent chooserIntent = Intent.createChooser(intents.remove(0),
					chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intents.toArray(new Parcelable[intents.size()]));
			return chooserIntent;
		} else {
			return Intent.createChooser(source, chooserTitle);
		}
	}

}
