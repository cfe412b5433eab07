/*
 * Infers whether the soft keyboard is showing from the bottom edge this layout gets on each layout
 * pass, so it detects only a keyboard that shrinks the layout, and reports each change to the
 * registered listener.
 */
package com.student.chatmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * description：LinearLayout判断软键盘显示或隐藏的监听器
 */
public class InputMethodLayout extends LinearLayout {
    /**
     * Negative byte codes, passed to the listener widened to int.
     */
    public static final byte STATE_INITIALIZED = -1;// 初始化
    public static final byte STATE_HIDDEN = -2;// 隐藏
    public static final byte STATE_SHOWN = -3;// 显示

    private static final String TAG = "InputMethodLayout";

    /**
     * The largest bottom seen so far, taken as the position with the keyboard hidden.
     */
    private int maxBottom;
    private boolean isInit;

    private boolean keyboardShown;

    private OnKeyboardStateListener keyboardListener;

    /**
     * 监听键盘状态的接口,外部使用的是该接口
     */
    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    public void setOnkeyboarddStateListener(OnKeyboardStateListener listener) {
        this.keyboardListener = listener;
    }

    public InputMethodLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 系统会在onLayout里面计算各个子View的位置与大小
        if (!isInit) {
            // The first pass only records the bottom and reports STATE_INITIALIZED; it cannot
            // report shown, since maxBottom then equals b.
            isInit = true;
            maxBottom = b;
            notifyKeyboardState(STATE_INITIALIZED);
        } else {
            maxBottom = maxBottom < b ? b : maxBottom;
        }

        // 根据当前底部位置判断键盘是处于显示还是隐藏状态

        if (isInit && maxBottom > b) {
            // Fires on every pass while b is below the maximum, so STATE_SHOWN can repeat; for
            // example, a first b of 1800, then 1000 reports shown, and 1800 again reports hidden
            // once.
            keyboardShown = true;
            notifyKeyboardState(STATE_SHOWN);
            Log.i(TAG, "显示软键盘");
        }
        if (isInit && keyboardShown && maxBottom == b) {
            keyboardShown = false;
            notifyKeyboardState(STATE_HIDDEN);
            Log.i(TAG, "隐藏软键盘");
        }
    }

    public void notifyKeyboardState(int state) {
        if (null != keyboardListener) {
            keyboardListener.onKeyboardStateChanged(state);
        }
    }
}
