/*
 * A popup of three choices that forwards each click to a PhotoPickListener. The window neither
 * opens the camera or gallery nor closes itself on a click, so the listener has to do both.
 */
package com.student.chatmodule.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.student.chatmodule.R;
import com.student.chatmodule.util.ScreenUtils;

/**
 * Offers the camera, the gallery or cancel for a photo to send.
 */
public class PhotoPickPopupWindow extends PopupWindow implements View.OnClickListener {
    private final PhotoPickListener listener;

    public interface PhotoPickListener {
        void onCameraClick();

        void onGalleryClick();

        void onPhotoPopupDismiss();
    }

    public PhotoPickPopupWindow(Context context, PhotoPickListener listener) {
        // Focusable, full width and as tall as its content.
        super(LayoutInflater.from(context).inflate(R.layout.layout_photo_pick_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        View view = getContentView();
        // Scaled by the factor of the last ScreenUtils.apply, since the inflated popup lies
        // outside the activity's content tree.
        ScreenUtils.scaleView(view);
        view.findViewById(R.id.tv_photo_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_photo_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_photo_cancel).setOnClickListener(this);
        // With this transparent background and setOutsideTouchable, a touch outside closes the
        // window, and that close does not reach onPhotoPopupDismiss.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_photo_camera) {
            listener.onCameraClick();
        } else if (v.getId() == R.id.tv_photo_gallery) {
            listener.onGalleryClick();
        } else {
            listener.onPhotoPopupDismiss();
        }
    }
}
