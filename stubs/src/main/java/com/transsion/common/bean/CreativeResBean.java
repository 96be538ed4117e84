// Stand-in for the maker's core library bean: the "data" of the server's creatives answer.
package com.transsion.common.bean;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class CreativeResBean {
    private long registerTime;
    private List<AppDetailInfo> appDetailInfos;
    private List<CreativeInfo> creativeInfos;
    @TserializedName("invalidCreativeIDs")
    private List<CreativeIndex> invalidCreatives;
    private List<SdkAppConfig> sdkAppConfigs;

    public long getRegisterTime() {
        return registerTime;
    }

    public List<AppDetailInfo> getAppDetailInfos() {
        return appDetailInfos;
    }

    public List<CreativeInfo> getCreativeInfos() {
        return creativeInfos;
    }

    public List<CreativeIndex> getInvalidCreatives() {
        return invalidCreatives;
    }

    public List<SdkAppConfig> getSdkAppConfigs() {
        return sdkAppConfigs;
    }
}
