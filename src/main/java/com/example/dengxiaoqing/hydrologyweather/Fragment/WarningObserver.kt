/*
 * Receives the weather warnings response from an RxJava stream and turns it into the fragment's
 * horizontal warning list. The body is read as UTF-8 text. Two literal token replies either send
 * the user to the login screen or ask the fragment for a new token. Any other text is parsed with
 * Gson as WeatherWarningModel. When its e value is at least 1 and its o list is non-empty, the
 * list is shown and each item opens the warning detail screen; in every other case, and on error,
 * the list is hidden. Subscription and completion events are ignored.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.example.dengxiaoqing.hydrologyweather.Activity.Activity_warningInfo
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Adapter.SiteFragmentAdapter
import com.example.dengxiaoqing.hydrologyweather.Model.WeatherWarningModel
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.Serializable

import okhttp3.ResponseBody

internal class WarningObserver(private val fragment: SiteFragment) : Observer<ResponseBody> {

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * Only JSON parse failures are caught here and passed to onError, so a malformed body hides
     * the list the same way a stream error does.
     */
    override fun onNext(t: ResponseBody) {
        try {
            handleResponse(t)
        } catch (e: JsonParseException) {
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        fragment.warningRv?.visibility = View.GONE
    }

    override fun onComplete() {
    }

    fun handleResponse(body: ResponseBody) {
        // The body bytes are consumed by this read and cannot be read a second time.
        val bodyStr = String(body.bytes(), Charsets.UTF_8)
        if (bodyStr != ""
                || bodyStr != "{}"
        ) {
            if ("ERROR_TOKEN_INVALID" == bodyStr) {
                // Token rejected: back to the login screen
                UserUtils.logout()
                val intent =
                    Intent(fragment.activity, LoginActivity::class.java)
                fragment.startActivity(intent)
            } else if ("ERROR_TOKEN_REFRESH" == bodyStr) {
                // Here the fragment is only asked to fetch a new token; the warning list is left
                // as it was.
                fragment.getToten()
            } else {
                // The result is declared nullable because Gson can return null, for example for
                // empty input.
                val weatherInfo: WeatherWarningModel? =
                    Gson().fromJson<WeatherWarningModel>(bodyStr, WeatherWarningModel::class.java)

                if (weatherInfo != null && weatherInfo.e >= 1
                ) {
                    if (weatherInfo.o != null && weatherInfo.o.size >= 1) {
                        fragment.warningRv?.visibility = View.VISIBLE
                        val warningingList = weatherInfo.o
                        // A new adapter is built for each response and replaces the previous one.
                        val adapter = SiteFragmentAdapter.AllWarningAdapter(warningingList)
                        val gridLayoutManager =
                            LinearLayoutManager(fragment.activity)
                        // Despite its name, this is a LinearLayoutManager, and horizontal
                        // orientation makes the warnings scroll sideways in a single row.
                        gridLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        fragment.warningRv?.layoutManager = gridLayoutManager
                        fragment.warningRv?.adapter = adapter
                        adapter.itemClickUnit { warningCallModel ->
                            val intent = Intent(
                                    fragment.activity,
                                    Activity_warningInfo::class.java
                            )
                            val bundle = Bundle()
                            // The clicked model is passed to Activity_warningInfo under the key
                            // "yujinginfo". The cast requires the model type to implement
                            // Serializable.
                            bundle.putSerializable(
                                    "yujinginfo",
                                    warningCallModel as Serializable
                            )
                            intent.putExtras(bundle)
                            fragment.startActivity(intent)
                        }

                        adapter.notifyDataSetChanged()
                    } else {
                        fragment.warningRv?.visibility = View.GONE
                    }
                } else {
                    // Hiding the list when e is below 1 or the model is null means an older list
                    // does not remain visible.
                    fragment.warningRv?.visibility = View.GONE
                }
            }
        }
    }
}
