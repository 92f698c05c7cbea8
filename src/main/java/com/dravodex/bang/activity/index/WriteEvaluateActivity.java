/*
 * Collects a product review made of three star ratings, a comment written in WritePlActivity and
 * up to nine photos, then posts it all as one addcomment request. Each photo comes from the
 * gallery or the camera. It is downscaled, saved as a new JPEG and uploaded on its own through an
 * addfile request, and it joins the photos list with its thumbnail and URL only after that upload
 * returns a file reference. The photos list keeps an add-photo placeholder at index 0 and is
 * shared by the grid adapter, the preview launcher and submit. On submit, canSubmit checks the
 * text and fills model, httpPost sends it, and a successful response closes the screen.
 */
package com.dravodex.bang.activity.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.MyGridView;
import com.dravodex.bang.common.dialog.ActionSheetDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteEvaluateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the comment text itself, which canSubmit reads back. Tapping it opens WritePlActivity
     * prefilled with the current text.
     */
    private TextView tvGoToPlWrite;//写评论框

    private RatingBar rbMiaoshu;
    private RatingBar rbXiangdao;
    private RatingBar rbYuyue;

    private TextView tvMiaoshu;
    private TextView tvXiangdao;
    private TextView tvYuyue;

    private MyGridView flAddPicture;
    /**
     * Index 0 is the placeholder map, which has only a "photo" key. Every later entry has both
     * "photo" (thumbnail) and "url" (uploaded location), and those entries are the only ones read
     * for previews and for submit.
     */
    private List<Map<String, Bitmap>> photos;
    private CommAdapter adapter = null;
    private TextView tvAddPic;
    /**
     * Built by canSubmit and sent by httpPost, so canSubmit must succeed before httpPost is called
     * for a submit.
     */
    private JSONObject model;
    /**
     * Rebuilt on every submit tap from photos entries 1 onward, then read by canSubmit to decide
     * whether to send "Photo".
     */
    private StringBuffer pictureUrls = null;

    private TextView tvSubmit;

    private String pid;// 此商品的pid
    private String userName;

    // ///////////////////////////上传图片的参数/////////////////////////
    private final int UPDATAPICTURE = 1;
    private int addNumber = 0;
    private final int RETURNCOMMENT = 33;
    private final int USERINFO = 5;
    private static final int REQUESTCODE_PICK = 1; // 相册选图标记
    private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
    private static final int PHOTO_REQUEST_TAKEPHOTO = 3; // 拍照
    /**
     * Target file the camera writes into. It is kept across recreation through onSaveInstanceState
     * and onCreate, because onActivityResult reads it after the camera returns.
     */
    private File outFile;
    /**
     * Thumbnail of the image now being uploaded. The upload callback reads this field when the
     * response arrives, so it must be set before httpPostPic is called.
     */
    private Bitmap photo;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_write_evaluate);
        // The product id comes from the launching intent's "pid" extra and is later sent as
        // ProductID.
        this.pid = getIntent().getStringExtra("pid");
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        pictureUrls = new StringBuffer();
        tvGoToPlWrite = (TextView) findViewById(R.id.tv_to_write_pl_activity);

        rbMiaoshu = (RatingBar) findViewById(R.id.ratingbar_miaoshu);
        rbXiangdao = (RatingBar) findViewById(R.id.ratingbar_xiangdao);
        rbYuyue = (RatingBar) findViewById(R.id.ratingbar_yuyue);
        tvMiaoshu = (TextView) findViewById(R.id.tv_grade_miaoshu);
        tvXiangdao = (TextView) findViewById(R.id.tv_grade_xiangdao);
        tvYuyue = (TextView) findViewById(R.id.tv_grade_yuyue);

        // Labels start on the five-point text; the rating listeners set in setListen update them
        // after that.
        setCommentGrade(tvMiaoshu, 5);
        setCommentGrade(tvXiangdao, 5);
        setCommentGrade(tvYuyue, 5);

        flAddPicture = (MyGridView) findViewById(R.id.my_gridview_add_picture);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        setPhotos();

    }

    /**
     * Creates the list with only the placeholder the first time it runs; later calls just refresh
     * the existing adapter.
     */
    private void setPhotos() {
        if(photos == null) {
            photos = new ArrayList<>();
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.jiatu);
            Map map = new HashMap<String, Bitmap>();
            map.put("photo", bmp);
            photos.add(map);
        }
        if(adapter == null) {
            adapter = new CommAdapter<Map<String, Bitmap>>(WriteEvaluateActivity.this, photos,
                    R.layout.item_write_evaluate_add_photo) {

                @Override
                public void convert(CommViewHolder holder, final Map item) {
                    final ImageView imageView = (ImageView) holder
                            .getView(R.id.iv_write_add_photo);
                    final ImageView delPic = (ImageView) holder.getView(R.id._iv_del_picture);
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Four thumbnails share the window width minus 120dp. For example, on a 1080px
                    // window where dip2px returns 360, each side is (1080 - 360) / 4 = 180px.
                    params.width = (DensityUtil.getWindowWidth(WriteEvaluateActivity.this) - DensityUtil.dip2px(WriteEvaluateActivity.this, 120)) / 4;
                    params.height = (DensityUtil.getWindowWidth(WriteEvaluateActivity.this) - DensityUtil.dip2px(WriteEvaluateActivity.this, 120)) / 4;
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap((Bitmap) item.get("photo"));
                    // The placeholder at position 0 is the add button, so its delete icon is
                    // hidden.
                    if (holder.getPosition() == 0) {
                        delPic.setVisibility(View.GONE);
                    }
                    // The tag holds the position from bind time, and the click handler removes
                    // that index from photos.
                    delPic.setTag(holder.getPosition());
                    delPic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int position = Integer.valueOf(v.getTag() + "");
                            photos.remove(position);

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            flAddPicture.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListen() {
        tvGoToPlWrite.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        rbMiaoshu
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
                        // A rating of 0 is pushed back to 1.0, which calls this listener again
                        // with 1.0 and shows the one-point label, so each score stays between 1
                        // and 5.
                        if (rating != 0) {
                            setCommentGrade(tvMiaoshu, rating);
                        } else {
                            ratingBar.setRating(1.0f);
                        }

                    }
                });
        rbXiangdao
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
                        if (rating != 0) {
                            setCommentGrade(tvXiangdao, rating);
                        } else {
                            ratingBar.setRating(1.0f);
                        }

                    }
                });
        rbYuyue
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
                        if (rating != 0) {
                            setCommentGrade(tvYuyue, rating);
                        } else {
                            ratingBar.setRating(1.0f);
                        }

                    }
                });
        flAddPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Size 10 means the placeholder plus nine uploads, so no more photos can be added.
                if (photos.size() >= 10) {
                    T.showShort(WriteEvaluateActivity.this, "图片数9张已满");
                } else {

                    // Position 0 is the placeholder and opens the photo source picker; any other
                    // position opens a preview of the uploaded images.
                    if (position == 0) {
                        flAddPicture.setHorizontalSpacing(DensityUtil.dip2px(WriteEvaluateActivity.this, 5));
                        flAddPicture.setVerticalSpacing(DensityUtil.dip2px(WriteEvaluateActivity.this, 5));
                        popCheck();//选择照片
                    } else {
                        // URLs skip the placeholder, so grid position p maps to array index p - 1.
                        // For example, tapping position 2 with three uploads sends three URLs and
                        // starts at index 1.
                        String[] imgUrls = new String[photos.size() - 1];
                        for (int i = 0; i < photos.size() - 1; i++) {
                            imgUrls[i] = photos.get(i + 1).get("url") + "";
                        }

                        Intent intent = new Intent(WriteEvaluateActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", imgUrls);
                        intent.putExtra("image_index", position - 1);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 设置评论评分事件
     *
     * @param tvGrade     显示分数的文本框
     * @param ratingValue 分数
     */
    private void setCommentGrade(TextView tvGrade, float ratingValue) {

        // Exact float comparisons only; any other value, such as 3.5, falls through to the
        // one-point label.
        if (ratingValue == 1.0f) {
            tvGrade.setText("1分  非常不满意");
        } else if (ratingValue == 2.0f) {
            tvGrade.setText("2分  不满意");
        } else if (ratingValue == 3.0f) {
            tvGrade.setText("3分  基本满意");
        } else if (ratingValue == 4.0f) {
            tvGrade.setText("4分  满意");
        } else if (ratingValue == 5.0f) {
            tvGrade.setText("5分  非常满意");
        } else {
            tvGrade.setText("1分  非常不满意");
        }
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            // USERINFO fetches the user's data to fill userName, which canSubmit sends. Every
            // other tag posts the review model.
            if (tag == USERINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyDatas");
                parms.put("userid", SPUtil.get(WriteEvaluateActivity.this, "mid", ""));
            } else {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "addcomment");
                parms.put("model", model);
            }
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject responseBody, int tag) {
                    if (tag == USERINFO) {
                        try {
                            JSONObject object = responseBody.getJSONObject("User");
                            userName = object.getString("UserName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The value is not used. A response without a "data" key throws, which
                            // shows the failure toast and keeps the screen open.
                            String resultBack = responseBody.getString("data");

                            T.showShort(WriteEvaluateActivity.this, "发表评论成功!");
                            finish();
                        } catch (JSONException e) {
                            T.showShort(WriteEvaluateActivity.this, "发表评论失败!");
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException error) {

                }

                @Override
                public void onError(Response response, int code, Exception error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void httpPostPic(File pic, String msg) {
        JSONObject parms = null;
        try {
            parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "addfile");
            // The uploaded name is built from BasicTool.getCurString plus a ".JPG" suffix rather
            // than from the local file name.
            parms.put("filename", BasicTool.getCurString() + ".JPG");
            List<File> addList = null;
            if(addNumber == 0) {
                addList = new ArrayList<File>();
            }else {
                addList.clear();
            }
            addList.add(pic);
            OkHttpHelper.getInstance().postPic(this, parms, addList, new HUDCallBack<JSONObject>(this, UPDATAPICTURE, msg) {
                @Override
                public void onSuccess(Response response, JSONObject responseBody, int tag) {
                    if (tag == UPDATAPICTURE) {
                        try {
                            String fileInfom = responseBody.getString("data");
                            // An empty file reference adds nothing to the grid.
                            if (BasicTool.isNotEmpty(fileInfom)) {
                                Map map = new HashMap<String, Bitmap>();
                                // Pairs the shared photo field with the returned URL. If another
                                // pick replaced the field before this response arrived, the newer
                                // thumbnail is used.
                                map.put("photo", photo);
                                map.put("url", BasicTool.getImageUrl(WriteEvaluateActivity.this, fileInfom));
                                photos.add(map);
                                // Setting the adapter again redraws the grid, so the new entry
                                // appears after the placeholder.
                                flAddPicture.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            T.showShort(WriteEvaluateActivity.this, "上传失败!");
                        }catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException error) {

                }

                @Override
                public void onError(Response response, int code, Exception error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_write_pl_activity:
                Intent intent = new Intent(this, WritePlActivity.class);
                intent.putExtra("content", tvGoToPlWrite.getText().toString());
                startActivityForResult(intent, RETURNCOMMENT);
                break;
            case R.id.tv_submit:
                // Each uploaded entry's url (index 0 is the placeholder) is written followed by
                // "|", so the joined string ends with a separator.
                pictureUrls.setLength(0);
                for (int i = 1; i < photos.size(); i++) {
                    pictureUrls.append("" + photos.get(i).get("url") + "|");
                }
                // canSubmit reads pictureUrls, so the loop above must run first.
                if (canSubmit()) {
                    httpPost(1, getString(R.string.submit_tip));
                }
                break;
        }
    }

    private boolean canSubmit() {
        boolean canSubmit = false;
        try {
            // trim also removes the eight-space indent that onActivityResult adds in front of the
            // returned text, so the 500-character limit counts only the text itself.
            String content = this.tvGoToPlWrite.getText().toString().trim();
            if (!BasicTool.isNotEmpty(content)) {
                T.showShort(this, "请输入评论内容!");
            } else if (content.length() > 500) {
                T.showShort(this, "评论字数至多500字哦!");
            } else {
                model = new JSONObject();
                model.put("ProductID", pid);
                model.put("UserId", SPUtil.get(this, "mid", ""));
                // Each grade is sent as a float string such as "4.0".
                float grade1 = rbMiaoshu.getRating();
                float grade2 = rbXiangdao.getRating();
                float grade3 = rbYuyue.getRating();

                // 三项评分的平均值
                String grade4 = String
                        .valueOf((grade1 + grade2 + grade3) / 3.0f);
                model.put("Grade1", grade1 + "");
                model.put("Grade2", grade2 + "");
                model.put("Grade3", grade3 + "");
                // The mean of the three grades, for example (5 + 4 + 4) / 3 ≈ 4.33, is passed to
                // Arith.round with a scale of 0.
                model.put("Grade4", Arith.round(grade4, 0));
                model.put("Content", content);
                // "Photo" is sent only when at least one upload exists.
                if (BasicTool.isNotEmpty(pictureUrls.toString())) {
                    model.put("Photo", this.pictureUrls.toString());
                }
                model.put("UserName", userName);
                model.put("ParentId", "0");

                model.put("Orderid", "0");

                canSubmit = true;
            }
        } catch (JSONException e) {

        }

        // A JSONException while building model leaves this false with no toast, so the submit is
        // silently skipped.
        return canSubmit;
    }

    // ===================上传图片部分============================

    /**
     * 选择图片
     */
    public void popCheck() {

        // Each sheet item either starts the camera or opens the gallery, and the chosen image
        // returns through onActivityResult.
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    public void onClick(int which) {
                        openCamera();// 拍照
                    }
                });
        dialog.addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    public void onClick(int which) {
                        skipPic();// 相册上传
                    }
                });
        dialog.show();
    }

    // 启动手机相册
    private void skipPic() {
        // The chosen image comes back as a content Uri under REQUESTCODE_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUESTCODE_PICK);
    }

    // 开启手机拍照
    private void openCamera() {
        // Capture is only attempted when external storage is mounted; otherwise it is just logged
        // and no camera opens.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 用户保存拍照图片
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // 存储照片文件的目录
            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!path.exists()) {
                path.mkdirs();
            }
            // 照片名称
            long l = System.currentTimeMillis();
            // The name is the current time in milliseconds, so each capture gets a new file.
            outFile = new File(path, l + ".jpg");

            // EXTRA_OUTPUT makes the camera write the full image into outFile rather than return
            // it in the result intent.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(outFile));
            intentFromCapture.putExtra("android.intent.extra.videoQuality", 1);
            startActivityForResult(intentFromCapture, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            Log.e("CAMERA", "请确认已经插入SD卡");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output file comes back with the saved state when the screen is recreated.
        if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
            outFile = new File(savedInstanceState.getString("outFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would lose outFile, and the camera branch of
        // onActivityResult would have no file to read.
        if (outFile != null) {
            outState.putString("outFile", outFile.getPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果返回数据
        switch (requestCode) {
            // 当选择的图片不为空的话，在获取到图片的途径
            case REQUESTCODE_PICK:
                // Returns early here, before super.onActivityResult is reached.
                if (data == null || data.getData() == null) {
                    return;
                }
                Uri uri = data.getData();
                // The picked image is decoded within 1000x1000 and saved as a new JPEG in the
                // storage root; that copy is uploaded, and an 800x800 decode of it becomes the
                // grid thumbnail.
                Bitmap pickedPhoto = BasicTool.getBitmapFromFile(BasicTool.getFileByUri(this, uri), 1000, 1000);
                File oFile = BasicTool.saveFile(pickedPhoto, Environment.getExternalStorageDirectory().toString(), (System.currentTimeMillis() + ".jpg"));
                photo = BasicTool.getBitmapFromFile(oFile, 800, 800);
                httpPostPic(oFile, getString(R.string.img_uploading));
                break;
            // 调用摄像头的话
            case PHOTO_REQUEST_TAKEPHOTO:
                // An empty or missing file means nothing was captured, so no upload starts.
                if (outFile.exists() && outFile.isFile() && outFile.length()>0) {
                    Bitmap capturedPhoto = BasicTool.getBitmapFromFile(outFile, 1000, 1000);
                    File capturedFile = BasicTool.saveFile(capturedPhoto, Environment.getExternalStorageDirectory().toString(), (System.currentTimeMillis() + ".jpg"));
                    photo = BasicTool.getBitmapFromFile(capturedFile, 800, 800);
                    httpPostPic(capturedFile, getString(R.string.upload_img));
                }
                break;
            case RETURNCOMMENT:
                if (data != null) {
                    // RETURNEVALUCONTENT is the code WritePlActivity sets on submit. Leaving that
                    // screen any other way keeps the current text.
                    if (resultCode == UserCode.RETURNEVALUCONTENT) {
                        // 评论内容前加空格缩进
                        String blank = "        ";
                        // The indent is only for display; canSubmit trims it off before checking
                        // and sending the text.
                        tvGoToPlWrite.setText(blank
                                + data.getStringExtra("content"));
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // 获取到裁切后的图片
            photo = extras.getParcelable("data");
            if (photo != null) {

                File oFile = BasicTool.saveFile(photo, Environment
                                .getExternalStorageDirectory().toString(),
                        (System.currentTimeMillis() + ".jpg"));
                httpPostPic(oFile, getString(R.string.img_uploading));
            }

        }
    }

    /**
     * 图片裁切
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }
}
