/*
 * Draws a track and round thumb and turns touches into a whole value between min and max. Every
 * change, from a setter or a drag, goes through setValue, which clamps, redraws and tells the
 * listener; setMin and setMax re-clamp the current value at once. onDraw maps the value to an x
 * position, and valueAt maps a touch x back to a value on the same inset track.
 */
package com.calviria.abchamp.rang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal picker of a whole value from min to max: a track, its part left of the thumb
 * highlighted, and a round thumb that follows the finger.
 */
public class RangSeekBarView extends View {

    /**
     * onProgressChanged fires only when the clamped value really changes, with fromUser true for
     * touches; the start and stop calls bracket one touch gesture.
     */
    public interface OnRubberSeekBarChangeListener {
        void onProgressChanged(RangSeekBarView seekBar, long value, boolean fromUser);

        void onStartTrackingTouch(RangSeekBarView seekBar);

        void onStopTrackingTouch(RangSeekBarView seekBar);
    }

    private final Paint normalTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density-independent pixels turned into pixels; it also insets both track ends, so the
     * thumb's circle stays inside the padding even at min or max.
     */
    private final float thumbRadius;
    private long min = 0;
    private long max = 100;
    private long value = 0;
    private OnRubberSeekBarChangeListener listener;

    public RangSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        normalTrackPaint.setColor(0xFF9E9E9E);
        normalTrackPaint.setStrokeWidth(4 * density);
        normalTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightTrackPaint.setColor(0xFFFFC107);
        highlightTrackPaint.setStrokeWidth(6 * density);
        highlightTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setOnRubberSeekBarChangeListener(OnRubberSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Raising min above the current value moves the value up to min and reports it with fromUser
     * false.
     */
    public void setMin(long min) {
        this.min = min;
        setValue(value, false);
    }

    public void setMax(long max) {
        this.max = max;
        setValue(value, false);
    }

    public void setCurrentValue(long value) {
        setValue(value, false);
    }

    /**
     * Takes the value into min..max; a change is drawn and goes to the listener.
     */
    private void setValue(long value, boolean fromUser) {
        // If min is above max, min wins: for min 10 and max 5 every value becomes 10.
        long v = Math.max(min, Math.min(value, max));
        // Returning on an unchanged value skips the redraw and the listener, so dragging within
        // one step sends nothing.
        if (v == this.value) return;
        this.value = v;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, v, fromUser);
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float start = trackStart();
        float end = trackEnd();
        // Example: min 0, max 100, value 25 on a track from 20 to 420 puts the thumb at 120; when
        // max is not above min the thumb sits at the start and the division by zero is avoided.
        float x = max > min ? start + (end - start) * (value - min) / (float) (max - min) : start;
        canvas.drawLine(start, y, end, y, normalTrackPaint);
        canvas.drawLine(start, y, x, y, highlightTrackPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once the finger has gone down
                // on the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                valueAt(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                valueAt(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        // Any other action is not consumed.
        return false;
    }

    /**
     * The value nearest to the thumb placed at x.
     */
    private void valueAt(float x) {
        float start = trackStart();
        float end = trackEnd();
        // A view narrower than its padding and thumb, or one not yet laid out with width 0, gives
        // no track, so the touch is ignored.
        if (end <= start) return;
        // Example: a track from 20 to 420 and a touch at 220 gives part 0.5, which with min 0 and
        // max 100 rounds to 50; touches beyond either end clamp to 0 or 1.
        float part = Math.max(0f, Math.min(1f, (x - start) / (end - start)));
        setValue(min + Math.round(part * (max - min)), true);
    }
}
