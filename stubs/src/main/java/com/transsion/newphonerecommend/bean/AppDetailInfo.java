// Stand-in for the new-phone recommendation library's app bean: one recommended app as the server describes it.
package com.transsion.newphonerecommend.bean;

import java.util.List;

public class AppDetailInfo {
    private int appId;
    private String title;
    private String description;
    private String downloadUrl;
    private String pkgName;
    private String versionName;
    private int versionCode;
    private long size;
    private String md5;
    private ImgInfo icon;
    private List<ImgInfo> images;

    public int getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public ImgInfo getIcon() {
        return icon;
    }

    public List<ImgInfo> getImages() {
        return images;
    }
}
