/*
 * Declares the server endpoints as a Retrofit interface, and RetrofitFactory.build().create
 * supplies the implementation. Methods that return ResponseBody give back raw text, so callers can
 * compare it with the token error strings before they parse any JSON. The String-typed
 * refreshToken goes through the scalars converter, while Return and APPVersion go through Gson.
 * Most methods return RxJava2 Observables, which run only when subscribed; allRead returns a Call,
 * which does nothing until the caller executes or enqueues it.
 */
package com.damai.bixin.interfaces;

import com.example.dengxiaoqing.hydrologyweather.Model.APPVersion;
import com.example.dengxiaoqing.hydrologyweather.Model.Return;

import org.json.JSONObject;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Field;

/**
 * 服务器接口。带 token 的数据接口在 token 过期时回 ERROR_TOKEN_REFRESH、无效时回 ERROR_TOKEN_INVALID，
 * 所以这些接口以原文（ResponseBody）返回。
 */
public interface HomeApi {
    /** 所有站点，SiteListModel 的 JSON */
    @GET("site/all")
    Observable<ResponseBody> getAllSite();

    /** 各站点在 [start, end] 内的累计雨量，siteRainModel 的 JSON 数组 */
    @GET("site/rain")
    Observable<ResponseBody> getSiteRain(@Query("start") String start, @Query("end") String end);

    /** sites（'a','b' 形式）在 [start, end] 内的小时雨强最大值，RainStrongMaxModel 的 JSON */
    @GET("site/rainStrongMax")
    Observable<ResponseBody> getRainStrongMax(@Query("start") String start, @Query("end") String end, @Query("sites") String sites);

    /** 一个站点最近 24 小时的逐小时雨量，rain24 的 JSON */
    @GET("site/hourRain")
    Observable<ResponseBody> getSiteHourRain(@Query("site") String site);

    /** 气象预警一页，WeatherWarningModel 的 JSON */
    @GET("warning/weather")
    Observable<ResponseBody> getWeatherWarnings(@Query("page") String page, @Query("size") String size, @Query("userId") String userId);

    /** 把用户的气象预警全部标为已读 */
    @GET("warning/weather/allRead")
    Call<JSONObject> allRead(@Query("userId") String userId, @Query("state") String state);

    /** 降雨告警一页，RainWarningModel 的 JSON */
    @GET("warning/rain")
    Observable<ResponseBody> getRainWarnings(@Query("size") String size, @Query("page") String page);

    /** 发一条降雨告警，服务器推送给在线用户 */
    @FormUrlEncoded
    @POST("warning/rain/send")
    Observable<Return> sendRainWarning(@Field("msg") String msg);

    /** 用旧 token 换新 token；换不了时回空 */
    @GET("user/refreshToken")
    Observable<String> refreshToken(@Query("token") String token);

    /**
     * Parsed directly into APPVersion by the Gson converter rather than read as raw text.
     */
    @GET("app/version")
    Observable<APPVersion> getAppVersion();

    /** 按设备号登录 */
    @GET("user/login")
    Observable<Return> login(@Query("deviceId") String deviceId);

    /** 邀请码注册 */
    @GET("user/registerByCode")
    Observable<Return> registerByCode(@Query("code") String code, @Query("deviceId") String deviceId);

    /** 账号注册 */
    @FormUrlEncoded
    @POST("user/register")
    Observable<Return> register(@FieldMap Map<String, String> form);

    /**
     * Raw ResponseBody, so the caller reads the bytes once and parses them itself.
     */
    @GET("user/statistics")
    Observable<ResponseBody> getUserStatistics();
}
