/*
 * Stand-in for com.suke.widget.SwitchButton: an on/off switch drawn as a plain track, toggled by a
 * click, that tells its listener of each change of state.
 */
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    /**
     * Redraws at once, without the library's sliding animation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(checked ? Color.parseColor("#009CFF") : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
