/*
 * Fits a list-shaped server answer to BaseResponse, so request() checks success and takes list as
 * the data. BaseResponse has no getter for total, so callers read that field directly.
 */
package com.draletor.mvvm.network;

import java.util.ArrayList;

/** A server answer with a list {success, code, msg, list, total}. */
public class ApiListResponse<T> extends BaseResponse<ArrayList<T>> {
    public boolean success;
    public int code;
    public String msg;
    public ArrayList<T> list;
    public int total;

    @Override
    public boolean isSucces() {
        return success;
    }

    @Override
    public ArrayList<T> getResponseData() {
        return list;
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
