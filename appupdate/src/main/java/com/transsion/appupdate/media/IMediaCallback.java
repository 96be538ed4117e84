package com.transsion.appupdate.media;

/**
 * desc   : 各个媒介的回调
 */
public interface IMediaCallback<T> {
    /**
     * 请求成功
     *
     * @param callBack callBack
     */
    void onRequestSuccess(T callBack);

    /**
     * 请求失败
     *
     * @param callBack callBack
     */
    void onRequestFailed(String callBack);

}
