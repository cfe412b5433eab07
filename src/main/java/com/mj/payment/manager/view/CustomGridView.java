package com.mj.payment.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mj.payment.R;

/**
 * A GridView that marks the focused item: onItemSelected gets the item's picture and highlights
 * it, clearing the one marked before.
 */
public class CustomGridView extends GridView {

    private View marked;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The grid never calls this itself, so a selection listener must forward its calls here.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (marked != null) {
            // Resource 0 removes the highlight from the item marked before.
            marked.setBackgroundResource(0);
        }
        // Becomes null when view is null, so the next call has nothing stale to clear.
        marked = view;
        if (view != null) {
            view.setBackgroundResource(R.drawable.white_light_10);
        }
    }
}
