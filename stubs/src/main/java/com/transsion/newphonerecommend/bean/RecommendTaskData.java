// Stand-in for the new-phone recommendation library's task bean: the apps to recommend, as the recommend_data JSON.
package com.transsion.newphonerecommend.bean;

import java.util.List;

public class RecommendTaskData {
    private List<AppDetailInfo> appDetailInfoList;

    public List<AppDetailInfo> getAppDetailInfoList() {
        return appDetailInfoList;
    }
}
