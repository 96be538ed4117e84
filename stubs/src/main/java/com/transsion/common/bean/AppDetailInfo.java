// Stand-in for the maker's core library bean: the details of an app that a creative offers.
package com.transsion.common.bean;

import java.util.List;

public class AppDetailInfo {
    private int appId;
    private String title;
    private String description;
    private String subDescription;
    private int descVersion;
    private ImgInfo icon;
    private List<ImgInfo> apkScreenshotImgList;
    private List<ImgInfo> images;
    private int category;
    private String website;
    private String email;
    private String phone;
    private String policy;
    private String whatNew;
    private String downloadUrl;
    private String pkgName;
    private String versionName;
    private String md5;
    private int versionCode;
    private long size;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }

    public int getDescVersion() {
        return descVersion;
    }

    public void setDescVersion(int descVersion) {
        this.descVersion = descVersion;
    }

    public ImgInfo getIcon() {
        return icon;
    }

    public void setIcon(ImgInfo icon) {
        this.icon = icon;
    }

    public List<ImgInfo> getApkScreenshotImgList() {
        return apkScreenshotImgList;
    }

    public void setApkScreenshotImgList(List<ImgInfo> apkScreenshotImgList) {
        this.apkScreenshotImgList = apkScreenshotImgList;
    }

    public List<ImgInfo> getImages() {
        return images;
    }

    public void setImages(List<ImgInfo> images) {
        this.images = images;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getWhatNew() {
        return whatNew;
    }

    public void setWhatNew(String whatNew) {
        this.whatNew = whatNew;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
