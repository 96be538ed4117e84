/*
 * Report for fetching creatives: it builds on the creative action Bundle and adds the placement id
 * under pid and the count, so one Bundle holds action, sdk_app_pkg, ts, cid, pid and count.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

public class TmsGetCreativeActionData extends TmsCreativeActionData{


    private String placementId;
    private int count;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Bundle getBundle() {
        Bundle data = super.getBundle();
        data.putString("pid", placementId);
        data.putInt("count", count);
        return data;
    }


}
