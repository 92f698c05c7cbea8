/*
 * Shows one of two application forms in a single container, switched by two radio-button tabs. The
 * tab picked at start comes from stored user settings. Each tap restyles both buttons, and
 * showFrag hides the fragment recorded in cacheFrag, then either adds the chosen fragment (first
 * time) or shows it again. A soft-keyboard observer resizes a spacer view so it matches the
 * keyboard's height while the keyboard is open.
 */
package com.dravodex.bang.activity.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.fragments.ChinaApplyFrag;
import com.dravodex.bang.fragments.ForeignApplyFrag;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.SoftKeyboardUtil;

public class ApplyIndigeneActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton rbChooseLine, rbChoosePerson;
    private ChinaApplyFrag chinaApplyFrag;
    private ForeignApplyFrag foreignApplyFrag;
    private FragmentManager manager;
    /**
     * The fragment currently visible, so the next switch can hide it; null until the first tab is
     * selected.
     */
    private Fragment cacheFrag;
    /**
     * Spacer view whose height follows the soft keyboard; hidden while the keyboard is closed.
     */
    private View showDown;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_apply_indigene);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        rbChooseLine = (RadioButton) findViewById(R.id.rb_choose_line);
        rbChoosePerson = (RadioButton) findViewById(R.id.rb_choose_person);
        showDown = findViewById(R.id.show_edit_none);
    }

    @Override
    public void setListen() {
        // The manager must be set before the performClick calls below, because onClick runs
        // showFrag, which begins a transaction on it.
        manager = getSupportFragmentManager();
        rbChooseLine.setOnClickListener(this);
        rbChoosePerson.setOnClickListener(this);

        // The person tab opens only when userType is not "0" and userGuideType is "2"; every other
        // case, including missing values read as "", opens the line tab.
        if (!"0".equals(SPUtil.get(this, "userType", ""))) {
            if ("2".equals(SPUtil.get(this, "userGuideType", ""))) {
                // performClick runs onClick at once, so the first fragment is created and added
                // during setListen.
                rbChoosePerson.performClick();
            } else {
                rbChooseLine.performClick();
            }
        } else {
            rbChooseLine.performClick();
        }


        SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                if (visible) {
                    // The spacer takes the reported keyboard height each time the keyboard becomes
                    // visible, so the size is refreshed if the keyboard height changes.
                    ViewGroup.LayoutParams layoutParams = showDown.getLayoutParams();
                    layoutParams.height = softKeybardHeight;
                    showDown.setLayoutParams(layoutParams);
                    showDown.setVisibility(View.VISIBLE);
                } else {
                    showDown.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {

    }

    @Override
    public void onClick(View v) {
        // Both cases follow one pattern: highlight the chosen button's colour and underline
        // drawable, clear the other's, then lazily create that tab's fragment. Flag 1 adds it on
        // the first tap, and flag 2 shows the existing instance later, so this code adds each
        // fragment to the container at most once.
        switch (v.getId()) {
            case R.id.rb_choose_line:
                //选择路线
                rbChooseLine.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                rbChoosePerson.setTextColor(getResources().getColor(R.color.lkb_188));
                rbChooseLine.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.mipmap.hengtiao));
                rbChoosePerson.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (chinaApplyFrag == null) {
                    chinaApplyFrag = new ChinaApplyFrag(this);
                    showFrag(chinaApplyFrag, 1);
                } else {
                    showFrag(chinaApplyFrag, 2);
                }
                break;
            case R.id.rb_choose_person:
                //选择成员
                rbChoosePerson.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                rbChooseLine.setTextColor(getResources().getColor(R.color.lkb_188));
                rbChoosePerson.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.hengtiao));
                rbChooseLine.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (foreignApplyFrag == null) {
                    foreignApplyFrag = new ForeignApplyFrag(this);
                    showFrag(foreignApplyFrag, 1);
                } else {
                    showFrag(foreignApplyFrag, 2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 切换fragment显示
     */
    private void showFrag(Fragment frag, int flag) {
        FragmentTransaction fts = manager.beginTransaction();

        if (cacheFrag != null) {
            fts.hide(cacheFrag);
        }
        if (flag == 1) {
            fts.add(R.id.show_apply_frag, frag);
        } else if (flag == 2) {
            fts.show(frag);
        }
        // Recorded before commit so the next switch hides this fragment; tapping the current tab
        // again hides and shows the same fragment in one transaction.
        cacheFrag = frag;
        fts.commit();
    }


}
