/*
 * Edits line details as rich text. The HTML arrives in the "content" extra and a cover image URL
 * in the "imgUrl" extra. Font size, bold and highlight checkboxes style the editor, and their bar
 * is visible only while the soft keyboard is shown. Images come from the camera or the gallery:
 * each is scaled to fit the window, saved as a new file in external storage, uploaded through
 * OkHttpHelper, and then inserted into the editor. The first uploaded image becomes ImgUrl if none
 * is set. Leaving by the back key or the back button returns the editor HTML and ImgUrl with
 * result code 10001.
 */
package com.dravodex.bang.activity.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.dialog.ActionSheetDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SoftKeyboardUtil;
import com.dravodex.bang.utils.T;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LineDetailEditActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    private Bitmap photo;
    /**
     * Cover image URL that is returned to the caller. It is cleared once the editor text stops
     * containing "img".
     */
    private String ImgUrl;
    /**
     * Request codes that onActivityResult uses to tell gallery picks from camera shots.
     */
    private final int REQUESTCODE_PICK = 1;
    private final int REQUESTCODE_CUTTING = 2;
    private final int PHOTO_REQUEST_TAKEPHOTO = 3;
    private int cameraorpic;
    private String[] mItems = null;
    private File file;
    private RichEditor rcedLine;
    /**
     * Target file for the camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate, so the path survives the activity being recreated while the camera is open.
     */
    private File outFile;
    private ImageView ivAddImg;
    /**
     * Holds the last non-empty text reported by the editor. It is only used for the "img" check.
     */
    private String content;
    private CheckBox cbFont,cbBold,cbGaoliang;
    private LinearLayout lyRichBtn;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_release_line_new);
    }

    @Override
    public void initTitle() {}

    @Override
    public void initView() {
        ivAddImg = (ImageView)findViewById(R.id.tv_add_line_add_image);
        cbFont = (CheckBox)findViewById(R.id.tv_add_line_font_choose_rb);
        cbBold = (CheckBox)findViewById(R.id.tv_add_line_bold_choose_rb);
        cbGaoliang = (CheckBox)findViewById(R.id.tv_add_line_gaoliang_choose_rb);
        rcedLine = (RichEditor) findViewById(R.id.web_editor);
        lyRichBtn = (LinearLayout) findViewById(R.id.ly_rich_edit_btn);

        rcedLine.setEditorHeight(200);
        rcedLine.setEditorFontSize(14);
        rcedLine.setPadding(10, 10, 10, 10);
        rcedLine.setEditorFontColor(getResources().getColor(R.color.lkb_100));
        // This local shadows the content field, so the field stays null until the first text
        // change.
        String content = getIntent().getStringExtra("content");
        ImgUrl = getIntent().getStringExtra("imgUrl");
        rcedLine.setHtml(content);

        rcedLine.setFocusable(true);
        rcedLine.setFocusableInTouchMode(true);
        rcedLine.requestFocus();
        rcedLine.requestFocusFromTouch();
    }

    @Override
    public void setListen() {
        rcedLine.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // Empty text is skipped, so clearing the editor completely does not reset ImgUrl.
                if(BasicTool.isNotEmpty(text)){
                    content = text;
                    // A plain substring test: any "img" in the HTML, even typed text, keeps ImgUrl
                    // set.
                    if(content.indexOf("img") == -1){
                        ImgUrl = "";
                    }
                }
            }
        });
        ivAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popCheck();
            }
        });
        SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight,boolean visible) {
                if(visible){
                    // Adds a 40dp bottom margin so the formatting bar does not cover the editor.
                    // Hiding the keyboard hides the bar but leaves the margin in place.
                    if(rcedLine.isFocused()) {
                        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rcedLine.getLayoutParams();
                        p.setMargins(0, 0, 0, DensityUtil.dip2px(LineDetailEditActivity.this, 40));
                        rcedLine.setLayoutParams(p);
                        lyRichBtn.setVisibility(View.VISIBLE);
                    }
                }else{
                    lyRichBtn.setVisibility(View.GONE);
                }
            }
        });
        cbFont.setOnCheckedChangeListener(this);
        cbBold.setOnCheckedChangeListener(this);
        cbGaoliang.setOnCheckedChangeListener(this);
        // These run after the listeners are registered. A box that starts checked therefore fires
        // onCheckedChanged here, and for bold that flips the editor's bold state. A box already
        // unchecked fires nothing.
        cbFont.setChecked(false);
        cbGaoliang.setChecked(false);
        cbBold.setChecked(false);
    }

    @Override
    public void httpPost(int tag, String msg) {

    }

    public void popCheck() {
        new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                openCamera();
                            }
                        })
                .addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                skipPic();
                            }
                        }).show();
    }
    private void skipPic() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUESTCODE_PICK);
    }

    private void openCamera() {
        // Without mounted external storage, only an error is logged and no camera is opened.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File folderToSavePicture = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if(!folderToSavePicture.exists()){
                folderToSavePicture.mkdirs();
            }
            // The name is the current time in milliseconds, so each capture gets its own file.
            outFile = new File(folderToSavePicture,System.currentTimeMillis()+".jpg");
            Uri uri = Uri.fromFile(outFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent,PHOTO_REQUEST_TAKEPHOTO);
        }else {
            Log.e("CAMERA","请确认已经插入SD卡");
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
        if (outFile != null) {
            outState.putString("outFile", outFile.getPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A cancelled pick returns null data and exits, and a cancelled
        // capture fails the file-size test below.
        switch (requestCode){
            case REQUESTCODE_PICK:
                if(data == null || data.getData()== null){
                    return;
                }
                Uri selectedImage = data.getData();
                File file = BasicTool.getFileByUri(this,selectedImage);
                int width = DensityUtil.getWindowWidth(this);
                int height;
                // Windows 1920 px tall or more get a third of the height, and shorter ones get
                // half. For example, 2560 gives 853 and 1280 gives 640. Width and height are
                // passed as the target size for the bitmap.
                if(DensityUtil.getWindowHeight(this)>=1920){
                    height = DensityUtil.getWindowHeight(this)/3;
                }else{
                    height = DensityUtil.getWindowHeight(this)/2;
                }
                Bitmap bitmap = BasicTool.getBitmapFromFile(file,width,height);
                // Writes the scaled copy to the external storage root under a new timestamp name,
                // and that copy is what gets uploaded.
                File file1 = BasicTool.saveFile(bitmap, Environment.getExternalStorageDirectory().toString(),System.currentTimeMillis()+".jpg");
                httpPostPic(file1,getString(R.string.img_uploading));
                break;
            case PHOTO_REQUEST_TAKEPHOTO:
                // The file must exist and be non-empty, which filters out captures that were
                // cancelled or failed.
                if(outFile.exists() && outFile.isFile() && outFile.length()>0){
                    int width1 = DensityUtil.getWindowWidth(this);
                    int height1;
                    if(DensityUtil.getWindowHeight(this)>=1920){
                        height1 = DensityUtil.getWindowHeight(this)/3;
                    }else{
                        height1 = DensityUtil.getWindowHeight(this)/2;
                    }
                    Bitmap photoBitmap = BasicTool.getBitmapFromFile(outFile,width1,height1);
                    File photoFile = BasicTool.saveFile(photoBitmap, Environment.getExternalStorageDirectory().toString(),System.currentTimeMillis()+".jpg");
                    httpPostPic(photoFile,getString(R.string.upload_img));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void httpPostPic(File file,String msg){
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey",BasicTool.getApikey());
            parms.put("action","addfile");
            // The uploaded name is BasicTool.getCurString() plus ".JPG", not the local file's
            // name.
            parms.put("filename",BasicTool.getCurString()+".JPG");
            List<File> files = null;
            // ft starts false, so files always becomes a new list holding just this one file.
            boolean ft = false;
            if(!ft){
                files = new ArrayList<>();
                ft = true;
            }else{
                files.clear();
            }
            files.add(file);
            // The callback tag 1 is never read in onSuccess.
            OkHttpHelper.getInstance().postPic(this, parms, files,new HUDCallBack<JSONObject>(this,1,msg) {
                @Override
                public void onFailure(Call call, IOException ex) {}

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // "data" holds the server path. getImageUrl turns it into the URL inserted
                        // as an img with alt text "twitter".
                        String url = jsonObject.getString("data");
                        rcedLine.insertImage(BasicTool.getImageUrl(LineDetailEditActivity.this,url),"twitter");
                        // Only an empty ImgUrl is filled, so the first image uploaded after it was
                        // cleared becomes the cover.
                        if(!BasicTool.isNotEmpty(ImgUrl)){
                            ImgUrl = BasicTool.getImageUrl(LineDetailEditActivity.this,url);
                        }
                    } catch (JSONException e) {
                        T.showShort(LineDetailEditActivity.this,"上传失败!");
                    }
                }

                @Override
                public void onError(Response response, int i, Exception ex) {}
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The box is identified by comparing view ids against the three fields.
        if(compoundButton.getId() == cbFont.getId()){
            if(isChecked){
                // Checked gives 14, the size set in initView, and unchecked gives 15.
                rcedLine.setEditorFontSize(14);
            }else{
                rcedLine.setEditorFontSize(15);
            }
        }else if(compoundButton.getId() == cbBold.getId()){
            // setBold toggles bold in the editor, so every change of this box flips it whatever
            // isChecked is.
            rcedLine.setBold();
        }else if(compoundButton.getId() == cbGaoliang.getId()){
            // Checked switches the text to the highlight color, and unchecked goes back to the
            // default editor color.
            if(isChecked){
                rcedLine.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            }else{
                rcedLine.setTextColor(getResources().getColor(R.color.lkb_100));
            }
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("content", rcedLine.getHtml());
        intent.putExtra("imgUrl", ImgUrl);
        // The caller reads "content" and "imgUrl" under result code 10001. back() returns the same
        // data.
        setResult(10001, intent);
        finish();
    }
    @Override
    public void back(View v){
        Intent intent = new Intent();
        intent.putExtra("content", rcedLine.getHtml());
        intent.putExtra("imgUrl", ImgUrl);
        setResult(10001, intent);
        finish();
    }
}
