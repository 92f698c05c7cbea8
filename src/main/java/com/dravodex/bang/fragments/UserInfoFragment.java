/*
 * Shows the user's profile page and lets the user replace their photo. The "login" flag in SPUtil
 * decides each time whether to fetch the profile from the server (action getMyDatas) or show
 * placeholder images and "未登录". That check runs from initView and again on every onResume. Each
 * click entry and the background long-press send a logged-out user to LoginActivity first. A
 * long-press opens an action sheet for the camera or the gallery; the result comes back through
 * onActivityResult, is resized and re-saved, then uploaded with action setMyPhoto, and a
 * successful upload reloads the profile.
 */
package com.dravodex.bang.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.MyCarsActivity;
import com.dravodex.bang.activity.user.MyCollectionActivity;
import com.dravodex.bang.activity.user.MyLinesActivity;
import com.dravodex.bang.activity.user.MyQuestionActivity;
import com.dravodex.bang.activity.user.MyWalletActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.activity.user.UserPhotosActivity;
import com.dravodex.bang.activity.user.UserSettingActivity;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.dialog.ActionSheetDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 我
 */
public class UserInfoFragment extends BaseFrag implements View.OnClickListener {
    /*header*/
    private TextView tvToCenter;//进入个人中心界面
    private CircularImageView cvUserICon;//用户头象
    private TextView tvUserName;//用户昵称
    private ImageView icUserBackground;//用户背景

    /*各选项*/
    private TextView tvPhotos;//《我的照片》
    private TextView tvCollection;//《车友圈收藏》
    private TextView tvLines;//《我的路线》
    private TextView tvQuestions;//《我的提问》
    private TextView tvWallet;//《我的钱包》
    private TextView tvCarVoucher;//《我的电子凭证》
    private TextView tvSetting;//《设置》
    /**
     * Root view inflated in setContent; initTitle and initView look up every widget from it, so
     * they only work after setContent has run.
     */
    private View view;
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * type throws ClassCastException there.
     */
    private MainActivity context;

    /**
     * Request codes for startActivityForResult; onActivityResult only has cases for
     * REQUESTCODE_PICK and PHOTO_REQUEST_TAKEPHOTO, so any other code, including
     * REQUESTCODE_CUTTING, reaches only super.
     */
    private static final int REQUESTCODE_PICK = 1;        // 相册选图标记
    private static final int REQUESTCODE_CUTTING = 2;  // 图片裁切标记
    private static final int PHOTO_REQUEST_TAKEPHOTO = 3;// 拍照
    /**
     * Last bitmap decoded from an uploaded file, overwritten on each pick, capture or crop result.
     */
    private Bitmap photo;
    /**
     * Target file handed to the camera app; set by openCamera, checked in onActivityResult and
     * kept in the saved state so the path survives re-creation while the camera is open.
     */
    private File outFile;
    private File file;
    private List<File> files;
    private int cameraorpic;

