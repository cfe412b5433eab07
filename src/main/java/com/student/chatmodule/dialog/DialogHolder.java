/*
 * Wraps an inflated dialog view so a callback can look up child views by id and attach click
 * listeners.
 */
package com.student.chatmodule.dialog;

import android.view.View;

/**
 * The inflated dialog layout.
 */
public class DialogHolder {
    private final View view;

    public DialogHolder(View view) {
        this.view = view;
    }

    public View findView(int id) {
        return view.findViewById(id);
    }

    public void setOnClick(int id, View.OnClickListener listener) {
        view.findViewById(id).setOnClickListener(listener);
    }
}
