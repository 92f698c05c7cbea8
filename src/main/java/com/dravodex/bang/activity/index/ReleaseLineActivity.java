/*
 * Lets a user compose a travel line with a title, start and destination, headcount, days, price, a
 * filter type, tags and rich-text detail, and sends it to the server as a new line or as an edit
 * of an existing one. The intent extra "from" picks the mode: "1" starts with an empty form and
 * submits with action addRLines; any other value reads "pid", loads the line with getLine, fills
 * the form and saves with setRLines. Start place, destination and tags come back from chooser
 * screens through onActivityResult. Photos that are picked or taken are downsized, uploaded with
 * addfile and inserted into the editor. Listeners and callbacks write shared fields such as
 * content, FilterType, ImgUrl, tags and Destination, which are read when a request is built, and
 * isCanBack decides whether leaving asks for confirmation.
 */
package com.dravodex.bang.activity.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.dialog.ActionSheetDialog;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.SoftKeyboardUtil;
import com.dravodex.bang.utils.T;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布线路Activity
 */
public class ReleaseLineActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Filter-type picker; its rows come from the R.array.screen strings through MyAdapter.
     */
    private Spinner edtScren;
    private EditText edtTitle;
    private TextView edtPlace;
    private ScrollView scroll_view_show;
    private TextView edtToPlace;
    private EditText edtPerNum;
    private EditText edtDays;
    private EditText edtPrice;

    /**
     * Labels for the spinner, loaded in initView; a row's position plus one becomes FilterType.
     */
    private String[] mItems = null;

    /**
     * 相机或者图片
     */
    private int cameraorpic;
    /**
     * 图片文件
     */
    private File file;
    /**
     * 上传图片的url
     */
    private String ImgUrl = "";

    /**
     * Submit button; its label is set by mode in initView ("发表" for add, "保存" for edit).
     */
    private TextView tvSubmit;

    /**
     * One-based spinner position as a string, for example position 0 gives "1"; it is empty until
     * the spinner reports a selection, and isCanUp refuses to submit while it is empty.
     */
    private String FilterType = "";

    /**
     * 标签
     */
    private TextView edtTags;

    private CheckBox cbFont;
    private CheckBox cbBold;
    private CheckBox cbGaoliang;

    /**
     * Rich-text editor for the line detail; its HTML is mirrored into content by the text-change
     * listener.
     */
    private RichEditor rcedLine;
    // 选择照片标记
    private static final int REQUESTCODE_PICK = 1;

    // 裁剪照片标记
    private static final int REQUESTCODE_CUTTING = 2;

    // 拍照标记
    private static final int PHOTO_REQUEST_TAKEPHOTO = 3;
    private ImageView ivAddImg;

    private Bitmap photo;
    // 图片文件路径及名称
    private File outFile;

    private Uri uritempFile;

    /**
     * Row of formatting check boxes; it is shown only while the keyboard is up and the editor has
     * focus.
     */
    private LinearLayout lyRichBtn;

    // 内容
    private String content = "";

    /**
     * 来自于 1为添加线路 其他为编辑线路
     */
    private String from = "";
    /**
     * 产品id
     */
    private String pid;

    /**
     * Holds the tag titles from the last getLine response, joined with commas; setProductInfo
     * reads it, so it must be built before that call.
     */
    private StringBuilder builder;

    /**
     * Set once a submit request has been started; after that, leaving the screen skips the discard
     * prompt.
     */
    private boolean isCanBack;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_release_line);
    }

    @Override
    public void initTitle() {

    }

    /**
     * Binds the views, styles the editor and the spinner, and chooses add or edit mode from the
     * launching intent.
     */
    @Override
    public void initView() {
        scroll_view_show = (ScrollView) findViewById(R.id.scroll_view_show);
        tvSubmit = (TextView) findViewById(R.id.tv_unload_problem);
        edtTitle = (EditText) findViewById(R.id.edt_add_line_title);
        edtPlace = (TextView) findViewById(R.id.edt_add_line_place);
        edtToPlace = (TextView) findViewById(R.id.edt_add_line_to_place);
        edtPerNum = (EditText) findViewById(R.id.edt_add_line_person_number);
        edtDays = (EditText) findViewById(R.id.edt_add_line_days);
        edtPrice = (EditText) findViewById(R.id.edt_add_line_price);
        edtTags = (TextView) findViewById(R.id.edt_add_line_tags);
        edtScren = (Spinner) findViewById(R.id.tv_add_line_screen);
        rcedLine = (RichEditor) findViewById(R.id.web_editor);
        ivAddImg = (ImageView) findViewById(R.id.tv_add_line_add_image);
        cbFont = (CheckBox) findViewById(R.id.tv_add_line_font_choose_rb);
        cbBold = (CheckBox) findViewById(R.id.tv_add_line_bold_choose_rb);
        cbGaoliang = (CheckBox) findViewById(R.id.tv_add_line_gaoliang_choose_rb);
        lyRichBtn = (LinearLayout) findViewById(R.id.ly_rich_edit_btn);

        // Editor height, font size, padding and text color are set here; onCheckedChanged later
        // switches size and color between these base values and others.
        rcedLine.setEditorHeight(200);
        rcedLine.setEditorFontSize(14);
        rcedLine.setPadding(10, 0, 10, 0);
        rcedLine.setEditorFontColor(getResources().getColor(R.color.lkb_100));
        // 加载数组
        mItems = getResources().getStringArray(R.array.screen);
        edtScren.setAdapter(new MyAdapter(ReleaseLineActivity.this, mItems));

        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // Only the exact string "1" means add mode; a missing extra (null) or any other value
        // takes the edit branch.
        if ("1".equals(from)) {
            //从添加模块跳转
            rcedLine.setPlaceholder("添加线路详情...");
            tvSubmit.setText("发表");
        } else {
            //从管理模块跳转
            tvSubmit.setText("保存");
            // Edit mode needs pid before the load: httpPost(2) sends it as the getLine key, and
            // setRLines later sends it as the model Id.
            pid = intent.getStringExtra("pid");
            httpPost(2, getString(R.string.loading));
        }


        // While the keyboard is open and the editor has focus, the scroll form is hidden and the
        // formatting row is shown; closing the keyboard restores the form. Keyboard opening for
        // another field changes nothing.
        SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                if (visible) {
                    if (rcedLine.isFocused()) {
                        lyRichBtn.setVisibility(View.VISIBLE);
                        scroll_view_show.setVisibility(View.GONE);
                    }
                } else {
                    lyRichBtn.setVisibility(View.GONE);
                    scroll_view_show.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void setListen() {
        // Maps the mode to isCanUp's tag: 1 ends in the add request, 2 in the save request.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(from)) {
                    isCanUp(1);
                } else {
                    isCanUp(2);
                }
            }
        });

        rcedLine.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if (BasicTool.isNotEmpty(text)) {
                    content = text;
                } else {
                    // An emptied editor empties content too, so the check on submit sees it.
                    content = "";
                }
            }
        });

        // Writing position + 1 matches setProductInfo, which selects FilterType - 1; a loaded
        // value of 3 selects position 2, and this listener then gives "3" back.
        edtScren.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FilterType = "" + (position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ivAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popCheck();
            }
        });

        // The three chooser fields share this activity's onClick, which tells them apart by view
        // id.
        edtPlace.setOnClickListener(this);
        edtToPlace.setOnClickListener(this);
        edtTags.setOnClickListener(this);

        // All three boxes go to the single onCheckedChanged below, which branches by id.
        cbFont.setOnCheckedChangeListener(this);
        cbBold.setOnCheckedChangeListener(this);
        cbGaoliang.setOnCheckedChangeListener(this);

        // CompoundButton notifies only when the state changes, so these calls reach
        // onCheckedChanged only for a box that starts checked in the layout.
        cbFont.setChecked(false);
        cbGaoliang.setChecked(false);
        cbBold.setChecked(false);

    }

    /**
     * 从HTML文件中提取图片的路径
     */
    public List<String> getImgStr(String htmlStr) {
        // Collects the src value of each img tag in order, for example '<img src="a.jpg" alt="x">'
        // gives ["a.jpg"]. Since .* is greedy, one outer match can run from the first <img to a
        // later >, and the inner loop then gathers every src inside that span.
        List<String> pics = new ArrayList<String>();
        Pattern p_image = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE);
        Matcher m_image = p_image.matcher(htmlStr);
        while (m_image.find()) {
            // m_image.group()获得<img .../>
            String img = m_image.group();
            // 获取src后面的字符串
            Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
            while (m.find()) {
                pics.add(m.group(1));
            }
        }
        return pics;
    }


    /**
     * Checks the form in a fixed order and stops at the first failure, passing that message to
     * T.showShort; only a complete form picks a cover image and sends the request.
     */
    private void isCanUp(int tag) {
        if (!BasicTool.isNotEmpty(edtTitle.getText().toString())) {
            T.showShort(ReleaseLineActivity.this, "请输入线路标题！");
            return;
        } else if (edtTitle.getText().toString().length() > 20) {
            T.showShort(ReleaseLineActivity.this, "线路标题20个字以内！");
            return;
        } else if (!BasicTool.isNotEmpty(edtPlace.getText().toString())) {
            T.showShort(ReleaseLineActivity.this, "请选择出发地！");
            return;
        } else if (!BasicTool.isNotEmpty(edtToPlace.getText().toString())) {
            T.showShort(ReleaseLineActivity.this, "请选择目的地！");
            return;
        } else if (!BasicTool.isNotEmpty(edtPerNum.getText().toString())) {
            T.showShort(ReleaseLineActivity.this, "请输入最少出行人数！");
            return;
        } else if (Arith.compareTo(edtPerNum.getText().toString(), "1") == -1) {
            T.showShort(ReleaseLineActivity.this, "最少出行人数为1人！");
            return;
        } else if (!BasicTool.isNotEmpty(edtDays.getText().toString())) {
            T.showShort(ReleaseLineActivity.this, "请输入出行天数！");
            return;
        } else if (Arith.compareTo(edtDays.getText().toString(), "1") == -1) {
            T.showShort(ReleaseLineActivity.this, "最少出行天数为1天！");
            return;
        } else if (!BasicTool.isNotEmpty(edtPrice.getText().toString())) {
            T.showShort(ReleaseLineActivity.this, "请输入价格！");
            return;
        } else if (Arith.compareTo(edtPrice.getText().toString(), "0.01") == -1) {
            T.showShort(ReleaseLineActivity.this, "输入的价格最低为0.01元！");
            return;
        } else if (!BasicTool.isNotEmpty(FilterType)) {
            T.showShort(ReleaseLineActivity.this, "请选择个性筛选！");
            return;
        } else if (!BasicTool.isNotEmpty(content)) {
            T.showShort(ReleaseLineActivity.this, "请输入线路详情！");
            return;
        }
        // The cover image is the first src found in the detail HTML, or empty if none. In edit
        // mode this replaces the ImgUrl loaded by setProductInfo, so the cover always follows the
        // current content.
        if (content.indexOf("img") == -1) {
            //没有加入图片
            ImgUrl = "";
        } else {
            List<String> imgStr = getImgStr(content);
            if (imgStr.size() == 0) {
                //没有找到图片
                ImgUrl = "";
            } else {
                ImgUrl = imgStr.get(0);
            }
        }
        // The flag is set as soon as the request starts, before any reply, so a failed request
        // still lets the user leave without the prompt.
        if (tag == 1) {
            httpPost(1, getString(R.string.submit_tip));
            isCanBack = true;
        } else {
            httpPost(3, getString(R.string.submit_tip));
            isCanBack = true;
        }
    }

    /**
     * tag 1 builds addRLines from the form, 2 builds getLine for pid, and 3 builds setRLines with
     * the form plus Id. The tag also goes to HUDCallBack together with the loading message, and
     * onSuccess branches on actionId with the same three values.
     */
    @Override
    public void httpPost(final int tag, String msg) {
        JSONObject parms = null;
        if (tag == 1) {
            try {
                parms = new JSONObject();
                // Every request carries the apikey and an action name; the add and save requests
                // also send the tag text at top level, outside the model.
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "addRLines");
                parms.put("tag", edtTags.getText());

                JSONObject model = new JSONObject();
                model.put("CityId", edtPlace.getText());
                // Content is encoded with BasicTool.Html5Encode before sending; setProductInfo
                // passes loaded content through BasicTool.Encode2Html5 before showing it.
                model.put("Content", BasicTool.Html5Encode(content));
                // These constant fields are sent unchanged with every add and save.
                model.put("CountryId", "9");
                model.put("Destination", edtToPlace.getText());
                model.put("FilterType", FilterType);
                model.put("ImgUrl", ImgUrl);
                model.put("IsLock", "1");
                model.put("IsSlide", "1");
                // The day count travels in ItineraryId, and setProductInfo reads ItineraryId back
                // into the days field.
                model.put("ItineraryId", edtDays.getText());
                model.put("PNumber", edtPerNum.getText());
                model.put("Price", edtPrice.getText());
                model.put("ProductTypeID", "1");
                model.put("Title", edtTitle.getText());
                // UserId comes from the stored "mid" preference, with "" as the default when it is
                // missing.
                model.put("UserId", SPUtil.get(ReleaseLineActivity.this, "mid", ""));

                // The model goes as a JSON string nested inside the parameters, not as a nested
                // object.
                parms.put("model", model.toString());

            } catch (JSONException e) {
                e.printStackTrace();
                // If a value can't be put, the request is dropped with no message to the user.
                return;
            }
        } else {
            try {
                if (tag == 2) {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getLine");
                    parms.put("pid", pid);
                } else if (tag == 3) {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "setRLines");
                    parms.put("tag", edtTags.getText());
                    //model
                    JSONObject model = new JSONObject();
                    model.put("CityId", edtPlace.getText());
                    model.put("Content", BasicTool.Html5Encode(content));
                    model.put("CountryId", "9");
                    model.put("Destination", edtToPlace.getText());
                    model.put("FilterType", FilterType);
                    // Unlike the add request, the save request leaves out ImgUrl when it is empty
                    // instead of sending "".
                    if (BasicTool.isNotEmpty(ImgUrl)) {
                        model.put("ImgUrl", ImgUrl);
                    }
                    model.put("Id", pid);
                    model.put("IsLock", "1");
                    model.put("IsSlide", "1");
                    model.put("ItineraryId", edtDays.getText());
                    model.put("PNumber", edtPerNum.getText());
                    model.put("Price", edtPrice.getText());
                    model.put("ProductTypeID", "1");
                    model.put("Title", edtTitle.getText());
                    model.put("UserId", SPUtil.get(ReleaseLineActivity.this, "mid", ""));
                    //model
                    parms.put("model", model.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // One callback handles all three replies; onError and onFailure do nothing here, so a
        // failed call leaves the form as it is.
        OkHttpHelper.getInstance().post(ReleaseLineActivity.this, parms, new HUDCallBack<JSONObject>(ReleaseLineActivity.this, tag, msg) {

            @Override
            public void onError(Response response, int errorCode, Exception e) {

            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject, int actionId) {
                // An empty data string shows nothing and keeps the screen open; only a missing
                // data key reaches the catch and its failure message.
                if (actionId == 1) {
                    try {
                        if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
                            T.showShort(ReleaseLineActivity.this, "发布线路成功!");
                            finish();
                        }
                    } catch (JSONException e) {
                        T.showShort(ReleaseLineActivity.this, "发布线路失败!");
                    }
                } else if (actionId == 2) {
                    try {

                        // Tag titles are joined with a trailing comma each, for example ["a","b"]
                        // gives "a,b,"; an empty array leaves the builder empty.
                        builder = new StringBuilder();
                        if (BasicTool.isNotEmpty(String.valueOf(jsonObject.getJSONArray("TagTitleList")))) {
                            JSONArray tagTitleList = jsonObject.getJSONArray("TagTitleList");
                            for (int i = 0; i < tagTitleList.length(); i++) {
                                builder.append(tagTitleList.getString(i) + ",");
                            }
                        }

                        // Any missing key in this reply lands in the empty catch, so the form
                        // stays partly filled or blank with no message.
                        JSONObject productExtend = jsonObject.getJSONObject("ProductExtend");
                        if (BasicTool.isNotEmpty(productExtend.toString())) {
                            setProductInfo(productExtend);
                        }
                    } catch (JSONException e) {

                    }
                } else {
                    //修改线路
                    try {
                        if (actionId == 3) {
                            if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
                                T.showShort(ReleaseLineActivity.this, "修改线路成功!");
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        T.showShort(ReleaseLineActivity.this, "修改线路失败!");
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }


    /**
     * Copies a loaded line into the form and into the shared fields that later requests read; it
     * throws on the first missing key, leaving the later fields unset.
     */
    private void setProductInfo(JSONObject productExtend) throws JSONException {
        edtTitle.setText(productExtend.getString("Title"));
        edtPlace.setText(productExtend.getString("CityId"));
        edtToPlace.setText(productExtend.getString("Destination"));
        edtPerNum.setText(productExtend.getString("PNumber"));
        edtDays.setText(productExtend.getString("ItineraryId"));
        edtPrice.setText(productExtend.getString("Price"));
        edtTags.setText(builder.toString());
        // The choosers are opened with these, so they start from the loaded line.
        Destination = productExtend.getString("Destination");
        tags = builder.toString();
        // Passing a FilterType that is one too high gives an out-of-range position; after a valid
        // selection the spinner listener sets FilterType again.
        edtScren.setSelection(productExtend.getInt("FilterType") - 1, true);
        // content is assigned directly, so isCanUp sees the loaded detail even if the user never
        // edits the editor.
        content = BasicTool.Encode2Html5(productExtend.getString("Content"));
        rcedLine.setHtml(content);
        // This cover URL is used only if nothing replaces it; isCanUp recomputes ImgUrl from
        // content before saving.
        ImgUrl = BasicTool.getImageUrl(ReleaseLineActivity.this, productExtend.getString("ImgUrl"));
    }

    /**
     * Size is 14 when checked and 15 when not; the color switches between welcome_btn_bg and
     * lkb_100. Bold is different: setBold is called on every change, whether the box is being
     * checked or unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == cbFont.getId()) {
            if (isChecked) {
                rcedLine.setEditorFontSize(14);
            } else {
                rcedLine.setEditorFontSize(15);
            }
        } else if (buttonView.getId() == cbBold.getId()) {
            rcedLine.setBold();
        } else if (buttonView.getId() == cbGaoliang.getId()) {
            if (isChecked) {
                rcedLine.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else {
                rcedLine.setTextColor(getResources().getColor(R.color.lkb_100));
            }
        }
    }

    /**
     * Request codes 100, 101 and 102 send the results to the matching cases in onActivityResult;
     * the destination and tag screens receive the current values, the start-city screen receives
     * none.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == edtPlace.getId()) {
            Intent intent = new Intent(ReleaseLineActivity.this, CityChooseActivity.class);
            startActivityForResult(intent, 100);
        } else if (v.getId() == edtToPlace.getId()) {
            Intent intent = new Intent(ReleaseLineActivity.this, CityToPlaceChooseActivity.class);
            intent.putExtra("city", Destination);
            startActivityForResult(intent, 101);
        } else if (v.getId() == edtTags.getId()) {
            Intent intent = new Intent(ReleaseLineActivity.this, AddLineTagsActivity.class);
            intent.putExtra("tag", tags);
            startActivityForResult(intent, 102);
        }
    }


    /**
     * Hold the chooser results; tags and Destination are also sent back into their choosers and
     * refreshed by setProductInfo.
     */
    private String CityId = "";
    private String tags = "";
    private String Destination = "";

    // 给Spinner写一个适配器
    class MyAdapter extends BaseAdapter {
        /**
         * Backs the filter spinner with a fixed string array; the item id is the position.
         */
        private Context mContext;
        private String[] mList;

        public MyAdapter(Context pContext, String[] pList) {
            mContext = pContext;
            mList = pList;
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int i) {
            return mList[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated from add_line_spinner_layout for each call, and it shows the
            // label at that position.
            View view = LayoutInflater.from(mContext).inflate(R.layout.add_line_spinner_layout, null);
            if (view != null) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_add_line_spinner_title);
                tvTitle.setText(mList[i]);
            }
            return view;
        }

    }


    /**
     * 弹出对话框 选择从图库还是 拍照
     */
    public void popCheck() {
        // Offers two actions: "拍照" goes to openCamera and "打开相册" goes to skipPic; both end in
        // onActivityResult.
        new ActionSheetDialog(ReleaseLineActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.YELLOW, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                openCamera();
            }
        }).addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.YELLOW, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                skipPic();
            }
        }).show();
    }

    /**
     * 从图库里面选图片
     */
    private void skipPic() {
        // Asks for a single image from external media; the reply arrives under REQUESTCODE_PICK.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, REQUESTCODE_PICK);
    }

    /**
     * 启动相机
     */
    private void openCamera() {
        // 检查储存卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The camera writes to a file named with the current millisecond in the public
            // Pictures folder. outFile keeps that path so onActivityResult can read the photo, and
            // onSaveInstanceState keeps it across recreation.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断路径是否存在
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                // 不存在就创建
                dir.mkdirs();
            }

            // 存储相机拍的照片为文件
            outFile = new File(dir, System.currentTimeMillis() + ".jpg");
            // 使用与照相机关联的URL
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));

            // 打开相机
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);

        } else {
            // Without mounted storage the camera is not started, and the user gets no message.
            Log.e("CAMERA", "请确认已经插入SD卡");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Works with onSaveInstanceState under the same "outFile" key, so a photo result still
        // finds its file after the activity is recreated.
        super.onCreate(savedInstanceState);
        // The camera's output file comes back with the saved state when the screen is recreated.
        if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
            outFile = new File(savedInstanceState.getString("outFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a path that has been set is saved; without one, onCreate leaves outFile null.
        if (outFile != null) {
            outState.putString("outFile", outFile.getPath());
        }
    }

    /**
     * 接收返回值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so cancellation is detected by null data or by an empty
        // output file.
        switch (requestCode) {
            // The picked image is decoded to fit the window width and part of its height, written
            // to a new timestamped JPEG in the external storage root, and uploaded. For a
            // 1920-pixel-tall window the height limit is 640; for 1280 it is also 640 (1280 / 2).
            case REQUESTCODE_PICK: {             //从相册选图

                if (data == null || data.getData() == null) {
                    return;
                }
                Uri uri = data.getData();// 相册对应的uri
                File saveFile = BasicTool.getFileByUri(ReleaseLineActivity.this, uri);
                int width = DensityUtil.getWindowWidth(ReleaseLineActivity.this);
                int height;
                if (DensityUtil.getWindowHeight(ReleaseLineActivity.this) >= 1920) {
                    height = DensityUtil.getWindowHeight(ReleaseLineActivity.this) / 3;
                } else {
                    height = DensityUtil.getWindowHeight(ReleaseLineActivity.this) / 2;
                }
                Bitmap bigBitmap = BasicTool.getBitmapFromFile(saveFile, width, height);
                File file = BasicTool.saveFile(bigBitmap, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                httpPostPic(file, getString(R.string.img_uploading));
                break;
            }
            case PHOTO_REQUEST_TAKEPHOTO: {
                // A cancelled capture leaves the file missing or empty, so only a non-empty file
                // is scaled and uploaded, using the same size rule as the gallery case.
                if (outFile.exists() && outFile.isFile() && (outFile.length() > 0)) {
                    int width = DensityUtil.getWindowWidth(ReleaseLineActivity.this);
                    int height;
                    if (DensityUtil.getWindowHeight(ReleaseLineActivity.this) >= 1920) {
                        height = DensityUtil.getWindowHeight(ReleaseLineActivity.this) / 3;
                    } else {
                        height = DensityUtil.getWindowHeight(ReleaseLineActivity.this) / 2;
                    }
                    Bitmap bitmapFromFile = BasicTool.getBitmapFromFile(outFile, width, height);
                    File file = BasicTool.saveFile(bitmapFromFile, Environment.getExternalStorageDirectory().toString(), System.currentTimeMillis() + ".jpg");
                    httpPostPic(file, getString(R.string.upload_img));
                }
                break;
            }
            // Each chooser returns its value under "city" or "tag"; a null result (for example a
            // back press) leaves the field unchanged.
            case 100: {
                if (data != null) {
                    CityId = data.getStringExtra("city");
                    edtPlace.setText(CityId);
                }
                break;
            }
            case 101: {
                if (data != null) {
                    Destination = data.getStringExtra("city");
                    edtToPlace.setText(Destination);
                }
                break;
            }
            case 102: {
                if (data != null) {
                    tags = data.getStringExtra("tag");
                    edtTags.setText(tags);
                }
            }
            // This break, outside the braces, ends case 102 just as the breaks inside the other
            // blocks do.
            break;
            default:

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads a single image file under a generated .JPG name. On success, the returned path is
     * made into a full URL and inserted into the editor; that URL becomes the cover only while
     * ImgUrl is still empty.
     */
    private void httpPostPic(File file, final String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "addfile");
            parms.put("filename", BasicTool.getCurString() + ".JPG");

            List<File> files = null;
            if (files == null) {
                files = new ArrayList<File>();
            } else {
                files.clear();
            }
            files.add(file);

            // Uses HUDCallBack tag 1 with the given message; the reply is read in onSuccess
            // without checking actionId.
            OkHttpHelper.getInstance().postPic(this, parms, files, new HUDCallBack<JSONObject>(this, 1, msg) {

                @Override
                public void onError(Response response, int errorCode, Exception e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int actionId) {
                    try {
                        String url = jsonObject.getString("data");
                        String img = BasicTool.getImageUrl(ReleaseLineActivity.this, url);
                        // insert an image
                        rcedLine.insertImage(img, "twitter");
                        if (!BasicTool.isNotEmpty(ImgUrl)) {
                            ImgUrl = BasicTool.getImageUrl(ReleaseLineActivity.this, url);
                        }
                    } catch (JSONException e) {
                        T.showShort(ReleaseLineActivity.this, "上传失败!");
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    Handler mHandler = new Handler();

    /**
     * Leaves at once after a submit has started; otherwise asks whether to discard the edits, and
     * only the positive button finishes the activity.
     */
    private void isCanBack() {
        if (isCanBack) {
            finish();
        } else {
            AlertDialog alertDialog = new AlertDialog(ReleaseLineActivity.this).builder().setTitle("温馨提示").setMsg("你还没有提交发布线路哦,是否放弃本次编辑?");
            alertDialog.setPositiveButton("确定", new AlertDialog.OnClickListenerAlertDialog() {
                @Override
                public void onClick(View v, Dialog dialog) {
                    finish();
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * The system back press and the title back button both go through the same check.
     */
    @Override
    public void onBackPressed() {
        isCanBack();
    }

    @Override
    public void back(View view) {
        isCanBack();
    }
}
