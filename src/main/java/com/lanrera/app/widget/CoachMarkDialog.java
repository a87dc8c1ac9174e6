/*
 * Shows a full-width coach-mark dialog with two pages that the next and previous arrows swap
 * between, plus a cancel icon and a label filled from the stored current address. Everything lives
 * in static fields, and showPopUp builds the dialog from the static mContext, so the Context
 * constructor must run before showPopUp is called. Each showPopUp call inflates a fresh dialog and
 * rebinds the static view fields and listeners to it.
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

/**
 * Custom PopUp for Coach Marks, shown as two pages the user can switch between.
 *
 */

public class CoachMarkDialog {
    public static Dialog dialog;
    public static Context mContext;
    public static CustomTextView dialogLocationView;
    public static ImageView previous, next, cancel;
    public static RelativeLayout coachMarksLayoutOne, coachMarksLayoutTwo;
    public static CustomTextView register;


    /**
     * Writes the shared static context through an instance, so the last instance built with a
     * context decides which context every later showPopUp uses; the no-argument constructor leaves
     * it unchanged.
     */
    public CoachMarkDialog(Context context) {
        this.mContext = context;
    }

    public CoachMarkDialog() {

    }


    public static void showPopUp(){
        dialog = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.coach_mark_dialog);

        // Width and height are set on the window's own attribute object, so the dialog spans the
        // screen width while its height follows the content.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        dialogLocationView = (CustomTextView) dialog.findViewById(R.id.dialogLocationView);
        previous = (ImageView) dialog.findViewById(R.id.previous);
        next = (ImageView) dialog.findViewById(R.id.next);
        cancel = (ImageView) dialog.findViewById(R.id.cancel);

        dialogLocationView.setText(AppPreferences.getPreference("current_address_text"));
        coachMarksLayoutOne = (RelativeLayout) dialog.findViewById(R.id.coachMarksLayoutOne);
        coachMarksLayoutTwo = (RelativeLayout) dialog.findViewById(R.id.coachMarksLayoutTwo);

        // Previous returns to page one by showing the next arrow and hiding itself, and next does
        // the mirror image, so after either tap exactly one arrow and one page are visible.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  next.setVisibility(View.VISIBLE);
                  previous.setVisibility(View.GONE);
                  coachMarksLayoutTwo.setVisibility(View.GONE);
                  coachMarksLayoutOne.setVisibility(View.VISIBLE);

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setVisibility(View.GONE);
                previous.setVisibility(View.VISIBLE);
                coachMarksLayoutOne.setVisibility(View.GONE);
                coachMarksLayoutTwo.setVisibility(View.VISIBLE);
            }
        });



        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A tap outside the dialog dismisses it, as the cancel icon does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
