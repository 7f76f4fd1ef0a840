/*
 * Draws a grey track between the absolute bounds, with the selected part and two thumbs in the
 * primary colour. valueToX and its inverse xToValue map between values and x positions. A touch
 * picks the thumb nearer the finger, claims the gesture from scrolling parents and moves that
 * thumb on every event until release, keeping the minimum thumb at or below the maximum one.
 * Depending on notifyWhileDragging, the listener hears either each move or only the release.
 */
package com.obnono.frankross.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obnono.frankross.R;

/**
 * A bar with two thumbs that select a whole-number range between an absolute minimum and maximum.
 * A touch drags the nearer thumb; the thumbs cannot cross.
 */
public class RangeSeekBar extends View {

    public interface RangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float thumbRadius;

    private int absoluteMin = 0;

    private int absoluteMax = 100;

    private int selectedMin = 0;

    private int selectedMax = 100;

    /**
     * The thumb being dragged: -1 none, 0 the minimum, 1 the maximum.
     */
    private int draggedThumb = -1;

    private boolean notifyWhileDragging;

    private RangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb radius is 10 dp in pixels; both lines are drawn half that thick.
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        linePaint.setColor(ContextCompat.getColor(context, R.color.border_background_color));
        linePaint.setStrokeWidth(thumbRadius / 2);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        rangePaint.setStrokeWidth(thumbRadius / 2);
    }

    public void setAbsoluteValue(int absoluteMin, int absoluteMax) {
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        invalidate();
    }

    public void setSelectedMinValue(int selectedMin) {
        this.selectedMin = selectedMin;
        invalidate();
    }

    public void setSelectedMaxValue(int selectedMax) {
        this.selectedMax = selectedMax;
        invalidate();
    }

    /**
     * With true the listener hears every move; otherwise only the release.
     */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(int value) {
        // The track is inset by one thumb radius at each end, so a thumb at either bound stays
        // inside the view; e.g. width 220 px without padding and radius 10 give a 200 px track,
        // and value 25 of 0 to 100 sits at 10 + 0.25 × 200 = 60.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Equal bounds would divide by zero, so every value then maps to the left end of the
        // track.
        float fraction = absoluteMax == absoluteMin ? 0 : (value - absoluteMin) / (float) (absoluteMax - absoluteMin);
        return getPaddingLeft() + thumbRadius + fraction * width;
    }

    private int xToValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        float fraction = width <= 0 ? 0 : (x - getPaddingLeft() - thumbRadius) / width;
        // Touches beyond the track clamp to the bounds, and the result rounds to the nearest whole
        // value; e.g. with the track above, x 61 gives 51 / 200 = 0.255, so 25.5, rounded to 26.
        fraction = Math.max(0, Math.min(1, fraction));
        return Math.round(absoluteMin + fraction * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreY = getHeight() / 2f;
        canvas.drawLine(valueToX(absoluteMin), centreY, valueToX(absoluteMax), centreY, linePaint);
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        canvas.drawLine(minX, centreY, maxX, centreY, rangePaint);
        canvas.drawCircle(minX, centreY, thumbRadius, rangePaint);
        canvas.drawCircle(maxX, centreY, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tie, as when both thumbs sit on the same spot, goes to the minimum thumb.
                draggedThumb = Math.abs(event.getX() - valueToX(selectedMin)) <= Math.abs(event.getX() - valueToX(selectedMax)) ? 0 : 1;
                // Keeps a scrolling parent from taking over the drag; the claim is released again
                // on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied while draggedThumb is still set, before it is
                // cleared.
                moveThumb(event.getX());
                draggedThumb = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (draggedThumb == 0) {
            // Clamping against the other thumb keeps selectedMin never above selectedMax.
            selectedMin = Math.min(value, selectedMax);
        } else if (draggedThumb == 1) {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (notifyWhileDragging) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
        }
    }
}
