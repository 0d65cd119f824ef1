/*
 * Builds a Retrofit client for the server whose OkHttp interceptor copies the stored token into a
 * "token" header on each outgoing request. Each build() call makes a new client, and the token is
 * read when the request is sent, so a token saved after a refresh goes out with the next request.
 */
package com.damai.bixin.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 服务器的 Retrofit：地址取自 server_url 设置，每个请求都带上本地存储的 token。
 */
public class RetrofitFactory {
    public static Retrofit build() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN"))
                        .build()))
                .build();
        // Scalars is registered before Gson, so String return types are read as plain text and
        // other types fall through to Gson.
        return new Retrofit.Builder()
                .baseUrl(MyAppliction.AppContext.getString(R.string.server_url))
                .client(client)
                // Callbacks on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
