/*
 * A screen where a foreign user applies to become a guide: it collects a name, a passport number,
 * an application statement, a travel agency and three photos, uploads each photo, and then submits
 * everything in one request. On each resume, showDifferent() locks or unlocks parts of the form
 * based on the cached userType, and a user-info request then fills in the fields from the server.
 * Tapping a photo row records its slot in imgsIndex and offers the camera or the gallery.
 * onActivityResult shrinks the chosen image, saves a copy and passes it to httpPostPic, whose
 * response puts the server path into imgs[imgsIndex]. Submit runs isCanUp, which sends the
 * applyguide request with the typed fields and the imgs paths. imgsIndex and the camera's outFile
 * are kept in the saved state so a pending result still works if the fragment is re-created.
 */
package com.dravodex.bang.fragments;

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

// 外国人申请导游
public class ForeignApplyFrag extends BaseFrag implements View.OnClickListener {
    /**
     * Root view inflated in setContent; initView finds every widget through it, so setContent has
     * to run before initView.
     */
    private View view;
    private Context context;
    private EditText edtName, edtPassport, edtApplyMsg;
    private View showDown, line1, line2, line3, line4, line5, line6;
    private EditText tvOrganImg;// 旅行社
    private TextView tvPassportImg, tvPassportFinishImg, tvPassportHintImg;//证件照片
    private TextView tvHandPassportImg, tvHandPassportFinishImg, tvHandPassportHintImg;//手持照片
    private TextView tvCertificateImg, tvCertificateFinishImg, tvCertificateHintImg;//导游证照片
    private TextView tvOrganFinishImg, tvOrganHintImg, tvUpLoadHint, tvUpLoadSubmit;// 反馈提示信息
    /**
     * Request tags passed into HUDCallBack and handed back as flag in onSuccess, which is how
     * httpPost's single callback tells a user-info response from an application response.
     */
    private int USERINFO = 1, USERAPPLYGUIDE = 2;
    /**
     * Server paths of the uploaded photos: slot 0 is the passport, 1 is the hand-held passport and
     * 2 is the guide certificate, sent as Vidpic, Vidhandpic and Vguidepic. A slot stays null
     * until its upload returns.
     */
    private String imgs[] = new String[3];
    /**
     * Slot the next upload fills, set by onClick before the picker opens; it is -1 until a photo
     * row has been tapped.
     */
    private int imgsIndex = -1;

    public ForeignApplyFrag() {
    }

    /**
     * context is set by this constructor, or by setContent from the activity when the system
     * re-creates the fragment. Every SPUtil lookup, toast and request in this class uses it.
     */
    public ForeignApplyFrag(Context context) {
        this.context = context;
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // When the no-argument constructor was used, the hosting activity serves as the context.
        if (context == null) {
            context = getActivity();
        }
        // A camera or gallery opened before the fragment was re-created still fills its slot, and
        // the camera's photo is read from the saved file.
        if (savedState != null) {
            imgsIndex = savedState.getInt("imgsIndex", -1);
            if (savedState.getString("outFile") != null) {
                outFile = new File(savedState.getString("outFile"));
            }
        }
        // attachToRoot is false, so the view is returned without being added to container.
        view = inflater.inflate(R.layout.frag_foreign_apply_guide, container, false);
        return view;
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        edtName = (EditText) view.findViewById(R.id.edt_foreign_name);
        edtPassport = (EditText) view.findViewById(R.id.edt_foreign_passport_number);
        edtApplyMsg = (EditText) view.findViewById(R.id.edt_foreign_apply_msg);
        showDown = view.findViewById(R.id.show_edit_none);
        line1 = view.findViewById(R.id.show_line_1);
        line2 = view.findViewById(R.id.show_line_2);
        line3 = view.findViewById(R.id.show_line_3);
        line4 = view.findViewById(R.id.show_line_4);
        line5 = view.findViewById(R.id.show_line_5);
        line6 = view.findViewById(R.id.show_line_6);
        tvPassportImg = (TextView) view.findViewById(R.id.tv_upload_passport_img);
        tvPassportFinishImg = (TextView) view.findViewById(R.id.tv_upload_passport_img_finish);
        tvPassportHintImg = (TextView) view.findViewById(R.id.tv_upload_passport_img_hint);
        tvHandPassportImg = (TextView) view.findViewById(R.id.tv_upload_hand_passport_img);
        tvHandPassportFinishImg = (TextView) view.findViewById(R.id.tv_upload_hand_passport_img_finish);
        tvHandPassportHintImg = (TextView) view.findViewById(R.id.tv_upload_hand_passport_img_hint);
        tvCertificateImg = (TextView) view.findViewById(R.id.tv_upload_certificate_img);
        tvCertificateFinishImg = (TextView) view.findViewById(R.id.tv_upload_certificate_img_finish);
        tvCertificateHintImg = (TextView) view.findViewById(R.id.tv_upload_certificate_img_hint);
        tvOrganImg = (EditText) view.findViewById(R.id.tv_upload_organ_img);
        tvOrganFinishImg = (TextView) view.findViewById(R.id.tv_upload_organ_img_finish);
        tvOrganHintImg = (TextView) view.findViewById(R.id.tv_upload_organ_img_hint);
        tvUpLoadHint = (TextView) view.findViewById(R.id.tv_upload_foreign_hint);
        tvUpLoadSubmit = (TextView) view.findViewById(R.id.tv_user_submit);
    }

