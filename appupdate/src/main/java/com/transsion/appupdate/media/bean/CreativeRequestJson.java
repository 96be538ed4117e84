/*
 * Holds the body of a creative request as a plain bean: the device's phone info, the creatives
 * currently downloaded, the creatives to delete, SDK app IDs and a register time. Each field has a
 * plain getter and setter, and nothing checks or copies the values, so callers fill it in before
 * it is used.
 */
package com.transsion.appupdate.media.bean;

import com.transsion.common.bean.CreativeIndex;
import com.transsion.common.bean.PhoneInfo;
import com.transsion.common.bean.SdkAppID;
import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class CreativeRequestJson {
    /**
     * Marked with TserializedName, as are the three list fields below.
     */
    @TserializedName
    private PhoneInfo phoneInfo;

    /**
     * The different currently downloaded creatives
     */
    @TserializedName
    private List<CreativeIndex> cacheCreativeIDs;

    /**
     * clean creative need to delete
     */
    @TserializedName
    private List<CreativeIndex> delCreativeIDs;

    @TserializedName
    private List<SdkAppID> sdkAppIDs;

    /**
     * The only field without the TserializedName annotation; it defaults to 0 until
     * setRegisterTime is called.
     */
    private long registerTime;

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(PhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public List<CreativeIndex> getCacheCreativeIDs() {
        return cacheCreativeIDs;
    }

    public void setCacheCreativeIDs(List<CreativeIndex> cacheCreativeIDs) {
        this.cacheCreativeIDs = cacheCreativeIDs;
    }

    public List<CreativeIndex> getDelCreativeIDs() {
        return delCreativeIDs;
    }

    public void setDelCreativeIDs(List<CreativeIndex> delCreativeIDs) {
        this.delCreativeIDs = delCreativeIDs;
    }

    public List<SdkAppID> getSdkAppIDs() {
        return sdkAppIDs;
    }

    public void setSdkAppIDs(List<SdkAppID> sdkAppIDs) {
        this.sdkAppIDs = sdkAppIDs;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }
}
