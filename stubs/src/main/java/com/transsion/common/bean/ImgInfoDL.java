// Stand-in for the maker's core library bean: an image to cache, with the id of its creative.
package com.transsion.common.bean;

public class ImgInfoDL extends ImgInfo {
    private int cid;

    public int getCID() {
        return cid;
    }

    public void setCID(int cid) {
        this.cid = cid;
    }
}
