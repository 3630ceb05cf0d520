/*
 * Wraps an inflated dialog view and caches child views by id, so each id is looked up with
 * findViewById only once; every setter finds its target through getView. BaseDialogFragment
 * creates one in each onCreateView and passes it to convertView.
 */
package com.taldenix.wnallt;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class DialogViewHolder {
    private SparseArray<View> views;
    private View convertView;

    private DialogViewHolder(View convertView) {
        this.convertView = convertView;
        views = new SparseArray<>();
    }

    public static DialogViewHolder create(View itemView) {
        return new DialogViewHolder(itemView);
    }

    /**
     * The cast is unchecked: if the caller's type does not match the view, a ClassCastException is
     * raised where the result is assigned. An id missing from the layout caches null, so it is
     * searched again on each call and the caller gets null.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Every listed id receives the same listener; no ids means nothing is done.
     */
    public void setOnClickListener(View.OnClickListener listener, int... viewIds) {
        if (viewIds.length == 0) {
            return;
        }
        for (int viewId : viewIds) {
            getView(viewId).setOnClickListener(listener);
        }
    }

    public void setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
    }


    public void setBackgroundResource(int viewId, int drawableId) {
        getView(viewId).setBackgroundResource(drawableId);
    }

    public void setText(int viewId, String text) {
        // The id must name a TextView or a subclass, or the assignment fails.
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
    }
}
