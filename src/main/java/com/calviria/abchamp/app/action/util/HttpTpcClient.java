/*
 * Builds GET and POST requests on one builder that can add the bearer header; init hands out the
 * single shared client.
 */
package com.calviria.abchamp.app.action.util;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's one OkHttpClient and its requests; JSON bodies.
 */
public class HttpTpcClient {

    /**
     * One OkHttpClient for the whole app, so its connection pool and threads are reused by every
     * request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static OkHttpClient init() {
        return CLIENT;
    }

    public static Request get(String url, boolean token) {
        return builder(url, token).get().build();
    }

    public static Request post(String url, String json, boolean token) {
        // Wraps the string with the JSON media type, so the request's Content-Type is
        // application/json in UTF-8.
        return post(url, RequestBody.create(JSON, json), token);
    }

    public static Request post(String url, RequestBody body, boolean token) {
        return builder(url, token).post(body).build();
    }

    private static Request.Builder builder(String url, boolean token) {
        Request.Builder builder = new Request.Builder().url(url);
        // The token is read when the request is built, so a later change to ACCESS_TOKEN does not
        // affect requests that are already built.
        if (token) {
            // Token header: "Authorization: Bearer <CookiesUtil.ACCESS_TOKEN>".
            builder.header("Authorization", "Bearer " + CookiesUtil.ACCESS_TOKEN);
        }
        return builder;
    }
}
