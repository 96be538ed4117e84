// Stand-in for the maker's HTTP library: builds a file download for DownloadEngineEx.
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

public class DownloadRequestBuilder extends RequestBuilder<DownloadRequestBuilder> {

    private String pathname;

    /** Where the finished file goes; it is written to pathname + ".tmp" until complete. */
    public DownloadRequestBuilder pathname(String pathname) {
        this.pathname = pathname;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall("GET", url, null, null, tag, sslSocketFactory, log, pathname);
    }
}
