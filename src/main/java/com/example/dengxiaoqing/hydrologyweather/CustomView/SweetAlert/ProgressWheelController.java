/*
 * Holds the wanted settings for a ProgressWheel spinner and pushes them onto a wheel once one is
 * attached through setProgressWheel. The defaults describe a spinning bar sized and coloured from
 * app resources. applySettings compares each setting with the wheel's current value and calls a
 * setter only where they differ, so an attached wheel is not reset for values it already has.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView.SweetAlert;

import android.content.Context;

import com.example.dengxiaoqing.hydrologyweather.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ProgressWheelController {

    /**
     * Target spin state; applySettings starts or stops the wheel to match it.
     */
    private boolean spinning = true;
    private int barWidth;
    private int barColor;
    private int rimWidth;
    private int rimColor;
    private float spinSpeed = 0.75f;
    private float progress;
    private boolean instantProgress;
    private int circleRadius;

    private ProgressWheel progressWheel;

    public ProgressWheelController(Context context) {
        // The bar is one pixel wider than the common circle stroke width.
        this.barWidth = context.getResources().getDimensionPixelSize(R.dimen.common_circle_width) + 1;
        this.barColor = context.getResources().getColor(R.color.success_stroke_color);
        this.rimWidth = 0;
        this.rimColor = 0;
        // False sends progress through setProgress rather than setInstantProgress.
        this.instantProgress = false;
        this.progress = -1;
        this.circleRadius = context.getResources().getDimensionPixelOffset(R.dimen.progress_circle_radius);
    }

    public void setProgressWheel(ProgressWheel progressWheel) {
        this.progressWheel = progressWheel;
        // Settings are applied as soon as the wheel is attached.
        applySettings();
    }

    private void applySettings() {
        // With no wheel attached, nothing happens.
        if (progressWheel != null) {
            if (!this.spinning && progressWheel.isSpinning()) {
                progressWheel.stopSpinning();
            } else if (this.spinning && !progressWheel.isSpinning()) {
                progressWheel.spin();
            }
            if (this.spinSpeed != progressWheel.getSpinSpeed()) {
                progressWheel.setSpinSpeed(this.spinSpeed);
            }
            if (this.barWidth != progressWheel.getBarWidth()) {
                progressWheel.setBarWidth(this.barWidth);
            }
            if (this.barColor != progressWheel.getBarColor()) {
                progressWheel.setBarColor(this.barColor);
            }
            if (this.rimWidth != progressWheel.getRimWidth()) {
                progressWheel.setRimWidth(this.rimWidth);
            }
            if (this.rimColor != progressWheel.getRimColor()) {
                progressWheel.setRimColor(this.rimColor);
            }
            // Exact float comparison; the instantProgress flag picks which setter updates the
            // progress.
            if (this.progress != progressWheel.getProgress()) {
                if (this.instantProgress) {
                    progressWheel.setInstantProgress(this.progress);
                } else {
                    progressWheel.setProgress(this.progress);
                }
            }
            if (this.circleRadius != progressWheel.getCircleRadius()) {
                progressWheel.setCircleRadius(this.circleRadius);
            }
        }
    }
}
