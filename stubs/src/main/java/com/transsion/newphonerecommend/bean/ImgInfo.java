// Stand-in for the new-phone recommendation library's image bean (an app's icon or screenshot).
package com.transsion.newphonerecommend.bean;

public class ImgInfo {
    private String url;

    public String getUrl() {
        return url;
    }
}
