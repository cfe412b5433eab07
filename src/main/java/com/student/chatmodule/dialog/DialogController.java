/*
 * Inflates layoutId into a title-less dialog, scales the view through ScreenUtils and hands it to
 * callback for binding. Both fields must be set before the framework creates the fragment's view.
 */
package com.student.chatmodule.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.student.chatmodule.util.ScreenUtils;

/**
 * The shown dialog: a framework DialogFragment with the builder's layout and callback.
 */
public class DialogController extends DialogFragment {
    int layoutId;
    DialogCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        ScreenUtils.scaleView(view);
        // The callback receives this fragment along with the holder, and binding finishes before
        // the view is returned to the framework.
        callback.convert(new DialogHolder(view), this);
        return view;
    }
}
