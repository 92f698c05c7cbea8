/*
 * Bottom-sheet picker that walks the user through province, city and area using three radio tabs
 * over one shared ListView. builder() must run first: it inflates the layout, wires the tab
 * listeners and creates the dialog, and each set*Data call depends on the RadioGroup it finds.
 * Each set*Data call stores a list and its callback, then checks its tab. That check fires the
 * tab's listener, which builds a fresh adapter and installs a row-click handler for that level. A
 * row click sets the row's "isSelect" flag, fires the level's callback, writes the picked name
 * into the tab, resets the lower tabs and reveals the next one.
 */
package com.dravodex.bang.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.listener.OnCitySelectItemClickListener;
import com.dravodex.bang.utils.DensityUtils;

import java.util.List;
import java.util.Map;

public class SelectCityDialog {

    private Context context;
    private Dialog dialog;
    /**
     * Default display, read once at construction; it sets the sheet's minimum width and the list
     * height.
     */
    private Display display;

    /**
     * Tab group; set*Data checks a tab through it, so it must be found by builder() before any
     * setter is called.
     */
    private RadioGroup llAddrLayout;
    /**
     * One list shared by all tabs; each tab check swaps in that level's adapter and click handler.
     */
    private ListView mListview;
    private ImageView coloseBtn;
    /**
     * Tab text shows either the picked name or the placeholder set by a higher-level click.
     */
    private RadioButton pRB, cRB, aRB;

    /**
     * Rows are maps read for "name", "id" and "isSelect"; each stays null until its setter runs.
     * The lists are the caller's, so selection flags written here remain in the caller's maps.
     */
    private List<Map<String, Object>> provinceData;
    private List<Map<String, Object>> cityData;
    private List<Map<String, Object>> areaData;
    /**
     * Receives name, id (both as strings) and position when a row of that level is clicked.
     */
    private OnCitySelectItemClickListener provinceListener;
    private OnCitySelectItemClickListener cityListener;
    private OnCitySelectItemClickListener areaListener;

    /**
     * Replaced each time its tab is checked; the row-click handler notifies the current one after
     * changing flags.
     */
    private CommAdapter<String> provinceAdapter;
    private CommAdapter<String> cityAdapter;
    private CommAdapter<String> areaAdapter;


