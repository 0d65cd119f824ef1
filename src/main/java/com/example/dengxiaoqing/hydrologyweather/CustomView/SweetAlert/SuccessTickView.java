/*
 * Draws a success check mark as two rounded bars on a canvas turned 45 degrees about the view
 * centre: a horizontal bar for the short arm and a vertical bar for the long arm. playAnimation
 * runs a 750 ms animation that rewrites strokeLength, shortStrokeLength and leftStrokeOnly, which
 * draw reads on each invalidate. In turn, draw writes tickCenterX, which the animation reads back.
 * All lengths come from dpToPx, so field order matters for the dp-based finals.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView.SweetAlert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.example.dengxiaoqing.hydrologyweather.R;

public class SuccessTickView extends View {
    public SuccessTickView(Context context) {
        super(context);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Paint paint;

    private float tickCenterX;
    private boolean leftStrokeOnly;

    /**
     * Runs after the field initialisers, so the resting lengths equal the full leftStrokeLength
     * and rightStrokeLength. The tick therefore shows complete until playAnimation resets it.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.success_stroke_color));
        strokeLength = leftStrokeLength;
        shortStrokeLength = rightStrokeLength;
        leftStrokeOnly = false;
    }

    private float strokeLength;
    private float shortStrokeLength;

    // must be initialised before the dp-based fields below
    private float density = -1;

    private final float strokeRadius = dpToPx(1.2f);
    private final float strokeWidth = dpToPx(3);
    private final float leftStrokeLength = dpToPx(15);
    private final float rightStrokeLength = dpToPx(25);

    private final float minStrokeLength = dpToPx(3.3f);
    /**
     * Peak length of the vertical stroke during the overshoot; with density 2 it is 50.5 + 13.9 =
     * 64.4 px.
     */
    private final float maxStrokeLength = rightStrokeLength+ dpToPx(6.7f);


    //绘制对号
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final int width1 = getWidth();
        final int height1 = getHeight();

        //加上一个角度
        canvas.rotate(45,width1/2,height1/2);

        // The tick is laid out in a box shrunk to 1/1.2 of the width and 1/1.4 of the height,
        // truncated to int; a 120 by 140 view gives 100 by 100.
        final int width = (int) (width1/1.2);
        final int height = (int) (height1/1.4);


        // Right end of the horizontal bar when fully drawn; with that box and density 2 it is (100
        // + 30.5) / 2 + 6.5 - 1 = 70.75.
        tickCenterX = (width+ leftStrokeLength)/2 + strokeWidth -1;

        RectF mLeft=new RectF();
        // While leftStrokeOnly is set, the bar grows rightward from x = 0. Otherwise it is
        // anchored at its right end and extends left by strokeLength.
        if (leftStrokeOnly){
            mLeft.left = 0;
            mLeft.right = mLeft.left+strokeLength;

            mLeft.top = (height+rightStrokeLength)/2;
            mLeft.bottom = mLeft.top+ strokeWidth;
        }else{
            mLeft.right = (width+leftStrokeLength)/2 + strokeWidth - 1;
            mLeft.left = mLeft.right - strokeLength;
            mLeft.top = (height + rightStrokeLength)/2;
            mLeft.bottom = mLeft.top + strokeWidth;
        }


        //绘制

        canvas.drawRoundRect(mLeft,strokeRadius,strokeRadius,paint);


        RectF rightRect= new RectF();

        // The vertical bar's bottom sits just below the horizontal bar's top, so the two bars
        // overlap at the corner; its top lies shortStrokeLength above.
        rightRect.bottom = (height + rightStrokeLength) / 2 + strokeWidth - 1;
        rightRect.left = (width + leftStrokeLength) / 2;
        rightRect.right = rightRect.left + strokeWidth;
        rightRect.top = rightRect.bottom - shortStrokeLength;
        //绘制

        canvas.drawRoundRect(rightRect, strokeRadius, strokeRadius, paint);

    }


    public  float dpToPx(float dp) {
        if (density == -1) {
            density = getResources().getDisplayMetrics().density;
        }
       // The 0.5 rounding offset is added but the result stays a float; for example, 15 dp at
       // density 2 gives 30.5.
       return (dp * density + 0.5f);
    }

    public void playAnimation() {
        // Collapses both strokes and redraws, so the tick vanishes during the 100 ms start offset.
        strokeLength = 0;
        shortStrokeLength = 0;
        invalidate();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // From 0.54 to 0.7 the horizontal bar grows from the left edge to the tickCenterX
                // set by the latest draw, reaching half of it at 0.62. From 0.65 the vertical bar
                // starts growing too.
                if (interpolatedTime > 0.54 && interpolatedTime <= 0.7) {
                    leftStrokeOnly = true;
                    strokeLength = tickCenterX * ((interpolatedTime - 0.54f) / 0.16f);
                    if (interpolatedTime > 0.65) {
                        shortStrokeLength = maxStrokeLength * ((interpolatedTime - 0.65f) / 0.19f);
                    }
                    invalidate();
                } else if (interpolatedTime > 0.7 && interpolatedTime <= 0.84) {
                    leftStrokeOnly = false;
                    strokeLength = tickCenterX * (1 - (interpolatedTime - 0.7f) / 0.14f);
                    strokeLength = strokeLength < minStrokeLength ? minStrokeLength : strokeLength;
                    shortStrokeLength = maxStrokeLength * ((interpolatedTime - 0.65f) / 0.19f);
                    invalidate();
                } else if (interpolatedTime > 0.84 && interpolatedTime <= 1f) {
                    leftStrokeOnly = false;
                    strokeLength = minStrokeLength + (leftStrokeLength - minStrokeLength) * ((interpolatedTime - 0.84f) / 0.16f);
                    shortStrokeLength = rightStrokeLength + (maxStrokeLength - rightStrokeLength) * (1 - ((interpolatedTime - 0.84f) / 0.16f));
                    invalidate();
                }
            }
        };
        animation.setDuration(750);
        animation.setStartOffset(100);
        startAnimation(animation);
    }

}
