/*
 * Checks the server's version text against the installed versionName. compareVersion hands off to
 * VersionDialog, which calls back into installedVersion and isNewer, so the comparison rules live
 * only in isNewer.
 */
package com.example.dengxiaoqing.hydrologyweather.Version;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本检查：服务器版本比已安装的新时弹出升级对话框。
 */
public class VersionUtils {
    private final Context context;

    public VersionUtils(Context context) {
        this.context = context;
    }

    /** 服务器版本更新时弹出升级对话框并返回 true；force 为 "true" 时必须升级。 */
    public boolean compareVersion(String serverVersion, String force) {
        return new VersionDialog(context).show(serverVersion, force);
    }

    static String installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null, which isNewer treats as not newer, so no alert
            // appears.
            return null;
        }
    }

    /** 按点分的每一段数字比较，例如 1.10 比 1.9 新，1.2 与 1.2.0 相同。 */
    static boolean isNewer(String serverVersion, String installed) {
        if (serverVersion == null || installed == null) {
            return false;
        }
        String[] server = serverVersion.trim().split("\\.");
        String[] local = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            // Absent parts count as 0; the first differing part decides, e.g. "2.0" against "1.10"
            // stops at 2 > 1.
            int s = i < server.length ? part(server[i]) : 0;
            int l = i < local.length ? part(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    private static int part(String text) {
        // Non-digits are dropped, so "3-beta" reads as 3 and "rc" as 0; a part too large for an
        // int throws NumberFormatException.
        String digits = text.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
