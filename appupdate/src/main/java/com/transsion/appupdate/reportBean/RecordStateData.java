/*
 * Stores an entry's invalidation interval and add time, the user agreement flag and the settings
 * badge count as plain fields. Implementing Serializable lets it be saved through Java
 * serialization.
 */
package com.transsion.appupdate.reportBean;

import java.io.Serializable;

public class RecordStateData implements Serializable {
    /**
     * 作废时间间隔
     */
    private int invalidInterval;

    /**
     * 条目加入时间
     */
    private long initTime;

    /**
     * 用户是否同意“用户协议”
     */
    private boolean isUserAgreed;

    /**
     * 设置中APP更新和推荐的小红点数量
     */
    private int settingBadgeCount;

    /**
     * initTime and invalidInterval are set separately, and nothing here computes expiry from them.
     */
    public int getInvalidInterval() {
        return invalidInterval;
    }

    public void setInvalidInterval(int invalidInterval) {
        this.invalidInterval = invalidInterval;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public boolean isUserAgreed() {
        return isUserAgreed;
    }

    public void setUserAgreed(boolean userAgreed) {
        isUserAgreed = userAgreed;
    }

    public int getSettingBadgeCount() {
        return settingBadgeCount;
    }

    public void setSettingBadgeCount(int settingBadgeCount) {
        this.settingBadgeCount = settingBadgeCount;
    }
}
