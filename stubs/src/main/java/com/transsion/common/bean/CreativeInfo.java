// Stand-in for the maker's core library bean: one creative (ad) as the server sends it, plus local fields.
package com.transsion.common.bean;

import java.util.List;

public class CreativeInfo {
    private CreativeIndex creativeIndex;
    private int creativeType;
    private String title;
    private String anonymousTitle;
    private String subTitle;
    private String description;
    private String subDescription;
    private String rating;
    private String price;
    private String salePrice;
    private String phone;
    private String brand;
    private String sponsored;
    private String address;
    private String showUrl;
    private String callToAction;
    private String extention;
    private int likes;
    private int conversion;
    private String impressionTracker;
    private String clickTracker;
    private String network;
    private String whitelist;
    private String blacklist;
    private String grayStartTime;
    private String grayEndTime;
    private long validStartTime;
    private long validEndTime;
    private int frequencyType;
    private int frequencyLimitCount;
    private int frequencyUsedTime;
    private int weight;
    private int appId;
    private int isDownloadSilent;
    private int isInstallSilent;
    private String deepLink;
    private String clickThroughUrl;
    private String openBrowser;
    private long lastShowTime;
    private String pkgName;
    private int versionCode;
    private ImgInfo icon;
    private ImgInfo anonymousIcon;
    private ImgInfo logo;
    private List<ImgInfo> images;
    private List<ImgInfo> screenShot;

    public CreativeIndex getCreativeIndex() {
        return creativeIndex;
    }

    public void setCreativeIndex(CreativeIndex creativeIndex) {
        this.creativeIndex = creativeIndex;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(int creativeType) {
        this.creativeType = creativeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnonymousTitle() {
        return anonymousTitle;
    }

    public void setAnonymousTitle(String anonymousTitle) {
        this.anonymousTitle = anonymousTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSponsored() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getConversion() {
        return conversion;
    }

    public void setConversion(int conversion) {
        this.conversion = conversion;
    }

    public String getImpressionTracker() {
        return impressionTracker;
    }

    public void setImpressionTracker(String impressionTracker) {
        this.impressionTracker = impressionTracker;
    }

    public String getClickTracker() {
        return clickTracker;
    }

    public void setClickTracker(String clickTracker) {
        this.clickTracker = clickTracker;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(String whitelist) {
        this.whitelist = whitelist;
    }

    public String getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    public String getGrayStartTime() {
        return grayStartTime;
    }

    public void setGrayStartTime(String grayStartTime) {
        this.grayStartTime = grayStartTime;
    }

    public String getGrayEndTime() {
        return grayEndTime;
    }

    public void setGrayEndTime(String grayEndTime) {
        this.grayEndTime = grayEndTime;
    }

    public long getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(long validStartTime) {
        this.validStartTime = validStartTime;
    }

    public long getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
    }

    public int getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(int frequencyType) {
        this.frequencyType = frequencyType;
    }

    public int getFrequencyLimitCount() {
        return frequencyLimitCount;
    }

    public void setFrequencyLimitCount(int frequencyLimitCount) {
        this.frequencyLimitCount = frequencyLimitCount;
    }

    public int getFrequencyUsedTime() {
        return frequencyUsedTime;
    }

    public void setFrequencyUsedTime(int frequencyUsedTime) {
        this.frequencyUsedTime = frequencyUsedTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getIsDownloadSilent() {
        return isDownloadSilent;
    }

    public void setIsDownloadSilent(int isDownloadSilent) {
        this.isDownloadSilent = isDownloadSilent;
    }

    public int getIsInstallSilent() {
        return isInstallSilent;
    }

    public void setIsInstallSilent(int isInstallSilent) {
        this.isInstallSilent = isInstallSilent;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getOpenBrowser() {
        return openBrowser;
    }

    public void setOpenBrowser(String openBrowser) {
        this.openBrowser = openBrowser;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public ImgInfo getIcon() {
        return icon;
    }

    public void setIcon(ImgInfo icon) {
        this.icon = icon;
    }

    public ImgInfo getAnonymousIcon() {
        return anonymousIcon;
    }

    public void setAnonymousIcon(ImgInfo anonymousIcon) {
        this.anonymousIcon = anonymousIcon;
    }

    public ImgInfo getLogo() {
        return logo;
    }

    public void setLogo(ImgInfo logo) {
        this.logo = logo;
    }

    public List<ImgInfo> getImages() {
        return images;
    }

    public void setImages(List<ImgInfo> images) {
        this.images = images;
    }

    public List<ImgInfo> getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(List<ImgInfo> screenShot) {
        this.screenShot = screenShot;
    }
}
