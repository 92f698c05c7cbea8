/*
 * Lets the user post a text comment on the product whose id arrives as the "pid" extra. initView
 * first requests the user's profile (getMyDatas) to fill userName. The submit button then builds a
 * comment model from pid, the stored mid, the text and that name, and posts it as addcomment. A
 * reply carrying "data" closes the screen.
 */
package com.dravodex.bang.activity.index;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NotBuyApplyActivity extends BaseActivity {
    private JSONObject model;
    private String pid;
    private EditText edtCantent;
    private TextView tvSubmit;
    private String userName;
    /**
     * Request tag for the profile lookup. Every other tag posts the comment, and the submit button
     * uses 1.
     */
    private int USERINFO = 5;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_not_buy_apply);
        // The product id is read here, before any view exists, and is used only when the comment
        // model is built.
        pid = getIntent().getStringExtra("pid");
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        edtCantent = (EditText) findViewById(R.id.tv_add_problem_content);
        tvSubmit = (TextView) findViewById(R.id.tv_user_submit);
        // The profile request starts as soon as the views are found. userName is set only when
        // this reply succeeds, so a submit sent earlier carries whatever userName holds at that
        // moment.
        httpPost(USERINFO, getString(R.string.loading));

    }

    @Override
    public void setListen() {
        edtCantent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button looks enabled only while the field has text. Only the background
                // changes; clicks are still handled and checked in the listener below.
                if (s.length() < 1) {
                    tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
                } else {
                    tvSubmit.setBackgroundResource(R.drawable.yellow_circular_bead_text);
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast instead of sending a request.
                if(BasicTool.isNotEmpty(String.valueOf(edtCantent.getText()))){
                    if(edtCantent.getText().length() > 300){
                        T.showShort(NotBuyApplyActivity.this,"评论字数至多500字哦!");
                    }
                    try {
                        model = new JSONObject();
                        // ParentId and Orderid are fixed at "0", and UserId comes from the stored
                        // mid.
                        model.put("ProductID", pid);
                        model.put("UserId", SPUtil.get(NotBuyApplyActivity.this, "mid", ""));
                        model.put("Content", String.valueOf(edtCantent.getText()));
                        model.put("UserName", userName);
                        model.put("ParentId", "0");
                        model.put("Orderid", "0");
                        // The model is kept in a field because httpPost reads it when it builds
                        // the addcomment request.
                        httpPost(1, getString(R.string.submit_tip));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    T.showShort(NotBuyApplyActivity.this,"请输入评论的内容!");
                }
            }
        });
    }

    @Override
    public void httpPost(final int tag, final String msg) {
        try {

            JSONObject parms;
            // Both requests share the apikey; only the action and its payload differ.
            if (tag == USERINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyDatas");
                parms.put("userid", SPUtil.get(this, "mid", ""));
            } else {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "addcomment");
                parms.put("model", model);
            }
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this,tag,msg) {
                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    // Reads User.UserName. A reply without those keys leaves userName unchanged.
                    if (flag == USERINFO) {
                        try {
                            JSONObject user = jsonObject.getJSONObject("User");
                            userName = user.getString("UserName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Only the presence of "data" is checked: its value is never used, and
                            // a missing key leads to the failure toast.
                            String data = jsonObject.getString("data");
                            T.showShort(NotBuyApplyActivity.this, "发表评论成功!");
                            finish();
                        } catch (JSONException e) {
                            T.showShort(NotBuyApplyActivity.this, "发表评论失败!");
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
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
