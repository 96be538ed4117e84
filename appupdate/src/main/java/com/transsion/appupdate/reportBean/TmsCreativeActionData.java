/*
 * Adds a creative id to the TMS action report. getBundle extends the parent's Bundle, so the
 * result carries action, sdk_app_pkg, ts and cid.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

public class TmsCreativeActionData extends TmsActionData{

    private int creativeId;


    public int getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(int creativeId) {
        this.creativeId = creativeId;
    }


        @Override
    public Bundle getBundle() {
        Bundle data = super.getBundle();
        data.putInt("cid", creativeId);
        return data;
    }
}
