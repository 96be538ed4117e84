package com.transsion.appupdate.media;

/**
 * desc   : 各个媒介的回调
 */
public interface IMediaCallback<T> {
    /**
     * 请求成功
     *
     * @param result result
     */
    void onRequestSuccess(T result);

    /**
     * 请求失败
     *
     * @param error error
     */
    void onRequestFailed(String error);

}
