/*
 * Fragment with the form for applying as a guide: identity text fields, four image rows and a
 * submit button. On view creation it shapes the layout from the stored "userType" and requests the
 * user's data, which then fills the fields. Tapping an image row records its slot in imgsIndex and
 * offers camera or gallery; onActivityResult re-saves the chosen image and httpPostPic uploads it,
 * putting the server's value into imgs at that slot and a URL on the row. Submit runs isCanUp's
 * checks in order and, if all pass, posts the form with imgs and finishes the host activity when
 * the reply's "data" is non-empty.
 */
package com.dravodex.bang.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.common.dialog.ActionSheetDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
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
 * 中国人申请领队指南
 */
public class ChinaApplyFrag extends BaseFrag implements View.OnClickListener {
    private View view;
    private Context context;
    /**
     * Request tags handed to HUDCallBack and returned in onSuccess to tell which request answered;
     * they are separate from the startActivityForResult codes below.
     */
    private int USERINFO = 1;
    private int USERAPPLYGUIDE = 2;
    private EditText edtName, edtIdCar, edtApplyMsg;
    private View showDown;
    private View line1, line2, line3, line4, line5, line6, line7;
    private TextView tvCarUpImg, tvCarUpFinishImg, tvCarUpHintImg;
    private TextView tvCarDownImg, tvCarDownFinishImg, tvCarDownHintImg;
    private TextView tvHandCarImg, tvHandCarFinishImg, tvHandCarHintImg;
    private TextView tvCertificateImg, tvCertificateFinishImg, tvCertificateHintImg;
    private EditText tvOrganImg;
    private TextView tvOrganFinishImg, tvOrganHintImg;
    private TextView tvUpLoadHint, tvUpLoadSubmit;
    private File file;
    private Bitmap photo;
    /**
     * Values the server returned for each upload, by slot: 0 ID front, 1 ID back, 2 hand-held ID,
     * 3 certificate; a slot stays null until its upload succeeds.
     */
    private String[] imgs = new String[4];
    /**
     * Slot the next upload result goes to; -1 until a row is tapped, and onClick sets 0 to 3
     * before the picker opens.
     */
    private int imgsIndex = -1;

    /*******************************
     * 调用照片资源,拍照或者打开相册
     *******************************/
    private static final int REQUESTCODE_CUTTING = 2;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 3;
    private static final int REQUESTCODE_PICK = 1;
    private int cameraorpic;
    /**
     * File the camera writes to; it is kept in the saved state so the photo can still be read if
     * the fragment is re-created while the camera is open.
     */
    private File outFile;

    public ChinaApplyFrag() {
    }

