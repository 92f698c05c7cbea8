/*
 * Offers a pick list of countries with their dialling codes. initView splits each "name,code"
 * resource item into a map, and CommAdapter rows show those maps through convert. A row tap sends
 * that map's two values back to the caller and finishes the screen.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.UserCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择国家/地区: lists R.array.country_codes ("name,code" items); a tap answers result 59 with
 * extras "name" and "code" (e.g. "+86") and closes the screen. Started for result 58.
 */
public class CountryCodeActivity extends BaseActivity {
    private ListView lvCountry;
    /**
     * One map per country with keys "name" and "code"; row positions in the list view are indexes
     * into this list.
     */
    private final List<Map<String, Object>> list = new ArrayList<>();

    @Override
    public void setContent() {
        setContentView(R.layout.activity_country_code);
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        lvCountry = (ListView) findViewById(R.id.lv_country_code);
        for (String item : getResources().getStringArray(R.array.country_codes)) {
            // Each item needs at least one comma; "Name,+86" gives the name "Name" and the code
            // "+86".
            String[] parts = item.split(",");
            Map<String, Object> map = new HashMap<>();
            map.put("name", parts[0]);
            map.put("code", parts[1]);
            list.add(map);
        }
        lvCountry.setAdapter(new CommAdapter<String>(this, list, R.layout.item_country_code) {
            @Override
            public void convert(CommViewHolder holder, Map<String, Object> item) {
                // String concatenation turns a missing value into the text "null" rather than
                // failing.
                holder.setText(R.id.tv_country_name, "" + item.get("name"));
                holder.setText(R.id.tv_country_code, "" + item.get("code"));
            }
        });
    }

    @Override
    public void setListen() {
        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Both values go back as Strings under the same keys the rows use.
                intent.putExtra("name", "" + list.get(position).get("name"));
                intent.putExtra("code", "" + list.get(position).get("code"));
                setResult(UserCode.RETURNCOUNTYRES, intent);
                finish();
            }
        });
    }

    @Override
    public void httpPost(int tag, String hudMsg) {
    }
}
