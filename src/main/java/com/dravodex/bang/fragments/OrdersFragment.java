package com.dravodex.bang.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Placeholder: completed with the orders job.
 */
public class OrdersFragment extends Fragment {

    public OrdersFragment() {
    }

    @SuppressLint("ValidFragment")
    public OrdersFragment(Context context) {
    }
}
