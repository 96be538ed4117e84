/*
 * Holds the optional fields of one OS Lab event and turns them into a Bundle through getBundle.
 * Numeric fields start at -1 and strings at null, and each constructor fills only the subset an
 * event needs, so getBundle can leave out whatever was never set before adding a tm timestamp. The
 * page fields and psts/pets never go into the bundle; TrackerOsLab reads them through getters and
 * hands them to AthenaCust separately.
 */
package com.transsion.appupdate.oslabui.reportBean;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.appupdate.reportBean.SubBundleData;

public class OsLabTrackBean implements SubBundleData {

    private String pn;               // 包名
    private int vc = -1;             // 版本号 vc
    /**
     * As with the other int fields, -1 means unset and keeps the key out of the bundle.
     */
    private int pid = -1;
    private int type = -1;
    private int result = -1;
    private int failType = -1;
    private String reason;
    private String state;
    private int pkn = -1;

    private String list1;
    private String list2;
    private String list3;
    /**
     * Page start and end times for trackPV; 0 by default and never written to the bundle.
     */
    private long psts = 0;
    private long pets = 0;

    private String pageId;
    private String pageUrl;
    private String prePageUrl;
    private String source;
    private int status = -1;

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public long getPsts() {
        return psts;
    }

    public void setPsts(long psts) {
        this.psts = psts;
    }

    public long getPets() {
        return pets;
    }

    public void setPets(long pets) {
        this.pets = pets;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPrePageUrl() {
        return prePageUrl;
    }

    public void setPrePageUrl(String prePageUrl) {
        this.prePageUrl = prePageUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPkn() {
        return pkn;
    }

    public void setPkn(int pkn) {
        this.pkn = pkn;
    }

    public OsLabTrackBean() {
    }

    /**
     * Example: new OsLabTrackBean(5, 2) gives a bundle holding only vc=5, type=2 and tm, since
     * every other field keeps its unset value.
     */
    public OsLabTrackBean(int vc, int type) {
        this.vc = vc;
        this.type = type;
    }

    public OsLabTrackBean(long psts, long pets, int type) {
        this.type = type;
        this.psts = psts;
        this.pets = pets;
    }

    public OsLabTrackBean(int vc, int result, String reason) {
        this.vc = vc;
        this.result = result;
        this.reason = reason;
    }


    public OsLabTrackBean(int vc, String pn, int type) {
        this.pn = pn;
        this.vc = vc;
        this.type = type;
    }

    public OsLabTrackBean(int vc, int pid, int result, String list1, String list2, String list3) {
        this.vc = vc;
        this.pid = pid;
        this.result = result;
        this.list1 = list1;
        this.list2 = list2;
        this.list3 = list3;
    }

    public OsLabTrackBean(String pn, int vc, int type, int result, int failType, String reason) {
        this.pn = pn;
        this.vc = vc;
        this.type = type;
        this.result = result;
        this.failType = failType;
        this.reason = reason;
    }

    public OsLabTrackBean(String pn, int vc, int type, String state) {
        this.pn = pn;
        this.vc = vc;
        this.type = type;
        this.state = state;
    }

    public OsLabTrackBean(String pn, int vc, int type, int status) {
        this.pn = pn;
        this.vc = vc;
        this.type = type;
        this.status = status;
    }


    public final static int onSuccess = 0; //请求成功
    public final static int onCallbackFailed = 1; //回调失败
    public final static int codeFailed = 2; //code失败
    public final static int dataProcessingFailed = 3; //data处理失败
    public final static int dataIsNull = 4; //data为空

    /**
     * Page identifiers that match the page part of TID event names such as ol_main_pv and
     * ol_carddetail_pv.
     */
    public final static String ol_main = "ol_main";
    public final static String ol_card_detail = "ol_carddetail";
    public final static String ol_edit = "ol_edit";

    @Override
    public Bundle getBundle() {

        Bundle bundle = new Bundle();
        // pid passes at 0 because the test is > -1, while vc below must be positive, so vc=0 is
        // dropped.
        if (pid > -1) {
            bundle.putInt("pid", pid);
        }
        if (vc > 0) {
            bundle.putInt("vc", vc);
        }
        // TextUtils.isEmpty treats null and "" alike, so an empty string is left out just as an
        // unset one is.
        if (!TextUtils.isEmpty(pn)) {
            bundle.putString("pn", pn);
        }
        if (type > -1) {
            bundle.putInt("type", type);
        }
        if (status > -1) {
            bundle.putInt("status", status);
        }

        if (pkn > -1) {
            bundle.putInt("pkn", pkn);
        }

        if (failType > -1) {
            bundle.putInt("failType", failType);
        }

        // result alone is tested with != -1, so values below -1 such as -2 are still sent and only
        // -1 counts as unset.
        if (result != -1) {
            bundle.putInt("result", result);
        }
        if (!TextUtils.isEmpty(reason)) {
            bundle.putString("reason", reason);
        }
        if (!TextUtils.isEmpty(state)) {
            // state is lowercased before sending, so "Installed" goes out as "installed";
            // toLowerCase uses the default locale.
            bundle.putString("state", state.toLowerCase());
        }

        if (!TextUtils.isEmpty(list1)) {
            bundle.putString("list1", list1);
        }
        if (!TextUtils.isEmpty(list2)) {
            bundle.putString("list2", list2);
        }
        if (!TextUtils.isEmpty(list3)) {
            bundle.putString("list3", list3);
        }

        // tm is the current time in milliseconds as a string, added on every call, so two calls on
        // one bean give different bundles.
        bundle.putString("tm", "" + System.currentTimeMillis());

        return bundle;
    }
}
