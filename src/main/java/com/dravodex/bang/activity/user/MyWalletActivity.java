/*
 * Shows the signed-in user's wallet: a balance fetched with the getMyBalance action, links to the
 * withdrawal, ticket top-up and payment management screens, and two radio tabs that swap an orders
 * list and a group-buy list inside one container. The balance request runs in onResume, so it
 * repeats every time the screen returns to the foreground. Tab clicks go through onClick into
 * showFrag, which shares cacheFrag, orderFrag and groupFrag: each fragment is created and added
 * once, and after that it is only hidden and shown.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.fragments.GroupOrderFrag;
import com.dravodex.bang.fragments.OrdersFragment;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton rbChooseOrders, rbChooseGroupBuy;
    private TextView tvMoney, tvToPayNotes, tvGetMoney;
    /**
     * Assigned in initView; showFrag uses it, so no tab may be selected before initView has run.
     */
    private FragmentManager manager;
    /**
     * Created on the first selection of its tab and kept afterwards, so later switches reuse the
     * same instance instead of building a new one.
     */
    private OrdersFragment orderFrag;
    private GroupOrderFrag groupFrag;
    /**
     * Fragment currently visible in the container; it stays null until the first tab is shown, so
     * the first transaction has nothing to hide.
     */
    private Fragment cacheFrag;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_wallet);
    }

    @Override
    public void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_name);
        TextView payManer = (TextView) findViewById(R.id.tv_unload_problem);
        title.setText("我的钱包");
        payManer.setText("支付管理");
        // The title bar's right-hand text view is relabelled above and opens the payment
        // management screen.
        payManer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, PayManageActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        manager = getSupportFragmentManager();
        rbChooseOrders = (RadioButton) findViewById(R.id.rb_choose_my_orders);
        rbChooseGroupBuy = (RadioButton) findViewById(R.id.rb_choose_group_buy);
        tvMoney = (TextView) findViewById(R.id.tv_money_sum);
        tvToPayNotes = (TextView) findViewById(R.id.tv_wallet_buy_notes);
        tvGetMoney = (TextView) findViewById(R.id.tv_wallet_get_money);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance whenever the activity resumes, so an amount changed on a screen
        // opened from here shows when the user comes back.
        httpPost(1, "");
    }

    @Override
    public void setListen() {
        rbChooseOrders.setOnClickListener(this);
        rbChooseGroupBuy.setOnClickListener(this);
        tvToPayNotes.setOnClickListener(this);
        tvGetMoney.setOnClickListener(this);
        // Simulates a tap on the orders tab so that onClick styles it and adds the orders
        // fragment; this works only because the listener was registered on the line above and the
        // views were found in initView.
        rbChooseOrders.performClick();
    }

    @Override
    public void httpPost(int tag, String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "getMyBalance");
            // User id is read from shared preferences under the key "mid", with an empty string as
            // the default.
            parms.put("userid", SPUtil.get(this, "mid", ""));
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // The balance arrives as a string under "data" and is shown after passing
                        // through Arith.get2Decimal; if the key is missing, the JSONException is
                        // only printed and the previous text stays.
                        tvMoney.setText(Arith.get2Decimal(jsonObject.getString("data")));
                    } catch (JSONException e) {
                        e.printStackTrace();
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

    /**
     * Hides the currently shown fragment, then either adds frag to the container (flag 1, first
     * use) or shows it again (flag 2, already added). Any other flag only hides. Example: orders
     * first adds orders; the group tab hides orders and adds group; orders again hides group and
     * shows orders.
     */
    private void showFrag(Fragment frag, int flag) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (cacheFrag != null) {
            transaction.hide(cacheFrag);
        }
        if (flag == 1) {
            transaction.add(R.id.show_list_frag, frag);
        } else if (flag == 2) {
            transaction.show(frag);
        }
        // Recorded before commit so that the next call knows which fragment to hide.
        cacheFrag = frag;
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wallet_get_money://我要提现
                Intent intent = new Intent(this, BalanceGetActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_wallet_buy_notes://补票
                Intent inte = new Intent(this, BuyNotesActivity.class);
                startActivity(inte);
                break;
            case R.id.rb_choose_my_orders://选择工单
                // The selected tab gets the highlight colour and a bottom underline drawable,
                // while the other tab is reset to the plain colour with no drawable; the group-buy
                // case mirrors this.
                rbChooseOrders.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                rbChooseGroupBuy.setTextColor(getResources().getColor(R.color.lkb_188));
                rbChooseOrders.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.hengtiao));
                rbChooseGroupBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The null check chooses between add and show, so a fragment is never added to the
                // container twice.
                if (orderFrag == null) {
                    orderFrag = new OrdersFragment(this);
                    showFrag(orderFrag, 1);
                } else {
                    showFrag(orderFrag, 2);
                }
                break;
            case R.id.rb_choose_group_buy://选择拼团
                rbChooseGroupBuy.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                rbChooseOrders.setTextColor(getResources().getColor(R.color.lkb_188));
                rbChooseGroupBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.hengtiao));
                rbChooseOrders.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (groupFrag == null) {
                    groupFrag = new GroupOrderFrag(this);
                    showFrag(groupFrag, 1);
                } else {
                    showFrag(groupFrag, 2);
                }
                break;
        }
    }
}