    /**
     * This context is used for preferences, HTTP calls and toasts; when the system re-creates the
     * fragment through the no-argument constructor, setContent takes the activity. The submit
     * callback casts it to Activity to finish it.
     */
    public ChinaApplyFrag(Context context) {
        this.context = context;
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        // A camera or gallery opened before the fragment was re-created still fills its slot, and
        // the camera's photo is read from the saved file.
        if (savedInstanceState != null) {
            // Defaults to -1 when the bundle has no saved slot.
            imgsIndex = savedInstanceState.getInt("imgsIndex", -1);
            // The key is only present when outFile was set, i.e. the camera had been opened before
            // the state was saved.
            if (savedInstanceState.getString("outFile") != null) {
                outFile = new File(savedInstanceState.getString("outFile"));
            }
        }
        // Kept in a field because initView runs right after this in BaseFrag.onCreateView and
        // finds every child through it.
        view = inflater.inflate(R.layout.frag_china_apply_guide, container, false);
        return view;
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        // Safe to look up here because setContent has already inflated view.
        edtName = (EditText) view.findViewById(R.id.edt_foreign_name);
        edtIdCar = (EditText) view.findViewById(R.id.edt_foreign_passport_number);
        edtApplyMsg = (EditText) view.findViewById(R.id.edt_foreign_apply_msg);
        showDown = view.findViewById(R.id.show_edit_none);
        line1 = view.findViewById(R.id.show_line_1);
        line2 = view.findViewById(R.id.show_line_2);
        line3 = view.findViewById(R.id.show_line_3);
        line4 = view.findViewById(R.id.show_line_4);
        line5 = view.findViewById(R.id.show_line_5);
        line6 = view.findViewById(R.id.show_line_6);
        line7 = view.findViewById(R.id.show_line_7);
        tvCarUpImg = (TextView) view.findViewById(R.id.tv_upload_id_card_up_img);
        tvCarUpFinishImg = (TextView) view.findViewById(R.id.tv_upload_id_card_up_img_finish);
        tvCarUpHintImg = (TextView) view.findViewById(R.id.tv_upload_id_card_up_img_hint);
        tvCarDownImg = (TextView) view.findViewById(R.id.tv_upload_id_card_down_img);
        tvCarDownFinishImg = (TextView) view.findViewById(R.id.tv_upload_id_card_down_img_finish);
        tvCarDownHintImg = (TextView) view.findViewById(R.id.tv_upload_id_card_down_img_hint);
        tvHandCarImg = (TextView) view.findViewById(R.id.tv_upload_hand_car_img);
        tvHandCarFinishImg = (TextView) view.findViewById(R.id.tv_upload_hand_car_img_finish);
        tvHandCarHintImg = (TextView) view.findViewById(R.id.tv_upload_hand_car_img_hint);
        tvCertificateImg = (TextView) view.findViewById(R.id.tv_upload_certificate_img);
        tvCertificateFinishImg = (TextView) view.findViewById(R.id.tv_upload_certificate_img_finish);
        tvCertificateHintImg = (TextView) view.findViewById(R.id.tv_upload_certificate_img_hint);
        // Unlike the other rows this one is an EditText for typed text, and setListen gives it no
        // click listener, so it never starts an upload.
        tvOrganImg = (EditText) view.findViewById(R.id.tv_upload_organ_img);
        tvOrganFinishImg = (TextView) view.findViewById(R.id.tv_upload_organ_img_finish);
        tvOrganHintImg = (TextView) view.findViewById(R.id.tv_upload_organ_img_hint);
        tvUpLoadHint = (TextView) view.findViewById(R.id.tv_upload_foreign_hint);
        tvUpLoadSubmit = (TextView) view.findViewById(R.id.tv_user_submit);
        // The layout is chosen from the stored type first; the request below fills the fields
        // later when its reply arrives.
        showDifferent();
        // Sent on every view creation, so re-creating the fragment fetches the user's data again.
        httpPost(USERINFO, getString(R.string.loading));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListen() {
        // Only the four image rows and submit are listened to; in layout type "1" all of them are
        // GONE, so none can be tapped.
        tvCarUpImg.setOnClickListener(this);
        tvCarDownImg.setOnClickListener(this);
        tvHandCarImg.setOnClickListener(this);
        tvCertificateImg.setOnClickListener(this);
        tvUpLoadSubmit.setOnClickListener(this);
    }

    /**
     * Only the USERINFO and USERAPPLYGUIDE tags build a request body; the tag also travels through
     * HUDCallBack so onSuccess can branch on it.
     */
    @Override
    public void httpPost(int tag, String loadingSwitch) {
        try {
            JSONObject parms = null;
            if (tag == USERINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyDatas");
                // The user id comes from the "mid" preference, defaulting to an empty string.
                parms.put("userid", SPUtil.get(context, "mid", ""));
            } else if (tag == USERAPPLYGUIDE) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "applyguide");
                JSONObject model = new JSONObject();
                model.put("Id", SPUtil.get(context, "mid", ""));
                model.put("Source", "1");
                model.put("Vname", edtName.getText());
                model.put("Vid", edtIdCar.getText());
                model.put("Vreson", edtApplyMsg.getText());
                // Slots come from httpPostPic replies; org.json drops a key whose value is null,
                // so a slot never uploaded is left out of the model.
                model.put("Vidpic", imgs[0]);
                model.put("Vidpic1", imgs[1]);
                model.put("Vidhandpic", imgs[2]);
                model.put("Vguidepic", imgs[3]);
                model.put("Vtravelagency", tvOrganImg.getText());
                // The model goes out as a JSON string nested in the outer object, not as a nested
                // object.
                parms.put("model", model.toString());
            }
            OkHttpHelper.getInstance().post(context, parms, new HUDCallBack<JSONObject>(context, tag, loadingSwitch) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onSuccess(Response response, JSONObject data, int tag) {
                    // Any tag other than USERINFO is handled as the submit reply.
                    if (tag == USERINFO) {
                        try {
                            // A reply without a "User" object throws, is caught below, and leaves
                            // the form as showDifferent() set it.
                            JSONObject infoItem = data.getJSONObject("User");
                            showDifferent(infoItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A non-empty "data" means success and closes the host activity; an
                            // empty value does nothing, and a missing key shows the failure
                            // message.
                            String show = data.getString("data");
                            if (BasicTool.isNotEmpty(show)) {
                                T.showShort(context, "提交成功,等待审核!");
                                ((Activity) context).finish();
                            }
                        } catch (JSONException e) {
                            T.showShort(context, "提交失败,重新提交!");
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception error) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据不同的用户类型显示不同的布局
     */
    private void showDifferent() {
        // Concatenating with "" turns whatever type the preference returns into text, so a stored
        // 1 and a stored "1" both match "1".
        String typeID = "" + SPUtil.get(context, "userType", "");
        // Type "0", and any value not matched below, keep the inflated layout unchanged with every
        // field editable.
        if (typeID.equals("0")) {

        } else if ("1".equals(typeID)) {
            // Type "1" shows a read-only record: inputs stop taking focus, upload buttons, hints
            // and divider lines are hidden, "finish" labels appear, and submit is hidden.
            edtName.setFocusable(false);
            edtIdCar.setFocusable(false);
            edtApplyMsg.setFocusable(false);
            tvOrganImg.setFocusable(false);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            line6.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            tvCarUpImg.setVisibility(View.GONE);
            tvCarUpFinishImg.setVisibility(View.VISIBLE);
            tvCarUpHintImg.setVisibility(View.GONE);
            tvCarDownImg.setVisibility(View.GONE);
            tvCarDownFinishImg.setVisibility(View.VISIBLE);
            tvCarDownHintImg.setVisibility(View.GONE);
            tvHandCarImg.setVisibility(View.GONE);
            tvHandCarFinishImg.setVisibility(View.VISIBLE);
            tvHandCarHintImg.setVisibility(View.GONE);
            tvCertificateImg.setVisibility(View.GONE);
            tvCertificateFinishImg.setVisibility(View.VISIBLE);
            tvCertificateHintImg.setVisibility(View.GONE);
            tvOrganImg.setVisibility(View.GONE);
            tvOrganFinishImg.setVisibility(View.VISIBLE);
            tvOrganHintImg.setVisibility(View.GONE);
            tvUpLoadHint.setVisibility(View.GONE);
            tvUpLoadSubmit.setVisibility(View.GONE);
        } else if ("2".equals(typeID)) {
            edtName.setFocusable(false);
            edtIdCar.setFocusable(false);
            edtApplyMsg.setFocusable(false);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            line6.setVisibility(View.VISIBLE);
            line7.setVisibility(View.VISIBLE);
            tvCarUpImg.setVisibility(View.GONE);
            tvCarUpFinishImg.setVisibility(View.VISIBLE);
            tvCarUpHintImg.setVisibility(View.GONE);
            tvCarDownImg.setVisibility(View.GONE);
            tvCarDownFinishImg.setVisibility(View.VISIBLE);
            tvCarDownHintImg.setVisibility(View.GONE);
            tvHandCarImg.setVisibility(View.GONE);
            tvHandCarFinishImg.setVisibility(View.VISIBLE);
            tvHandCarHintImg.setVisibility(View.GONE);
            tvCertificateImg.setVisibility(View.VISIBLE);
            tvCertificateFinishImg.setVisibility(View.GONE);
            tvCertificateHintImg.setVisibility(View.VISIBLE);
            tvOrganImg.setVisibility(View.VISIBLE);
            tvOrganFinishImg.setVisibility(View.GONE);
            tvOrganHintImg.setVisibility(View.VISIBLE);
            tvUpLoadHint.setVisibility(View.GONE);
            tvUpLoadSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills fields from the server's user object by type: "1" fills all eight, "2" fills only the
     * identity fields and leaves certificate and organisation for the user, "0" fills nothing. A
     * missing key throws at that point, so the fields set before it keep their new text.
     */
    private void showDifferent(JSONObject item) throws JSONException {
        String typeID = "" + SPUtil.get(context, "userType", "");
        if (typeID.equals("1")) {
            edtName.setText(item.getString("Vname"));
            edtIdCar.setText(item.getString("Vid"));
            edtApplyMsg.setText(item.getString("Vreson"));
            // The image rows show the stored server value as text, and isCanUp checks that text,
            // so a prefilled row counts as uploaded.
            tvCarUpImg.setText(item.getString("Vidpic"));
            tvCarDownImg.setText(item.getString("Vidpic1"));
            tvHandCarImg.setText(item.getString("Vidhandpic"));
            tvCertificateImg.setText(item.getString("Vguidepic"));
            tvOrganImg.setText(item.getString("Vtravelagency"));
        } else if (typeID.equals("2")) {
            edtName.setText(item.getString("Vname"));
            edtIdCar.setText(item.getString("Vid"));
            edtApplyMsg.setText(item.getString("Vreson"));
            tvCarUpImg.setText(item.getString("Vidpic"));
            tvCarDownImg.setText(item.getString("Vidpic1"));
            tvHandCarImg.setText(item.getString("Vidhandpic"));
        }
    }

    public void popCheck() {
        // A cancelable sheet with two items, camera and gallery; cancelling it leaves imgsIndex
        // set but starts no upload.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true).
                addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openCamera();
                    }
                }).
                        addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                skipPic();
                            }
                        });
        dialog.show();
    }

    private void skipPic() {
        // The gallery result comes back to onActivityResult under REQUESTCODE_PICK.
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets the same images URI again together with the image MIME type.
        pickIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, REQUESTCODE_PICK);
    }

