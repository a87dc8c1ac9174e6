/*
 * Shows a full-screen places coach-mark dialog with only a cancel icon wired up, and a tap outside
 * also closes it. showPopUp reads the static context that the Context constructor stores, so an
 * instance must be built with a context first.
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

public class CoachMarksPlaces {
    public static Dialog dialog;
    public static Context mContext;
    public static CustomTextView dialogLocationView;
    public static ImageView previous, next, cancel;
    public static RelativeLayout coachMarksLayoutOne, coachMarksLayoutTwo;
    public static CustomTextView register;


    /**
     * Stores the context in the shared static field, replacing any context set earlier by another
     * instance.
     */
    public CoachMarksPlaces(Context context) {
        this.mContext = context;
    }

    public CoachMarksPlaces() {

    }


    public static void showPopUp(){
        dialog = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.coach_marks_places);

        // Both dimensions are set to MATCH_PARENT on the window's attribute object so the coach
        // marks cover the screen.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        cancel = (ImageView) dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
