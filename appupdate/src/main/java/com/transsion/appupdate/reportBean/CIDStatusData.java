package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * CID 状态汇报数据
 */

public class CIDStatusData implements SubBundleData {
    //CID
    private int cid;
    //版本号
    private long cv;
    //状态
    private int type;

    //资源图片损坏
    public static final int TYPE_IMG_ON_CACHE = -1;
    //过期删除
    public static final int TYPE_DEL = -2;
    //可用
    public static final int TYPE_USABLE = 1;

    /**
     * type is TYPE_USABLE (1), TYPE_IMG_ON_CACHE (-1) or TYPE_DEL (-2). setType can change it
     * after construction.
     */
    public CIDStatusData(int cid, long cv, int type) {
        this.cid = cid;
        this.cv = cv;
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cid", cid);
        bundle.putLong("cv", cv);
        bundle.putInt("type", type);
        return bundle;
    }
}
