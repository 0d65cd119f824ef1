/*
 * Shows the upgrade alert from the given context when VersionUtils.isNewer finds the version ahead
 * of the installed one; force decides whether the alert can be cancelled.
 */
package com.example.dengxiaoqing.hydrologyweather.Version;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 升级提示对话框：只在服务器版本比已安装的新时弹出；必须升级时不能取消。
 */
public class VersionDialog {
    private final Context context;

    public VersionDialog(Context context) {
        this.context = context;
    }

    /** 弹出时返回 true */
    public boolean show(String version, String force) {
        if (!VersionUtils.isNewer(version, VersionUtils.installedVersion(context))) {
            return false;
        }
        // Only the exact text "true" forces; null, "TRUE" or "1" do not.
        boolean mustUpdate = "true".equals(force);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本 v" + version + " 已发布，请升级后使用。")
                .setCancelable(!mustUpdate)
                .setPositiveButton("确定", null);
        if (!mustUpdate) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
        return true;
    }
}
