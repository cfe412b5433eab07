package com.db.android.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.db.android.api.callback.FileDownloadListener;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers for the DangBei SDK tests: a listener that records its calls, the SDK's log, waiting on worker threads. */
final class AdTestSupport {

    /**
     * Records calls in order as "fail:code:msg" or "ok:result"; the url passed to onSuccess is
     * dropped.
     */
    static final class Recorder extends FileDownloadListener {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onFail(int code, String msg) {
            calls.add("fail:" + code + ":" + msg);
        }

        @Override
        public void onSuccess(String url, String result) {
            calls.add("ok:" + result);
        }
    }

    /**
     * Matches a substring of any log line recorded so far in the test.
     */
    static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (results of the SDK's requests arrive there). */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms each (about 10 s), idling the main looper every round. The
        // final assert fails the test if the condition never holds.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
