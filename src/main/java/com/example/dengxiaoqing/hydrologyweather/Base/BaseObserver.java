/*
 * Base RxJava observer whose onNext and onComplete do nothing, so subclasses override only what
 * they need, while every error goes to ErrorHandler.
 */
package com.example.dengxiaoqing.hydrologyweather.Base;

import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 网络请求的观察者基类：记下每个订阅，出错时交给 ErrorHandler。
 */
public abstract class BaseObserver<T> implements Observer<T> {
    /** 所有进行中的订阅，页面销毁时可一并取消 */
    public static final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onSubscribe(Disposable d) {
        // The set is static, so subscriptions from every observer in the app collect in one place.
        subscriptions.add(d);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        ErrorHandler.handleError(e);
    }

    @Override
    public void onComplete() {
    }
}
