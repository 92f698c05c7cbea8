/*
 * Shows a user's photos in a pull-to-refresh grid, loaded one page at a time through OkHttpHelper
 * with the "getPhoto" action. initView asks for the first page, onRefresh resets to page 1, and
 * onLoadMore moves on to the next page. The isFreshing and isLoadMore flags record which pull
 * started a request, so the callback knows which animation to finish. On success setPhotos merges
 * the page into the shared photos list and refreshes the one adapter bound to it. Tapping a tile
 * opens ImagePagerActivity on every loaded photo at that index.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableGridView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : 用户中心个人相册
 */
public class UserCenterPhotosFrag extends BaseFrag implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Inflated in setContent; initView looks up all of its widgets in it, so setContent has to run
     * first.
     */
    private View view;
    private TextView tvShowMore;
    /**
     * page is 1-based; size is both the page size sent to the server and the threshold setPhotos
     * uses to decide whether more pages exist.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Set by onRefresh and onLoadMore and cleared when that request ends; the first load from
     * initView sets neither, so no pull animation is finished for it.
     */
    private boolean isFreshing = false;
    private boolean isLoadMore = false;
    private PullToRefreshLayout pullFresh;
    private LinearLayout lyUserPhotosEmpty;
    private PullableGridView pullGridView;
    /**
     * Null until the first response arrives, then holds every loaded page in order. The adapter
     * keeps this same instance, so it is only cleared and appended to, never replaced.
     */
    private List<Map<String, Object>> photos;
    private CommAdapter adapter;
    /**
     * Request tag passed to HUDCallBack and returned as flag in onSuccess.
     */
    private final int GETLIST = 1;
    private Context context;
    private String userId;

    public UserCenterPhotosFrag() {
    }

    /**
     * context is used for requests, image URLs and intents, and is later cast to Activity in the
     * adapter. When the system re-creates the fragment through the no-arg constructor, setContent
     * takes context from the activity and userId from the arguments set here.
     */
    public UserCenterPhotosFrag(Context context, String userId) {
        this.context = context;
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null context means the no-argument constructor was used, so both values have to be
        // restored here.
        if (context == null) {
            context = getActivity();
            userId = getArguments().getString("userId");
        }
        view = inflater.inflate(R.layout.frag_user_center_photos, container, false);
        return view;
    }


    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        lyUserPhotosEmpty = (LinearLayout) view.findViewById(R.id.ly_user_photos_empty);
        pullFresh = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh_photos);
        pullGridView = (PullableGridView) view.findViewById(R.id.pull_GridView_photos);
        tvShowMore = (TextView) view.findViewById(R.id.tv_show_more_down);

        // Only this first load passes the loading text as msg; loads started by a pull pass an
        // empty string.
        httpPost(GETLIST, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        pullFresh.setOnRefreshListener(this, true);
        pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // URLs are built for every loaded photo, not just the tapped one, so the pager can
                // swipe through them all. position indexes this array because grid cells map one
                // to one onto photos.
                String[] imgs = new String[photos.size()];
                for (int i = 0; i < imgs.length; i++) {
                    imgs[i] = BasicTool.getImageUrl(context, photos.get(i).get("Imgurl") + "");
                }
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("image_urls", imgs);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });


    }

    @Override
    public void httpPost(int tag, String msg) {
        // Only GETLIST builds a body; any other tag posts null.
        JSONObject json = null;
        try {
            if (tag == GETLIST) {
                json = new JSONObject();
                json.put("apikey", BasicTool.getApikey());
                json.put("action", "getPhoto");
                json.put("page", page);
                json.put("size", size);
                json.put("from", "1");
                json.put("userid", userId);
            }
            OkHttpHelper.getInstance().post(context, json, new HUDCallBack<JSONObject>(context, tag, msg) {
                @Override
                public void onSuccess(Response res, JSONObject jsonObject, int flag) {
                    // HUDCallBack echoes back the tag it was built with, so flag tells which
                    // request answered.
                    if (flag == GETLIST) {
                        // The pull state is cleared before "data" is parsed, so a reply without
                        // "data" still stops the animation.
                        if (isLoadMore) {
                            isLoadMore = false;
                            pullFresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        if (isFreshing) {
                            isFreshing = false;
                            pullFresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                        try {
                            setPhotos(jsonObject.getJSONArray("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Response res, int code,Exception e) {
                    loadFailed();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    loadFailed();
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request ends the pull animation as failed; a failed load-more gives its page back,
     * so the next pull asks for the same page again.
     */
    private void loadFailed() {
        if (isLoadMore) {
            isLoadMore = false;
            page--;
            pullFresh.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
        if (isFreshing) {
            isFreshing = false;
            pullFresh.refreshFinish(PullToRefreshLayout.FAIL);
        }
    }

    private void setPhotos(JSONArray data) throws JSONException {
        if (data != null) {
            // The empty view appears only when the first page is empty; an empty later page leaves
            // the grid as it is.
            if (page == 1 && data.length() == 0) {
                lyUserPhotosEmpty.setVisibility(View.VISIBLE);
            } else {
                lyUserPhotosEmpty.setVisibility(View.GONE);
                pullFresh.setVisibility(View.VISIBLE);
            }
            // A short page is treated as the last one. With size 10, a reply of 7 turns off
            // pull-up and hides the show-more hint. A full reply of 10 keeps pull-up on, even if
            // the next page turns out to be empty.
            if (data.length() < size) {
                pullGridView.setPullUp(false);
                tvShowMore.setVisibility(View.GONE);
            } else {
                pullGridView.setPullUp(true);
                tvShowMore.setVisibility(View.VISIBLE);
            }
        }
        if (photos == null) {
            photos = BasicTool.jsonArrToList(data);
        } else {
            // A response for page 1 replaces what is shown; any later page is appended.
            if (page == 1) {
                photos.clear();
            }
            photos.addAll(BasicTool.jsonArrToList(data));
        }
        // The adapter is built once over photos; later responses only notify it, since they change
        // the same list.
        if (adapter == null) {
            adapter = new CommAdapter(context, photos, R.layout.item_user_photo) {
                @Override
                public void convert(CommViewHolder holder, Map item) {
                    ImageView iv = (ImageView) holder.getView(R.id.user_photo);
                    // context is cast to Activity here, so it has to be an Activity when rows are
                    // drawn.
                    ComParamsSet.setItemImg((Activity) context, iv);

                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(context, item.get("Imgurl") + ""),
                            iv, BaseApplication.overOptions);
                }
            };
            pullGridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pulling down always restarts from the first page; setPhotos clears the list when that
        // reply arrives.
        page = 1;
        isFreshing = true;
        httpPost(GETLIST, "");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request goes out; loadFailed takes it back if the
        // request fails.
        page++;
        isLoadMore = true;
        httpPost(GETLIST, "");
    }
}
