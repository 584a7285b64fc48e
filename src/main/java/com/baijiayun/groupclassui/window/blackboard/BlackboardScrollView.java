package com.baijiayun.groupclassui.window.blackboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The blackboard's scroll view. When a scroll settles (no change for 100 ms) the listener gets
 * scrollY / getScrollViewHeight(), the ratio other devices pass back to scroll the same way.
 */
public class BlackboardScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);

        /**
         * Ratio in 0..1. For example, content 3000 and height 1000 give a range of 2000, and
         * scrollY 500 gives 0.25.
         */
        void onScrollStopped(float scrollY);
    }

    private ScrollViewListener scrollViewListener;
    /**
     * One-way: nothing in this class sets it back to false.
     */
    private boolean forbidScroll;
    private final Runnable settleCheck = () -> {
        if (scrollViewListener != null) {
            scrollViewListener.onScrollStopped(getScrollY() / (float) getScrollViewHeight());
        }
    };

    public BlackboardScrollView(Context context) {
        super(context);
    }

    public BlackboardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    /** Touches no longer scroll (they still reach the board); smoothScrollTo still does. */
    public void setForbidScroll() {
        forbidScroll = true;
    }

    /** The scrollable range: content height minus own height, at least 1. */
    public int getScrollViewHeight() {
        int content = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        // The floor of 1 avoids dividing by zero when the content fits, and the ratio is then 0.
        return Math.max(1, content - getHeight());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        // Each change restarts the 100 ms wait, so only the last change of a scroll reports a
        // stop.
        removeCallbacks(settleCheck);
        postDelayed(settleCheck, 100);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touches to the child board.
        return !forbidScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !forbidScroll && super.onTouchEvent(ev);
    }
}
