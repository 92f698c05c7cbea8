/*
 * Lists the user's bound bank cards, lets the user mark one, and hands that card back to the
 * calling screen on leaving. Each onResume requests the list with tag 1 (getMyBank). setMyListCars
 * turns the reply into row maps and gives each an isChoose flag of "1" or "0", which both the row
 * renderer and finishWithChosenCar read. Swiping a row stores its Id in bandCarId and asks for
 * confirmation; confirming sends tag 2 (delMyBank), and its success reloads the list with tag 1.
 * The title back button and the system back button both leave through finishWithChosenCar.
 */
package com.dravodex.bang.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.SlideCutListView;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCarsActivity extends BaseActivity implements SlideCutListView.RemoveListener {
    private SlideCutListView myListCars;
    private TextView tvNewBankCar;        //添加银行卡
    /**
     * A new instance replaces this on every list load, so it always wraps the current list.
     */
    private CommAdapter<String> adapter;
    /**
     * Row maps from the server reply, each given an isChoose key. This stays null until the first
     * successful load, and finishWithChosenCar checks for that.
     */
    private List<Map<String, Object>> list;
    /**
     * Row index to preselect, taken from the starting intent. It is -1 when no value was passed,
     * which matches no row, so nothing starts marked.
     */
    private int choosePosition;
    /**
     * Id of the row last swiped. removeItem sets it and only the tag 2 delete request reads it, so
     * it must be set before that request is built.
     */
    private String bandCarId;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_bank_cars);
        choosePosition = getIntent().getIntExtra("choose", -1);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("银行卡");
        tvBack.setText("返回");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through this method instead of a plain finish() returns the marked card
                // to the caller.
                finishWithChosenCar();
            }
        });
    }

    @Override
    public void initView() {
        myListCars = (SlideCutListView) findViewById(R.id.list_show_bank_cars);
        tvNewBankCar = (TextView) findViewById(R.id.tv_to_new_bank_car);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when AddNewBankCarActivity returns, as well
        // as on first show.
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        myListCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing every flag first keeps at most one row marked. For example, tapping row
                // 2 of 4 leaves the flags as 0,0,1,0.
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).put("isChoose", "0");
                }
                list.get(i).put("isChoose", "1");
                adapter.notifyDataSetChanged();
            }
        });
        myListCars.setRemoveListener(this);
        tvNewBankCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toNew = new Intent(BankCarsActivity.this, AddNewBankCarActivity.class);
                startActivity(toNew);
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms;
        try {
            // Tag 1 fetches the card list; any other tag deletes the card whose Id is in
            // bandCarId.
            if (tag == 1) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyBank");
                parms.put("userid", SPUtil.get(this, "mid", ""));
            } else {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "delMyBank");
                parms.put("userid", SPUtil.get(this, "mid", ""));
                parms.put("id", bandCarId);
            }

            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject result, int tag) {
                    // A load fills the list. A successful delete starts a fresh load so that the
                    // removed card disappears.
                    if (tag == 1) {
                        try {
                            JSONArray jsonArray = result.getJSONArray("data");
                            setMyListCars(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        httpPost(1, getString(R.string.loading));
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setMyListCars(JSONArray jsonArray) throws JSONException {
        // The first load keeps the converted list object; later loads clear and refill that same
        // object.
        if (list == null) {
            list = BasicTool.jsonArrToList(jsonArray);
        } else {
            list.clear();
            list.addAll(BasicTool.jsonArrToList(jsonArray));
        }
        // The marks are rebuilt from choosePosition on every load, so a tap made before a reload
        // is replaced by the starting choice. With choose=1 and three cards, the flags become
        // 0,1,0.
        for (int i = 0; i < list.size(); i++) {
            if (i == choosePosition) {
                list.get(i).put("isChoose", "1");
            } else {
                list.get(i).put("isChoose", "0");
            }
        }
        adapter = new CommAdapter<String>(this, list, R.layout.item_text_view) {
            @Override
            public void convert(CommViewHolder holder, Map<String, Object> item) {
                TextView tvName = holder.getView(R.id.tv_to_bank_car);
                tvName.setText(item.get("BankName") + "(尾号" + BasicTool.getBehindFore(BankCarsActivity.this, String.valueOf(item.get("BankCard"))) + ")");
                // Every row arrives here with isChoose already set by the loop above, so this
                // equals call always has a value to compare.
                if (item.get("isChoose").equals("1")) {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.bank_car_choose, null), null);
                } else {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        };
        myListCars.setAdapter(adapter);
    }

    private void finishWithChosenCar() {
        // Returns the first marked row. The null check covers leaving before any load has
        // finished.
        for (int i = 0; list != null && i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            if (map.get("isChoose").equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("name", map.get("BankName") + "(尾号" + BasicTool.getBehindFore(this, String.valueOf(map.get("BankCard"))) + ")");
                intent.putExtra("carId", "" + map.get("Id"));
                intent.putExtra("userName", "" + map.get("TrueName"));
                intent.putExtra("choosePosition", i);
                setResult(UserCode.RETURNBANKCARNAME, intent);
                finish();
                return;
            }
        }
        // With no marked row, the screen closes without setting a result.
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithChosenCar();
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        // This only records which card to delete; nothing is sent until the dialog's positive
        // button is pressed.
        Map<String, Object> map = list.get(position);
        bandCarId = "" + map.get("Id");
        showDialog(1, "温馨提示", "是否解除该银行卡的绑定?", null, "确定", "取消");
    }

    private void showDialog(int isComplete, String title, String msg, View upView, String positive, String negative) {
        new AlertDialog(this).builder()
                .setTitle(title)
                .setContentView(upView)
                .setMsg(msg)
                .setNegativeButton(negative, null)
                .setPositiveButton(positive, new AlertDialog.OnClickListenerAlertDialog() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        // Tag 2 reads bandCarId, so the swiped row's Id, set in removeItem, is the
                        // one that gets deleted.
                        httpPost(2, getString(R.string.delete_tip));
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
