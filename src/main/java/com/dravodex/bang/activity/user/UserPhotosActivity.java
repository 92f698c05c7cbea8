/*
 * Shows the user's photo album as a paged grid with pull-to-refresh, upload and batch delete.
 * GETLIST sends "getPhoto" with page and size. setPhotos then replaces the list when page is 1, or
 * appends to it otherwise, and switches between the empty view and the grid. Each item carries an
 * "isChoose" flag, "1" for unchosen and "0" for chosen. The openDeal toggle shows the checkboxes
 * that flip this flag, and getChooseId joins the chosen Ids for a confirmed "delPhotos" request.
 * Images returned from the gallery are scaled, saved to external storage and uploaded one request
 * each; the reply for the last index reloads page 1.
 */
package com.dravodex.bang.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableGridView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.File;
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
 * Description : 用户相册
 */

public class UserPhotosActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener , View.OnClickListener {

    private LinearLayout lyUserPhotosEmpty;
    private LinearLayout lyUserPhotoAdd;

    private PullToRefreshLayout pullFresh;
    private PullableGridView pullGridView;
    private TextView openDeal;//批量删除

    private ImageView tvAdd ;
    private ImageView tvDelete;

    private TextView tvShowDown;//我的相册显示“查看更多...”

    /**
     * True while batch-delete checkboxes are shown; it is reset to false whenever page 1 is
     * loaded.
     */
    private boolean isShow;
    /**
     * The same list instance backs the adapter, so changes made to it become visible through
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> photos;
    private CommAdapter adapter;

    /**
     * Raised by onLoadMore and set back to 1 by refresh, delete and upload.
     */
    private int page = 1 ;//当前页
    private int size = 10 ;//每页个数
    /**
     * Set true by onRefresh or onLoadMore; the GETLIST reply reads them to end the matching pull
     * animation.
     */
    private boolean isFreshing = false;
    private boolean isLoadMore = false;
    private final int GETLIST = 1;
    private final int DELECTPHOTO = 2;
    /**
     * Comma-separated Ids built by getChooseId and read by the DELECTPHOTO request.
     */
    private StringBuffer photoIds = null;
    /**
     * Paths picked in the gallery; its size tells httpPostPic which upload reply is for the last
     * file.
     */
    private List<String> photoStr;
    private int cartPosition;
    
    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_photos);
    }

    @Override
    public void initTitle() {
        TextView tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        openDeal = (TextView) findViewById(R.id.tv_unload_problem);
        tvTitleName.setText("我的相册");
    }

    @Override
    public void initView() {
        lyUserPhotosEmpty = (LinearLayout) findViewById(R.id.ly_user_photos_empty);
        lyUserPhotoAdd = (LinearLayout) findViewById(R.id.ly_user_photo_add);
        pullFresh = (PullToRefreshLayout) findViewById(R.id.pull_refresh_photos);
        pullGridView = (PullableGridView) findViewById(R.id.pull_GridView_photos);

        tvAdd = (ImageView) findViewById(R.id.tv_user_photos_add);
        tvDelete = (ImageView) findViewById(R.id.tv_user_photos_delete);

        tvShowDown = (TextView)findViewById(R.id.tv_show_more_down);
        
        // The first page loads here, not in onResume, so returning from another screen does not
        // reload the album.
        httpPost(GETLIST,getString(R.string.loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setPhotos(JSONArray data) throws JSONException{
        // The empty view appears only when the first page is empty; an empty later page keeps the
        // grid visible.
        if (page == 1 && data.length() == 0){
            lyUserPhotosEmpty.setVisibility(View.VISIBLE);
            pullFresh.setVisibility(View.GONE);
        }else{
            lyUserPhotosEmpty.setVisibility(View.GONE);
            pullFresh.setVisibility(View.VISIBLE); 
        } 

            
        // A short page marks the end. Example: with size 10, a reply of 7 items turns pull-up off
        // and hides "查看更多". A reply of exactly 10 keeps pull-up on, so the next pull may return 0
        // items.
        if (data.length() < size){
            pullGridView.setPullUp(false);
            tvShowDown.setVisibility(View.GONE);
        }else{
            pullGridView.setPullUp(true);
            tvShowDown.setVisibility(View.VISIBLE);
        }
        // A fresh first page leaves batch mode; after a delete, the openDeal label is reset in the
        // reply handler.
        if (page == 1){
            isShow = false;
        }
        // Every item is marked unchosen on the JSON objects before conversion, so the maps carry
        // the flag.
        for (int i = 0; i < data.length(); i++) {
            data.getJSONObject(i).put("isChoose", "1");
        }
        // The first reply creates the list; later replies change that same instance so the adapter
        // keeps seeing it.
        if (photos == null) {
            photos = BasicTool.jsonArrToList(data);
        } else {
            // Page 1 replaces the contents, while any later page is appended.
            if (page == 1){
                photos.clear();
            }
            photos.addAll(BasicTool.jsonArrToList(data));
        }

        if (adapter == null) {
            adapter = new CommAdapter(UserPhotosActivity.this, photos, R.layout.item_user_photo) {
                @Override
                public void convert(CommViewHolder holder, final Map item) {
                    ImageView imageView = (ImageView)holder.getView(R.id.user_photo);
                    CheckBox cbChoose = (CheckBox)holder.getView(R.id.cb_choose_user_photo);
                    
                    ComParamsSet.setItemImg(UserPhotosActivity.this,imageView);
                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(UserPhotosActivity.this,item.get("Imgurl")+""), imageView, BaseApplication.smallPhoto);
                    // The checkbox state comes from the map, and its listener flips the map value,
                    // so a choice survives cell reuse while scrolling.
                    if (isShow){
                        cbChoose.setVisibility(View.VISIBLE);
                        cbChoose.setChecked("0".equals(item.get("isChoose")));
                        cbChoose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object isChoose = item.get("isChoose");
                                if ("1".equals(isChoose)){
                                    item.put("isChoose", "0");
                                }else if ("0".equals(isChoose)){
                                    item.put("isChoose", "1");
                                }
                            }
                        });
                    }else {
                        cbChoose.setVisibility(View.GONE);
                    }
                }
            };
            pullGridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void setListen() {
        pullFresh.setOnRefreshListener(this, true);
        tvAdd.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        //批量删除
        openDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow = !isShow;
                // Setting the same adapter again makes every cell rebind with the new isShow
                // value.
                pullGridView.setAdapter(adapter);
                if (isShow == true){
                    openDeal.setText("批量完成");
                }else{
                    openDeal.setText("批量删除");
                }
            }
        });

        //浏览大图
        pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds URLs for every loaded photo in list order, so the pager can swipe through
                // all of them, starting at the tapped position.
                String[] images = new String[photos.size()];
                for (int i = 0; i < images.length; i++) {
                    images[i] = BasicTool.getImageUrl(UserPhotosActivity.this,photos.get(i).get("Imgurl") + "");
                }
                Intent intent = new Intent(UserPhotosActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", images);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });
        
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            if (tag == GETLIST){
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getPhoto");
                parms.put("page", page);
                parms.put("size", size);
                parms.put("from","1");
                parms.put("userid", SPUtil.get(UserPhotosActivity.this,"mid",""));
            }else if (tag == DELECTPHOTO ){//删除图片
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "delPhotos");
                // photoIds must already be filled; this request is only sent from the confirm
                // dialog in getChooseId.
                parms.put("ids", photoIds.toString());

                parms.put("userid", SPUtil.get(UserPhotosActivity.this,"mid",""));
            }
        }catch (JSONException e){
            e.printStackTrace();
            return;
        }

        OkHttpHelper.getInstance().post(UserPhotosActivity.this, parms, new HUDCallBack<JSONObject>(this,tag,msg) {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // Network failures are sent on to onError, so a failed request ends the pull
                // animation and rolls back page as an error reply does.
                onError(null, 0, e);
            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                if (flag == GETLIST){
                    if (isLoadMore){
                        pullFresh.loadmoreFinish(0);
                    }
                    if (isFreshing){
                        pullFresh.refreshFinish(0);
                    }
                    try {
                        setPhotos(jsonObject.getJSONArray("data"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else {
                    try {
                        String data = jsonObject.getString("data");
                        // Any non-empty "data" counts as success; an empty value gives no toast
                        // and no reload.
                        if (BasicTool.isNotEmpty(data)){
                            T.showShort(UserPhotosActivity.this,"删除成功!");
                            // The reload of page 1 clears isShow in setPhotos, and the label is
                            // reset here to match.
                            openDeal.setText("批量删除");
                            page = 1;
                            httpPost(GETLIST,getString(R.string.loading));
                        }
                    }catch (JSONException e){
                        T.showShort(UserPhotosActivity.this,"删除失败!");
                    }

                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                if (flag == GETLIST){
                    // The pull ends as failed, and a page that did not come is asked for again
                    // by the next pull-up (only pull-up asks for a page past 1).
                    if (isLoadMore){
                        pullFresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    if (isFreshing){
                        pullFresh.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                    if (page > 1){
                        page--;
                    }
                }
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh always restarts from the first page, which makes setPhotos clear the list.
        page = 1;
        isFreshing = true;
        httpPost(GETLIST,"");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is raised before the request is sent; onError lowers it again if the load fails.
        page = page + 1;
        isLoadMore = true;
        httpPost(GETLIST,"");
    }

    @Override
    public void onClick(View v) {
        if (v == null){
            return;
        }

        switch (v.getId()){
            case R.id.tv_user_photos_add://跳转到相册界面

                // The gallery opens in single-select mode, so maxNum has no effect here.
                int maxNum = 9;
                boolean isMultiple = false;// （true）多选，（false）单选
                String[] type = new String[]{"image","image/png"};
                // onActivityResult does not compare the request code, so any returned Intent with
                // a "PHOTOS" list is uploaded.
                GalleryActivity.openActivity(UserPhotosActivity.this, type, isMultiple,  maxNum, 1001);
                break;
            case R.id.tv_user_photos_delete:
                getChooseId();
                break;
        }
    }

    /**
     * position is the file's index in photoStr, which lets the success handler recognise the last
     * file.
     */
    public void httpPostPic(final int position, File file,String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "addImg");

            JSONObject model = new JSONObject();
            model.put("UserId", SPUtil.get(UserPhotosActivity.this, "mid",""));
            model.put("FromType", "1");
            // As with "setuser", the model travels as a JSON string.
            parms.put("model", model.toString());
            List<File> files = new ArrayList<File>();
            files.add(file);
            OkHttpHelper.getInstance().postPic(UserPhotosActivity.this, parms, files, new HUDCallBack<JSONObject>(this, 1, msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        String data = jsonObject.getString("data");
                        // Example: with three picked photos, only the reply for position 2 shows
                        // the toast and reloads page 1; the other replies stay silent.
                        if (BasicTool.isNotEmpty(data) && position == photoStr.size() -1){
                            T.showShort(context,"上传成功!");
                            page = 1;
                            httpPost(GETLIST,getString(R.string.loading));
                        }
                    } catch (JSONException e) {
                        T.showShort(context,"上传失败!");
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null){
            // The gallery result is read as a List<String> of file paths under the "PHOTOS" key.
            photoStr = (List<String>)data.getSerializableExtra("PHOTOS");
            if (photoStr != null && photoStr.size() != 0){
                for (int i = 0; i < photoStr.size() ; i++) {
                    File file = new File(photoStr.get(i));
                    // Each image is decoded with the 1000, 1000 arguments and saved under a
                    // millisecond-timestamp name in the external storage root; this saved copy is
                    // what gets uploaded.
                    File saveFile = BasicTool.saveFile(BasicTool.getBitmapFromFile(file, 1000, 1000), Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                    httpPostPic(i,saveFile, getString(R.string.upload_img));
                }
                // The grid is shown right away, before any upload reply arrives.
                lyUserPhotosEmpty.setVisibility(View.GONE);
                pullFresh.setVisibility(View.VISIBLE);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // 批量删除图片
    private void getChooseId() {
        // A new buffer each time keeps Ids from an earlier attempt out of this request.
        photoIds = new StringBuffer();
        // 列表尚未加载时没有可删除的图片
        if (photos != null && photos.size() >= 1) {
            Map<String, Object> stringObjectMap = null;
            for (int i = 0; i < photos.size(); i++) {
                stringObjectMap = photos.get(i);
                Object isChoose = stringObjectMap.get("isChoose");
                if ("0".equals(isChoose)) {
                    // Example: if Ids 5 and 8 are chosen, the buffer becomes "5,8,", and the
                    // trailing comma is removed below to give "5,8".
                    photoIds.append(stringObjectMap.get("Id") + ",");
                }
            }
            // Nothing is chosen, so only a toast is shown and no request is sent.
            if (photoIds.length() < 1) {
                T.showShort(UserPhotosActivity.this, "未选中要删除的图片!");
            } else {
                if (photoIds.toString().endsWith(",")) {
                    photoIds.deleteCharAt(photoIds.length() - 1);
                }
                new AlertDialog(UserPhotosActivity.this).builder().setTitle("温馨提示").setMsg("是否删除所选中的图片?")
                        .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                httpPost(DELECTPHOTO, getString(R.string.delete_tip));
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.user_cancel), null).show();
            }
        }

    }
    
}
