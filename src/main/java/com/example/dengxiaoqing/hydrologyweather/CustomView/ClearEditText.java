/*
 * Edit text whose right compound drawable acts as a tap target: releasing a tap inside the
 * drawable's horizontal span calls a registered RightImageClickListener. The same tap flips the
 * field between visible and hidden password input and swaps the right image between two stored
 * resource ids. Callers set those ids with setRightDrawableVisible and setRightClickDrawableId,
 * and setLeftDrawableVisible sizes a left icon the same way. Both drawable setters give icons
 * fixed 30dp bounds, because setCompoundDrawables draws each drawable at its own bounds.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener{

    /**
     * Right drawable last placed by setRightDrawble, kept so its bounds can be set before it is
     * handed back to the view.
     */
    private Drawable mClearDrawable;
    private boolean hasFocus;

    /**
     * Resource ids, with -1 meaning none: rightImage is shown while input is hidden, and
     * rightClickResouseId while it is visible.
     */
    private int rightImage = -1;
    private int leftImage = -1;
    private int rightClickResouseId = -1;
    /**
     * True while the password is shown as plain text; each handled tap flips it.
     */
    private boolean rightClick = false;

    /**
     * Kept for the dp-to-pixel conversion of drawable bounds.
     */
    private Context myContxt;

    private Drawable mLeftDrawable;

    public interface RightImageClickListener{
        void onRightImageClick();
    }

    /**
     * Without a listener, taps on the right icon fall through to normal EditText handling and the
     * password mode never toggles.
     */
    private RightImageClickListener rightImgClick;

    public ClearEditText(Context context) {
        this(context, null);
        myContxt =context;
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContxt =context;
        init(attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myContxt =context;
        init(attrs);
    }

    /**
     * The view listens to its own focus and text changes, so the hasFocus field follows the focus
     * callbacks.
     */
    private void init(AttributeSet attrs) {
        setOnFocusChangeListener(this);
        addTextChangedListener(this);;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus && getText().length() > 0) {

        }
    }

    /**
     * 应该在触摸范围内时才响应。触发这个事件有三种情况，分别是ACTION_DOWN ，ACTION_MOVE ，ACTION_UP。
     * 其中ACTION_DOWN 是按下，ACTION_MOVE是移动，ACTION_UP是松开。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Acting only on release gives one toggle per tap rather than one per down or move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Compound drawables come back as left, top, right, bottom, so index 2 is the right
            // icon whatever the variable is called.
            Drawable topDrawable = getCompoundDrawables()[2];
            if (topDrawable != null) {
                int offset = getPaddingRight();
                // getTotalPaddingRight includes the padding, the icon width and the drawable
                // padding, so adding the padding back leaves the icon's left edge. Example: width
                // 600, total right padding 110 and padding 20 give startDraw 510, so a tap at x
                // 550 hits.
                int startDraw = getWidth() - getTotalPaddingRight()+ offset;
                int endDraw = getWidth() ;

                boolean isInnerHeight = (event.getX() > startDraw && event.getX() < endDraw);
                if (isInnerHeight) {

                    if(rightImgClick != null){
                        rightImgClick.onRightImageClick();

                        // The first tap reveals the text and shows the alternate image; the next
                        // one restores password input and the original image.
                        if(!rightClick){
                            rightClick = true ;
                            setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            setRightDrawble(rightClickResouseId);
                        }else{
                            setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                            rightClick = false ;
                            setRightDrawble(rightImage);
                        }


                        // Returning true skips super.onTouchEvent, so EditText's own touch
                        // handling does not run for this tap.
                        return true;
                    }

                }
            }
        }


        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {


        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Stores the id as the image for hidden input, so the toggle can return to it later.
     */
    public void setRightDrawableVisible(int resouceId){
        this.rightImage = resouceId;
        setRightDrawble(this.rightImage);
    }

    public void setRightDrawble(int resource)
    {
        // With -1 the current right drawable is kept and only resized, and a null right drawable
        // stays null.
        int resId = -1;
        resId = resource ;

        if(resId==-1)
            resId = -1;

        mClearDrawable = getCompoundDrawables()[2];
        if (resId != -1) {

            mClearDrawable = ContextCompat.getDrawable(getContext(), resId);
        }
        if (mClearDrawable != null) {
            mClearDrawable.setBounds(0, 0, CommonUtils.dp2px(myContxt, 30.0F), CommonUtils.dp2px(myContxt, 30.0F));
        }

        // The other three sides are passed through unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                mClearDrawable, getCompoundDrawables()[3]);

    }

    /**
     * Only stored here; it takes effect on the first handled tap.
     */
    public void setRightClickDrawableId(int rightClickResouseId){
            this.rightClickResouseId = rightClickResouseId ;
    }

    public void setLeftDrawableVisible(int resouceId){
        this.leftImage = resouceId ;

        // A new resource is loaded only while pre is null and the id is not -1. Otherwise the
        // drawable already at index 0 is kept and just resized.
        Drawable pre = this.leftImage == -1 ? null: mLeftDrawable;


        mLeftDrawable = getCompoundDrawables()[0];
        if (pre == null && leftImage != -1) {

            mLeftDrawable = ContextCompat.getDrawable(getContext(), leftImage);
        }
        if (mLeftDrawable != null) {
            mLeftDrawable.setBounds(0, 0, CommonUtils.dp2px(myContxt, 30.0F), CommonUtils.dp2px(myContxt, 30.0F));
        }

        setCompoundDrawables(mLeftDrawable, getCompoundDrawables()[1],
                getCompoundDrawables()[2], getCompoundDrawables()[3]);

    }

    /**
     * Registering a listener is what enables the right-icon toggle in onTouchEvent.
     */
    public void setRightImgClick(RightImageClickListener igmclickLis){
        this.rightImgClick  = igmclickLis ;
    }

}
