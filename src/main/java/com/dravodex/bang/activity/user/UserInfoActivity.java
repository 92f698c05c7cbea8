/*
 * Shows the signed-in user's profile and lets them change their home region. On every resume,
 * httpPost sends a "getMyDatas" request for the stored "mid". setUserInfoData then fills the views
 * and icon from the reply's "User" object and caches several of its fields in SPUtil. Tapping a
 * row opens a separate screen for name, sex, tags, introduction or guide application, or opens a
 * bottom address dialog. Picking an address sets Vhometown and Area and sends "setuser"; a
 * "success" reply triggers a fresh profile load. Both request kinds share httpPost and are told
 * apart by the tag that HUDCallBack hands back as flag.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.common.cusview.CircularImageView;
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

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener {

    //头像，手机，姓名，性别
    private CircularImageView cvIcon;
    private TextView tvUserPhone;
    private TextView tvUserName;
    private TextView tvUserSex;
    private TextView tvUserPlace;
    private TextView tvUserTags;
    private TextView tvUserIntroduce;
    private TextView tvUserIndigene;
    /**
     * Set only in onAddressSelected and sent only by the EDTINFO request, so it stays null until
     * an address has been picked.
     */
    private String Vhometown;//籍贯

    private LinearLayout lyToIcon;

    /**
     * Tags passed into HUDCallBack; they come back as flag in onSuccess and choose which reply
     * handling runs.
     */
    private final int GETUSERINFO = 1;
    private final int EDTINFO = 2;
    /**
     * Holds just the city name of the picked address, sent beside Vhometown.
     */
    private String Area;
    private BottomDialog dialog;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("个人资料");
        tvBack.setText("返回");
    }


    @Override
    public void initView() {
        lyToIcon = (LinearLayout) findViewById(R.id.ly_amend_user_icon);
        cvIcon = (CircularImageView) findViewById(R.id.cv_user_icon);
        tvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserSex = (TextView) findViewById(R.id.tv_user_sex);
        tvUserPlace = (TextView) findViewById(R.id.tv_user_place);
        tvUserTags = (TextView) findViewById(R.id.tv_user_my_tags);
        tvUserIntroduce = (TextView) findViewById(R.id.tv_user_my_introduce);
        tvUserIndigene = (TextView) findViewById(R.id.tv_user_apply_indigene);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes edits done in the screens opened from onClick show up
        // when the user returns here.
        httpPost(GETUSERINFO,getString(R.string.loading));
    }

    @Override
    public void setListen() {
        lyToIcon.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        tvUserSex.setOnClickListener(this);
        tvUserPlace.setOnClickListener(this);
        tvUserTags.setOnClickListener(this);
        tvUserIntroduce.setOnClickListener(this);
        tvUserIndigene.setOnClickListener(this);
    }

    @Override
    public void httpPost(int tag, String msg) {
        // Each tag builds its own parameter object; for any tag other than the two constants,
        // parms stays null.
        JSONObject parms = null;
        try {
            if (tag == GETUSERINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyDatas");
                // The user id comes from the value cached under "mid", with "" as the default when
                // nothing is stored.
                parms.put("userid", SPUtil.get(UserInfoActivity.this,"mid",""));

            } else if (tag == EDTINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setuser");
                JSONObject object = new JSONObject();
                object.put("Id",SPUtil.get(UserInfoActivity.this,"mid",""));
                object.put("Vhometown",Vhometown);
                
                //区域参数
                object.put("Area",Area);
                // The edited fields travel as a JSON string inside "model", not as a nested
                // object.
                parms.put("model",object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        OkHttpHelper.getInstance().post(UserInfoActivity.this, parms, new HUDCallBack<JSONObject>(this,tag,msg) {
            @Override
            public void onFailure(Call call, IOException e) {
                
            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                // Any flag other than GETUSERINFO is treated as the reply to an edit.
                if (flag == GETUSERINFO){
                    try {
                        setUserInfoData(jsonObject);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    try {
                        String data = jsonObject.getString("data");
                        // Only the exact string "success" counts; any other value, or a missing
                        // "data" key, shows the failure toast.
                        if (!"success".equals(data)) {
                            T.showShort(UserInfoActivity.this,"修改失败!");
                            return;
                        }
                        T.showShort(UserInfoActivity.this,"修改成功!");
                        // Reloads the profile so the new home region is shown, passing an empty
                        // HUD message.
                        httpPost(GETUSERINFO,"");
                    }catch (JSONException e){
                        e.printStackTrace();
                        T.showShort(UserInfoActivity.this,"修改失败!");
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                
            }
        });
    }

    /**
     * Single-element array holding the avatar URL; it stays null until the first profile load, so
     * tapping the icon row before then does nothing.
     */
    private String[] images = null;

    /**
     * getString throws JSONException on a missing key, which stops the remaining view and cache
     * updates; onSuccess only prints that exception.
     */
    private void setUserInfoData(JSONObject jsonObject) throws JSONException {
        JSONObject object = jsonObject.getJSONObject("User");
        final String photoUrl = object.getString("Photo");
        tvUserPhone.setText(object.getString("Phone"));
        tvUserName.setText(object.getString("UserName"));
        String sex = object.getString("Sex");
        // Cached values are read elsewhere; onClick reads "Vstatus" back to decide whether a guide
        // application may start.
        SPUtil.put(this,"md5Psw", object.getString("Password"));//保存密码
        SPUtil.put(this,"userPhone",object.getString("Phone"));
        SPUtil.put(this,"userType",object.getString("TypeID"));
        SPUtil.put(this,"userGuideType",object.getString("Source"));
        SPUtil.put(this,"Email",object.getString("Email"));
        SPUtil.put(this,"Vstatus",object.getString("Vstatus"));
        images = new String[1];
        images[0] = BasicTool.getImageUrl(this,photoUrl);
        // An empty sex value is shown as "保密".
        tvUserSex.setText(BasicTool.isNotEmpty(sex)?sex:"保密");
        tvUserPlace.setText(object.getString("Vhometown"));
        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(this,photoUrl),cvIcon,BaseApplication.overOptions);
    }

    @Override
    public void onClick(View v) {
        if (v == null){
            return;
        }
        Intent intent = null;
        switch (v.getId()){
            case R.id.ly_amend_user_icon:
                if (images == null) {
                    return;
                }
                intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("image_urls", images);
                intent.putExtra("image_index", 0);
                intent.putExtra("image_type", "1");
                startActivity(intent);
                break;
            case R.id.tv_user_name:
                intent = new Intent(UserInfoActivity.this, UserAmendNameActivity.class);
                intent.putExtra("type", "name");
                // Appending "" turns the CharSequence from getText into a String for the extra.
                intent.putExtra("value",tvUserName.getText()+"");
                startActivity(intent);

                break;
            case R.id.tv_user_sex:
                intent = new Intent(UserInfoActivity.this, UserAmendNameActivity.class);
                intent.putExtra("type", "sex");
                intent.putExtra("value",tvUserSex.getText()+"");
                startActivity(intent);
                break;
            case R.id.tv_user_place:
                chooseAddress();
                break;
            case R.id.tv_user_my_tags:
                intent = new Intent(UserInfoActivity.this, UserTagsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_my_introduce:
                intent = new Intent(UserInfoActivity.this, UserRecommendActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_apply_indigene:
                // A cached Vstatus of "1" blocks a new application and shows the
                // review-in-progress toast.
                String vstatus = SPUtil.get(this,"Vstatus","")+"";
                if ("1".equals(vstatus)){
                    T.showShort(this,"向导申请正在审核中,请稍后查询!");
                    return;
                }
                intent = new Intent(UserInfoActivity.this, ApplyIndigeneActivity.class);
                startActivity(intent);
                break;

        }
    }

    // 打开地址选择对话框
    private void chooseAddress() {
        dialog = new BottomDialog(this);
        dialog.setOnAddressSelectedListener(this);
        dialog.show();
    }


    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Example: province "广东" and city "深圳" give Vhometown "中国-广东-深圳" and Area "深圳"; county and
        // street are not used.
        Vhometown = "中国-" + province.name + "-" + city.name;
        Area = city.name;
        httpPost(EDTINFO,getString(R.string.submit_tip));
        // dialog was assigned in chooseAddress before it was shown, so it is set whenever this
        // callback fires.
        dialog.dismiss();
    }
}
