/*
 * Edits either the user name or the sex, chosen by the "type" extra, and saves the change with a
 * "setuser" request. setContent reads the mode and the current value, initTitle tags the save
 * button "1" or "2" to match, and initView shows only the matching input. A name is checked
 * locally, then with "existuser", and saved only when that reply's "code" is "0"; a sex is picked
 * with three radio buttons that move a check-mark drawable and set the sex field, and is saved
 * directly. A "data" of "success" closes the screen.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class UserAmendNameActivity extends BaseActivity implements View.OnClickListener {


    private EditText edtUserName;
    private RadioButton rbMen, rbWoMen, rbSecrecy;

    /**
     * type keeps the int default 0 when the extra is neither "name" nor "sex".
     */
    private int type;//0用户名 ；1 性别
    private String name;
    private String sex;

    /**
     * Request tags passed to httpPost and handed back to onSuccess as msgTag.
     */
    private final int AMENDNAME = 1;
    private final int AMENDSEX = 2;
    private final int ISHAVENAME = 3;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_amend_name);
        Intent intent = getIntent();
        // The same "value" extra prefills the name or preselects the sex, depending on type.
        String typeStr = intent.getStringExtra("type");
        if ("name".equals(typeStr)) {
            type = 0;
            name = intent.getStringExtra("value");
        } else if ("sex".equals(typeStr)) {
            type = 1;
            sex = intent.getStringExtra("value");
        }
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        TextView tvSave = (TextView) findViewById(R.id.tv_unload_problem);
        if (type == 0) {
            tvTitle.setText("修改用户名");
            tvBack.setText("返回");
            tvSave.setText("保存");
            // The tag, not type, tells the click listener which save to run.
            tvSave.setTag("1");
        } else if (type == 1) {
            tvTitle.setText("修改性别");
            tvBack.setText("返回");
            tvSave.setText("保存");
            tvSave.setTag("2");
        }
        tvSave.setOnClickListener(new View.OnClickListener() {//保存
            @Override
            public void onClick(View v) {
                if (v.getTag().equals("1")) {
                    name = String.valueOf(edtUserName.getText()).trim();
                    if (!BasicTool.isNotEmpty(name)) {
                        T.showShort(UserAmendNameActivity.this, "请输入用户名字!");
                        return;
                    } else if (!(name.length() >= 4 && name.length() <= 20)) {
                        T.showShort(UserAmendNameActivity.this, "用户名为4-20个字符!");
                        return;
                    }
                    // A name is checked with existuser first; setuser is sent only from that
                    // reply.
                    httpPost(ISHAVENAME, getString(R.string.submit_tip));
                } else if (v.getTag().equals("2")) {
                    // Sex is sent as it stands: the incoming value, unless a radio button click
                    // replaced it.
                    httpPost(AMENDSEX, getString(R.string.submit_tip));
                }
            }
        });
    }

    @Override
    public void initView() {
        LinearLayout lyName = (LinearLayout) findViewById(R.id.ly_amend_user_name);
        RadioGroup rgSex = (RadioGroup)findViewById(R.id.ly_amend_user_sex);
        edtUserName = (EditText) findViewById(R.id.edt_user_name);
        rbMen = (RadioButton) findViewById(R.id.rb_men);
        rbWoMen = (RadioButton) findViewById(R.id.rb_women);
        rbSecrecy = (RadioButton) findViewById(R.id.rb_secrecy);
        if (type == 0) {
            lyName.setVisibility(View.VISIBLE);
            // The field is prefilled with the incoming name, so saving without edits resubmits it.
            edtUserName.setText(name);
            rgSex.setVisibility(View.GONE);
        } else if (type == 1) {
            rgSex.setVisibility(View.VISIBLE);
            lyName.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListen() {
        rbMen.setOnClickListener(this);
        rbWoMen.setOnClickListener(this);
        rbSecrecy.setOnClickListener(this);
        // The incoming sex only sets the check-mark drawable on the right of its button; a value
        // matching none of the three leaves every button unmarked.
        if ("男".equals(sex)) {
            rbMen.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.rb_gouxuan), null);
        } else if ("女".equals(sex)) {
            rbWoMen.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.rb_gouxuan), null);
        } else if ("保密".equals(sex)) {
            rbSecrecy.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.rb_gouxuan), null);
        }
    }

    @Override
    public void httpPost(final int tag, String msg) {
        JSONObject parms = null;
        try {
            if (tag == AMENDNAME) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setuser");
                // setuser gets the model as a JSON string holding Id, from the stored "mid", and
                // only the changed field.
                JSONObject model = new JSONObject();
                model.put("Id", SPUtil.get(this, "mid", ""));
                model.put("UserName", name);
                parms.put("model", model.toString());
            } else if (tag == AMENDSEX) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setuser");
                JSONObject model = new JSONObject();
                model.put("Id", SPUtil.get(this, "mid", ""));
                model.put("Sex", sex);
                parms.put("model", model.toString());
            } else if (tag == ISHAVENAME) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "existuser");
                // The trimmed name is looked up under the "username" key.
                parms.put("username", name);
            }
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int msgTag) {
                    if (msgTag == ISHAVENAME) {
                        try {
                            // A "code" of "0" means the name is free and the save follows with an
                            // empty msg; a reply without "code" throws and is reported as taken;
                            // any other code shows nothing.
                            if ("0".equals(jsonObject.getString("code"))) {
                                httpPost(AMENDNAME, "");
                            }
                        } catch (JSONException e) {
                            T.showShort(UserAmendNameActivity.this, "用户名已被注册!");
                        }
                    } else {
                        try {
                            // This branch is shared by name and sex saves: a missing "data" or one
                            // other than "success" counts as failure.
                            if (!"success".equals(jsonObject.getString("data"))) {
                                T.showShort(UserAmendNameActivity.this, "修改失败!");
                                return;
                            }
                            T.showShort(UserAmendNameActivity.this, "修改成功!");
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(UserAmendNameActivity.this, "修改失败!");
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // Each button sets sex and draws the check mark on itself while clearing it from the other
        // two, so after any click exactly one button is marked; the RadioGroup's own checked state
        // is not read.
        if (v.getId() == R.id.rb_men) {
            sex = "男";
            rbMen.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.rb_gouxuan), null);
            rbWoMen.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rbSecrecy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (v.getId() == R.id.rb_women) {
            sex = "女";
            rbWoMen.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.rb_gouxuan), null);
            rbMen.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rbSecrecy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (v.getId() == R.id.rb_secrecy) {
            sex = "保密";
            rbSecrecy.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.rb_gouxuan), null);
            rbWoMen.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rbMen.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
