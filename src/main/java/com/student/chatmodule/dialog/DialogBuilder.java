/*
 * Collects the layout, callback and cancelable flag through chained setters. show then copies them
 * into a new DialogController and shows it. Each getInstance call returns a new builder, so
 * settings never carry over between dialogs.
 */
package com.student.chatmodule.dialog;

import android.app.FragmentManager;

/**
 * Builds a dialog from a layout and a callback that fills it.
 */
public class DialogBuilder {
    private int layoutId;
    private DialogCallback callback;
    /**
     * The user can dismiss the dialog unless setCancelable(false) is called before show.
     */
    private boolean cancelable = true;

    public static DialogBuilder getInstance() {
        return new DialogBuilder();
    }

    public DialogBuilder setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public DialogBuilder setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show(FragmentManager manager) {
        DialogController dialog = new DialogController();
        dialog.layoutId = layoutId;
        dialog.callback = callback;
        dialog.setCancelable(cancelable);
        // The tag is the current nanoTime, which gives each shown dialog its own fragment tag.
        dialog.show(manager, String.valueOf(System.nanoTime()));
    }
}
