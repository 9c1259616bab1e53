/*
 * Draws a list of index letters spread evenly down the view's height and turns a touch's Y
 * position into one of them. onDraw highlights the entry held in choose. onTouchEvent changes
 * choose and notifies the listener only when the finger enters a different letter, and lifting or
 * cancelling the touch clears the highlight and hides the optional TextView.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical strip of index letters. Touching or dragging over it reports the letter under the
 * finger and, if a TextView was given, shows that letter in it until the finger is lifted.
 */
public class SideBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> letters = new ArrayList<>();
    /**
     * Index of the highlighted letter; -1 means none, so the first valid touch always differs from
     * it.
     */
    private int choose = -1;
    private TextView textDialog;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The list is copied, so the caller may refill its own list later. */
    public void setIndexText(ArrayList<String> indexText) {
        letters = new ArrayList<>(indexText);
        invalidate();
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Each letter gets an equal slot. For example, 27 letters in a 540 px view give 20 px
        // slots and 16 px text, unless the 14 sp cap is smaller.
        float slot = (float) getHeight() / letters.size();
        paint.setTextSize(Math.min(slot * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.rgb(0x1E, 0x6F, 0xD9) : Color.DKGRAY);
            // Centres each letter in its slot: ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline below the slot's middle.
            float y = slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Maps Y to a slot, e.g. Y 250 in a 540 px view with 27 letters gives 12. A drag past the
        // bottom gives an index of size or more, which the check below ignores.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (index != choose && index >= 0 && index < letters.size()) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (textDialog != null) {
                textDialog.setText(letters.get(index));
                textDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true, ACTION_DOWN included, keeps the move and up events of the gesture coming
        // to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
