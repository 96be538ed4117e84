// Stand-in for the maker's HTTP library callback that hands over the answer as UTF-8 text.
package com.transsion.http.impl;

import java.nio.charset.StandardCharsets;

public abstract class StringCallback extends HttpCallbackImpl {

    public abstract void onSuccess(int statusCode, String body);

    /** errorMessage is the server's error body when it sent one, otherwise the error's message. */
    public abstract void onFailure(int statusCode, String errorMessage, Throwable error);

    @Override
    public void onSuccess(int statusCode, byte[] body) {
        onSuccess(statusCode, body == null ? null : new String(body, StandardCharsets.UTF_8));
    }

    @Override
    public void onFailure(int statusCode, byte[] body, Throwable error) {
        String message;
        if (body != null && body.length > 0) {
            message = new String(body, StandardCharsets.UTF_8);
        } else {
            message = error == null ? null : error.toString();
        }
        onFailure(statusCode, message, error);
    }
}
