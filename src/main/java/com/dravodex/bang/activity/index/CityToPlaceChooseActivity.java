/*
 * Lets the user pick up to five cities from a string array resource, listed in pinyin order with a
 * letter sidebar and a search box, and returns the picked names. The incoming "city" extra is a
 * comma-separated list that preselects matching names and sets the choose counter. Item taps
 * toggle a SortModel's isChoose flag, where "0" means picked and "1" means not picked. Search
 * builds filterDateList from the same SortModel objects, so picks made in a filtered view are seen
 * by the confirm button, which joins the picked names with commas and returns them under "city"
 * with result code UserCode.CHOOSECITYGET.
 */
package com.dravodex.bang.activity.index;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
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
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.T;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityToPlaceChooseActivity extends BaseActivity {

    @Override
    public void setContent() {
        setContentView(R.layout.activity_city_choose);
    }

    @Override
    public void initTitle() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_unload_problem);
        tvCancel.setVisibility(View.VISIBLE);
        tvTitleName.setVisibility(View.VISIBLE);
        tvSubmit.setVisibility(View.VISIBLE);
        tvSubmit.setText("确定");

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuffer buffer = new StringBuffer();
                StringBuffer bufferStr = new StringBuffer();

                if (SourceDateList != null) {
                    for (int i = 0; i < SourceDateList.size(); i++) {
                        SortModel sortModel = SourceDateList.get(i);
                        // Walks the full list, not the filtered one, so every pick is returned
                        // however the search box is set, in the list's pinyin order.
                        if (sortModel.getIsChoose().equals("0")) {
                            buffer.append(i + ",");
                            bufferStr.append(sortModel.getName()+ ",");
                        }
                    }
                    // Drops the trailing comma; with no picks the returned string is empty.
                    if(bufferStr.toString().endsWith(",")){
                        bufferStr.deleteCharAt(bufferStr.length()-1);
                    }
                    if(buffer.toString().endsWith(",")){
                        buffer.deleteCharAt(buffer.length()-1);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("city", bufferStr.toString());
                    setResult(UserCode.CHOOSECITYGET, intent);
                    finish();
                }
            }
        });
        tvTitleName.setText(R.string.title_choose_city);
    }

    @Override
    public void initView() {
        city = getIntent().getStringExtra("city");
        edtSearch = (EditTextWithDel) findViewById(R.id.edt_country_choose_search);
        setCities();
    }

    /**
     * 初始化按拼音首字母排序的城市列表
     */
    private void setCities() {
        // characterParser has to be set before filledData runs below, since filledData uses it to
        // get each name's first letter.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no city falls under that letter, and then
                // the list is not moved.
                int position = toAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SortModel sortModel;
                // The limit only blocks new picks: with choose at 5, tapping an unpicked ("1")
                // city shows a toast, while tapping a picked one still unpicks it. After a search
                // has started, positions index filterDateList, the list filterData hands to the
                // adapter.
                if (choose >= 5 && "1".equals((isSearch ? filterDateList : SourceDateList).get(position).getIsChoose())) {
                    T.showShort(CityToPlaceChooseActivity.this, "最多可选择5个城市哦!");
                }else {
                    if (isSearch) {
                        sortModel = filterDateList.get(position);
                    } else {
                        sortModel = SourceDateList.get(position);
                    }
                    // Toggling keeps choose equal to the number of picked cities: "1" to "0" adds
                    // one, and "0" to "1" removes one.
                    if("1".equals(sortModel.getIsChoose())){
                        choose++;
                        sortModel.setIsChoose("0");
                    } else {
                        choose--;
                        sortModel.setIsChoose("1");
                    }
                    toAdapter.notifyDataSetChanged();
                }
            }
        });


        // filledData counts preset cities into choose, so the counter starts at the number of
        // preset names found in the array.
        SourceDateList = filledData(getResources().getStringArray(R.array.cities));
        Collections.sort(SourceDateList, pinyinComparator);
        toAdapter = new SortToPlaceCityAdapter(CityToPlaceChooseActivity.this, SourceDateList);
        sortListView.setAdapter(toAdapter);
    }

    @Override
    public void setListen() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = String.valueOf(s);
                filterData(search);
            }
        });


    }

    @Override
    public void httpPost(int tag, String msg) {

    }

    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private ListView sortListView;
    private SortToPlaceCityAdapter toAdapter;
    private EditTextWithDel edtSearch;
    private String from = "";
    private List<SortModel> filterDateList;
    /**
     * Set on the first text change and never cleared, so later taps always read filterDateList.
     */
    private boolean isSearch;
    private String city;
    /**
     * Number of picked cities; the click handler stops new picks at 5, but preset cities can start
     * it higher.
     */
    private int choose = 0;


    private void filterData(String filterStr) {
        isSearch = true;
        filterDateList = new ArrayList<SortModel>();
        // Empty text reuses SourceDateList itself rather than a copy, so the sort below sorts the
        // full list in place and taps still land on the shared models.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A city matches when its name contains the text, ignoring case, or when its
                // pinyin from getSelling starts with it.
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        toAdapter.updateListView(filterDateList);
    }

    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            // Every city starts as not picked ("1"); only names found in the city extra become "0"
            // and add to choose.
            sortModel.setIsChoose("1");
            if (isChoose(date[i])) {
                sortModel.setIsChoose("0");
                choose++;
            }
            // The sort letter is set only when the first pinyin character is A–Z; other names get
            // none here.
            String sortString = characterParser.getSelling(date[i]).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    private boolean isChoose(String str) {
        // With no incoming list, nothing is preselected.
        if(!BasicTool.isNotEmpty(city)){
            return false;
        }
        // Wrapping both sides in commas makes this a whole-entry match: for city "Ab,Cd", "Cd" is
        // found in ",Ab,Cd," but "C" is not.
        return ("," + city + ",").contains("," + str + ",");
    }

}
