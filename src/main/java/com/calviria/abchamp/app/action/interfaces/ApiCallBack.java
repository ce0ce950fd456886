package com.calviria.abchamp.app.action.interfaces;

import com.calviria.abchamp.model.response.BaseResponse;

/**
 * Result of one ApiService call. The class tells ApiService what to read a 2xx body as.
 */
public abstract class ApiCallBack<T> {

    /**
     * Class a 2xx body is read into; each subclass passes the class of its own T.
     */
    private final Class<T> clazz;

    public ApiCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onSuccess(T data);

    /**
     * Gets the text to show when the call fails.
     */
    public abstract void onError(String message);

    // Called after onError when a non-2xx body was read as BaseResponse; only callbacks that need
    // the status code override it.
    public void httpError(int code, BaseResponse response) {
    }

    public Class<T> getClazz() {
        return clazz;
    }
}
