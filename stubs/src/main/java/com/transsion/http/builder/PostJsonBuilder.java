// Stand-in for the maker's HTTP library: builds a POST with a JSON body.
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

import java.nio.charset.StandardCharsets;

public class PostJsonBuilder extends RequestBuilder<PostJsonBuilder> {

    private String content;

    public PostJsonBuilder content(String json) {
        this.content = json;
        return this;
    }

    @Override
    public RequestCall build() {
        byte[] body = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        return new RequestCall("POST", url, "application/json; charset=utf-8", body, tag, sslSocketFactory, log, null);
    }
}
