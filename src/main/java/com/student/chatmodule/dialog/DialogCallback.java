package com.student.chatmodule.dialog;

/**
 * Fills the dialog's views once its layout is inflated.
 */
public interface DialogCallback {
    /**
     * Called after inflation, so the holder's views exist.
     */
    void convert(DialogHolder holder, DialogController dialog);
}
