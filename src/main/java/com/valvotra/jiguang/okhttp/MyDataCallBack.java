/*
 * Hooks around one request: onBefore before it is sent, then requestFailure or requestSuccess, and
 * onAfter last in both cases.
 */
package com.valvotra.jiguang.okhttp;

import java.io.IOException;

import okhttp3.Request;

/**
 * 网络请求回调，在OkHttp的线程上调用
 */
public abstract class MyDataCallBack {

    public abstract void onBefore(Request request);

    public abstract void onAfter();

    public abstract void requestFailure(Request request, IOException e);

    //result 为响应体文本
    public abstract void requestSuccess(Object result);
}
