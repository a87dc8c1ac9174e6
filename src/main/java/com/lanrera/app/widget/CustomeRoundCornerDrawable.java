package com.lanrera.app.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.lanrera.app.App;
import com.lanrera.app.R;
import com.lanrera.app.utils.Constants;

/**
 * Draws its bitmap clipped to a centred circle. The radius comes from a dimension resource chosen
 * by the forMap flag.
 */
public class CustomeRoundCornerDrawable extends BitmapDrawable {
    private int width = 60;
    /** Margin inset on each side of the drawable bounds. */
    private int mMargin;

    /** A shader to make the bitmap fill the drawable bounds. */
    private BitmapShader mBitmapShader;

    /** Bitmap paint used to set the shader to {@link #mBitmapShader}. */
    private Paint mPaint;

    /** Rectangle defining the outer bounds of the bitmap. */
    private RectF mRect = new RectF();

    /** Value used to decide how much rounded corners should be applied to the bounds rect. */
    private float mCornerRadius;

    /** Flag that determine if we want the brighter middle and darker edges. */
    private static final boolean USE_VIGNETTE = true;
    float cx,cy;
    private Bitmap bitmap;
    private boolean formap = false;


    public CustomeRoundCornerDrawable(final Bitmap bitmap, final float cornerRadius, final int margin, int width, int height, boolean forMap) {
        super(bitmap);
        this.formap = forMap;
        // Converts the radius from dp to px, rounding to nearest. For example, 4dp at density 2.0
        // gives 8.5, which truncates to 8px.
        this.mCornerRadius = (int)(cornerRadius * Constants.DEVICE_DENSITY + 0.5f);
        // Converts the margin from dp to px, truncated. For example, 3dp at density 1.5 gives 4.5,
        // which becomes 4px.
        this.mMargin = (int)(margin * Constants.DEVICE_DENSITY );

        this.bitmap = bitmap;
        // CLAMP repeats the bitmap's edge pixels wherever the circle reaches past the bitmap.
        mBitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(mBitmapShader);

    }

    /**
     * Reports on the bitmap passed to the constructor.
     */
    public int getRowBytes() {
        return bitmap.getRowBytes();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);
        // The margins cancel, so the centre is half the bounds, using integer division. Bounds 101
        // wide give cx = 50.
        cx = (mMargin + bounds.width() - mMargin) / 2;
        cy = (mMargin + bounds.height() - mMargin) / 2;
        mPaint.setShader(mBitmapShader);

    }

    @Override
    public void draw(Canvas canvas) {

        // The radius comes from dimension resources, not from mCornerRadius or mRect. Pixels
        // outside the circle stay transparent.
        if(!formap) {
            canvas.drawCircle(cx,cy, App.appContext.getResources().getDimension(R.dimen.user_image_radius),mPaint);
        } else {
            canvas.drawCircle(cx,cy, App.appContext.getResources().getDimension(R.dimen.map_image_radius),mPaint);
        }
    }

    @Override
    public int getOpacity() {
        // Pixels outside the circle are transparent, so the drawable cannot be reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

}