    /**
     * Tag handed to HUDCallBack and returned as flag in onSuccess; only USERINFO is acted on
     * there.
     */
    private final int USERINFO = 1;//请求用户信息
    private final int USEBGREPLACE = 2;//请求用户背景更换

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainActivity) getActivity();
        // A camera started before the process was re-created still writes into the saved file.
        if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
            outFile = new File(savedInstanceState.getString("outFile"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a camera launch sets outFile, so nothing is stored before the first capture and
        // onCreate's null check then skips the restore.
        if (outFile != null) {
            outState.putString("outFile", outFile.getPath());
        }
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.frag_user_info, container, false);
        return view;
    }

    @Override
    public void initTitle() {
        tvToCenter = (TextView) view.findViewById(R.id.tv_to_user_center);//进入个人中心界面
    }

    @Override
    public void initView() {
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name);//昵称
        cvUserICon = (CircularImageView) view.findViewById(R.id.cv_user_icon);//头象
        icUserBackground = (ImageView) view.findViewById(R.id.iv_user_background);
        //适配最适宜比例
        ViewGroup.LayoutParams params = icUserBackground.getLayoutParams();
        params.height = DensityUtil.dip2px(context, 175);
        params.width = DensityUtil.getWindowWidth(context);
        icUserBackground.setLayoutParams(params);

        tvPhotos = (TextView) view.findViewById(R.id.tv_to_user_photos);//照片
        tvCollection = (TextView) view.findViewById(R.id.tv_to_user_collection);//收藏
        tvLines = (TextView) view.findViewById(R.id.tv_to_user_lines);//路线
        tvQuestions = (TextView) view.findViewById(R.id.tv_to_user_questions);//问题
        tvWallet = (TextView) view.findViewById(R.id.tv_to_user_wallet);//钱包
        tvCarVoucher = (TextView) view.findViewById(R.id.tv_to_user_car_voucher);//车友兑换券
        tvSetting = (TextView) view.findViewById(R.id.tv_to_user_setting);//设置

        // First load when the widgets exist; onResume repeats it so changes made in the user
        // screens show on return.
        getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();//重新刷新头像
    }

    /**
     * 获取用户数据（已登录状态加载网络数据，未登录状态加载原有数据）
     */
    private void getUserInfo() {
        // SPUtil.get returns Object; the Boolean default makes the stored value a Boolean, which
        // the cast unboxes.
        boolean isLogin = (boolean) SPUtil.get(context, "login", false);
        if (isLogin) {
            httpPost(USERINFO, "");//获取用户信息
        } else {
            // Clears the sex icon a previous logged-in profile may have placed to the right of the
            // name.
            Drawable nullDrawable = null;
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(nullDrawable, nullDrawable, nullDrawable, nullDrawable);
            icUserBackground.setImageResource(R.mipmap.user_background);
            cvUserICon.setImageResource(R.mipmap.huitouxiang);
            tvUserName.setText("未登录");
        }
    }

    @Override
    public void setListen() {
        tvPhotos.setOnClickListener(this);//照片
        tvCollection.setOnClickListener(this);//收藏
        tvLines.setOnClickListener(this);//路线
        tvQuestions.setOnClickListener(this);//问题
        tvWallet.setOnClickListener(this);//钱包
        tvCarVoucher.setOnClickListener(this);//车友兑换券
        tvSetting.setOnClickListener(this);//设置

        cvUserICon.setOnClickListener(this);//用户头象
        tvToCenter.setOnClickListener(this);//去个人中心界面

        //长按响应
        icUserBackground.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same login gate as onClick; a logged-in user gets the camera/gallery sheet.
                boolean isLogin = (boolean) SPUtil.get(context, "login", false);
                if (!isLogin) {
                    T.showShort(context, "请先登录!");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, UserCode.LOGINRESULTUSER);
                } else {
                    popCheck();
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * 发送图片到服务器
     */
    public void httpPostPic(final File file, final String msg) {
        // Sends the chosen image as a one-element file list with the user id from prefs. The reply
        // counts as success only when its msg field equals "1", which triggers a profile reload; a
        // missing msg throws JSONException and shows the failure toast, any other value does
        // nothing, and network failures or errors are silently ignored.
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "setMyPhoto");
            parms.put("userid", SPUtil.get(context, "mid", ""));
            List<File> files = new ArrayList<>();
            files.add(file);
            // The callback is tagged USERINFO and msg is shown by HUDCallBack while the upload
            // runs.
            OkHttpHelper.getInstance().postPic(context, parms, files, new HUDCallBack<JSONObject>(context, USERINFO, msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        String result = jsonObject.getString("msg");
                        if ("1".equals(result)) {
                            T.showShort(context, "修改成功!");
                            //修改成功重新加载数据
                            httpPost(USERINFO, "");
                        }
                    } catch (JSONException e) {
                        T.showShort(context, "修改失败!");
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
    public void httpPost(int tag, String msg) {
        try {
            // Only the USERINFO tag fills in the request; any other tag sends parms as null.
            JSONObject parms = null;
            if (tag == USERINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyDatas");
                parms.put("userid", SPUtil.get(context, "mid", ""));
            }
            OkHttpHelper.getInstance().post(context, parms, new HUDCallBack<JSONObject>(context, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    // Only the profile reply is parsed; a JSONException from missing fields is
                    // printed and the screen keeps whatever was already applied.
                    if (flag == USERINFO) {
                        try {
                            setUserInfoData(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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

    /**
     * 用户信息的相应数据适配
     *
     * @param data
     * @throws JSONException
     */
    private void setUserInfoData(JSONObject data) throws JSONException {
        // Expects a "User" object plus a top-level "ImgUrl". Each getString throws JSONException
        // when its key is missing, which stops the method at that point: the name may already be
        // shown while later prefs, the avatar and the background are left unchanged. The prefs
        // written here (mid, md5Psw, userPhone, userType, userGuideType, Email, Vstatus, userName)
        // replace whatever was stored, and later requests read mid from them.
        JSONObject user = data.getJSONObject("User");
        //昵称
        tvUserName.setText(user.getString("UserName"));
        //头像
        String photoUrl = user.getString("Photo");
        SPUtil.put(context, "mid", user.getString("Id"));
        SPUtil.put(context, "md5Psw", user.getString("Password"));
        SPUtil.put(context, "userPhone", user.getString("Phone"));
        //"userType"
        SPUtil.put(context, "userType", user.getString("TypeID"));
        //新手指引类型
        SPUtil.put(context, "userGuideType", user.getString("Source"));
        /*新增参数邮箱*/
        SPUtil.put(context, "Email",user.getString("Email"));
        //获取是否已经修改昵称（0没有，非0修改）
        SPUtil.put(context, "Vstatus",user.getString("Vstatus"));
        //用户昵称
        SPUtil.put(context, "userName", user.getString("UserName"));
        // Avatar URL is built from the relative Photo value by BasicTool.getImageUrl and loaded
        // with the shared overOptions.
        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(context, photoUrl), cvUserICon, BaseApplication.overOptions);
        //性别
        String sex = user.getString("Sex");
        if (BasicTool.isNotEmpty(sex)) {
            // getResources needs the fragment to be attached, and this runs in a network callback
            // that may arrive after detaching, so icons are only set while added.
            if (isAdded()) {
                if ("男".equals(sex)) {
                    // Only "男" and "女" change the icon; any other non-empty value leaves the
                    // previous icon in place.
                    tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.men), null);
                } else if ("女".equals(sex)) {
                    tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.women), null);
                }
            }

        }else {
            if ("男".equals(sex)) {
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.men), null);
            }
        }
        //背景图
        String imgUrl = BasicTool.getImageUrl(context, data.getString("ImgUrl"));
        if (BasicTool.isNotEmpty(imgUrl)) {
            BaseApplication.imageLoader.displayImage(imgUrl, icUserBackground);
        } else {
            icUserBackground.setImageResource(R.mipmap.user_background);

        }
    }

    @Override
    public void onClick(View v) {
        // Every click target shares one login gate; logged-out users go to LoginActivity with the
        // LOGINRESULTUSER request code whatever view was tapped.
        boolean isLogin = (boolean) SPUtil.get(context, "login", false);
        if (!isLogin) {
            T.showShort(context, "请先登录!");
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, UserCode.LOGINRESULTUSER);
        } else {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.cv_user_icon://用户头象
                        Intent infoIntent = new Intent(context, UserInfoActivity.class);
                        startActivity(infoIntent);
                        break;
                    case R.id.tv_to_user_center://去个人中心界面
                        Intent centerIntent = new Intent(context, UserCenterActivity.class);
                        // Concatenating with "" turns the Object returned by SPUtil.get into the
                        // String extra.
                        centerIntent.putExtra("userId", "" + SPUtil.get(context, "mid", ""));
                        startActivity(centerIntent);
                        break;
                    case R.id.tv_to_user_photos://照片
                        Intent photoIntent = new Intent(context, UserPhotosActivity.class);
                        startActivity(photoIntent);
                        break;
                    case R.id.tv_to_user_collection://收藏
                        Intent collectionIntent = new Intent(context, MyCollectionActivity.class);
                        startActivity(collectionIntent);
                        break;
                    case R.id.tv_to_user_lines://路线
                        Intent linesIntent = new Intent(context, MyLinesActivity.class);
                        startActivity(linesIntent);
                        break;
                    case R.id.tv_to_user_questions://问题
                        Intent questionIntent = new Intent(context, MyQuestionActivity.class);
                        startActivity(questionIntent);
                        break;
                    case R.id.tv_to_user_wallet://钱包
                        Intent walletIntent = new Intent(context, MyWalletActivity.class);
                        startActivity(walletIntent);
                        break;
                    case R.id.tv_to_user_car_voucher://车友兑换券
                        Intent carIntent = new Intent(context, MyCarsActivity.class);
                        startActivity(carIntent);
                        break;
                    case R.id.tv_to_user_setting://设置
                        Intent settingIntent = new Intent(context, UserSettingActivity.class);
                        startActivity(settingIntent);
                        break;
                }
            }
        }
    }

    public void popCheck() {
        // Action sheet with two items: "拍照" starts openCamera and "打开相册" starts skipPic; it can be
        // dismissed by back or an outside touch.
        new ActionSheetDialog(getActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.YELLOW,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                openCamera();
                            }
                        })
                .addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.YELLOW,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                skipPic();
                            }
                        }).show();
    }

    private void skipPic() {
        Intent pickIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(pickIntent, REQUESTCODE_PICK);
    }

    private void openCamera() {
        String storageState = Environment.getExternalStorageState();
        // The camera runs only when external storage is mounted; otherwise the only trace is an
        // error log and the user gets no message.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
            // 下面这句指定调用相机拍照后的照片存储的路径
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Millisecond timestamp names keep successive captures from overwriting one another in
            // the public Pictures directory.
            outFile = new File(dir, System.currentTimeMillis() + ".jpg");
            intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(outFile));
            intent2.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent2, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            Log.e("CAMERA", "请确认已经插入SD卡");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: a cancelled pick returns no data and exits early, and a
        // cancelled capture leaves outFile missing or empty so the length test stops it.
        switch (requestCode) {
            case REQUESTCODE_PICK: // 直接从相册获取
                if (data == null || null == data.getData()) {
                    return;
                }
                Uri uri = data.getData();
                // Gallery path: resolve the Uri to a file, decode it bounded by 1000 by 1000, save
                // that as a new timestamped jpg in the storage root, decode the copy into photo,
                // then upload the copy.
                File saveFile = BasicTool.getFileByUri(context, uri);
                Bitmap fromFile = BasicTool.getBitmapFromFile(saveFile, 1000, 1000);
                File toFile = BasicTool.saveFile(fromFile, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                photo = BasicTool.getBitmapFromFile(toFile, 1000, 1000);
                httpPostPic(toFile, getString(R.string.img_uploading));
                break;
            case PHOTO_REQUEST_TAKEPHOTO: // 照相机程序返回的
                // The camera writes to outFile itself, so success is judged by the file existing
                // with non-zero length rather than by the returned Intent.
                if (outFile.exists() && outFile.isFile() && outFile.length() > 0) {
                    Bitmap bitmap = BasicTool.getBitmapFromFile(outFile, 1000, 1000);
                    // Same resize, save and upload as the gallery path, with a different progress
                    // message.
                    File file = BasicTool.saveFile(bitmap, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                    photo = BasicTool.getBitmapFromFile(file, 1000, 1000);
                    httpPostPic(file, getString(R.string.upload_img));
                }
                break;
        }
        // super runs after either case so the fragment's base handling still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 保存裁剪之后的图片
     */
    private void setPicToView(Intent picdata) {
        // Reads a bitmap from the "data" extra, the form a crop returns when asked with
        // return-data, saves it as a timestamped jpg in the storage root and uploads it.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            if (photo != null) {
                File toFile = BasicTool.saveFile(photo, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                httpPostPic(toFile, getString(R.string.img_uploading));
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Crop request: 1:1 aspect, 800 by 800 output, bitmap returned inline with face detection
        // off; the result comes back under REQUESTCODE_CUTTING.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);
        // whenaspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

}
