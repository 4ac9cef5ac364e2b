/*
 * Stand-in for com.asha.ChromeLikeSwipeLayout (the ChromeLikeSwipeLayout library), which no
 * registry here serves. Written from the app's callers only (FragmentADCPoints and
 * ActivityDreamTeam): a layout around one content child. Pulling the content down shows a strip
 * of icons, moving sideways during the pull picks one (starting at the middle one), and letting
 * go after a long enough pull reports the picked icon's index. A short pull does nothing.
 */
package com.asha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ChromeLikeSwipeLayout extends FrameLayout {

    public interface IOnItemSelectedListener {
        void onItemSelected(int index);
    }

    public static Config makeConfig() {
        return new Config();
    }

    public static class Config {
        private final List<Integer> icons = new ArrayList<>();
        private int backgroundColor = Color.WHITE;
        private int circleColor = Color.LTGRAY;
        private IOnItemSelectedListener listener;

        public Config addIcon(int drawableRes) {
            icons.add(drawableRes);
            return this;
        }

        public Config backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Config circleColor(int color) {
            circleColor = color;
            return this;
        }

        public Config listenItemSelected(IOnItemSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public void setTo(ChromeLikeSwipeLayout layout) {
            layout.icons.clear();
            for (int res : icons)
                layout.icons.add(ContextCompat.getDrawable(layout.getContext(), res));
            layout.backgroundColor = backgroundColor;
            layout.circleColor = circleColor;
            layout.listener = listener;
            layout.invalidate();
        }
    }

    // Distances in dp: a pull of at least PULL_THRESHOLD selects; each ICON_SPACING of sideways
    // movement moves the pick by one icon.
    private static final int PULL_THRESHOLD = 80, PULL_MAX = 120, ICON_SPACING = 60, ICON_SIZE = 24;

    private final List<Drawable> icons = new ArrayList<>();
    private int backgroundColor = Color.WHITE, circleColor = Color.LTGRAY;
    private IOnItemSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX, downY, pull;
    private boolean dragging;
    private int selected;

    public ChromeLikeSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    // Starts the pull once the finger has gone down past the touch slop, more down than sideways,
    // and the content is already scrolled to its top.
    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        View content = getContent();
        if (!dragging && !icons.isEmpty() && dy > touchSlop && dy > Math.abs(dx)
                && (content == null || !content.canScrollVertically(-1))) {
            dragging = true;
            selected = icons.size() / 2;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture so a pull can start.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (dragging)
                    trackPull(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging)
                    trackPull(ev);
                boolean select = dragging && pull >= PULL_THRESHOLD * density;
                reset();
                if (select && listener != null)
                    listener.onItemSelected(selected);
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    // Follows the finger: the distance below the down point is the pull, the sideways distance
    // picks the icon.
    private void trackPull(MotionEvent ev) {
        pull = Math.max(0, Math.min(ev.getY() - downY, PULL_MAX * density));
        int index = icons.size() / 2 + Math.round((ev.getX() - downX) / (ICON_SPACING * density));
        selected = Math.max(0, Math.min(icons.size() - 1, index));
        showPull();
    }

    private void reset() {
        dragging = false;
        pull = 0;
        showPull();
    }

    private void showPull() {
        View content = getContent();
        if (content != null)
            content.setTranslationY(pull);
        invalidate();
    }

    // Draws the icon strip in the space the pulled-down content leaves at the top.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pull <= 0) return;
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, getWidth(), pull, paint);
        float cy = pull / 2, half = ICON_SIZE * density / 2;
        for (int i = 0; i < icons.size(); i++) {
            float cx = getWidth() / 2f + (i - icons.size() / 2) * ICON_SPACING * density;
            if (i == selected) {
                paint.setColor(circleColor);
                canvas.drawCircle(cx, cy, half * 2, paint);
            }
            icons.get(i).setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            icons.get(i).draw(canvas);
        }
    }
}
