/*
 * Shows a grid of destination cities loaded from the server and opens a destination chooser for a
 * tapped city, or the search screen from the search bar. initView uses the view that setContent
 * inflated. It creates an empty list, binds it to the grid through a CommAdapter, and then posts
 * the "getDestination" request. The success callback appends the returned "Items" rows to that
 * same list and notifies the adapter, so the grid fills in place. A tapped cell passes the "Title"
 * of its row to MuDiDiChooseActivity.
 */
package com.dravodex.bang.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.destination.MuDiDiChooseActivity;
import com.dravodex.bang.activity.index.IndexSearchActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:目的地Frag
 */
public class MuDiDiFragment extends BaseFrag {

    private View view;
    private GridView gvMuDiDi;
    private LinearLayout lySearch;
    /**
     * Shared by the adapter, which draws from it, the success callback, which appends to it, and
     * the click listener, which indexes into it by grid position.
     */
    private List<Map<String,Object>> list;
    private CommAdapter adapter;
    private Context context;

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_mudidi, container, false);
        // The host activity; the adapter later casts it to Activity for the city icon setup.
        context = getActivity();
        return view;
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        // The list must exist before getAdapter runs, because the adapter is built on this list
        // object and later responses fill it.
        list = new ArrayList<>();
        gvMuDiDi = (GridView) view.findViewById(R.id.gv_mudidi_index);
        lySearch= (LinearLayout) view.findViewById(R.id.rl_index_search);
        adapter = getAdapter();
        gvMuDiDi.setAdapter(adapter);
        // Tag 1 selects the destination-list parameters below, and the same tag comes back as the
        // flag in onSuccess.
        httpPost(1,getString(R.string.loading));
    }

    private CommAdapter getAdapter() {

        return new CommAdapter(context,list,R.layout.item_mudidi_index) {
            @Override
            public void convert(CommViewHolder holder, Map item) {
                // String.valueOf turns a missing "Title" into the text "null" instead of throwing.
                holder.setText(R.id.tv_city_name,String.valueOf(item.get("Title")));
                ImageView icon = holder.getView(R.id.iv_city_icon);
                ComParamsSet.setMuDiDiCityIcon((Activity) context,icon);
                String url = BasicTool.getImageUrl(context,String.valueOf(item.get("ImgUrl")));
                BaseApplication.imageLoader.displayImage(url,icon,BaseApplication.smallPhoto);
            }
        };
    }

    @Override
    public void setListen() {
        gvMuDiDi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context,MuDiDiChooseActivity.class);
                intent.putExtra("from",UserCode.TOLINE);
                // Position i indexes the same list the adapter draws from, so the title matches
                // the tapped cell.
                intent.putExtra("title",String.valueOf(list.get(i).get("Title")));
                intent.putExtra("fromType","mudidiCIty");
                startActivity(intent);
            }
        });
        lySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IndexSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        try {
            JSONObject parms = new JSONObject();
            // Only tag 1 fills in parameters; any other tag posts an empty JSON object.
            switch (tag) {
                case 1:
                    parms.put("apikey",BasicTool.getApikey());
                    parms.put("action","getDestination");
                    break;
            }
            OkHttpHelper.getInstance().post(context, parms , new HUDCallBack<JSONObject>(context,tag,msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    switch (flag) {
                        case 1:
                            try {
                                JSONArray data = jsonObject.getJSONArray("Items");
                                // The rows are appended, not swapped in, so a second successful
                                // tag-1 response adds a second copy of every city.
                                list.addAll(BasicTool.jsonArrToList(data));
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
