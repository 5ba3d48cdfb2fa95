/*
 * Posts JSON requests through one shared OkHttpClient and reports their outcome to a
 * MyDataCallBack. Callers get the single manager from getInstance and call postAsynRequireJson,
 * which serializes the map with GsonUtil. onBefore runs on the caller's thread before the call is
 * queued. The other hooks run later on an OkHttp thread, so UI work in them must be posted to the
 * main thread.
 */
package com.valvotra.jiguang.okhttp;

import com.valvotra.jiguang.util.GsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHTTPManger {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * volatile, so a thread that sees a non-null value also sees a fully built manager in the
     * double-checked getInstance.
     */
    private static volatile OkHTTPManger instance;

    private final OkHttpClient client = new OkHttpClient();

    public static OkHTTPManger getInstance() {
        if (instance == null) {
            synchronized (OkHTTPManger.class) {
                if (instance == null) {
                    instance = new OkHTTPManger();
                }
            }
        }
        return instance;
    }

    //异步POST，参数以JSON对象提交
    public void postAsynRequireJson(String url, Map<String, String> params, MyDataCallBack callBack) {
        // The map becomes one flat JSON object, e.g. {"code":"X"} for a single entry.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(GsonUtil.createGsonString(params), JSON))
                .build();
        callBack.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.requestFailure(request, e);
                callBack.onAfter();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status arrives here; the whole body is read as text before
                // requestSuccess, and onAfter follows it.
                callBack.requestSuccess(response.body().string());
                callBack.onAfter();
            }
        });
    }
}
