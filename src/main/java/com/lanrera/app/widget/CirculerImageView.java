/*
 * Draws its image as a filled circle: setImageDrawable keeps the BitmapDrawable's bitmap, and
 * onDraw paints that bitmap through a clamped BitmapShader inside a circle centred in the view, in
 * place of the normal image drawing.
 */
package com.lanrera.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lanrera.app.utils.lazyloader.RecyclingImageView;

public class CirculerImageView extends RecyclingImageView {
    private BitmapShader shader;
    private Path mPath;
    private Paint mPaint;
    private int cx;
    private int cy;
    private Bitmap bitmap;

    public CirculerImageView(Context context, AttributeSet atr) {
        super(context, atr);
    }

    public CirculerImageView(Context context) {
        super(context);
        mPath = new Path();
    }

    /**
     * The drawable must be a BitmapDrawable, since it is cast to one to capture the bitmap that
     * drawScene paints; the superclass still receives the drawable as usual.
     */
    public void setImageDrawable(Drawable drawable) {
        if(drawable != null) {
           bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        super.setImageDrawable(drawable);
    }

    private void drawScene(Canvas canvas) {
        if(bitmap != null) {
            cx = getWidth() / 2;
            cy = getHeight() / 2;
            // The shader has no matrix, so the bitmap is painted at its own pixel size from the
            // view's top-left corner, with its edge pixels stretched past its borders.
            shader = new BitmapShader(bitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(6);
            mPaint.setTextSize(16);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setShader(shader);
            // The radius is half the width: a 120 by 100 view gets centre (60, 50) and radius 60.
            canvas.drawCircle(cx, cy, cx, mPaint);
        }
    }

    /**
     * Skips super.onDraw, so only the shaded circle appears, and with no bitmap the view draws
     * nothing.
     */
    protected void onDraw(Canvas canvas) {
        drawScene(canvas);
    }

}
