/*
 * Hosts the messages tab: a title bar whose contact button opens the person list, and below it the
 * IM kit's conversation fragment, placed in frag_list_say. onResume and onHiddenChanged check the
 * login state kept in BaseMainApp. They add the conversation fragment when the user is logged in
 * and none is shown, and remove it after logout. manager must be set before any transaction;
 * setContent fills it when the constructor did not.
 */
package com.dravodex.bang.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.message.MessagePersonListActivity;
import com.dravodex.bang.base.BaseMainApp;

/**
 * 消息界面
 */

public class MessageFragment extends BaseFrag{

    private View view;
    private Context mContext;
    private Fragment cacheFrag;
    /**
     * The conversation fragment now added, or null when none is; showIfLoggedIn checks it so the
     * same list is not added twice.
     */
    private Fragment fragment;
    private FragmentManager manager;

    /**
     * showFrag uses manager. This constructor sets it; when the system re-creates the fragment,
     * setContent takes the fragment manager it is in.
     */
    public MessageFragment(FragmentManager manager) {
        this.manager = manager;
    }

    public MessageFragment() {
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_messag, container, false);
        mContext = getActivity();
        if (manager == null) {
            manager = getFragmentManager();
        }

        return view;
    }

    @Override
    public void initTitle() {
        TextView tvContactPerson = (TextView) view.findViewById(R.id.tv_contact_person);
        TextView tvTile = (TextView) view.findViewById(R.id.tv_title_name);
        tvTile.setText("消息");

        tvContactPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MessagePersonListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * flag 1 adds frag to frag_list_say and flag 2 shows an already added one; any other flag
     * commits an empty transaction.
     */
    private void showFrag(Fragment frag, int flag) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (flag == 1) {
            transaction.add(R.id.frag_list_say,frag);
        } else if (flag == 2) {
            transaction.show(frag);
        }
        transaction.commit();
    }


    @Override
    public void initView() {

    }

    public void showFrag() {
        // Asks the kit for a conversation fragment each time and keeps it in fragment, so
        // showIfLoggedIn can later remove exactly this instance.
        fragment = BaseMainApp.getInstance().mIMKit.getConversationFragment();
        showFrag(fragment, 1);

    }

    /**
     * The conversation list is shown once the user is logged in to the IM kit, and taken away
     * when he has logged out, so that the next login shows its own kit's list.
     */
    private void showIfLoggedIn() {
        // Both checks are needed: the login flag alone is not enough if mIMKit is null, since
        // showFrag calls it.
        boolean loggedIn = BaseMainApp.getInstance().aliLogin && BaseMainApp.getInstance().mIMKit != null;
        if (loggedIn && fragment == null) {
            showFrag();
        } else if (!loggedIn && fragment != null) {
            manager.beginTransaction().remove(fragment).commit();
            fragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showIfLoggedIn();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible re-checks the login, so a login or logout made while the tab was
        // hidden is picked up on return.
        if (!hidden) {
            showIfLoggedIn();
        }
    }

    @Override
    public void setListen() {
    }

    @Override
    public void httpPost(int tag, String msg) {

    }


}
