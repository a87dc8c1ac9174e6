/*
 * Presents a rate-us prompt with three choices, and each choice records the "rateDialogShown"
 * preference before it acts. All state is static. The constructor that takes a Context stores it
 * for showPopUp, so it must run first; the no-argument constructor keeps whatever context was
 * stored before. "Rate now" stores true and opens the store listing. "Later" and "send feedback"
 * store false, and "send feedback" then opens either a signup prompt for users who skipped login
 * or the feedback dialog.
 */
package com.lanrera.app.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;

public class RateUsDialog {

	/**
	 * Shared by every instance, so the most recent constructor call that takes a context decides
	 * which context showPopUp uses.
	 */
	public static Context mContext;
	public static CustomTextView rateNow, rateLater, sendFeedback;
	public static Dialog dialog;

	public RateUsDialog(Context context) {
		mContext = context;
	}
	
	public RateUsDialog(){
		
	}

	public static void showPopUp() {
		dialog = new Dialog(mContext, R.style.DialogCustomTheme);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_us_dialog);

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		rateNow = (CustomTextView) dialog.findViewById(R.id.rateNow);
		rateLater = (CustomTextView) dialog.findViewById(R.id.rateLater);
		sendFeedback = (CustomTextView) dialog.findViewById(R.id.sendFeedback);

		rateLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// False here and in the feedback handler; only "rate now" stores true.
				AppPreferences.setBoolPreference("rateDialogShown",
						false);
				dialog.dismiss();

			}
		});

		sendFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppPreferences.setBoolPreference("rateDialogShown",
						false);
				dialog.dismiss();
				if (AppPreferences
						.getBoolPreference("skippedLogin")) {
					// Do not show feedback dialog if user is logged in as guest.
					new SignupDialog("Please login to continue", mContext);
					SignupDialog.showPopUp();
				} else {
					new SendFeedbackDialog(mContext);
					SendFeedbackDialog.showPopUp();
				}
			}
		});

		rateNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppPreferences.setBoolPreference("rateDialogShown",
						true);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market URI targets the store app by package id. If no activity can handle
				// it, the exception is logged and the dialog is still dismissed.
				intent.setData(Uri.parse("market://details?id=" + "com.lanrera.app"));
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app store on this device.
					e.printStackTrace();
				}
				dialog.dismiss();

			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
