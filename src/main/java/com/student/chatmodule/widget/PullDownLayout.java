/*
 * Watches vertical drags over its first child. onInterceptTouchEvent records where the touch began
 * and takes over a downward drag once the child is at its top. onTouchEvent moves the child with
 * the finger and, on release, either starts a refresh or snaps back. The refreshing flag blocks
 * new pulls until finishRefresh clears it.
 */
package com.student.chatmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Hosts a list; pulling it down while it shows its first row asks the listener to refresh
 * (load earlier rows) until finishRefresh is called.
 */
public class PullDownLayout extends FrameLayout {
    private final int touchSlop;
    private final int refreshDistance;
    private float downY;
    private boolean refreshing;
    private OnRefreshListener refreshListener;

    public interface OnRefreshListener {
        void onRefresh(PullDownLayout refreshView);
    }

    public PullDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, for example 120 px at density 2.
        refreshDistance = Math.round(60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Ends the refresh and puts the list back in place.
     */
    public void finishRefresh(int result) {
        refreshing = false;
        getChildAt(0).setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            View list = getChildAt(0);
            // Takes the gesture only once it is past the touch slop, the child cannot scroll
            // further up and no refresh is running.
            return !refreshing && ev.getY() - downY > touchSlop && !list.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Half the finger travel, measured from the downY stored during interception, so the list
        // moves slower than the finger.
        float pulled = (ev.getY() - downY) / 2;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                getChildAt(0).setTranslationY(Math.max(0, Math.min(pulled, refreshDistance * 2)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At density 2, a 300 px drag gives 150, which is at least 120, so a refresh
                // starts with the list held 120 px down. A 200 px drag gives 100, and the list
                // springs back.
                if (pulled >= refreshDistance && refreshListener != null) {
                    refreshing = true;
                    getChildAt(0).setTranslationY(refreshDistance);
                    refreshListener.onRefresh(this);
                } else {
                    getChildAt(0).setTranslationY(0);
                }
                break;
        }
        return true;
    }
}
