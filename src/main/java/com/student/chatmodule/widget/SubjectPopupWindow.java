/*
 * Inflates a layout that holds a title and a grid, takes the popup's width from the layout after
 * ScreenUtils scales it, and passes two events to the caller's listener. One is a tap on a grid
 * item, given as its position and the matching entry of the list. The other is a tap on the close
 * view. Neither handler calls dismiss, so closing the window is left to the listener.
 */
package com.student.chatmodule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.model.SubjectItem;
import com.student.chatmodule.util.ScreenUtils;

import java.util.List;

/**
 * Lists grades or subjects under a title; a pick or the close button goes to the listener.
 */
public class SubjectPopupWindow extends PopupWindow {

    public interface SubjectSelectListener {
        /**
         * Called only from the close view's click. No dismiss listener is set here, so other ways
         * of closing the window do not reach this method.
         */
        void onSubjectPopupDismiss();

        /**
         * id receives the grid position, not any id held by the item.
         */
        void onSubjectSelected(int id, SubjectItem item);
    }

    public SubjectPopupWindow(Context context, String title, final List<SubjectItem> items, final SubjectSelectListener listener) {
        // The FrameLayout is a throwaway parent passed with attach set to false, so the inflated
        // root keeps the layout params from its XML. The width of 0 is replaced once the scaled
        // width is known, and the last argument makes the popup focusable.
        super(LayoutInflater.from(context).inflate(R.layout.layout_subject_popup, new FrameLayout(context), false),
                0, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ScreenUtils.scaleView(view);
        // This is read after scaleView, so the popup takes the scaled width and not the XML width.
        setWidth(view.getLayoutParams().width);
        ((TextView) view.findViewById(R.id.tv_popup_title)).setText(title);
        GridView grid = (GridView) view.findViewById(R.id.gv_popup_items);
        grid.setAdapter(new ArrayAdapter<SubjectItem>(context, R.layout.item_popup_subject, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates item_popup_subject and binds toString(), so that
                // layout's root must be a TextView for this cast to work; the text is then
                // replaced with the item's name.
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setText(getItem(position).getName());
                return item;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position can index items directly because the adapter was built on this same
                // list.
                listener.onSubjectSelected(position, items.get(position));
            }
        });
        view.findViewById(R.id.tv_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubjectPopupDismiss();
            }
        });
    }
}
