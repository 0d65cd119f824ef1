/*
 * Base screen that wires up a title bar: setTitle copies the title into the layout's title view,
 * setLeftButton labels the back text and makes it visible, and initTitleView routes its clicks to
 * the listener set with setMyRightClickInter. initTitleView and setTitle find their views by id,
 * so they take effect only after a content view holding those ids is set; a layout without them is
 * skipped silently.
 */
package com.example.dengxiaoqing.hydrologyweather.Base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.R;

/**
 * 页面基类：标题栏（标题、左侧返回文字），左侧按钮的点击以 LEFT_BTN_FLAG 报给 OnRightClickListener。
 * 点击事件 onClick 由各页面自己实现。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int LEFT_BTN_FLAG = 0;

    public interface OnRightClickListener {
        void onRightClick(int tag);
    }

    private OnRightClickListener rightClickListener;

    /** 标题栏的左侧按钮点击时通知监听者 */
    public void initTitleView() {
        TextView back = findViewById(R.id.tv_back);
        if (back != null) {
            // Clicking does nothing by default; without a registered listener the screen is not
            // closed.
            back.setOnClickListener(v -> {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick(LEFT_BTN_FLAG);
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findViewById(R.id.baseActivity_Title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setLeftButton(String text) {
        TextView back = findViewById(R.id.tv_back);
        if (back != null) {
            back.setText(text);
            back.setVisibility(View.VISIBLE);
        }
    }

    public void setMyRightClickInter(OnRightClickListener listener) {
        this.rightClickListener = listener;
    }
}
