/*
 * Rounded text button that can swap its label for a spinning arc. startProgress clears the text,
 * disables clicks and sets inProgress. While that flag stays set, onDraw draws the arc and
 * requests another frame. stopProgress clears the flag and restores the saved label.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 登录、注册按钮：圆角底色上写按钮文字；等待时文字隐去，转一段圆弧，直到停止。
 */
public class ProgressButton extends TextView {
    private final GradientDrawable background = new GradientDrawable();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    /**
     * Label to restore after progress, kept separately because the visible text is blank while the
     * arc spins.
     */
    private String buttonText = "";
    private boolean inProgress;
    /**
     * Start angle of the arc in degrees, advanced each frame and kept between 0 and 350 in steps
     * of 10.
     */
    private float angle;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setClickable(true);
        background.setCornerRadius(24);
        setBackground(background);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6);
    }

    public void setBgColor(int color) {
        background.setColor(color);
    }

    public void setProColor(int color) {
        progressPaint.setColor(color);
    }

    public void setButtonText(String text) {
        buttonText = text;
        if (!inProgress) {
            setText(text);
        }
    }

    /** 开始等待：隐去文字，不再响应点击 */
    public void startProgress() {
        inProgress = true;
        setText("");
        setEnabled(false);
        invalidate();
    }

    /** 结束等待：恢复文字和点击 */
    public void stopProgress() {
        inProgress = false;
        setText(buttonText);
        setEnabled(true);
        invalidate();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inProgress) {
            // The arc fits a centred square half the view's height: a height of 80 gives radius 20
            // and a 40 by 40 box. The 270 degree sweep advances 10 degrees a frame, so one full
            // turn takes 36 frames.
            float radius = getHeight() / 4f;
            arc.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
            canvas.drawArc(arc, angle, 270, false, progressPaint);
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
