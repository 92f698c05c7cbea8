/*
 * Lets the user pick a city from a string array resource and hands it back to the caller. initView
 * turns each name into a SortModel with the upper-case first letter of its pinyin, sorts them, and
 * gives the list to the adapter. The side bar jumps to a letter's first row, the search box
 * refilters as the text changes, and a tap returns the row's name. sourceList keeps the full
 * sorted list while shownList is what the adapter shows; taps are read from shownList so the two
 * stay in step.
 */
package com.dravodex.bang.activity.index;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.EditTextWithDel;
import com.dravodex.bang.common.cusview.sortlistview.CharacterParser;
import com.dravodex.bang.common.cusview.sortlistview.PinyinComparator;
import com.dravodex.bang.common.cusview.sortlistview.SideBar;
import com.dravodex.bang.common.cusview.sortlistview.SortModel;
import com.dravodex.bang.common.cusview.sortlistview.SortToPlaceCityAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择出发地: one city of R.array.cities, pinyin-sorted with an A-Z side bar and a search filter;
 * a tap answers the city under the extra "city", with result 0x02 (the code the home tab's
 * IndexCityChoose is read by).
 */
public class CityChooseActivity extends BaseActivity {

    private EditTextWithDel edtSearch;
    private SideBar sideBar;
    private ListView sortListView;
    private SortToPlaceCityAdapter adapter;
    /**
     * Every city in pinyin order, built once in initView and never filtered.
     */
    private List<SortModel> sourceList;
    /**
     * The rows the adapter currently shows. It starts as sourceList itself and is swapped for a
     * new list on each filter.
     */
    private List<SortModel> shownList;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_city_choose);
    }

    @Override
    public void initTitle() {
        TextView tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.title_choose_city);
        findViewById(R.id.tv_unload_problem).setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        edtSearch = (EditTextWithDel) findViewById(R.id.edt_country_choose_search);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);

        CharacterParser characterParser = CharacterParser.getInstance();
        sourceList = new ArrayList<SortModel>();
        for (String name : getResources().getStringArray(R.array.cities)) {
            SortModel sortModel = new SortModel();
            sortModel.setName(name);
            sortModel.setIsChoose("1");
            // Takes the first character of the city's pinyin, so each name must give at least one
            // pinyin character; a name whose pinyin starts with "bei" gets the letter "B".
            String letter = characterParser.getSelling(name).substring(0, 1).toUpperCase();
            // A first character outside A to Z leaves the sort letter unset.
            if (letter.matches("[A-Z]")) {
                sortModel.setSortLetters(letter);
            }
            sourceList.add(sortModel);
        }
        Collections.sort(sourceList, new PinyinComparator());
        shownList = sourceList;
        adapter = new SortToPlaceCityAdapter(this, shownList);
        sortListView.setAdapter(adapter);
    }

    @Override
    public void setListen() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter gives -1 when no row has that letter, and the list then stays where
                // it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes shownList, so after a search the tapped row's name comes from
                // the filtered list.
                intent.putExtra("city", shownList.get(position).getName());
                setResult(UserCode.CHOOSECITYGET, intent);
                finish();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and upper-cased, so that " bj " and "BJ" match alike against upper-cased
                // names and pinyin.
                filter(s.toString().trim().toUpperCase());
            }
        });
    }

    /** Cities whose name holds the text or whose pinyin starts with it. */
    private void filter(String text) {
        // A fresh list rather than clearing the old one, so sourceList, which shownList first
        // points to, stays whole.
        shownList = new ArrayList<SortModel>();
        for (SortModel sortModel : sourceList) {
            String name = sortModel.getName();
            // Empty text keeps every city, which brings back the full list when the box is
            // cleared.
            if (text.isEmpty() || name.toUpperCase().contains(text)
                    || CharacterParser.getInstance().getSelling(name).toUpperCase().startsWith(text)) {
                shownList.add(sortModel);
            }
        }
        adapter.updateListView(shownList);
    }

    @Override
    public void httpPost(int tag, String msg) {
    }
}
