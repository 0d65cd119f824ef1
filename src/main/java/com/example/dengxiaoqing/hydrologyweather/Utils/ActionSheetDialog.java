/*
 * Builds a bottom action sheet with a fluent API. The constructor caches the default display.
 * build() inflates the layout and creates the Dialog pinned to the bottom-left corner, so it must
 * be called before setCancelable, setCanceledOnTouchOutside or show, which all use that dialog.
 * addSheetItem queues label, color and listener; show() turns the queue into rows with rounded
 * top, middle and bottom backgrounds and 1-pixel dividers, then displays the dialog. Tapping a row
 * passes its 1-based position to its listener and dismisses the sheet.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    private boolean useBottomStyle=false;

    private List<SheetItem> sheetItemList;
    private Display display;

    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }


    public ActionSheetDialog build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_actionsheet, null);
        // The minimum width equals the screen width, so the sheet spans the screen; x and y of 0
        // below put it flush in the corner.
        view.setMinimumWidth(display.getWidth());
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener is called.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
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
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        // The list is created lazily, so a sheet with no items keeps it null and layoutSheetItems
        // returns early.
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }
    /**
     * Rows are appended without clearing the container, so calling show() twice on one instance
     * lists every item twice.
     */
    private void layoutSheetItems() {
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            return;
        }
        int size = sheetItemList.size();
        // With 7 or more items, the scroll area is capped at half the screen height so the rest
        // scrolls.
        if (size >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content
                    .getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }

        // i starts at 1, so the first item reports onClick2(1).
        for (int i = 1; i <= size; i++) {
            SheetItem sheetItem=sheetItemList.get(i-1);
            String title=sheetItem.text;
            SheetItemColor color=sheetItem.color;
            final OnSheetItemClickListener listener=sheetItem.listener;
            TextView textView = new TextView(context);
            textView.setText(title);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);


            // The 1-pixel divider goes before every row except the first, e.g. for 3 items: top
            // row, divider, middle row, divider, bottom row.
            TextView textView2 = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            textView2.setLayoutParams(params);
            textView2.setBackgroundColor(context.getResources().getColor(R.color.actionsheet_line));

            if (size == 1) {
                if(useBottomStyle){
                    lLayout_content.addView(textView2);
                    textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                }else{
                    textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
                }

            } else {
                if(useBottomStyle){
                    if (i >= 1 && i < size) {
                        lLayout_content.addView(textView2);
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    } else {
                        lLayout_content.addView(textView2);
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }else{
                    if (i == 1) {
                        textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                    } else if (i < size) {
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                        lLayout_content.addView(textView2);
                    } else {
                        lLayout_content.addView(textView2);
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }
            }

            // A null color falls back to Blue.
            if (color == null) {
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue
                        .getName()));
            } else {
                textView.setTextColor(Color.parseColor(color.getName()));
            }

            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 45 dp to pixels with rounding: density 2.0 gives 90.5, truncated to 90.
            int height = (int) (45 * scale + 0.5f);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height));
            // A final copy of i, because the anonymous listener cannot capture the changing loop
            // variable.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick2(index);
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(textView);
        }
    }
    public void show() {
        layoutSheetItems();
        dialog.show();
    }
    public interface OnSheetItemClickListener {
        void onClick2(int outIndex);
    }
    public class SheetItem {
        String text;
        SheetItemColor color;
        OnSheetItemClickListener listener;
        public SheetItem(String text, SheetItemColor color,OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
    public enum SheetItemColor {
        Blue("#009CFF"), Red("#009CFF");
        private String name;
        private SheetItemColor(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }
}
