/*
 * Base fragment that builds its view in a fixed order: onCreateView calls setContent for the root
 * view, then initTitle, initView and setListen, passes the concrete class name to L.i, and returns
 * that view. Subclasses must create and keep their root view in setContent, because initView and
 * setListen run right after it and look up children from it. httpPost is left for each subclass to
 * build its own requests.
 */
package com.dravodex.bang.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravodex.bang.utils.L;

public abstract class BaseFrag extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContent(inflater, container, savedInstanceState);
        initTitle();
        initView();
        setListen();
        L.i("---------------当前运行的类："+getClass().getName());
        return view;
    }


    public abstract View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initTitle();

    public abstract void initView();

    public abstract void setListen();

    public abstract void httpPost(int requestCode, String loadingSwitch);
}
