package com.lanrera.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the app font (see CustomTextView).
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this);
    }
}
