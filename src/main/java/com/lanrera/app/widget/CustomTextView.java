package com.lanrera.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app font (asset futuralt_light.ttf), keeping the bold/italic style the XML asks for.
 */
public class CustomTextView extends TextView {

    private static Typeface font;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    /** Sets the app font on the view, except in the layout editor; the font is loaded once. */
    static void applyFont(TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        if (font == null) {
            font = Typeface.createFromAsset(view.getContext().getAssets(), "futuralt_light.ttf");
        }
        Typeface current = view.getTypeface();
        view.setTypeface(font, current == null ? Typeface.NORMAL : current.getStyle());
    }

    /**
     * Shows the text with extra space between letters, in tenths of an em (2f gives 0.2 em). Letter
     * spacing needs Android 5.0; older versions show the text unspaced.
     */
    public void setSpacing(float spacing, CharSequence text) {
        setText(text);
        if (Build.VERSION.SDK_INT >= 21) {
            setLetterSpacing(spacing / 10f);
        }
    }
}