    @Override
    public void setListen() {
        // Only the three photo rows and the submit button react to taps; the travel agency field
        // is typed in directly.
        tvPassportImg.setOnClickListener(this);
        tvHandPassportImg.setOnClickListener(this);
        tvCertificateImg.setOnClickListener(this);
        tvUpLoadSubmit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout state is set from the cached userType first; the request's response fills the
        // fields later. This runs on every resume, including the return from the camera or
        // gallery.
        showDifferent();
        httpPost(USERINFO, "");
    }

    /*
    1 用户信息
    2 申请导游
     */

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            if (tag == USERINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyDatas");
                // Asks the server for the stored user's data; the reply is handled under the
                // USERINFO flag below.
                parms.put("userid", SPUtil.get(context, "mid", ""));
            } else if (tag == USERAPPLYGUIDE) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "applyguide");
                JSONObject model = new JSONObject();
                // The whole application goes in a nested object that is sent as a string under
                // "model", keyed by the stored user id, with Source fixed to "2".
                model.put("Id", SPUtil.get(context, "mid", ""));
                model.put("Source", "2");
                // The EditText Editables are stored as objects and turn into their text when
                // model.toString() runs.
                model.put("Vname", edtName.getText());
                model.put("Vid", edtPassport.getText());
                model.put("Vreson", edtApplyMsg.getText());
                // If a slot is still null, its key is left out, because JSONObject.put with a null
                // value removes the name.
                model.put("Vidpic", imgs[0]);
                model.put("Vidhandpic", imgs[1]);
                model.put("Vguidepic", imgs[2]);
                model.put("Vtravelagency", tvOrganImg.getText());
                parms.put("model", model.toString());
            }

            // The tag comes back as flag in onSuccess. msg is empty for the user-info call and
            // submit_tip for the application.
            OkHttpHelper.getInstance().post(context, parms, new HUDCallBack<JSONObject>(context, tag, msg) {

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    // Any flag other than USERINFO is treated as the application reply.
                    if (flag == USERINFO) {
                        try {
                            showDifferent(jsonObject.getJSONObject("User"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The success toast appears only when "data" is non-empty. A missing
                            // "data" key throws and shows the failure toast, and an empty value
                            // shows nothing.
                            if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
                                T.showShort(context, "提交成功,等待审核!");
                            }
                        } catch (JSONException e) {
                            T.showShort(context, "提交失败,重新提交!");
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

    // 判断0，1，2
    private void showDifferent() {
        // Concatenating with "" makes a String of whatever SPUtil.get returns, so the string
        // comparisons below work whether the stored type is a number or text.
        String typeID = "" + SPUtil.get(context, "userType", "");
        // Type "0", and any value other than "1" or "2" (for example "3"), leaves the layout as
        // inflated: an editable form with the upload rows and submit showing.
        if (!typeID.equals("0")) {
            // Type 1 makes the screen read-only: every text field is locked, each upload row shows
            // its finished marker instead of the button and hint, and submit is hidden.
            if ("1".equals(typeID)) {
                edtName.setFocusable(false);
                edtPassport.setFocusable(false);
                edtApplyMsg.setFocusable(false);
                tvOrganImg.setFocusable(false);

                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);
                line6.setVisibility(View.GONE);
                tvPassportImg.setVisibility(View.GONE);
                tvPassportHintImg.setVisibility(View.GONE);
                tvPassportFinishImg.setVisibility(View.VISIBLE);
                tvHandPassportImg.setVisibility(View.GONE);
                tvHandPassportFinishImg.setVisibility(View.VISIBLE);
                tvHandPassportHintImg.setVisibility(View.GONE);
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
                edtPassport.setFocusable(false);
                edtApplyMsg.setFocusable(false);

                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);
                line6.setVisibility(View.GONE);
                tvPassportImg.setVisibility(View.GONE);
                tvPassportHintImg.setVisibility(View.GONE);
                tvPassportFinishImg.setVisibility(View.VISIBLE);
                tvHandPassportImg.setVisibility(View.GONE);
                tvHandPassportFinishImg.setVisibility(View.VISIBLE);
                tvHandPassportHintImg.setVisibility(View.GONE);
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
    }

    // 判断1，2
    private void showDifferent(JSONObject object) throws JSONException {
        // Fills the form from the server's User object. getString throws on a missing key, which
        // ends the method at that field; onSuccess catches the exception, so earlier fields keep
        // their new text and later ones keep their old text.
        String typeID = "" + SPUtil.get(context, "userType", "");
        if (typeID.equals("1")) {
            edtName.setText(object.getString("Vname"));
            edtPassport.setText(object.getString("Vid"));
            edtApplyMsg.setText(object.getString("Vreson"));
            // The photo rows show the stored picture path as their text, and isCanUp tests that
            // text to decide whether a photo has been given.
            tvPassportImg.setText(object.getString("Vidpic"));
            tvHandPassportImg.setText(object.getString("Vidhandpic"));
            tvCertificateImg.setText(object.getString("Vguidepic"));
            tvOrganImg.setText(object.getString("Vtravelagency"));
        } else if (typeID.equals("2")) {
            edtName.setText(object.getString("Vname"));
            edtPassport.setText(object.getString("Vid"));
            edtApplyMsg.setText(object.getString("Vreson"));
            tvPassportImg.setText(object.getString("Vidpic"));
            tvHandPassportImg.setText(object.getString("Vidhandpic"));
        }
    }

    @Override
    public void onClick(View view) {
        // The slot is set before the dialog opens because onActivityResult and the upload callback
        // read imgsIndex later to know which row the picture belongs to.
        if (view.getId() == tvPassportImg.getId()) {
            imgsIndex = 0;
            popCheck();
        } else if (view.getId() == tvHandPassportImg.getId()) {
            imgsIndex = 1;
            popCheck();
        } else if (view.getId() == tvCertificateImg.getId()) {
            imgsIndex = 2;
            popCheck();
        } else if (view.getId() == tvUpLoadSubmit.getId()) {// 提交
            isCanUp();
        }
    }

    // 判断是否为空及姓名是否为中文
    private void isCanUp() {
        // The checks run in order and stop at the first failure, so only one message shows at a
        // time. For example, an empty name with both passport photos present shows the name
        // prompt.
        if (!BasicTool.isNotEmpty(tvPassportImg.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请上传护照正面照!");
        } else if (!BasicTool.isNotEmpty(tvHandPassportImg.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请上传手持护照照片!");
        } else if (!BasicTool.isNotEmpty(edtName.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请输入护照上的姓名!");
        } else if (!BasicTool.isTextChanese(edtName.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("输入的姓名只能是中文!");
        } else if (!BasicTool.isNotEmpty(edtPassport.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请输入护照号码!");
        } else if (!BasicTool.isNotEmpty(edtApplyMsg.getText().toString())) {
            tvUpLoadHint.setVisibility(View.VISIBLE);
            tvUpLoadHint.setText("请输入申请宣言!");
        } else {
            // INVISIBLE, unlike GONE, keeps the hint's space in the layout, so the form does not
            // shift when a message appears later.
            tvUpLoadHint.setVisibility(View.INVISIBLE);
            httpPost(USERAPPLYGUIDE, getString(R.string.submit_tip));
        }
    }

    public void popCheck() {
        // Cancelling the sheet or tapping outside it closes it without starting anything, and
        // imgsIndex stays on the tapped slot.
        new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                openCamera();
            }
        }).addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                skipPic();
            }
        }).show();
    }

    // 选择照片
    private void skipPic() {
        // Picks from external images; the chosen image's content Uri comes back in data under
        // REQUESTCODE_PICK.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, REQUESTCODE_PICK);
    }

    // 拍照变量
    private static final int REQUESTCODE_PICK = 1; //选择相册
    /**
     * The request codes are matched in onActivityResult's switch; a code not listed there only
     * goes to super.
     */
    private static final int REQUESTCODE_CUTTING = 2; // 图片缩放
    private static final int PHOTO_REQUEST_TAKEPHOTO = 3;// 拍照
    private int cameraorpic;
    /**
     * File the camera writes to. It is kept across re-creation through the saved state, so the
     * capture result can still find the photo.
     */
    private File outFile;
    private File file;
    /**
     * Last compressed bitmap, decoded again from the saved copy.
     */
    private Bitmap photo;

    // 打开相机
    private void openCamera() {
        // The camera starts only when external storage is mounted; otherwise the error is logged,
        // nothing opens and no result arrives.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fileFloder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (!fileFloder.exists()) {
                fileFloder.mkdirs();
            }
            // 拍照结果保存的文件
            outFile = new File(fileFloder, System.currentTimeMillis() + ".jpg");
            // 将File 转换为URI
            Uri imageUri = Uri.fromFile(outFile);
            // With EXTRA_OUTPUT set, the camera writes the full image to outFile, so the result
            // handler reads that file and ignores data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            //设置captureimage的拍照质量参数
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // 启动Camera 传入requestCode
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            Log.e("CAMERA", "请确认已经插入SD卡");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in setContent so that a result arriving after re-creation still fills the right
        // slot from the right file.
        outState.putInt("imgsIndex", imgsIndex);
        if (outFile != null) {
            outState.putString("outFile", outFile.getPath());
        }
    }

    // 回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_PICK:// 直接从相册获取
                // Gallery path: turn the Uri into a file, decode it within 1000 by 1000, save that
                // bitmap under a time-stamped name at the root of external storage, and upload the
                // saved copy. The break sits inside the if; with no data the method returns early
                // and never calls super.
                if (data != null && data.getData() != null) {
                    Uri dataUri = data.getData();
                    File file = BasicTool.getFileByUri(context, dataUri);// 转化为文件
                    Bitmap smallPhoto = BasicTool.getBitmapFromFile(file, 1000, 1000); // 压缩
                    File newFile = BasicTool.saveFile(smallPhoto, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");// 重写保存文件
                    photo = BasicTool.getBitmapFromFile(newFile, 1000, 1000);// 扩展用法
                    // 上传文件
                    httpPostPic(newFile, this.getString(R.string.img_uploading));
                    break;
                }
                return;
            case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
                // Camera path: data is ignored. Only an existing file with a non-zero length is
                // uploaded, so a capture that left no file or an empty file uploads nothing.
                if (outFile.exists() && outFile.isFile() && outFile.length() > 0) {
                    Bitmap smallPhoto = BasicTool.getBitmapFromFile(outFile, 1000, 1000); // 压缩
                    File file = BasicTool.saveFile(smallPhoto, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");// 重写保存文件
                    photo = BasicTool.getBitmapFromFile(file, 1000, 1000);// 扩展用法
                    // 上传文件
                    httpPostPic(file, this.getString(R.string.upload_img));
                }
                break;
        }
        // Reached for a completed camera result, a gallery result with data, and any other request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 上传照片
    public void httpPostPic(File file, String msg) {
        try {
            // Upload request: action addfile, the stored user id, and a one-file list sent through
            // postPic.
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "addfile");
            parms.put("userid", SPUtil.get(context, "mid", ""));
            List<File> files = new ArrayList<File>();
            files.add(file);
            // Tag 1 is passed, but this callback does not check flag; every success reply is
            // treated as an upload result.
            OkHttpHelper.getInstance().postPic(context, parms, files, new HUDCallBack<JSONObject>(context, 1, msg) {

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // "data" carries the server path of the file. The raw path goes into imgs
                        // for the application, and the row shows the full URL built by
                        // BasicTool.getUrl. If "data" is missing, the method throws and shows the
                        // failure toast before anything is stored.
                        String img = jsonObject.getString("data");
                        if (BasicTool.isNotEmpty(img)) {
                            T.showShort(context, "上传成功!");
                        }
                        // The path is stored even when it is empty, and only the toast depends on
                        // it being non-empty; an empty path leaves the row text empty, so isCanUp
                        // still asks for that photo.
                        imgs[imgsIndex] = img;
                        if (imgsIndex == 0) {
                            tvPassportImg.setText(BasicTool.getUrl(context, img));
                        } else if (imgsIndex == 1) {
                            tvHandPassportImg.setText(BasicTool.getUrl(context, img));
                        } else if (imgsIndex == 2) {
                            tvCertificateImg.setText(BasicTool.getUrl(context, img));
                        }
                    } catch (JSONException e) {
                        T.showShort(context, "上传失败!");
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

}
