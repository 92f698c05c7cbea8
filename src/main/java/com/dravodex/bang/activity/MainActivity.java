/*
 * Switches between four tab fragments in one container. initView creates them, adds tabs 1 to 3
 * hidden in one transaction, and then shows tab 0 through showTab. The radio group's listener maps
 * the checked button to a tab index, and current holds the visible tab so that each switch hides
 * only that one and shows the new one.
 */
package com.dravodex.bang.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dravodex.bang.R;
import com.dravodex.bang.fragments.IndexFragment;
import com.dravodex.bang.fragments.MessageFragment;
import com.dravodex.bang.fragments.MuDiDiFragment;
import com.dravodex.bang.fragments.UserInfoFragment;

/**
 * The main screen: four tabs (home, destinations, messages, me) over one fragment container.
 * All four tabs' fragments are added at the start, so that each one's onResume runs with the
 * main screen's (the me tab's loads the logged-in user's data), then shown and hidden.
 */
public class MainActivity extends BaseActivity {

    /**
     * Radio button ids in tab order; index i here must match fragments[i] below.
     */
    private static final int[] TAB_IDS = {R.id.rb_main_index, R.id.rb_main_mudidi, R.id.rb_main_message, R.id.rb_main_user};

    private Fragment[] fragments;

    private RadioGroup rgTabs;

    /**
     * Index of the visible tab; it is -1 until the first showTab, so nothing is hidden then.
     */
    private int current = -1;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        rgTabs = (RadioGroup) findViewById(R.id.rg_main_tabs);
        fragments = new Fragment[]{new IndexFragment(), new MuDiDiFragment(), new MessageFragment(getSupportFragmentManager()), new UserInfoFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Starts at 1 because tab 0 is added by showTab(0) just below; each fragment is tagged
        // "tab" plus its index.
        for (int i = 1; i < fragments.length; i++) {
            transaction.add(R.id.fl_main_content, fragments[i], "tab" + i).hide(fragments[i]);
        }
        transaction.commit();
        showTab(0);
    }

    @Override
    public void setListen() {
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
    }

    private void showTab(int index) {
        // Checking the tab that is already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        // Tab 0 is not yet added on its first show, so it is added here; the others were added
        // hidden and are only shown.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_main_content, fragments[index], "tab" + index);
        }
        transaction.commit();
        current = index;
    }

    @Override
    public void httpPost(int tag, String hudMsg) {
    }
}
