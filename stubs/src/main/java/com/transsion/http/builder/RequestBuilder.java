// Stand-in for the maker's HTTP library: the common, self-typed part of every request builder.
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

import javax.net.ssl.SSLSocketFactory;

public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected String url;
    protected boolean log;
    protected Object tag;
    protected SSLSocketFactory sslSocketFactory;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /** Log the request and its answer to android.util.Log. */
    public T log(boolean log) {
        this.log = log;
        return self();
    }

    /** The name DownloadEngineEx pauses and cancels the request by. */
    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Used for https urls instead of the platform's default. */
    public T sslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return self();
    }

    public abstract RequestCall build();
}