    /**
     * 开启照相机
     */
    private void openCamera() {
        // Without mounted external storage nothing opens and the message goes to the log only.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // get Image from camera
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File outDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // A millisecond timestamp name gives each capture a new file in the public Pictures
            // folder.
            outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
            // With EXTRA_OUTPUT the camera writes the image to outFile, which is why the result is
            // later read from that file and not from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            Log.e("CAMERA", "请确认已经插入SD卡");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The target slot is saved so a result that arrives after re-creation still goes to the
        // row that was tapped.
        outState.putInt("imgsIndex", imgsIndex);
        if (outFile != null) {
            outState.putString("outFile", outFile.getPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a cancelled pick is recognised by null data, and a cancelled
        // capture by a missing or empty outFile.
        switch (requestCode) {
            case REQUESTCODE_PICK:// 直接从相册获取
                // The early return below also skips super.onActivityResult for a pick without
                // data.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // The picked content URI is resolved to a file, decoded at the 1000 bound, and
                    // re-saved under the external storage root with a timestamp name; the upload
                    // sends that copy, not the original.
                    File saveFile = BasicTool.getFileByUri(context, uri);
                    Bitmap bmp = BasicTool.getBitmapFromFile(saveFile, 1000, 1000);//通过saveFile压缩到1000*1000
                    File _file = BasicTool.saveFile(bmp, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                    photo = BasicTool.getBitmapFromFile(_file, 1000, 1000);//通过_file压缩到1000*1000
                    httpPostPic(_file, getString(R.string.img_uploading));
                } else {
                    return;
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:// 调用相机拍照
                // All three checks must pass, so a cancelled capture that leaves no file, or an
                // empty one, uploads nothing.
                if (outFile.exists() && outFile.isFile() && outFile.length() > 0) {
                    // Same re-save step as the gallery branch, reading from the camera's outFile;
                    // only the loading text differs.
                    File file = BasicTool.saveFile(BasicTool.getBitmapFromFile(outFile, 1000, 1000), Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                    photo = BasicTool.getBitmapFromFile(file, 1000, 1000);//通过file压缩到1000*1000
                    httpPostPic(file, getString(R.string.upload_img));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads one file with the user id; the reply is written to the slot imgsIndex holds when it
     * arrives, so tapping another row while an upload is pending sends the result to that row.
     */
    public void httpPostPic(File file, String loading) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "addfile");
            parms.put("userid", SPUtil.get(context, "mid", ""));
            List<File> files = new ArrayList<>();
            files.add(file);
            // Tag 1 is passed only because HUDCallBack needs one; this callback does not read it.
            OkHttpHelper.getInstance().postPic(context, parms, files, new HUDCallBack<JSONObject>(context, 1, loading) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onSuccess(Response response, JSONObject data, int tag) {
                    try {
                        try {
                            // "data" present means the upload went through; if it is missing, the
                            // inner catch reads "value" as the error text, and if that is missing
                            // too, the outer catch handles it.
                            String show = data.getString("data");
                            if (BasicTool.isNotEmpty(show)) {
                                T.showShort(context, "上传成功!");
                            }
                            // The value is stored even when empty, though the success message only
                            // shows when it is non-empty.
                            imgs[imgsIndex] = show;
                            if (imgsIndex == 0) {
                                // The row shows a URL BasicTool.getUrl builds from the value,
                                // while imgs keeps the raw value for the submit request.
                                tvCarUpImg.setText(BasicTool.getUrl(context, show));
                            } else if (imgsIndex == 1) {
                                tvCarDownImg.setText(BasicTool.getUrl(context, show));
                            } else if (imgsIndex == 2) {
                                tvHandCarImg.setText(BasicTool.getUrl(context, show));
                            } else if (imgsIndex == 3) {
                                tvCertificateImg.setText(BasicTool.getUrl(context, show));
                            }
                        } catch (JSONException e) {
                            String msg = data.getString("value");
                            T.showShort(context, "上传失败," + msg);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception error) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each image row sets its slot before popCheck, because the picker result and upload later
        // read imgsIndex to know where to put the result.
        int id = view.getId();
        if (id == tvCarUpImg.getId()) {
            imgsIndex = 0;
            popCheck();
        } else if (id == tvCarDownImg.getId()) {
            imgsIndex = 1;
            popCheck();
        } else if (id == tvHandCarImg.getId()) {
            imgsIndex = 2;
            popCheck();
        } else if (id == tvCertificateImg.getId()) {
            imgsIndex = 3;
            popCheck();
        } else if (id == tvUpLoadSubmit.getId()) {
            isCanUp();
        }
    }

    /**
     * 判断所有信息是否都填写、选择完整
     */
    private void isCanUp() {
        // Checks run in order and only the first failure is shown; for example, with all three
        // photos and the name filled but the ID number empty, the hint reads "请输入身份证号!" and
        // nothing is sent. The certificate row and the organisation field are not checked here.
        if (!BasicTool.isNotEmpty(tvCarUpImg.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请上传身份证正面照!");
        } else if (!BasicTool.isNotEmpty(tvCarDownImg.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请上传身份证反面照!");
        } else if (!BasicTool.isNotEmpty(tvHandCarImg.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请上传手持身份证照!");
        } else if (!BasicTool.isNotEmpty(edtName.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请输入身份证上的姓名!");
        } else if (!BasicTool.isTextChanese(edtName.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("输入的姓名只能是中文!");
        } else if (!BasicTool.isNotEmpty(edtIdCar.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请输入身份证号!");
        } else if (!BasicTool.isIdCard(edtIdCar.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请输入身份证号格式有误!");
        } else if (!BasicTool.isNotEmpty(edtApplyMsg.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请输入申请宣言!");
        } else if (edtApplyMsg.getText().toString().length() > 300) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("输入的申请宣言最多为300个字!");
        } else {
            // An earlier hint is hidden before sending.
            tvUpLoadHint.setVisibility(View.GONE);
            httpPost(USERAPPLYGUIDE, getString(R.string.submit_tip));
        }
    }
}
