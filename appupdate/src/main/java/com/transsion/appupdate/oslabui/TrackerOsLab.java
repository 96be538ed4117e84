/*
 * Sends OS Lab analytics events to two back ends. Each public track method returns silently unless
 * the privacy policy has been agreed, and uses an empty OsLabTrackBean when given null. It then
 * builds an AthenaCust event from the TID's name and numeric id, attaches the bean's bundle and
 * page fields, and submits it. Click and common events are also logged to Firebase under the same
 * name; page views are not. One lazily created FirebaseAnalytics instance is shared by
 * trackFireBase and enableTrackData.
 */
package com.transsion.appupdate.oslabui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.oslabui.util.AthenaCust;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;

public class TrackerOsLab {
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Each constant pairs the event name sent to both back ends with the number passed as
     * AthenaCust's second argument; several constants share one number, so only the name tells
     * those events apart.
     */
    public enum TID {

        TMS_OSLAB_ENTER("ol_null_op_ep", 10487001),
        TMS_OSLAB_SYNC("ol_null_rq_ep", 10487001),
        TMS_OSLAB_LIST_CLICK_DOWNLOAD("ol_main_dc_cl", 10488001),
        TMS_OSLAB_CLICKDOWNLOAD_DETAIL("ol_carddetail_dc_cl", 10488001),
        TMS_OSLAB_DOWNLOAD_STATUS("ol_null_dr_ep", 10487001),
        TMS_OSLAB_INSTALL_STATUS("ol_null_ir_ep", 10487001),
        TMS_OSLAB_ITEM_SHOW("ol_null_cs_ep", 10487001),
        TMS_OSLAB_LIST_EDIT_CLICK("ol_main_ec_cl", 10488001),
        TMS_OSLAB_LIST_DELETE_CLICK("ol_edit_dc_cl", 10488001),
        TMS_OSLAB_OPEN_APP_LIST("ol_main_oc_cl", 10488001),
        TMS_OSLAB_OPEN_APP_DETAIL("ol_carddetail_oc_cl", 10488001),
        TMS_OSLAB_ITEM_SUM("ol_main_cs_ep", 10487001),
        TMS_OSLAB_LIKE_DISLIKE_CLICK("like_dislike_cl", 10487001),
        TMS_OSLAB_FEEDBACK_CLICK("feedback_cl", 10488001),


        TMS_OSLAB_MAIN_PV("ol_main_pv", 10489001),
        TMS_OSLAB_DETAIL_PV("ol_carddetail_pv", 10489001),
        TMS_OSLAB_EDIT_PV("ol_edit_pv", 10489001);

        private final String name;
        private final int tid;

        TID(String name, int tid) {
            this.name = name;
            this.tid = tid;
        }

        public String getName() {
            return name;
        }

        public int getTid() {
            return tid;
        }

    }

    /**
     * Page fields are set on the AthenaCust chain one by one because getBundle leaves them out;
     * the bundle later given to Firebase is built afresh, with its own tm value.
     */
    public static void trackClick(TID tid, OsLabTrackBean bean) {
        if (!PrivacyPolicyUtil.isPrivacyPolicyAgreed()) {
            return;
        }
        if (bean == null) {
            bean = new OsLabTrackBean();

        }
        new AthenaCust(tid.getName(), tid.getTid()).
                trackClick(bean.getBundle(), null).
                setPageId(bean.getPageId()).
                setPageUrl(bean.getPageUrl()).
                setPrePageUrl(bean.getPrePageUrl()).
                setSource(bean.getSource()).
                submit();

        trackFireBase(tid, bean.getBundle());
    }

    public static void trackCommon(TID tid, OsLabTrackBean bean) {
        if (!PrivacyPolicyUtil.isPrivacyPolicyAgreed()) {
            return;
        }
        if (bean == null) {
            bean = new OsLabTrackBean();

        }
        new AthenaCust(tid.getName(), tid.getTid()).trackCommon(
                bean.getBundle(), null)
                .setPageId(bean.getPageId())
                .setPageUrl(bean.getPageUrl())
                .setPrePageUrl(bean.getPrePageUrl())
                .setSource(bean.getSource())
                .submit();

        trackFireBase(tid, bean.getBundle());
    }

    /**
     * Timing comes from psts and pets, which stay 0 when the bean was null or never set; the third
     * trackPV argument is always 0.
     */
    public static void trackPV(TID tid, OsLabTrackBean bean) {

        if (!PrivacyPolicyUtil.isPrivacyPolicyAgreed()) {
            return;
        }

        if (bean == null) {
            bean = new OsLabTrackBean();
        }

        new AthenaCust(tid.getName(), tid.getTid())
                .trackPV(bean.getPsts(), bean.getPets(), 0, bean.getBundle())
                .setPageId(bean.getPageId())
                .setPageUrl(bean.getPageUrl())
                .setPrePageUrl(bean.getPrePageUrl())
                .setSource(bean.getSource())
                .submit();
    }

    /**
     * The lookup reads the enum's name field, not Enum.name(), so TMS_OSLAB_ENTER is logged as
     * ol_null_op_ep, the same string AthenaCust gets.
     */
    @SuppressLint("MissingPermission")
    private static void trackFireBase(TID tid, Bundle bundle) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(CoreUtil.getContext());
        }
        mFirebaseAnalytics.logEvent(tid.name, bundle);
    }

    /**
     * Turns collection on in both back ends without the privacy check the track methods use;
     * calling it first only creates the shared Firebase instance earlier.
     */
    @SuppressLint("MissingPermission")
    public static void enableTrackData() {
        AthenaAnalytics.enable(true);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(CoreUtil.getContext());
        }
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    }
}
