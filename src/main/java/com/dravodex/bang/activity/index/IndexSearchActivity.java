/*
 * Runs a search screen: once the screen starts, it asks the server for hot keywords and shows each
 * one as a tappable tag in a flow layout. Pressing search or Enter in the text field, or tapping a
 * tag, opens MuDiDiChooseActivity with the keyword as the "city" extra, plus fixed "from",
 * "fromType" and "title" extras. initView uses edtSearch, which initTitle looks up, so initTitle
 * has to run first. Only the hot-keyword request is built here. Its reply is handled on the
 * callback and ends in setHotTags.
 */
package com.dravodex.bang.activity.index;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.destination.MuDiDiChooseActivity;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.EditTextWithDel;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexSearchActivity extends BaseActivity{

    private EditTextWithDel edtSearch;
    private TextView tvCancel;
    private FlowLayout flSearch;
    /**
     * Tag for the hot-keyword request. HUDCallBack carries it and hands it back as flag in
     * onSuccess, where it selects the branch.
     */
    private final int GETSEARCHTAGS = 1;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_index_search);
    }

    @Override
    public void initTitle() {
        edtSearch = (EditTextWithDel)findViewById(R.id.edt_search);
        tvCancel = (TextView)findViewById(R.id.tv_search_activity_cancel);
        flSearch = (FlowLayout)findViewById(R.id.fl_hot_search);
    }

    @Override
    public void initView() {
        // Sent before the listeners are attached. The tags arrive later, through the callback.
        httpPost(GETSEARCHTAGS, "");
        edtSearch.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInputFromInputMethod(edtSearch.getWindowToken(), 0);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter check covers hardware keys, and event is null for soft-keyboard
                // actions.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
                    // Appending "" turns the CharSequence into a String. Empty text gives "" and
                    // so takes the toast branch.
                    String destination = v.getText()+"";
                    if(BasicTool.isNotEmpty(destination)){
                        Intent intent = new Intent(IndexSearchActivity.this, MuDiDiChooseActivity.class);
                        intent.putExtra("from", UserCode.TOLINE);
                        intent.putExtra("city", destination);
                        intent.putExtra("fromType", "search");
                        intent.putExtra("title", "");
                        startActivity(intent);
                    }else{
                        T.showShort(IndexSearchActivity.this,"搜索关键字不能为空或空格!");
                    }
                    // The search action is consumed even when the keyword is empty, so the IME's
                    // default handling does not run.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setListen() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        // For any tag other than GETSEARCHTAGS, parms stays null and is posted as it is.
        JSONObject parms = null;
        if(tag == GETSEARCHTAGS){
            try {
                parms = new JSONObject();
                parms.put("apikey",BasicTool.getApikey());
                parms.put("action","getHotKeyWords");
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure while building the JSON skips the request entirely, and no tags are
                // shown.
                return;
            }
        }
        OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this,tag,msg) {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onSuccess(Response response, JSONObject jsonObject,int flag) {
                // Only the hot-keyword flag is handled. Replies for any other flag are ignored.
                switch (flag){
                    case GETSEARCHTAGS:
                        try {
                            // If the "data" array is missing, a JSONException is thrown and
                            // printed, and flSearch stays empty.
                            setHotTags(jsonObject.getJSONArray("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {}
        });
    }

    /**
     * Inflates one TextView per array element and appends it to flSearch without removing existing
     * children, so calling this twice would show each tag twice. A missing "Title" in any element
     * throws and stops the loop, and the tags added before it remain.
     */
    private void setHotTags(JSONArray jsonArray) throws JSONException {
        if(jsonArray != null){
            for (int i = 0;i<jsonArray.length();i++){
                JSONObject jobj = jsonArray.getJSONObject(i);
                // attachToRoot is false, so flSearch's layout params apply but the view is added
                // explicitly further down.
                TextView tvHotTag = (TextView)LayoutInflater.from(this).inflate(R.layout.tv_index_search,flSearch,false);
                tvHotTag.setText(jobj.getString("Title"));
                // The keyword is stored as the view's tag. The shared click handler reads it back
                // through view.getTag() instead of capturing loop variables.
                tvHotTag.setTag(jobj.getString("Title"));
                tvHotTag.setClickable(true);
                tvHotTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(IndexSearchActivity.this, MuDiDiChooseActivity.class);
                        intent.putExtra("from", UserCode.TOLINE);
                        intent.putExtra("city", view.getTag()+"");
                        intent.putExtra("fromType", "search");
                        intent.putExtra("title", "");
                        startActivity(intent);
                    }
                });
                flSearch.addView(tvHotTag);
            }
        }
    }
}
