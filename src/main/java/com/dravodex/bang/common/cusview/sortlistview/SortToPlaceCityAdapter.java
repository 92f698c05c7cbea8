package com.dravodex.bang.common.cusview.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravodex.bang.R;

import java.util.List;

/**
 * 城市多选列表 sorted by PinyinComparator: city name with a check mark when chosen
 * (isChoose "0"), and a letter header above the first city of each letter.
 */
public class SortToPlaceCityAdapter extends SortAndIconAdapter {

    public SortToPlaceCityAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }

    /** Shows another list (e.g. the search result). */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_city, parent, false);
        }
        SortModel model = list.get(position);
        bindCatalog(convertView, position);
        ((TextView) convertView.findViewById(R.id.tv_sort_name)).setText(model.getName());
        convertView.findViewById(R.id.iv_sort_choose).setVisibility("0".equals(model.getIsChoose()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
