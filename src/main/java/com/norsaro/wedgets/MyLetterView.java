/*
 * Draws the shared static letters as one column, each centred in an equal slice of the view's
 * height, with the chosen one in red. onTouchEvent turns a touch's y into a slice index and stores
 * it in chosen; the listener hears only when that index changes, and onDraw reads chosen on the
 * next invalidate. Lifting or cancelling clears chosen and the tinted background. Because letters
 * is static, every instance draws and indexes the same array.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index beside a city list. The letters share the height equally; touching or
 * dragging over one calls the listener with that letter, once for each change.
 */
public class MyLetterView extends View {

    /**
     * Static: the screens set it before or while the view shows. It starts as A to Z.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is chosen, so onDraw paints every letter dark gray.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length == 0) return;
        // For example, a height of 520 px with 26 letters gives 20 px slices.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.RED : Color.DKGRAY);
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // until the glyph's middle sits on the slice's centre.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero height would leave no usable index.
        if (letters == null || letters.length == 0 || getHeight() == 0) return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
            return true;
        }
        setBackgroundColor(0x22000000);
        // For example, y = 250 on a 520 px view with 26 letters gives 12.5, truncated to 12, so
        // "M". A drag below the view gives an index past the end, which the check skips.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (index != chosen && index >= 0 && index < letters.length) {
            chosen = index;
            if (listener != null) listener.onTouchingLetterChanged(letters[index]);
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
