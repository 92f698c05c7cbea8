/*
 * Stand-in for JDAddressSelector (chihane.jdaddressselector): a bottom dialog that picks province,
 * city and county in turn from the small data file assets/jd_address.json
 * ([{"name":..,"cities":[{"name":..,"counties":[..]}]}]).
 */
package chihane.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;

public class BottomDialog extends Dialog {

    private final TextView header;
    private final ArrayAdapter<String> adapter;
    private OnAddressSelectedListener listener;
    private JSONArray level;      // the entries now listed
    private Province province;
    private City city;

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        header = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        root.addView(header);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2));
        setContentView(root);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            InputStream in = context.getAssets().open("jd_address.json");
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            showLevel(new JSONArray(json), "请选择省份");
        } catch (Exception e) {
            throw new IllegalStateException("jd_address.json", e);
        }
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private void showLevel(JSONArray entries, String prompt) throws JSONException {
        level = entries;
        header.setText((province == null ? "" : province.name + " ") + (city == null ? "" : city.name + " ") + prompt);
        adapter.clear();
        for (int i = 0; i < entries.length(); i++) {
            Object entry = entries.get(i);
            adapter.add(entry instanceof JSONObject ? ((JSONObject) entry).getString("name") : (String) entry);
        }
    }

    private void pick(int position) {
        try {
            // Picks only move forward: once a province and then a city are set they are never
            // cleared, so this stub offers no way back to an earlier level, unlike the library's
            // selector, whose level tabs reopen a choice.
            if (province == null) {
                province = new Province();
                province.name = level.getJSONObject(position).getString("name");
                showLevel(level.getJSONObject(position).getJSONArray("cities"), "请选择城市");
            } else if (city == null) {
                city = new City();
                city.name = level.getJSONObject(position).getString("name");
                showLevel(level.getJSONObject(position).getJSONArray("counties"), "请选择区县");
            } else {
                County county = new County();
                county.name = level.getString(position);
                if (listener != null) {
                    listener.onAddressSelected(province, city, county, null);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
