/*
 * Turns a failure from a network call into log lines and, for some cases, a toast. HTTP errors
 * from the Retrofit RxJava2 adapter map known status codes to a message and a numbered log tag,
 * and every HTTP error shows a toast. Gson, org.json and android.net parse errors are only logged.
 * A ConnectException is logged and toasted, and anything else is logged as unknown.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils;

import android.net.ParseException;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;

import org.json.JSONException;

public class ErrorHandler {
    public static void handleError(Throwable e) {
        String msg;
        // Example: code 500 logs "Throwable    6 服务器内部错误" and toasts that message; a status code
        // outside the list toasts "网络错误" without logging.
        if (e instanceof HttpException) {
            switch (((HttpException) e).code()) {
                case 408://链接超时
                    msg = "请求超时";
                    Log.e("AppLog", "Throwable    " + 4 + " " + msg);
                    break;
                case 504:
                    msg = "请求超时";
                    Log.e("AppLog", "Throwable    " + 5 + " " + msg);
                    break;
                case 500:
                    msg = "服务器内部错误";
                    Log.e("AppLog", "Throwable    " + 6 + " " + msg);
                    break;
                case 404:
                    msg = "网络错误";
                    Log.e("AppLog", "Throwable    " + 3 + " " + msg);
                    break;
                case 503:
                    msg = "网络错误";
                    Log.e("AppLog", "Throwable    " + 8 + " " + msg);
                    break;
                case 502:
                    msg = "网络错误";
                    Log.e("AppLog", "Throwable    " + 7 + " " + msg);
                    break;
                case 403:
                    msg = "网络错误";
                    Log.e("AppLog", "Throwable    " + 2 + " " + msg);
                    break;
                case 401:
                    msg = "网络错误";
                    Log.e("AppLog", "Throwable    " + 1 + " " + msg);
                    break;
                default:
                    msg = "网络错误";
                    break;
            }
            CommonUtils.showToast(msg);
        }else if(e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException){
            Log.e("AppLog", "Throwable    9 解析错误");
        }else if(e instanceof ConnectException){
            Log.e("AppLog", "Throwable    10 连接失败");
            CommonUtils.showToast("连接服务器失败,请联系管理员。");
        }
        else{
            Log.e("AppLog", "Throwable    11 未知错误");
        }


    }
}
