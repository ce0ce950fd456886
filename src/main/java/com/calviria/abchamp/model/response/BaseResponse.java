/*
 * Generic envelope that pairs a payload or an error message with a numeric status, built through
 * two static factories and chainable setters.
 */
package com.calviria.abchamp.model.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class BaseResponse<T>{

    private T data;
    private int status;
    private String message;

    public static <T> BaseResponse<T> ok(T responsObject){
        // Status is always 200 here and the message stays null.
        return new BaseResponse<T>().setData(responsObject).setStatus(200);
    }
    public static BaseResponse<?> error(int status,String message){
        // Data stays null here; the caller chooses any status code.
        return new BaseResponse<>().setMessage(message).setStatus(status);
    }

}
