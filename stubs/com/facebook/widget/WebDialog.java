/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.widget.WebDialog, the requests
 * (invite) and feed (share) dialogs. Each is a Dialog showing what will be sent, with a button for
 * each choice, its word as its text and its tag: "Send" / "Cancel" for requests, "Share" / "Cancel"
 * for a feed post. "Send" answers "request" (a new request id) and "to[0]", "to[1]", ... (the ids of
 * all the session user's friends); "Share" answers "post_id" ("<user id>_<new post id>"). "Cancel",
 * like the back key, answers FacebookOperationCanceledException once the main looper has run.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDialog extends Dialog {

    private static long lastId = System.currentTimeMillis();

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /**
     * Facebook's WebDialog loads the dialog page from Facebook in a WebView; this stub instead
     * builds a local layout and makes its answers itself, with no network.
     */
    private WebDialog(final BuilderBase<?> builder) {
        super(builder.context);
        setTitle(builder.title);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(builder.context);
        text.setText(builder.describe());
        layout.addView(text);
        Button send = new Button(builder.context);
        send.setText(builder.sendWord);
        send.setTag(builder.sendWord);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onComplete(builder.send(), null);
                }
            }
        });
        layout.addView(send);
        Button cancel = new Button(builder.context);
        cancel.setText("Cancel");
        cancel.setTag("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (builder.listener != null) {
                    builder.listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
                }
            }
        });
        setContentView(layout);
    }

    private static synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public abstract static class BuilderBase<CONCRETE extends BuilderBase<?>> {
        final Context context;
        final Session session;
        final Bundle parameters;
        final String title;
        final String sendWord;
        OnCompleteListener listener;

        BuilderBase(Context context, Session session, Bundle parameters, String title, String sendWord) {
            this.context = context;
            this.session = session;
            this.parameters = parameters == null ? new Bundle() : parameters;
            this.title = title;
            this.sendWord = sendWord;
        }

        @SuppressWarnings("unchecked")
        public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (CONCRETE) this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }

        JSONObject user() {
            return session == null ? null : session.getUser();
        }

        abstract String describe();

        abstract Bundle send();
    }

    public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters, "Requests", "Send");
        }

        private JSONArray friends() {
            JSONObject user = user();
            JSONArray friends = user == null ? null : user.optJSONArray("friends");
            return friends == null ? new JSONArray() : friends;
        }

        @Override
        String describe() {
            StringBuilder to = new StringBuilder();
            JSONArray friends = friends();
            for (int i = 0; i < friends.length(); i++) {
                to.append(i == 0 ? "" : ", ").append(friends.optJSONObject(i).optString("name"));
            }
            return parameters.getString("message") + "\nTo: " + to;
        }

        @Override
        Bundle send() {
            Bundle values = new Bundle();
            values.putString("request", nextId());
            JSONArray friends = friends();
            for (int i = 0; i < friends.length(); i++) {
                values.putString("to[" + i + "]", friends.optJSONObject(i).optString("id"));
            }
            return values;
        }
    }

    public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters, "Post to Facebook", "Share");
        }

        @Override
        String describe() {
            return parameters.getString("name") + "\n" + parameters.getString("caption") + "\n"
                    + parameters.getString("description") + "\n" + parameters.getString("link");
        }

        @Override
        Bundle send() {
            Bundle values = new Bundle();
            JSONObject user = user();
            values.putString("post_id", (user == null ? "" : user.optString("id") + "_") + nextId());
            return values;
        }
    }
}
