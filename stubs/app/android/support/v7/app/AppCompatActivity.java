package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

/**
 * Stand-in for the support library's AppCompatActivity (not served): a plain Activity whose
 * support fragment manager is the framework one. findViewById returns a plain View, as in the
 * support library the callers were written for.
 */
public class AppCompatActivity extends Activity {

    /**
     * The framework manager is returned; the support library returns its own support
     * FragmentManager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
