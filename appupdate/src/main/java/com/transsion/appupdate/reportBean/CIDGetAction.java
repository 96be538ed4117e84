/*
 * Records a creative ID being added or removed, with its version, as a tracking event fixed at
 * construction.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

public class CIDGetAction implements SubBundleData {
    //CID
    private int cid;
    //版本号
    private long cv;
    //状态
    private int type;

    //添加
    public static final int TYPE_ADD = 1;
    //删除
    public static final int TYPE_DEL = 2;

    public CIDGetAction(int cid, long cv, int type) {
        this.cid = cid;
        this.cv = cv;
        this.type = type;
    }

    /**
     * The type is written as given, so values other than TYPE_ADD or TYPE_DEL pass through
     * unchecked.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cid", cid);
        bundle.putLong("cv", cv);
        bundle.putInt("type", type);
        return bundle;
    }
}
