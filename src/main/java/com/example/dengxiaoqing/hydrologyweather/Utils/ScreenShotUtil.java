package com.example.dengxiaoqing.hydrologyweather.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {
    /**
     * Resolved once, when the class loads.
     */
    public static String storagePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Cached from the first context passed in and reused on later calls.
     */
    public static WindowManager  windowManager = null;

    /**
     * 截图分享
     */
    public static void shotAndShare(Context context,View view,View parentView,String picName) {

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context
                    .WINDOW_SERVICE);
        }
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // Content of parentView outside the screen-sized bitmap is cut off.
        boolean s = ScreenShotUtil.saveViewAsPng(width,height,context, parentView, storagePath + "/"+picName);
        if (s) {
            // Called with empty chooser title, subject and text, so only the image is shared.
            ScreenShotUtil.shareContent(context, "", "", "", storagePath + "/"+picName);
        } else {
            CommonUtils.showToast("截图失败！请重试!");
        }
        // Runs whether saving succeeded or not.
        CommonUtils.dismissLoading();
    }

    public static boolean saveViewAsPng(int width,int height,Context context,View view, String outputFilePath) {
        // A full-screen ARGB_8888 bitmap costs 4 bytes per pixel, e.g. 1080 × 1920 × 4 = 8,294,400
        // bytes.
        Bitmap bitmap=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        view.draw(canvas);

        File file = new File(outputFilePath);
        FileOutputStream fOut = null;
        try {
            // If the file cannot be opened, fOut stays null and the method returns false.
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean result = false;
        if (fOut != null) {
            // PNG is lossless, so the quality value 100 has no effect; a failed close turns the
            // result to false.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.close();
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }


    /**
     * 分享
     */
    public static void shareContent(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A null imgPath makes new File throw before the check below; the outer catch logs it
            // and nothing is shared.
            File file = new File(imgPath);
            if (imgPath == null || imgPath.equals("")) {
                intent.setType("text/plain"); // 纯文本
            } else {
                // A missing file leaves the intent with no type and no stream.
                if (file.exists() && file.isFile()) {
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(Intent.createChooser(intent, activityTitle));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
