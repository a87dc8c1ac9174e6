/*
 * Shows a full-screen people coach-mark dialog built from the static context set by the Context
 * constructor, closable by its cancel icon or a tap outside. The section bound to followingLay is
 * hidden when the skippedLogin preference is true.
 */
package com.lanrera.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;

public class CoachMarksPeople {
    public static Dialog dialog;
    public static Context mContext;
    public static ImageView previous, next, cancel;
    public static RelativeLayout followingLay;


    /**
     * Sets the static context that showPopUp reads, so it must be called before showPopUp.
     */
    public CoachMarksPeople(Context context) {
        this.mContext = context;
    }

    public CoachMarksPeople() {

    }


    public static void showPopUp(){
        dialog = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.coach_marks_people);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;


        cancel = (ImageView) dialog.findViewById(R.id.cancel);
        followingLay = (RelativeLayout) dialog.findViewById(R.id.followingLay);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Users who skipped login do not see the following section; otherwise its visibility is
        // whatever the layout declares.
        if (AppPreferences.getBoolPreference("skippedLogin"))
           followingLay.setVisibility(View.GONE);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
