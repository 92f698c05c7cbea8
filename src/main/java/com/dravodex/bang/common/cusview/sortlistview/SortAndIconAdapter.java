package com.dravodex.bang.common.cusview.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.base.BaseApplication;

import java.util.List;

/**
 * 联系人列表 sorted by PinyinComparator: head image and name, with a letter header above the first
 * row of each letter.
 */
public class SortAndIconAdapter extends BaseAdapter {
    protected final Context mContext;
    protected List<SortModel> list;

    public SortAndIconAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        this.list = list;
    }

    /** The row's letter: its sort letter, or "#" when it has none. */
    static String letterOf(SortModel model) {
        return model.getSortLetters() == null ? "#" : model.getSortLetters();
    }

    /** The first row whose letter is section (a char such as 'A' or '#'), or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (letterOf(list.get(i)).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the letter header on the first row of its letter, hides it on the others. */
    protected void bindCatalog(View row, int position) {
        TextView catalog = (TextView) row.findViewById(R.id.tv_sort_catalog);
        String letter = letterOf(list.get(position));
        catalog.setVisibility(getPositionForSection(letter.charAt(0)) == position ? View.VISIBLE : View.GONE);
        catalog.setText(letter);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_icon, parent, false);
        }
        SortModel model = list.get(position);
        bindCatalog(convertView, position);
        ((TextView) convertView.findViewById(R.id.tv_sort_name)).setText(model.getName());
        BaseApplication.imageLoader.displayImage(model.getIconUrl(),
                (ImageView) convertView.findViewById(R.id.iv_sort_icon), BaseApplication.overOptions);
        return convertView;
    }
}
