package com.mj.payment.activity;

import android.app.Activity;
import android.util.Log;

import com.mj.sdk.utils.Constans;

/**
 * Base of the payment screens. REQUEST_CODE starts a pay screen and is also the result code it
 * answers with, the outcome travelling under "back".
 */
public class BaseActivity extends Activity {

    public static final int REQUEST_CODE = Constans.PAY_REQUEST_PAY_CASH_CODE;

    protected int width;
    protected int height;

    /** Records that the user leaves the page. */
    protected void onExitPage() {
        // Tags the log with the concrete screen's class name, so each subclass logs its own exit.
        Log.i(getClass().getSimpleName(), "exit page");
    }
}
