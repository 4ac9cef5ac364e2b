/*
 * Stand-in for org.florescu.android.rangeseekbar.RangeSeekBar (the rangeseekbar library),
 * which no registry here serves. Written from the app's callers only (ActivityTransferList and
 * its layout): a view with two thumbs over a numeric range.
 * T has no bound because the caller's raw listener overrides the callback with Object values.
 */
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the two thumbs as fractions 0..1 of the range given to setRangeValues, moves the pressed
 * one with the finger, and hands both to the listener as values of the range's own number type, on
 * release or, if asked, while dragging. Unlike the library, which starts with a default range,
 * this stub starts with none and ignores touches until setRangeValues is called.
 */
public class RangeSeekBar<T> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private static final int THUMB_NONE = 0, THUMB_MIN = 1, THUMB_MAX = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    private T absoluteMinValue, absoluteMaxValue;
    // Selected positions as fractions of the range, 0..1.
    private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
    private int pressedThumb = THUMB_NONE;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        trackHeight = 4 * density;
        setFocusable(true);
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        normalizedMinValue = Math.max(0d, Math.min(normalizedMaxValue, valueToNormalized(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.min(1d, Math.max(normalizedMinValue, valueToNormalized(value)));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double valueToNormalized(T value) {
        double min = ((Number) absoluteMinValue).doubleValue();
        double range = ((Number) absoluteMaxValue).doubleValue() - min;
        return range == 0 ? 0d : (((Number) value).doubleValue() - min) / range;
    }

    // Converts back to the type the range values were given in (the app passes ints).
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = ((Number) absoluteMinValue).doubleValue();
        double v = min + normalized * (((Number) absoluteMaxValue).doubleValue() - min);
        if (absoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(v));
        if (absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(v));
        if (absoluteMinValue instanceof Float) return (T) Float.valueOf((float) v);
        return (T) Double.valueOf(v);
    }

    private float normalizedToX(double normalized) {
        return (float) (getPaddingLeft() + thumbRadius + normalized * trackWidth());
    }

    private double xToNormalized(float x) {
        float width = trackWidth();
        if (width <= 0) return 0d;
        return Math.max(0d, Math.min(1d, (x - getPaddingLeft() - thumbRadius) / width));
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(200, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float minX = normalizedToX(normalizedMinValue);
        float maxX = normalizedToX(normalizedMaxValue);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(normalizedToX(0d), cy - trackHeight / 2, normalizedToX(1d), cy + trackHeight / 2, paint);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawRect(minX, cy - trackHeight / 2, maxX, cy + trackHeight / 2, paint);
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        canvas.drawCircle(maxX, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMinValue == null) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch picks the nearer thumb and drags it, even one far from both thumbs,
                // whereas the library grabs a thumb only when the touch lands on it.
                float minDistance = Math.abs(x - normalizedToX(normalizedMinValue));
                float maxDistance = Math.abs(x - normalizedToX(normalizedMaxValue));
                // When both thumbs sit on the same spot, the side of the touch decides.
                if (minDistance < maxDistance || (minDistance == maxDistance && x < normalizedToX(normalizedMinValue)))
                    pressedThumb = THUMB_MIN;
                else
                    pressedThumb = THUMB_MAX;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == THUMB_NONE) return false;
                trackTouch(x);
                if (notifyWhileDragging) notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb == THUMB_NONE) return false;
                trackTouch(x);
                pressedThumb = THUMB_NONE;
                setPressed(false);
                notifyListener();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
        }
        return false;
    }

    private void trackTouch(float x) {
        double normalized = xToNormalized(x);
        if (pressedThumb == THUMB_MIN)
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        else if (pressedThumb == THUMB_MAX)
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        invalidate();
    }

    private void notifyListener() {
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMinValue), normalizedToValue(normalizedMaxValue));
    }
}
