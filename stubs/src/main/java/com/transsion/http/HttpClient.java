// Stand-in for the maker's HTTP library entry point: hands out the request builders.
package com.transsion.http;

import android.content.Context;

import com.transsion.http.builder.DownloadRequestBuilder;
import com.transsion.http.builder.GetRequestBuilder;
import com.transsion.http.builder.PostFormBuilder;
import com.transsion.http.builder.PostJsonBuilder;

public class HttpClient {

    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    public static DownloadRequestBuilder download(Context context) {
        return new DownloadRequestBuilder();
    }
}
