// Stand-in for the maker's HTTP library: builds a GET.
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall("GET", url, null, null, tag, sslSocketFactory, log, null);
    }
}
