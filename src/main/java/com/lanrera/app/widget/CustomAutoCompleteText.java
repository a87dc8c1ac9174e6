/*
 * Autocomplete text field that, once the superclass has read its XML attributes, switches to the
 * shared app font through CustomTextView.applyFont and keeps the style the XML sets.
 */
package com.lanrera.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView in the app font (see CustomTextView).
 */
public class CustomAutoCompleteText extends AutoCompleteTextView {

    public CustomAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this);
    }
}
