/*
 * Lets list rows be reused. get either inflates a new row and stores the holder in its tag, or
 * pulls the holder back out of a recycled row. getView caches each child it looks up by id.
 */
package com.dravodex.bang.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one row's views by id, kept in the row's tag so that a recycled row finds them again.
 */
public class CommViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private CommViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static CommViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        CommViewHolder holder = convertView == null
                ? new CommViewHolder(context, parent, layoutId) : (CommViewHolder) convertView.getTag();
        // Updated on every reuse, so it names the row's current position.
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public CommViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
