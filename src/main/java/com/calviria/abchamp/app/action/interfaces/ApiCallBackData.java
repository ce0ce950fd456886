/*
 * Callback given a typed body, a message and success and error flags.
 */
package com.calviria.abchamp.app.action.interfaces;

public interface ApiCallBackData<T> {

    Class<T> getClazz();

    void getBody(T data, String message, boolean success, boolean error);
}
