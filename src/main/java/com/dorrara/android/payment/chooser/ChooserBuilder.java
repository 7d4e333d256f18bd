/*
 * Builds the chooser dialog: a title text above a ListView fed by ChooserAdapter. Tapping a row
 * runs that button's callback and then dismisses the dialog. Cancelling the dialog reports
 * onCancel to the listener. The dialog must be opened through this class's show, because that
 * stores the AlertDialog the click handler later dismisses.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.R;

import java.util.ArrayList;

public class ChooserBuilder extends AlertDialog.Builder{
    
    private ArrayList<ListButton> items;
    private DorraraBase.DialogListener listener;
    private String title;

    private Activity mActivity;
    private View shareDialogView;
    private ListView buttonList;
    private AlertDialog dialog;
    
    public ChooserBuilder(Context context, ArrayList<ListButton> showItems, DorraraBase.DialogListener listener, String title) {                
        super(context, R.style.ProThemeOrange);
        mActivity = (Activity) context;
        items = showItems;
        this.listener = listener;
        this.title = title;
        
        buttonList = new ListView(mActivity);
        ChooserAdapter adapter = new ChooserAdapter(mActivity,items);
        buttonList.setAdapter(adapter);
        buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The button is fetched from the builder's list at the clicked position, which
                // matches the adapter's array order. callback runs before this dialog closes, so a
                // nested chooser it opens is created while this one is still showing.
                ListButton selectItem = items.get(position);
                selectItem.callback();
                // dialog is assigned only in show, and a row can only be clicked after show, so it
                // is set by this point.
                dialog.hide();
                dialog.dismiss();
            }
        });
        
        shareDialogView = makeDialogView();
        setView(shareDialogView);
    }

    public AlertDialog show() {
        dialog = super.show();
        // Attached after super.show. Back-press or outside-tap cancels report onCancel, while the
        // dismiss after a row tap does not trigger it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel();
            }
        });

        // The custom view only has a parent once the dialog is shown, so the default padding
        // around it is cleared here rather than in the constructor.
        ViewGroup parent = (ViewGroup)shareDialogView.getParent();
        parent.setPadding(0, 0, 0, 0);
        
        return dialog;
    }
    
    public int dp2px(int dp) {
        float d = mActivity.getResources().getDisplayMetrics().density;
        return (int)(dp * d);
    }
    
    private View makeDialogView() {
         LinearLayout ll = new LinearLayout(mActivity);
         ll.setOrientation(LinearLayout.VERTICAL);
         
         TextView tv = new TextView(mActivity);
         tv.setText(title);
         tv.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
         tv.setTextColor(Color.BLACK);
         tv.setShadowLayer(25, 0, 0, Color.rgb(200, 200, 200));
         tv.setTextSize(20);
         
         buttonList.setSelector(R.drawable.dorrara_area_light);
         // A transparent cache color hint stops the list's scroll cache from painting a solid
         // color over the row backgrounds.
         buttonList.setCacheColorHint(0);
         buttonList.setScrollbarFadingEnabled(false);


         ll.addView(tv);
         ll.addView(buttonList);

         return ll;
    }

}
