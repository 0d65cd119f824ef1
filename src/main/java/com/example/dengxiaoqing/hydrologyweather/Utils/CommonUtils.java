/*
 * Static helpers shared by the screens. Toasts and the device id go through the application
 * context, while the loading dialog, page starts and dp conversion use the context they are given.
 * The loading dialog lives in one static field, so showLoading and dismissLoading act on whichever
 * dialog was shown last, from any screen.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dengxiaoqing.hydrologyweather.CustomView.SweetAlert.ProgressWheelController;
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 常用工具：提示、加载框、小数位、日期格式、页面跳转、设备号与尺寸换算。
 */
public class CommonUtils {
    /**
     * Set by showLoading and cleared by dismissLoading; a dialog closed some other way stays
     * referenced here until the next of those calls.
     */
    private static LoadingDialog loading;

    public static void showToast(String msg) {
        Toast.makeText(MyAppliction.AppContext, msg, Toast.LENGTH_SHORT).show();
    }

    /** 显示加载框；同一时间只有一个，新的替换旧的。 */
    public static void showLoading(Context context, String msg, FragmentManager fragmentManager) {
        // Closing the earlier dialog first keeps the single slot from dropping a dialog that would
        // then stay on screen with nothing to dismiss it.
        dismissLoading();
        loading = new LoadingDialog();
        loading.message = msg;
        loading.show(fragmentManager, "loading");
    }

    public static void dismissLoading() {
        if (loading != null) {
            loading.dismissAllowingStateLoss();
            loading = null;
        }
    }

    /** 数字字符串保留 n 位小数（四舍五入），例如 ("12.35", 1) 得 "12.4"；NaN 与无穷原样返回。 */
    public static String keepDecimals(String value, int n) {
        // Text that is not a number throws NumberFormatException and null throws
        // NullPointerException; neither is caught here.
        double number = Double.parseDouble(value);
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return String.valueOf(number);
        }
        // BigDecimal.valueOf goes through Double.toString, so 12.35 keeps its decimal form and
        // HALF_UP gives 12.4, not the 12.3 its binary value would round to; a negative n rounds
        // left of the point, e.g. n = -1 turns 12.35 into "10".
        return BigDecimal.valueOf(number).setScale(n, RoundingMode.HALF_UP).toPlainString();
    }

    /** 按 from 格式解析日期字符串，再按 to 格式输出；解析不了时原样返回。 */
    public static String formatDate(String date, String from, String to) {
        try {
            // Fresh formatters on each call, since SimpleDateFormat keeps mutable state; only
            // ParseException is caught, so a null date or a bad pattern still throws.
            return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /** 登录和注册时上报的设备号 */
    public static String getDeviceId() {
        return Settings.Secure.getString(MyAppliction.AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 60dp at
        // density 2.625 gives 157.5 + 0.5 = 158.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 转圈的加载框，下方是提示文字 */
    public static class LoadingDialog extends DialogFragment {
        /**
         * Read once when the dialog is built and not kept in the fragment's arguments, so a
         * re-created dialog shows the empty default.
         */
        String message = "";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = dp2px(context, 16);
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundColor(Color.WHITE);
            ProgressWheel wheel = new ProgressWheel(context);
            new ProgressWheelController(context).setProgressWheel(wheel);
            layout.addView(wheel, dp2px(context, 60), dp2px(context, 60));
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
            Dialog dialog = new Dialog(context);
            dialog.setContentView(layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside taps cannot close it, so only dismissLoading removes it.
            setCancelable(false);
            return dialog;
        }
    }
}
