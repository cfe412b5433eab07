package com.mj.tv.appstore.activity;

import android.app.Activity;

/** A screen of a module that is not in this code: a bare activity. */
public class Home_V3_Activity extends Activity {
}
