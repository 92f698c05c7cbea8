/*
 * Shows the user's introduction as HTML in a WebView and lets it be edited in a RichEditor and
 * saved back to the server. initView fetches the introduction with tag -1. The title button flips
 * a "0"/"1" tag, and show() swaps the two views: entering edit mode refetches with tag 0, and
 * leaving it saves with tag 1. The editor's text-change listener keeps the Introduction field
 * current, and the save request sends that field. Images picked from the gallery or camera are
 * scaled, written to external storage and uploaded by httpPostPic, and the returned URL is
 * inserted into the editor.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.dialog.ActionSheetDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.SoftKeyboardUtil;
import com.dravodex.bang.utils.WebViewInitTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：个人推荐
 */
public class UserRecommendActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private RichEditor myRichEditor;
    private TextView tvTitle;
    private WebView webView;
    private ProgressBar bar;

    private ImageView ivAddImg;
    private CheckBox cbFont, cbBold, cbGaoliang;
    private LinearLayout lyShowEdt;
    private int cameraorpic;
    private File file;
    private Bitmap photo;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult's switch.
     */
    private static final int REQUESTCODE_PICK = 0x1;
    private static final int REQUESTCODE_CUTTING = 0x02;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 0x03;// 拍照

    /**
     * Introduction holds the editor's current HTML: each text change and each fetch overwrites it,
     * and the save request reads it.
     */
    private String Introduction,html,returnUer;
    private String url,from;
    /**
     * File the camera writes its full-size photo into; openCamera sets it before the capture
     * starts and the PHOTO_REQUEST_TAKEPHOTO branch reads it when the result returns.
     */
    private File outFile;

    /**
     * Receives WebView load progress in arg1, posted from onProgressChanged, and mirrors it on the
     * bar; at 100 it also hides the bar that showWebView made visible.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int value = msg.arg1;
            if (100 == value) bar.setVisibility(View.GONE);
            bar.setProgress(value);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file, when this screen was recreated while the camera was open.
        if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
            outFile = new File(savedInstanceState.getString("outFile"));
        }
    }

    /**
     * Stores outFile's path under the same key onCreate reads back, so a camera result delivered
     * to a rebuilt activity can still find the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outFile != null) {
            outState.putString("outFile", outFile.getPath());
        }
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_recommend);
    }

    @Override
    public void initTitle() {
        // The tag, not the label, records the mode: "0" means viewing and "1" editing. Each click
        // flips it and calls show, so the first click opens the editor and the next one saves.
        final TextView tvEdit = (TextView) findViewById(R.id.tv_unload_problem);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvEdit.setText("编辑");
        tvEdit.setTag("0");
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(view.getTag())) {
                    view.setTag("1");
                    if (view instanceof TextView) {
                        ((TextView) view).setText("保存");
                        show(true);
                    }
                } else {
                    view.setTag("0");
                    if (view instanceof TextView) {
                        ((TextView) view).setText("编辑");
                        show(false);
                    }
                }
            }
        });
    }

    /**
     * Entering edit mode refetches the introduction with tag 0 and no progress text, so the editor
     * starts from the server copy. Leaving it sends Introduction with tag 1 and the submit message
     * as the progress text.
     */
    private void show(boolean isShow) {
        if (isShow) {
            webView.setVisibility(View.GONE);
            myRichEditor.setVisibility(View.VISIBLE);
            //先去加载一下数据
            httpPost(0, "");
        } else {
            myRichEditor.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            //保存已编辑的信息
            httpPost(1, getString(R.string.submit_tip));
        }
    }

    @Override
    public void initView() {
        myRichEditor = (RichEditor) findViewById(R.id.rich_view_user_info);
        webView = (WebView) findViewById(R.id.web_show_user_info);
        bar = (ProgressBar) findViewById(R.id.bar);


        lyShowEdt = (LinearLayout) findViewById(R.id.ly_show_edt);
        ivAddImg = (ImageView) findViewById(R.id.tv_add_line_add_image);
        cbFont = (CheckBox) findViewById(R.id.tv_add_line_font_choose_rb);
        cbBold = (CheckBox) findViewById(R.id.tv_add_line_bold_choose_rb);
        cbGaoliang = (CheckBox) findViewById(R.id.tv_add_line_gaoliang_choose_rb);

        //刷新一下数据
        httpPost(-1,"");

        // The formatting toolbar appears only when the keyboard opens while the rich editor has
        // focus, and hides whenever the keyboard closes.
        SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                if (visible) {
                    if (myRichEditor.isFocused()) {
                        lyShowEdt.setVisibility(View.VISIBLE);
                    }
                } else {
                    lyShowEdt.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setListen() {
        //编辑框字、板式字改变
        myRichEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                // Each edit overwrites Introduction, so a later save sends what the editor
                // currently holds.
                Introduction = s;
            }
        });
        ivAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启选择图片
                popCheck();
            }
        });
        cbFont.setOnCheckedChangeListener(this);
        cbBold.setOnCheckedChangeListener(this);
        cbGaoliang.setOnCheckedChangeListener(this);

        cbFont.setChecked(false);
        cbGaoliang.setChecked(false);
        cbBold.setChecked(false);
    }


    /**
     * Loads the introduction HTML, wrapped by WebViewInitTool.getHtmlData, as inline data with no
     * base URL into a single-column, non-zooming WebView. Because shouldOverrideUrlLoading calls
     * loadUrl and returns true, clicked links open inside the same WebView. Progress reaches the
     * bar through handler.
     */
    private void showWebView(String url) {
        bar.setVisibility(View.VISIBLE);
        WebViewInitTool.init(this, webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        String data = WebViewInitTool.getHtmlData(url);
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Message message = new Message();
                message.arg1 = newProgress;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * One listener serves all three boxes, told apart by view id. The font box sets size 14 when
     * checked and 15 when unchecked. The bold box calls setBold on every change, whatever the
     * checked state. The highlight box picks between two color resources.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == cbFont.getId()) {
            //字体大小
            if (isChecked) {
                myRichEditor.setEditorFontSize(14);
            } else {
                myRichEditor.setEditorFontSize(15);
            }
        } else if (compoundButton.getId() == cbBold.getId()) {
            //加粗
            myRichEditor.setBold();
        } else if (compoundButton.getId() == cbGaoliang.getId()) {
            //高亮
            if (isChecked) {
                myRichEditor.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else {
                myRichEditor.setTextColor(getResources().getColor(R.color.lkb_100));
            }
        }
    }

    /**
     * The tag selects the request. Tag 1 saves: action setuser, with a model JSON string holding
     * the stored mid and the HTML-encoded Introduction. Any other tag fetches the user with
     * getMyDatas. A JSONException while building the request returns before anything is sent.
     * HUDCallBack carries the tag back into onSuccess, which branches on it.
     */
    @Override
    public void httpPost(int tag, String msg) {
        //先用jsonobject进行数据存储，再统一打为String
        JSONObject parms;
        if(tag==1){
        try {
            parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "setuser");
            JSONObject json=new JSONObject();
            json.put("Id", SPUtil.get(this,"mid",""));
            json.put("Introduction", BasicTool.Html5Encode(Introduction));
            parms.put("model", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        }else {
                try {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getMyDatas");
                    parms.put("userid", SPUtil.get(this,"mid",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
        }

        OkHttpHelper.getInstance().post(UserRecommendActivity.this, parms, new HUDCallBack<JSONObject>(UserRecommendActivity.this,tag,msg) {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Response response, JSONObject json, int tag) {
                // The save counts as done only when the data field equals "success"; the page is
                // then refetched with tag -1 so the WebView shows the stored copy.
                if(tag ==1){//数据上传成功
                   try {
                       if (!"success".equals(json.getString("data"))) {
                           com.dravodex.bang.utils.T.showShort(UserRecommendActivity.this,"修改失败!");
                           return;
                       }
                       com.dravodex.bang.utils.T.showShort(UserRecommendActivity.this,"修改成功!");
                       httpPost(-1,"");
                   } catch (JSONException e) {
                       e.printStackTrace();
                       com.dravodex.bang.utils.T.showShort(UserRecommendActivity.this,"修改失败!");
                   }
                } else {//刷新数据完成
                    try {
                        // For fetch tags 0 and -1, the stored text is decoded back to HTML and
                        // also copied into Introduction. A save made without any edit therefore
                        // sends the loaded text unchanged.
                        html=json.getJSONObject("User").getString("Introduction");
                        html = BasicTool.Encode2Html5(html);
                        Introduction = html;
                        // When there is content, the WebView and the editor both get the same
                        // HTML. When there is none, the WebView is hidden and the editor gets a
                        // 200 height and a placeholder.
                        if(BasicTool.isNotEmpty(html)){
                            // In edit mode (tag 0) the editor shows alone.
                            webView.setVisibility(tag == 0 ? View.GONE : View.VISIBLE);
                            showWebView(html);
                            myRichEditor.setPadding(10,0,10,0);
                            myRichEditor.setHtml(html);
                        } else {
                            webView.setVisibility(View.GONE);
                            myRichEditor.setEditorHeight(200);
                            myRichEditor.setPadding(10,0,10,0);
                            myRichEditor.setPlaceholder("添加个人介绍...");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
    }

    /**
     * 选择打开相册、拍照
     */
    public void popCheck() {
        // Offers camera or gallery; each item starts an activity for result that onActivityResult
        // handles.
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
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

    /**
     * 打开相册
     */
    private void skipPic() {
        // Picks from the external images collection; the chosen image's Uri comes back as the
        // result intent's data.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, REQUESTCODE_PICK);

    }

    /**
     * 启动拍照
     */
    private void openCamera() {
        // Requires mounted external storage, otherwise it only logs. The photo goes to a
        // timestamp-named jpg in the public Pictures directory, passed as EXTRA_OUTPUT. The camera
        // writes the image there, which is why the result branch reads outFile rather than the
        // returned intent.
        String state = Environment.getExternalStorageState();  //拿到sdcard是否可用的状态码
        if (state.equals(Environment.MEDIA_MOUNTED)) {   //如果可用
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outFile = new File(dir, System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            Log.e("CAMERA", "请确认已经插入SD卡");
        }

    }

    /**
     * Both branches bound the image to a fraction of the window: a third of the width when it is
     * at least 1080, and a third of the height when it is at least 1920; otherwise half. A
     * 1080×1920 screen gives 360×640, and a 720×1280 screen also gives 360×640. The scaled bitmap
     * is saved as a new timestamp-named jpg at the external storage root, and that copy is
     * uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //相册上传图片
            case REQUESTCODE_PICK:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    File saveFile = BasicTool.getFileByUri(this, uri);
                    int width = 0;
                    int height = 0;
                    if (DensityUtil.getWindowWidth(this) >= 1080) {
                        width = DensityUtil.getWindowWidth(this) / 3;
                    } else {
                        width = DensityUtil.getWindowWidth(this) / 2;
                    }
                    if (DensityUtil.getWindowHeight(this) >= 1920) {
                        height = DensityUtil.getWindowHeight(this) / 3;
                    } else {
                        height = DensityUtil.getWindowHeight(this) / 2;
                    }
                    Bitmap bitmap = BasicTool.getBitmapFromFile(saveFile, width, height);
                    File file = BasicTool.saveFile(bitmap, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                    httpPostPic(file, getString(R.string.img_uploading));
                } else {
                    // A pick with no Uri returns here without reaching the super call.
                    return;
                }

                break;
            //拍照上传图片
            case PHOTO_REQUEST_TAKEPHOTO:
                // The camera branch checks for a non-empty outFile and does not check resultCode,
                // so it uploads only when the camera wrote bytes to the file.
                if (outFile.exists() && outFile.isFile() && outFile.length() > 0) {
                    int width = 0;
                    int height = 0;
                    if (DensityUtil.getWindowWidth(this) >= 1080) {
                        width = DensityUtil.getWindowWidth(this) / 3;
                    } else {
                        width = DensityUtil.getWindowWidth(this) / 2;
                    }
                    if (DensityUtil.getWindowHeight(this) >= 1920) {
                        height = DensityUtil.getWindowHeight(this) / 3;
                    } else {
                        height = DensityUtil.getWindowHeight(this) / 2;
                    }
                    Bitmap bitmap = BasicTool.getBitmapFromFile(outFile, width, height);
                    File file = BasicTool.saveFile(bitmap, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                    httpPostPic(file,getString(R.string.upload_img));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传给服务器
     *
     * @param file 要上传的图片
     * @param msg  显示的进度
     */
    public void httpPostPic(File file, String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "addfile");
            parms.put("userid",SPUtil.get(this,"mid",""));
            List<File> files = new ArrayList<>();
            files.add(file);
            OkHttpHelper.getInstance().postPic(UserRecommendActivity.this, parms, files, new HUDCallBack<JSONObject>(UserRecommendActivity.this, 1, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onSuccess(Response response, JSONObject json, int tag) {
                    try {
                        String url = json.getString("data");
                        if (BasicTool.isNotEmpty(url)) {
                            myRichEditor.insertImage(BasicTool.getImageUrl(UserRecommendActivity.this, url), "twitter");
                        }
                    } catch (JSONException e) {
                        com.dravodex.bang.utils.T.showShort(context, "上传失败!");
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
