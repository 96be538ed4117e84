// Stand-in for the maker's HTTP library callback: the raw answer of a request, delivered on the main thread.
package com.transsion.http.impl;

public abstract class HttpCallbackImpl {

    /** The server answered 2xx; body is the whole response body. */
    public abstract void onSuccess(int statusCode, byte[] body);

    /**
     * The server answered outside 2xx (statusCode is its code, body its error body), or the request
     * failed before an answer (statusCode 0, body null). error says what went wrong.
     */
    public abstract void onFailure(int statusCode, byte[] body, Throwable error);
}
