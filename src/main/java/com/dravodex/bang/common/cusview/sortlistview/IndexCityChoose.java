package com.dravodex.bang.common.cusview.sortlistview;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.utils.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页选择城市: the cities of the "cities" array in pinyin order with a letter index, the city the
 * home tab shows ticked. Tapping a city answers result 0x02 with extra "city".
 */
public class IndexCityChoose extends BaseActivity {

    private ListView lvCity;
    private SideBar sideBar;
    private SortToPlaceCityAdapter adapter;
    private List<SortModel> cities;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_index_city_choose);
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        lvCity = (ListView) findViewById(R.id.lv_index_city);
        sideBar = (SideBar) findViewById(R.id.sb_index_city);
        String current = String.valueOf(SPUtil.get(this, "locationCity", ""));
        cities = new ArrayList<SortModel>();
        for (String name : getResources().getStringArray(R.array.cities)) {
            SortModel model = new SortModel();
            model.setName(name);
            model.setIsChoose(name.equals(current) ? "0" : "1");
            String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                model.setSortLetters(letter);
            }
            cities.add(model);
        }
        Collections.sort(cities, new PinyinComparator());
        adapter = new SortToPlaceCityAdapter(this, cities);
        lvCity.setAdapter(adapter);
    }

    @Override
    public void setListen() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvCity.setSelection(position);
                }
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("city", cities.get(position).getName());
                setResult(0x02, intent);
                finish();
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
    }
}
