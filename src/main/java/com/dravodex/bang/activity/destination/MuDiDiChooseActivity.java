/*
 * Shows a list of either lines or members for one city, with a tab for each and two bottom panels:
 * a tag filter built from hot keywords fetched from the server, and a three-way sort. Each tab
 * builds its fragment on its first tap, then hides and shows it afterwards, so the fragment keeps
 * its state. chooseType records the active tab, and filter or sort picks are sent only to that
 * tab's fragment. listTags caches the fetched tags along with their "isCheck" marks, so reopening
 * the filter panel needs no new request. setListen needs the views found in initView, and the city
 * must be set before a tab's first tap because the fragment receives it when it is built.
 */
package com.dravodex.bang.activity.destination;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.fragments.LineListFrag;
import com.dravodex.bang.fragments.MenberListFrag;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MuDiDiChooseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so initView can read the "city" extra after setContent.
     */
    private Intent intent;
    private RadioButton rbChooseLine, rbChoosePerson;
    private TextView tvCancel, tvScreening, tvSort;
    private int type;
    /**
     * The fragment now on screen; showFrag hides it before adding or showing another one.
     */
    private Fragment cacheFrag;
    private FragmentManager manager;
    private LineListFrag lineListFrag;
    private MenberListFrag menberListFrag;
    /**
     * Picks the cancel label and the source of city in initView. It is null when the extra is
     * absent, and then no branch there matches.
     */
    private String fromType = "";

    //1是线路 2是人
    private int chooseType;
    /**
     * Stays "" unless fromType is one of the three values handled in initView.
     */
    private String city = "";
    private int from;
    private String filter = "";
    private String order = "Id";
    private LinearLayout lyChoose;
    /**
     * Null until the first fetch succeeds. While it is null, tapping the filter button sends a
     * request instead of opening the cached panel.
     */
    private List<Map<String, Object>> listTags;
    private String titleStr;
    /**
     * Holds the tag of the checked sort button, or "" when none is checked; this is what setOrder
     * receives.
     */
    private String chooseSortStr;
    private int choosePosition;
    private int isCheckLeft = -1;
    /**
     * Both panels stay null until first opened; closeChoose ignores a null panel, so either one
     * can be closed before it exists.
     */
    private LinearLayout showLayoutLeft;
    private LinearLayout showLayoutRight;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_mu_di_di_choose);
        intent = getIntent();
        // Defaults to -1, which matches neither tab in setListen.
        from = intent.getIntExtra("from", -1);
        // Also serves as the city when fromType is "mudidiCIty".
        titleStr = intent.getStringExtra("title");
        fromType = intent.getStringExtra("fromType");
    }

    @Override
    public void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_name);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        title.setVisibility(View.VISIBLE);
        title.setText(titleStr);

    }

    @Override
    public void initView() {
        // Used by showFrag for every tab switch.
        manager = getSupportFragmentManager();
        rbChooseLine = (RadioButton) findViewById(R.id.rb_choose_line);
        rbChoosePerson = (RadioButton) findViewById(R.id.rb_choose_person);
        tvScreening = (TextView) findViewById(R.id.tv_mudidi_screening);
        tvSort = (TextView) findViewById(R.id.tv_mudidi_sort);
        lyChoose = (LinearLayout) findViewById(R.id.ly_choose_bnt);

        // For "index" and "search" the city comes from the extras. For "mudidiCIty" the screen
        // title is the city. For any other value city stays "".
        if ("index".equals(fromType)) {
            city = intent.getStringExtra("city");
            tvCancel.setText("首页");
        } else if ("search".equals(fromType)) {
            city = intent.getStringExtra("city");
            tvCancel.setText("搜索");
        } else if ("mudidiCIty".equals(fromType)) {
            city = titleStr;
            tvCancel.setText("目的地");
        }


    }

    @Override
    public void setListen() {
        rbChooseLine.setOnClickListener(this);
        rbChoosePerson.setOnClickListener(this);
        tvScreening.setOnClickListener(this);
        tvSort.setOnClickListener(this);

        // Only TOLINE and TOPERSON pick a starting tab. Any other value, including the default -1,
        // leaves the list area empty until a tab is tapped.
        if (from == UserCode.TOLINE) {
            // performClick runs onClick, so the starting tab goes through the same path as a user
            // tap.
            rbChooseLine.performClick();
        } else if (from == UserCode.TOPERSON) {
            rbChoosePerson.performClick();
        }
    }

    @Override
    public void httpPost(int tag, String msg) {
        // Only tag 1 builds a request body; it asks for the hot keywords that fill the filter
        // panel.
        JSONObject params = null;
        try {
            if (tag == 1) {
                params = new JSONObject();
                params.put("apikey", BasicTool.getApikey());
                params.put("action", "getHotKeyWords");
            }
            // The filter panel opens only from onSuccess. The error and failure callbacks leave it
            // closed and listTags null, so the next tap on the filter button tries again.
            OkHttpHelper.getInstance().post(this, params, new HUDCallBack<JSONObject>(MuDiDiChooseActivity.this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject result, int tag) {
                    if (tag == 1) {

                        try {
                            // A missing or non-array "data" throws JSONException here, so the
                            // panel stays closed and the tags stay uncached.
                            openChooseLeft(BasicTool.jsonArrToList(result.getJSONArray("data")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rb_choose_line:
                // Colours the tapped tab as selected and the other as plain, and moves the
                // underline drawable to the tapped tab.
                rbChoosePerson.setTextColor(getResources().getColor(R.color.lkb_188));
                rbChooseLine.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                rbChooseLine.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.hengtiao));
                rbChoosePerson.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The first tap adds the fragment with flag 1; later taps only show it with flag
                // 2, so its list is not rebuilt.
                if (lineListFrag == null) {
                    lineListFrag = new LineListFrag(MuDiDiChooseActivity.this, city, fromType);
                    showFrag(lineListFrag, 1);
                } else {
                    showFrag(lineListFrag, 2);
                }
                // Set after the fragment exists so later filter and sort picks reach this tab.
                chooseType = 1;
                break;
            case R.id.rb_choose_person:
                rbChoosePerson.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                rbChooseLine.setTextColor(getResources().getColor(R.color.lkb_188));
                rbChoosePerson.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.hengtiao));
                rbChooseLine.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (menberListFrag == null) {
                    menberListFrag = new MenberListFrag(MuDiDiChooseActivity.this, city, fromType);
                    showFrag(menberListFrag, 1);
                } else {
                    showFrag(menberListFrag, 2);
                }
                chooseType = 2;
                break;
            case R.id.tv_mudidi_screening:
                //打开左侧
                closeChoose(showLayoutRight);
                tvScreening.setBackgroundResource(R.color.welcome_btn_bg);
                tvScreening.setTextColor(getResources().getColor(R.color.white));
                tvSort.setBackgroundResource(R.color.lkb_212);
                tvSort.setTextColor(getResources().getColor(R.color.lkb_100));
                // Fetches the tags only once; later opens reuse the cached list and its marks.
                if (listTags == null) {
                    httpPost(1, "");
                } else {
                    openChooseLeft(listTags);
                }
                break;

            case R.id.tv_mudidi_sort:
                //打开右侧
                closeChoose(showLayoutLeft);
                tvSort.setBackgroundResource(R.color.welcome_btn_bg);
                tvSort.setTextColor(getResources().getColor(R.color.white));
                tvScreening.setBackgroundResource(R.color.lkb_212);
                tvScreening.setTextColor(getResources().getColor(R.color.lkb_100));
                openChooseRight();
                break;
        }
    }

    /**
     * 展示该展示的Fragment
     *
     * @param frag
     * @param flag 1是第一次添加 2是曾经添加过但被隐藏了需要点击再次展示
     */
    private void showFrag(Fragment frag, int flag) {

        // Everything runs in one transaction. Example: going from the line tab to a first tap on
        // the person tab hides the line fragment and adds the person fragment; going back hides
        // the person fragment and shows the line fragment.
        FragmentTransaction transaction = manager.beginTransaction();
        if (cacheFrag != null) {
            transaction.hide(cacheFrag);
        }
        if (flag == 1) {
            // Every fragment is added into the same container, and hide and show decide which one
            // is visible.
            transaction.add(R.id.show_list_frag, frag);
        } else if (flag == 2) {
            transaction.show(frag);
        }
        cacheFrag = frag;
        transaction.commit();
    }

    /**
     * 打开左侧
     */
    private void openChooseLeft(List<Map<String, Object>> array) {
        // Only the first list gets every "isCheck" reset to "0". Later calls come from the cached
        // path and pass listTags itself, keeping the user's marks.
        if (listTags == null) {
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    array.get(i).put("isCheck", "0");
                }
                listTags = array;
            }
        } else {
            listTags = array;
        }

        // Views are looked up and listeners attached again on each open; the chips are rebuilt
        // from scratch below.
        showLayoutLeft = (LinearLayout) findViewById(R.id.show_bottom_ly);
        View dsiShow = findViewById(R.id.v_dis_show);
        final FlowLayout flShowTags = (FlowLayout) findViewById(R.id.fl_show_tags);
        dsiShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeChoose(showLayoutLeft);
            }
        });
        // Clears the old chips so each open draws the current marks without duplicates.
        flShowTags.removeAllViews();
        for (int i = 0; i < listTags.size(); i++) {
            // String concatenation turns a missing "Title" into the text "null".
            final String tag = "" + listTags.get(i).get("Title");
            LayoutInflater inflater = LayoutInflater.from(this);
            View inflate = inflater.inflate(R.layout.tv_index_search, flShowTags, false);
            TextView textView = (TextView) inflate;
            textView.setText(tag + "");
            // A "1" mark draws the chip in the selected style; the other chips keep the layout's
            // default look.
            if ("1".equals(listTags.get(i).get("isCheck"))) {
                textView.setBackgroundResource(R.drawable.index_search_tv_yellow);
                textView.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            }
            // The chip's index in listTags, read back by the click handler to find its entry and
            // compare it with isCheckLeft.
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCheckLeft holds the index of the lit tag, or -1 when none is lit.
                    // Tapping that same index clears every mark and the filter. Tapping while it
                    // is -1 lights only the tapped tag. Any other tap clears all marks and lights
                    // the new one.
                    if (isCheckLeft == (Integer) v.getTag()) {
                        // 取消
                        for (int i = 0; i < listTags.size(); i++) {
                            // Clears every mark, not just the tapped one, so the panel shows
                            // nothing selected on its next open.
                            listTags.get(i).put("isCheck", "0");
                        }
                        if (chooseType == 1) {
                            if (lineListFrag != null) {
                                // An empty filter removes the filter from the active tab's
                                // fragment; the null check covers a tab that has never been
                                // opened.
                                lineListFrag.setFilter("");
                            }
                        } else {
                            if (menberListFrag != null) {
                                menberListFrag.setFilter("");
                            }
                        }
                    } else if (isCheckLeft == -1) {
                        // 需要点亮
                        listTags.get((Integer) v.getTag()).put("isCheck", "1");
                        if (chooseType == 1) {
                            if (lineListFrag != null) {
                                lineListFrag.setFilter(tag);
                            }
                        } else {
                            if (menberListFrag != null) {
                                menberListFrag.setFilter(tag);
                            }
                        }
                    } else {
                        // 重新点亮
                        for (int i = 0; i < listTags.size(); i++) {
                            listTags.get(i).put("isCheck", "0");
                        }
                        // Example: with chip 1 lit, tapping chip 3 resets all marks, marks entry
                        // 3, sends its title, and isCheckLeft becomes 3.
                        listTags.get((Integer) v.getTag()).put("isCheck", "1");
                        if (chooseType == 1) {
                            if (lineListFrag != null) {
                                lineListFrag.setFilter(tag);
                            }
                        } else {
                            if (menberListFrag != null) {
                                menberListFrag.setFilter(tag);
                            }
                        }
                    }
                    // The panel closes after every chip tap, whether it sets or clears the filter.
                    closeChoose(showLayoutLeft);
                    // A clearing tap leaves no tag lit, so the next tap on that same index lights
                    // it again.
                    isCheckLeft = isCheckLeft == (Integer) v.getTag() ? -1 : (Integer) v.getTag();
                }
            });

            flShowTags.addView(inflate);
        }

        // The bottom margin equals the height of the button bar, so the last row of chips sits
        // above the bar.
        LinearLayout.LayoutParams tagsLayoutParams = (LinearLayout.LayoutParams) flShowTags.getLayoutParams();
        tagsLayoutParams.setMargins(0, 0, 0, lyChoose.getHeight());

        showLayoutLeft.setVisibility(View.VISIBLE);
    }


    /**
     * 打开右侧
     */
    private void openChooseRight() {
        showLayoutRight = (LinearLayout) findViewById(R.id.show_bottom_ly_sort);
        View dsiShow = findViewById(R.id.v_dis_show_sort);
        // The three options sit in a LinearLayout, not a RadioGroup, so each handler unchecks the
        // other two itself.
        final LinearLayout showSort = (LinearLayout) showLayoutRight.findViewById(R.id.rg_sort);
        dsiShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeChoose(showLayoutRight);
            }
        });

        final RadioButton rvSort1 = (RadioButton) showLayoutRight.findViewById(R.id.tv_sort_1);
        final RadioButton rvSort2 = (RadioButton) showLayoutRight.findViewById(R.id.tv_sort_2);
        final RadioButton rvSort3 = (RadioButton) showLayoutRight.findViewById(R.id.tv_sort_3);
        // These tags are the sort keys passed to setOrder.
        rvSort1.setTag("Click");
        rvSort2.setTag("Id");
        rvSort3.setTag("BuyNum");

        rvSort1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChoose(showLayoutRight);
                // Unchecks the other two options before reading this one's state, so at most one
                // option stays checked.
                rvSort2.setChecked(false);
                rvSort3.setChecked(false);
                // After the click, this button's checked state decides the order: its tag when
                // checked, otherwise "".
                if (rvSort1.isChecked()) {
                    chooseSortStr = v.getTag().toString();
                    rvSort1.setChecked(true);
                } else {
                    rvSort1.setChecked(false);
                    chooseSortStr = "";
                }
                // The order goes only to the active tab's fragment, and only if that fragment
                // exists.
                if (chooseType == 1) {
                    if (lineListFrag != null) {
                        lineListFrag.setOrder(chooseSortStr);
                    }
                } else {
                    if (menberListFrag != null) {
                        menberListFrag.setOrder(chooseSortStr);
                    }
                }
            }
        });

        rvSort2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChoose(showLayoutRight);
                rvSort1.setChecked(false);
                rvSort3.setChecked(false);
                // Same rule as the first option, using the "Id" key.
                if (rvSort2.isChecked()) {
                    chooseSortStr = v.getTag().toString();
                    rvSort2.setChecked(true);
                } else {
                    rvSort2.setChecked(false);
                    chooseSortStr = "";
                }

                if (chooseType == 1) {
                    if (lineListFrag != null) {
                        lineListFrag.setOrder(chooseSortStr);
                    }
                } else {
                    if (menberListFrag != null) {
                        menberListFrag.setOrder(chooseSortStr);
                    }
                }
            }
        });

        rvSort3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChoose(showLayoutRight);
                rvSort1.setChecked(false);
                rvSort2.setChecked(false);
                // Same rule as the first option, using the "BuyNum" key.
                if (rvSort3.isChecked()) {
                    chooseSortStr = v.getTag().toString();
                    rvSort3.setChecked(true);
                } else {
                    rvSort3.setChecked(false);
                    chooseSortStr = "";
                }
                if (chooseType == 1) {
                    if (lineListFrag != null) {
                        lineListFrag.setOrder(chooseSortStr);
                    }
                } else {
                    if (menberListFrag != null) {
                        menberListFrag.setOrder(chooseSortStr);
                    }
                }
            }
        });
        LinearLayout.LayoutParams sortLayoutParams = (LinearLayout.LayoutParams) showSort.getLayoutParams();
        // Same bottom margin as the filter panel, so the options stay clear of the button bar.
        sortLayoutParams.setMargins(0, 0, 0, lyChoose.getHeight());
        showLayoutRight.setVisibility(View.VISIBLE);
    }

    /**
     * 点击之后关闭菜单
     */
    private void closeChoose(View showView) {
        // A null view means that panel was never opened, so nothing changes, not even the button
        // colours.
        if (showView != null) {
            showView.setVisibility(View.GONE);
            // Resets both buttons, whichever panel is closing, so no button looks selected while
            // no panel is open.
            tvSort.setBackgroundResource(R.color.lkb_212);
            tvSort.setTextColor(getResources().getColor(R.color.lkb_100));
            tvScreening.setBackgroundResource(R.color.lkb_212);
            tvScreening.setTextColor(getResources().getColor(R.color.lkb_100));
        }
    }
}
