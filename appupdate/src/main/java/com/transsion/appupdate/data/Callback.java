/*
 * Single-method generic interface through which one value of type T is handed to the receiver.
 */
package com.transsion.appupdate.data;

/**
 * @Description: 用于传递数据
 */
public interface Callback<T> {


    void onCallback(T data);
}
