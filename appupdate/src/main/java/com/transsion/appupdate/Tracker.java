/*
 * Sends analytics events to two backends, Firebase Analytics and Athena, each event named by an
 * entry of TID that pairs an event name with a numeric id. Every track and trackList call, and
 * submitAll, first checks that the privacy policy was agreed and otherwise returns doing nothing.
 * After that check, track and trackList lazily create both shared static clients. Single events
 * hand Firebase the bundle as is and Athena a string copy of each value; lists are sent to
 * Firebase as one JSON parameter and to Athena bundle by bundle. enableTrackData and
 * disableTrackData switch collection on or off in both backends.
 */
package com.transsion.appupdate;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.json.Tson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tracker {
    /**
     * Created on first use by track, trackList, enableTrackData or disableTrackData, then shared
     * by every static method here.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created only by track and trackList, always with TMS_ACTIVE's id, so submitAll does nothing
     * until one of them has run in this process.
     */
    private static AthenaAnalytics mAthenaAnalytics;

    /**
     * The name goes to both backends and the id to Athena on each call; ids repeat, e.g.
     * TMS_CREATIVE_GET and TMS_CID_STATUS both use 10190003, so such events are told apart only by
     * name.
     */
    public enum TID {
        //tracker
        TMS_ACTIVE("tms_active", 10190001),
        TMS_SYNC("sync", 10190002),
        TMS_CREATIVE_GET("creative_get", 10190003),
        TMS_CID_STATUS("cid_state", 10190003),
        TMS_UPDATE_GET("update_get", 10190004),
        TMS_APP_TASK_STATUS("app_task_status", 10190005),
        TMS_SDK_ACTION("sdk_action", 10190006),
        TMS_SETTING_ENTER("enter_from_setting", 10190007),
        TMS_NOTIFICATION_ENTER("enter_from_notice", 10190007),
        TMS_OPEN_WEBVIEW("open_webview", 10190007),
        TMS_DETAIL_OPEN("open_detail", 10190007),
        TMS_DETAIL_CLICK_DOWNLOAD("detail_download_click", 10190007),
        TMS_DETAIL_CLICK_OPEN_APP("open_app", 10190007),
        TMS_APP_LIST_CLICK_DOWNLOAD("app_list_download_click", 10190007),
        TMS_APP_LIST_CLICK_EDIT("app_list_edit_click", 10190007),
        TMS_APP_LIST_CLICK_DELETE("app_list_delete_click", 10190007),
        TMS_TRAFFIC_REMIND_CLICK("data_traffic_remind_click", 10190007),
        TMS_TRAFFIC_REMIND_SHOW("data_traffic_remind_show", 10190007),

        //for img download
        TMS_IMG_CACHE_STATUS("img_cache_status", 10190008),
        TMS_IMG_CACHE_START_STATUS("img_cache_start_status_list", 10190008),
        TMS_APP_DOWNLOAD_STATUS("app_download_status", 10190009),
        TMS_APP_DATA_REPORT_PHONE("data_report_phone_info", 10190010),
        TMS_APP_DATA_REPORT_PKG("data_report_phone_pkg", 10190011),
        TMS_CRASH("crash", 10190015),

        //系统升级组件上报
        TMS_OSUPDATE_INSTALL_EVENT("oie", 10280007),

        END("end", 99999999);


        TID(String name, int tid) {
            this.name = name;
            this.tid = tid;
        }

        private final String name;
        private final int tid;

        public String getName() {
            return name;
        }

        public int getTid() {
            return tid;
        }
    }

    /**
     * Passes true for isUsedFB, so single public events always reach Firebase as well as Athena.
     */
    public static void track(TID tid, Bundle bundle) {
        track(tid, bundle, true);
    }

    public static void trackList(TID tid, List<Bundle> bundleList) {
        trackList(tid, bundleList, true);
    }

    /**
     * Firebase gets one event whose only parameter, list_data, is the JSON of a list holding one
     * key/value map per bundle; Athena gets one track call per bundle.
     */
    public static void trackList(TID tid, List<Bundle> bundleList, boolean isUsedFB) {
        if (!PrivacyPolicyUtil.isPrivacyPolicyAgreed()) {
            return;
        }
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(CoreUtil.getContext());
        }
        if (mAthenaAnalytics == null) {
            mAthenaAnalytics = AthenaAnalytics.getInstance(TID.TMS_ACTIVE.getTid());
        }
        if(isUsedFB){
            Bundle fbBundle= new Bundle();
            List<Map<String,Object>> mapList=new ArrayList<>();
            for(Bundle itemBundle:bundleList){
                Set<String> keySet=itemBundle.keySet();
                // Sized to the bundle's key count, so building the map needs no rehash.
                Map<String,Object> mapItem = new HashMap<>(itemBundle.keySet().size());
                for(String key: keySet){
                    mapItem.put(key,itemBundle.get(key));
                }
                mapList.add(mapItem);
            }
            String listData= Tson.toJson(mapList);
            LogUtils.v("TMS_TRACKER","listData -> "+listData);
            fbBundle.putString("list_data",listData);
            mFirebaseAnalytics.logEvent(tid.name, fbBundle);
        }

        // One TrackData instance serves every bundle and the Athena call sits inside the loop, so
        // an empty list sends nothing to Athena, while Firebase (when isUsedFB is set) still gets
        // its event.
        TrackData trackData = new TrackData();
        for(Bundle itemBundle:bundleList){
            trackData.add("data",itemBundle,2);
            mAthenaAnalytics.track(tid.getName(), trackData, tid.getTid());
        }
    }

    private static void track(TID tid, Bundle bundle, boolean isUsedFB) {
        if (!PrivacyPolicyUtil.isPrivacyPolicyAgreed()) {
            return;
        }
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(CoreUtil.getContext());
        }
        if (mAthenaAnalytics == null) {
            mAthenaAnalytics = AthenaAnalytics.getInstance(TID.TMS_ACTIVE.getTid());
        }
        // A null bundle becomes an empty one, so the event is still logged, just with no
        // parameters.
        if (bundle == null) {
            bundle = new Bundle();
        }

        if(isUsedFB){
            mFirebaseAnalytics.logEvent(tid.name, bundle);
        }
        TrackData trackData = new TrackData();
        Set<String> keySet = bundle.keySet();
        // Values are turned into strings by concatenation, so an int 5 becomes "5" and a null
        // value becomes "null"; Firebase instead receives the bundle with its original types.
        for (String key : keySet) {
            trackData.add(key, "" + bundle.get(key));
        }
        mAthenaAnalytics.track(tid.getName(), trackData, tid.getTid());
    }

    public static void submitAll() {
        if (!PrivacyPolicyUtil.isPrivacyPolicyAgreed()) {
            return;
        }
        // Only runs once track or trackList has created the Athena client.
        if (mAthenaAnalytics != null) {
            AthenaAnalytics.submitAll();
        }
    }

    /**
     * Unlike the tracking methods, this is not gated by the privacy check and does not create the
     * Athena client.
     */
    public static void enableTrackData() {
        AthenaAnalytics.enable(true);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(CoreUtil.getContext());
        }
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public static void disableTrackData() {
        AthenaAnalytics.enable(false);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(CoreUtil.getContext());
        }
        // Clears the data Firebase already holds on the device before collection is turned off, so
        // nothing gathered earlier is sent later.
        mFirebaseAnalytics.resetAnalyticsData();
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }
}
