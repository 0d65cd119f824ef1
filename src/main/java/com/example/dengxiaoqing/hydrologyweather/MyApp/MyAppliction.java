/*
 * An Application subclass that, at startup, installs multidex, publishes the application context
 * in the static AppContext field, and starts the Baidu map SDK and Bugly crash reporting. It then
 * swaps in an empty StrictMode VM policy and configures TinkerPatch hot patching. Other classes
 * read AppContext statically, SoceketService even in a static field initializer, so they depend on
 * onCreate having run first. getUserId_2 reads a stored value through SpUtils with that same
 * shared context.
 */
package com.example.dengxiaoqing.hydrologyweather.MyApp;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.service.PatchResult;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.tinkerpatch.sdk.server.callback.ConfigRequestCallback;
import com.tinkerpatch.sdk.server.callback.RollbackCallBack;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;

import java.util.HashMap;

public class MyAppliction extends Application{
    /**
     * Null until initMyApp runs; anything that reads it earlier, such as a class whose static
     * initializer calls getString on it, gets a NullPointerException.
     */
    public static Context AppContext=null;
    private ApplicationLike tinkerApplicationLike;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(getApplicationContext());
        initMyApp();
        useTinkerSample();
    }

    public void initMyApp(){
        AppContext = getApplicationContext();
        SDKInitializer.initialize(getApplicationContext());
        // The last argument false turns off Bugly's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        setPackage();
    }
    // The policy is built before detectFileUriExposure(), so file:// URIs are not checked
    private void setPackage(){
        if(Build.VERSION.SDK_INT>=24){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }
    /**
     * Patch updates and dynamic config are each polled every 3 hours; the config callbacks and the
     * rollback callback only log under the tag "SwipyRefreshLayout", and the result callback is
     * empty.
     */
    private void useTinkerSample(){
        tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike();
        TinkerPatch.init(tinkerApplicationLike)
                .reflectPatchLibrary()
                .fetchPatchUpdate(true)
                .setFetchPatchIntervalByHours(3)
                .fetchDynamicConfig(new ConfigRequestCallback() {
                    @Override
                    public void onSuccess(HashMap<String, String> hashMap) {
                        Log.i("SwipyRefreshLayout", "onSuccess");
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.i("SwipyRefreshLayout", "onFail");
                    }
                },false)
                .setFetchDynamicConfigIntervalByHours(3)
                .setAppChannel("default")//设置app渠道号
                .addIgnoreAppChannel("googleplay")       //以googleplay为首的渠道忽略补丁更新
                //setPatchCondition设置补丁生效条件
                .setPatchCondition("test", "1")//只有test值为1时，该补丁才生效
                .setPatchRestartOnSrceenOff(true)//后台替换
                         // 设置补丁下发完全处理后的结果回调
                .setPatchResultCallback(new ResultCallBack() {
                    @Override
                    public void onPatchResult(PatchResult patchResult) {
                    }
                })
                //设置是否屏幕熄灭时回滚
                .setPatchRollbackOnScreenOff(true)
                //设置补丁回滚时的回调
                .setPatchRollBackCallback(new RollbackCallBack() {
                    @Override
                    public void onPatchRollback() {
                        Log.i("SwipyRefreshLayout", "onPatchRollback callback here");
                    }
                });

    }
    /**
     * Returns what SpUtils stores under "USERROLEID" in "USERTABLE", using the static AppContext,
     * so it must run after initMyApp; the socket service sends it as its login frame.
     */
    public static String getUserId_2() {
        String value = SpUtils.get(AppContext, "USERTABLE", "USERROLEID");
        return value;
    }
}
