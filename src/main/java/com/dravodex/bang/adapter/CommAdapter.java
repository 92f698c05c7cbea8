package com.dravodex.bang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravodex.bang.adapter.holder.CommViewHolder;

import java.util.List;
import java.util.Map;

/**
 * A list adapter over rows of server fields: each row inflates layoutId and is filled by convert.
 * T is not used by the rows; the callers name it.
 */
public abstract class CommAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<? extends Map<String, ?>> mDatas;
    private final int layoutId;

    public CommAdapter(Context context, List<? extends Map<String, ?>> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getItem(int position) {
        return (Map<String, Object>) mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommViewHolder holder = CommViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(CommViewHolder holder, Map<String, Object> item);
}
