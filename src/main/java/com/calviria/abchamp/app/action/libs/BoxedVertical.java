/*
 * Draws a rounded box filled from the bottom in proportion to value over max, and turns vertical
 * drags into stepped values. Touch events pass from onTouchEvent to valueAt, which converts the
 * finger's height into a value and calls setValue only on a change. setValue clamps, redraws and
 * notifies the listener. max, step and value are shared by drawing and touch, so setMax also pulls
 * the current value back into range.
 */
package com.calviria.abchamp.app.action.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical box picker of a value from 0 to max, filled from the bottom up to the value. Dragging
 * sets the value in steps; every value set, by touch or by setValue, goes to the listener.
 */
public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedPoints, int points);

        void onStartTrackingTouch(BoxedVertical boxedPoints);

        void onStopTrackingTouch(BoxedVertical boxedPoints);
    }

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path clip = new Path();
    private final float cornerRadius;
    private int max = 100;
    private int step = 1;
    private int value;
    private OnValuesChangeListener listener;

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0xFF4A4A4A);
        progressPaint.setColor(0xFFFFC107);
        // 10dp in pixels, so a density of 3 gives a 30px corner radius.
        cornerRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * Takes the value into 0..max and tells the listener.
     */
    public void setValue(int value) {
        // Clamped before the listener sees it: with max 100, setValue(130) stores and reports 100,
        // and setValue(-5) gives 0.
        this.value = Math.max(0, Math.min(value, max));
        invalidate();
        if (listener != null) listener.onPointsChanged(this, this.value);
    }

    public int getMax() {
        return max;
    }

    /**
     * A max of 0 leaves a single value, 0.
     */
    public void setMax(int max) {
        // A negative max becomes 0.
        this.max = Math.max(0, max);
        if (value > this.max) value = this.max;
        invalidate();
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraw is needed because onDraw draws the fill at half alpha while the view is disabled.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        box.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on every draw from the current size, and clipping to it gives the
        // background and the fill the same rounded corners.
        clip.reset();
        clip.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
        // save and restore keep the clip from reaching anything drawn later on this canvas.
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(box, backgroundPaint);
        // With a height of 200, a value of 25 and a max of 100, the fill is 50px, drawn from y 150
        // to 200; a max of 0 draws no fill and avoids dividing by zero.
        float fill = max > 0 ? getHeight() * value / (float) max : 0;
        progressPaint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRect(0, getHeight() - fill, getWidth(), getHeight(), progressPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled box pass its touches on to the views below.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent must not take the vertical drag as its own scroll; returning true
                // keeps the later MOVE and UP events coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                valueAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                valueAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception back to the parent once the drag ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    /**
     * The value whose fill reaches height y, rounded to a step; only a change is set.
     */
    private void valueAt(float y) {
        // Before layout the height is 0, and the division below would be meaningless.
        if (getHeight() == 0) return;
        // y counts from the top, so the bottom edge gives 0 and the top gives 1; a finger dragged
        // outside the view is clamped to those ends.
        float part = Math.max(0f, Math.min(1f, 1f - y / getHeight()));
        // With a height of 200, y 50, max 100 and step 10: part is 0.75, 75 / 10 = 7.5 rounds to
        // 8, so the value is 80.
        int points = Math.round(part * max / step) * step;
        // Skips repeated listener calls while the finger moves within the same step.
        if (points != value) setValue(points);
    }
}
