/*
 * Builds a choice sheet that sits at the bottom of the screen, in fluent steps. builder() inflates
 * the layout and creates the Dialog, each addSheetItem appends a coloured row to the item
 * container, and show() displays it. builder() must run before any other method, because they all
 * use the dialog or container it creates. Each row reports its 1-based position to its own
 * listener and then closes the sheet; the cancel row only closes it.
 */
package com.dravodex.bang.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;

/**
 * A sheet of choices that slides up from the bottom, with a cancel row under it.
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Each constant carries a hex colour string, which addSheetItem parses with Color.parseColor
     * when it styles a row.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), YELLOW("#FFB300");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout lyItems;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Also wires the cancel row. The window is pinned to the bottom edge, stretched to full width
     * and wrapped to its content's height.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        lyItems = (LinearLayout) view.findViewById(R.id.ly_sheet_items);
        view.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is taken before the row is added, so it is 1-based: the first item reports 1
        // and the third reports 3.
        final int which = lyItems.getChildCount() + 1;
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_action_sheet, lyItems, false);
        item.setText(name);
        item.setTextColor(Color.parseColor(color.color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and the sheet closes after it, so the listener is called
                // while the sheet is still showing.
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        lyItems.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
