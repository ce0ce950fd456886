/*
 * Sends HTTP GET, JSON POST and form POST requests through HttpTpcClient asynchronously and turns
 * each reply into ApiCallBack calls. Every public method funnels into one of three private
 * senders, which differ only in how the request is built. The plain and Public variants differ
 * only in the token flag they pass, true or false. Each sender enqueues the call, so callbacks
 * arrive later on an OkHttp worker thread rather than the caller's. Failures go straight to
 * onError, replies go through reader, and with a null callback the reply is just closed.
 */
package com.calviria.abchamp.app.action.service;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.ApiCallBackData;
import com.calviria.abchamp.app.action.util.HttpMessageUtil;
import com.calviria.abchamp.app.action.util.HttpTpcClient;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.model.response.BaseResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiService {
    private static final String TAG = ApiService.class.getCanonicalName();


    /**
     * Adapts the single getBody callback to ApiCallBack. Success passes the data with flags
     * true,false, and failure passes the message with flags false,true. The token flag is always
     * sent.
     */
    public static <T> void getData(ApiCallBackData<T> apiCallBack, String url) {
        get(new ApiCallBack<T>(apiCallBack.getClazz()) {
            @Override
            public void onSuccess(T data) {
                apiCallBack.getBody(data, null,true,false);
            }

            @Override
            public void onError(String message) {
                apiCallBack.getBody(null, message,false,true);
            }
        }, url, true);
    }

    public static void get(ApiCallBack<?> apiCallBack, String url) {
        get(apiCallBack, url, true);
    }

    public static void getPublic(ApiCallBack<?> apiCallBack, String url) {
        get(apiCallBack, url, false);
    }

    /**
     * A String body is sent as it is; any other object goes through ObjectHelper.toJsonStr first.
     */
    public static void post(ApiCallBack<?> apiCallBack, String url, Object body) {

        if (body instanceof String){
            post(apiCallBack, url, (String) body,true);
        }else {
            post(apiCallBack, url, ObjectHelper.toJsonStr(body), true);
        }
    }


    public static void postPublic(ApiCallBack<?> apiCallBack, String url, String body) {
        post(apiCallBack, url, body,false);
    }

    public static void form(ApiCallBack<?> apiCallBack, String url, RequestBody formBody) {
        postForm(apiCallBack, url, formBody,true);
    }

    public static void formPublic(ApiCallBack<?> apiCallBack, String url, RequestBody formBody) {
        postForm(apiCallBack, url, formBody,false);
    }

    /**
     * With a null callback the response is still closed, so its connection is released even though
     * nobody reads it.
     */
    private static void get(final ApiCallBack<?> apiCallBack, String url,boolean token) {
        HttpTpcClient.init().newCall(HttpTpcClient.get(
                url,token
        )).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (apiCallBack != null)
                    apiCallBack.onError(HttpMessageUtil.message(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (apiCallBack != null)
                    reader(apiCallBack, response);
                else
                    response.close();
            }
        });
    }

    private static void post(final ApiCallBack<?> apiCallBack, String url, String body, boolean token) {
        HttpTpcClient.init().newCall(HttpTpcClient.post(
                url, body,token
        )).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (apiCallBack != null)
                    apiCallBack.onError(HttpMessageUtil.message(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (apiCallBack != null)
                    reader(apiCallBack, response);
                else
                    response.close();
            }
        });
    }

    private static void postForm(final ApiCallBack<?> apiCallBack, String url, RequestBody formBody, boolean token) {
        HttpTpcClient.init().newCall(HttpTpcClient.post(
                url,formBody,token)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (apiCallBack != null)
                    apiCallBack.onError(HttpMessageUtil.message(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (apiCallBack != null)
                    reader(apiCallBack, response);
                else
                    response.close();
            }
        });
    }


    /**
     * Turns a finished response into exactly one onSuccess or onError call, plus httpError for
     * error bodies that parse. For a 2xx reply with String as the target class, the raw text is
     * passed through unchanged. Otherwise the text is mapped to the callback's class, and a
     * mapping failure lands in a catch as onError.
     */
    private static <T> void reader(ApiCallBack<T> apiCallBack, Response response)  {
        try {
            // string() reads the whole body, so a very large body is held fully in memory, and
            // closes it, which frees the connection for the next call.
            String jsonBody = response.body().string();
            if (response.isSuccessful()) {
                if (apiCallBack.getClazz().equals(String.class)) {
                    apiCallBack.onSuccess((T) jsonBody);
                } else {
                    T data = ObjectHelper.objectMapper().readValue(jsonBody, apiCallBack.getClazz());
                    apiCallBack.onSuccess(data);
                }
            } else {
                // A non-2xx body, for example a 401 carrying a JSON message, is read as
                // BaseResponse: onError gets its message and httpError gets 401 with the parsed
                // object. If toObject gives null, only a message derived from the status code is
                // sent.
                BaseResponse base = ObjectHelper.toObject(jsonBody, BaseResponse.class);
                if (base != null) {
                    apiCallBack.onError(base.getMessage());
                    apiCallBack.httpError(response.code(), base);
                } else
                    apiCallBack.onError(HttpMessageUtil.message(response.code()));
            }
        }catch (IOException ex){
            apiCallBack.onError(HttpMessageUtil.message(ex));
        }catch (Exception ex){
            apiCallBack.onError(HttpMessageUtil.message(ex));
        }
    }
}
