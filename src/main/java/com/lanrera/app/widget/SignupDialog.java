/*
 * Shows a dialog with a message and two buttons, one opening RegisterActivity and one closing the
 * dialog. All state is in static fields, so the two-argument constructor must set message and
 * mContext before the static showPopUp is called, and a newer instance replaces the state for
 * everyone. When the dialog is dismissed, its views and context are set back to null.
 */
package com.lanrera.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrera.app.R;
import com.lanrera.app.activity.RegisterActivity;

public class SignupDialog {

    public static Dialog dialog;
    public static CustomTextView messageSignup;
    public static CustomTextView register;
    public static CustomTextView cancel;
    public static Context mContext;
    public static String message;

    public SignupDialog() {
    }

    /**
     * Writes static fields, so each new instance overwrites the message and context used by the
     * next showPopUp.
     */
    public SignupDialog(String msg, Context context) {

        message = msg;
        mContext = context;
    }

    /**
     * A panel to display to ask to make a new account.
     */
    public static void showPopUp() {

        dialog = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.signup_dialog);

        WindowManager.LayoutParams wmlp = dialog.getWindow()
                .getAttributes();

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        messageSignup = (CustomTextView) dialog.findViewById(R.id.messageSignup);
        register = (CustomTextView) dialog.findViewById(R.id.signupText);
        cancel = (CustomTextView) dialog.findViewById(R.id.cancelText);

        messageSignup.setText(message);

        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is cancelled first, then RegisterActivity starts with NEW_TASK and
                // CLEAR_TOP, and the host is finished; the context must be an Activity.
                dialog.cancel();
                Intent intent = new Intent(mContext, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.cancel();
            }
        });
        // Once this dialog is gone the screen is let go, so a finished Activity can be collected.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface gone) {
                // The identity check keeps an older dialog's dismissal from clearing state that a
                // newer showPopUp has set.
                if (gone == dialog) {
                    dialog = null;
                    messageSignup = register = cancel = null;
                    mContext = null;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
