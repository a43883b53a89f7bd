package com.draletor.mvvm.network;

/** A server answer {success, code, msg, info}; code is the error code of a failed answer. */
public class ApiResponse<T> extends BaseResponse<T> {
    public boolean success;
    public int code;
    public String msg;
    public T info;

    @Override
    public boolean isSucces() {
        return success;
    }

    @Override
    public T getResponseData() {
        return info;
    }

    @Override
    public int getResponseCode() {
        return code;
    }

    @Override
    public String getResponseMsg() {
        return msg;
    }
}
