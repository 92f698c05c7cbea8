/*
 * Manages the logged-in user's tags through one request method. initView loads the tags. The add
 * button and each tag's long-press dialog store their input in tagTitle or tagId and call httpPost
 * with ADDTAG or DELTAG. httpPost builds the JSON body for that action and posts it through
 * OkHttpHelper. The tag number travels with HUDCallBack and comes back as flag, so onSuccess knows
 * which reply it has; a successful add or delete loads the list again.
 */
package com.dravodex.bang.activity.user;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的标签: lists my tags, adds one from the input, deletes one after a long press and a confirm.
 */
public class UserTagsActivity extends BaseActivity {

    private FlowLayout flTags;
    private EditText edtTag;
    private TextView tvAdd;

    private String tagTitle;//要添加的标签
    private String tagId;//要删除的标签

    /**
     * Request kinds that are passed to HUDCallBack and handed back as flag in onSuccess; they must
     * stay distinct.
     */
    private final int GETTAGS = 1;
    private final int ADDTAG = 2;
    private final int DELTAG = 3;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_tags);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("我的标签");
        tvBack.setText("返回");
    }

    @Override
    public void initView() {
        flTags = (FlowLayout) findViewById(R.id.fl_user_tags);
        edtTag = (EditText) findViewById(R.id.edt_user_tag);
        tvAdd = (TextView) findViewById(R.id.tv_add_user_tag);
        httpPost(GETTAGS, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved in a field because httpPost reads it from there rather than taking it as
                // an argument.
                tagTitle = String.valueOf(edtTag.getText()).trim();
                // A blank or all-space entry is stopped here and never sent.
                if (!BasicTool.isNotEmpty(tagTitle)) {
                    T.showShort(UserTagsActivity.this, "标签内容不能为空哦!");
                    return;
                }
                httpPost(ADDTAG, getString(R.string.submit_tip));
            }
        });
    }

    private void setTags(JSONArray tags) throws JSONException {
        // Clears the old chips first, so a reload after an add or delete does not show tags twice.
        flTags.removeAllViews();
        for (int i = 0; i < tags.length(); i++) {
            final JSONObject tag = tags.getJSONObject(i);
            // Inflated without attaching, then added by addView below once its text and tag are
            // set.
            TextView tvTag = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_user_center_tags, flTags, false);
            tvTag.setText(tag.getString("Title"));
            // The tag's server id is kept on the view and read back when the delete is confirmed.
            tvTag.setTag(tag.getString("Id"));
            tvTag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    new AlertDialog(UserTagsActivity.this).builder().setTitle("温馨提示").setMsg("是否删除该标签?")
                            .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                                @Override
                                public void onClick(View view, Dialog dialog) {
                                    // tagId is set only on confirm, just before the delete request
                                    // reads it.
                                    tagId = String.valueOf(v.getTag());
                                    httpPost(DELTAG, getString(R.string.delete_tip));
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.user_cancel), null).show();
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
            flTags.addView(tvTag);
        }
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = new JSONObject();
        try {
            // Every action carries apikey. The user id comes from the saved "mid" value, which is
            // empty when none is saved.
            parms.put("apikey", BasicTool.getApikey());
            if (tag == GETTAGS) {
                parms.put("action", "getTagDatas");
                parms.put("userid", SPUtil.get(this, "mid", ""));
            } else if (tag == ADDTAG) {
                parms.put("action", "addTag");
                JSONObject model = new JSONObject();
                model.put("UserId", SPUtil.get(this, "mid", ""));
                model.put("Title", tagTitle);
                // The add request sends the model as a JSON string inside the body, not as a
                // nested object.
                parms.put("model", model.toString());
            } else if (tag == DELTAG) {
                parms.put("action", "delTag");
                parms.put("id", tagId);
                parms.put("userid", SPUtil.get(this, "mid", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, nothing is sent.
            return;
        }
        OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                if (flag == GETTAGS) {
                    try {
                        // A reply without a "data" array leaves the current chips as they are.
                        setTags(jsonObject.getJSONArray("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // 与其它界面一致: 有 data 即成功, 为 code "0" 时没有 data
                        jsonObject.getString("data");
                        if (flag == ADDTAG) {
                            // Only an add clears the input; a delete leaves it.
                            edtTag.setText("");
                        }
                        T.showShort(UserTagsActivity.this, flag == ADDTAG ? "添加成功!" : "删除成功!");
                        // Reloads with an empty HUD message after either change.
                        httpPost(GETTAGS, "");
                    } catch (JSONException e) {
                        T.showShort(UserTagsActivity.this, flag == ADDTAG ? "添加失败!" : "删除失败!");
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });
    }
}