    /**
     * Only captures the context and display; no views or dialog exist until builder() runs.
     */
    public SelectCityDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Returns this, so a typical use is builder(), then setProvinceData(...), then show(); calling
     * show() or a setter before it hits null fields.
     */
    public SelectCityDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_city_select, null);
        // rdiaobutton
        pRB = (RadioButton) view.findViewById(R.id.addr_p);
        cRB = (RadioButton) view.findViewById(R.id.addr_c);
        aRB = (RadioButton) view.findViewById(R.id.addr_a);
        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());
        // addrs
        llAddrLayout = (RadioGroup) view.findViewById(R.id.ll_addrs);
        // 关闭按钮
        coloseBtn = (ImageView) view.findViewById(R.id.colose_btn);
        // 地址列表
        mListview = (ListView) view.findViewById(R.id.listView);

        //关闭按钮的点击事件
        coloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the sheet only; picks already made stay in the data maps and on the tabs.
                dialog.dismiss();
            }
        });

        //省的选中事件
        pRB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener also fires for the tab being unchecked; only the newly checked tab
                // rebuilds the list.
                if (b) {
                    // A new adapter over the current province list, so a list replaced by
                    // setProvinceData appears on the next check.
                    provinceAdapter = getAdapter(provinceData);
                    mListview.setAdapter(provinceAdapter);
                    mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Name and id for the callback come from the adapter's item at i,
                            // while the flag below is written to data index i.
                            Map<String, Object> itemMap = (Map<String, Object>) adapterView.getItemAtPosition(i);
                            // 恢复数据状态
                            for (int j = 0; j < provinceData.size(); j++) {
                                provinceData.get(j).put("isSelect", "0");
                            }
                            // The loop above cleared every row to "0", so only row i is marked and
                            // exactly one row is highlighted after the redraw.
                            provinceData.get(i).put("isSelect", "1");
                            provinceAdapter.notifyDataSetChanged();
                            //回调
                            provinceListener.onItemClick(String.valueOf(itemMap.get("name")), String.valueOf(itemMap.get("id")), i);
                            //修改tab的数据内容
                            pRB.setText(String.valueOf(itemMap.get("name")));
                            // A new province makes lower picks stale, so city and area fall back
                            // to the placeholder and the city tab is shown; it is not checked
                            // here, because the caller's setCityData does that.
                            cRB.setText("请选择");
                            aRB.setText("请选择");
                            cRB.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        // Same pattern for cities, over cityData and cityListener.
        cRB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cityAdapter = getAdapter(cityData);
                    mListview.setAdapter(cityAdapter);
                    mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Map<String, Object> itemMap = (Map<String, Object>) adapterView.getItemAtPosition(i);
                            // 恢复数据状态
                            for (int j = 0; j < cityData.size(); j++) {
                                cityData.get(j).put("isSelect", "0");
                            }
                            cityData.get(i).put("isSelect", "1");
                            cityAdapter.notifyDataSetChanged();
                            //回调
                            cityListener.onItemClick(String.valueOf(itemMap.get("name")), String.valueOf(itemMap.get("id")), i);
                            //修改tab的数据内容
                            cRB.setText(String.valueOf(itemMap.get("name")));
                            // Only the area tab resets here; the province tab keeps its name.
                            aRB.setText("请选择");
                            aRB.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        // Last level: a click updates only its own tab and reveals nothing further.
        aRB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    areaAdapter = getAdapter(areaData);
                    mListview.setAdapter(areaAdapter);
                    mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Map<String, Object> itemMap = (Map<String, Object>) adapterView.getItemAtPosition(i);
                            // 恢复数据状态
                            for (int j = 0; j < areaData.size(); j++) {
                                areaData.get(j).put("isSelect", "0");
                            }
                            areaData.get(i).put("isSelect", "1");
                            areaAdapter.notifyDataSetChanged();
                            //回调
                            areaListener.onItemClick(String.valueOf(itemMap.get("name")), String.valueOf(itemMap.get("id")), i);
                            //修改tab的数据内容
                            aRB.setText(String.valueOf(itemMap.get("name")));
                        }
                    });
                }
            }
        });


        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        // The inflated view becomes the dialog content; the listeners above reference this dialog
        // field when they run.
        dialog.setContentView(view);
        // 获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        // Bottom-left gravity with zero offsets pins the sheet to the bottom edge; with the
        // minimum width set above, it spans the screen.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        //设置mListview的高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListview.getLayoutParams();
        // Half the display height minus dp2px(context, 50); for example, a 1920-pixel display
        // gives 960 minus that value.
        params.height = display.getHeight() / 2 - DensityUtils.dp2px(context, 50);
        mListview.setLayoutParams(params);
        return this;
    }

    /**
     * 显示
     */
    public void show() {
        // Requires builder(), which creates the dialog.
        dialog.show();
    }

    /**
     * 关闭
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Checking the province tab runs its listener and shows this list. If that tab is already
     * checked, RadioGroup.check raises no change, so the list on screen is not rebuilt.
     */
    public void setProvinceData(List<Map<String, Object>> data, OnCitySelectItemClickListener onCitySelectItemListener) {
        this.provinceData = data;
        this.provinceListener = onCitySelectItemListener;
        llAddrLayout.check(R.id.addr_p);
    }

    /**
     * Also moves the view to the city tab, replacing whichever list was showing.
     */
    public void setCityData(List<Map<String, Object>> data, OnCitySelectItemClickListener onCitySelectItemListener) {
        this.cityData = data;
        this.cityListener = onCitySelectItemListener;
        llAddrLayout.check(R.id.addr_c);
    }

    /**
     * Moves to the area tab and shows this list with its callback.
     */
    public void setAreaData(List<Map<String, Object>> data, OnCitySelectItemClickListener onCitySelectItemListener) {
        this.areaData = data;
        this.areaListener = onCitySelectItemListener;
        llAddrLayout.check(R.id.addr_a);
    }

    /**
     * Builds an item_addr row for each map. It shows "name", and uses "isSelect" to pick the text
     * color and whether the check mark is visible.
     */
    private CommAdapter<String> getAdapter(List<Map<String, Object>> data) {
        return new CommAdapter<String>(context, data, R.layout.item_addr) {
            @Override
            public void convert(CommViewHolder helper, Map<String, Object> item) {
                TextView nameTV = (TextView) helper.getView(R.id.addr_name);
                ImageView isSel = (ImageView) helper.getView(R.id.item_isselect);
                nameTV.setText(String.valueOf(item.get("name")));
                //是否被选中
                String isSelect = String.valueOf(item.get("isSelect"));
                if (isSelect.equals("1")) {//选中
                    nameTV.setTextColor(context.getResources().getColor(R.color.red_text));
                    isSel.setVisibility(View.VISIBLE);
                } else if (isSelect.equals("0")) {//未选中
                    nameTV.setTextColor(context.getResources().getColor(R.color.color_33));
                    isSel.setVisibility(View.GONE);
                }
            }
        };
    }

}
