/*
 * Draws a bitmap clipped to a circle through a clamped BitmapShader. Whenever the bounds change,
 * the shader's scale matrix and the radius are recomputed. draw then paints a circle of that
 * radius at the middle of the bounds with the shader paint.
 */
package com.norsaro.wedgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable{
    protected final int margin;

    protected final BitmapShader shader;
    protected final Paint paint;

    protected float radius;
    protected Bitmap bitmap;
    public CircleDrawable(Bitmap bitmap,  int margin) {
        this.margin = margin;
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels wherever the scaled bitmap does not reach.
        shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
        updateRadius();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public void updateShaderMatrix() {
        final Rect bounds = getBounds();
        if(bounds == null) return;
        Matrix matrix = new Matrix();
        float scale1 = (float)bounds.width() / bitmap.getWidth();
        float scale2 = (float)bounds.height() / bitmap.getHeight();
        // Takes the larger ratio so the bitmap covers both sides and the other side is cropped: a
        // 200x100 bitmap in 100x100 bounds gives 0.5 and 1.0, so it is scaled by 1.0 and its right
        // half falls outside.
        if( scale1 > scale2)
            scale2 = scale1;
        matrix.postScale(scale2,scale2);
        shader.setLocalMatrix(matrix);
    }

    public void updateRadius() {
        Rect bounds = getBounds();
        // Half the shorter side minus margin: bounds of 120x100 with margin 5 give 50 - 5 = 45.
        radius = (bounds.width() < bounds.height() ? bounds.width() / 2.0f : bounds.height() / 2.0f) - margin;
    }
}
