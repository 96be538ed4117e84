package com.transsion.appupdate.oslabui.util;

import android.os.Bundle;

import com.transsion.athena.data.TrackData;
import com.transsion.ga.AthenaAnalytics;

/**
 * Builds one Athena event (a click, common or page-view event with its page fields) and sends it
 * on submit, the way Tracker does: every value goes as a string.
 */
public class AthenaCust {

    private final String eventName;
    private final int tid;
    private final TrackData trackData = new TrackData();

    public AthenaCust(String eventName, int tid) {
        this.eventName = eventName;
        this.tid = tid;
    }

    public AthenaCust trackClick(Bundle params, Bundle extra) {
        return addEvent("click", params, extra);
    }

    public AthenaCust trackCommon(Bundle params, Bundle extra) {
        return addEvent("common", params, extra);
    }

    /**
     * A page view from psts to pets (ms).
     */
    public AthenaCust trackPV(long psts, long pets, int pvType, Bundle params) {
        addEvent("pv", params, null);
        trackData.add("psts", "" + psts);
        trackData.add("pets", "" + pets);
        trackData.add("pv_type", "" + pvType);
        return this;
    }

    public AthenaCust setPageId(String pageId) {
        return addField("page_id", pageId);
    }

    public AthenaCust setPageUrl(String pageUrl) {
        return addField("page_url", pageUrl);
    }

    public AthenaCust setPrePageUrl(String prePageUrl) {
        return addField("pre_page_url", prePageUrl);
    }

    public AthenaCust setSource(String source) {
        return addField("source", source);
    }

    public void submit() {
        AthenaAnalytics.getInstance(tid).track(eventName, trackData, tid);
    }

    private AthenaCust addEvent(String eventType, Bundle params, Bundle extra) {
        trackData.add("event_type", eventType);
        addBundle(params);
        addBundle(extra);
        return this;
    }

    private void addBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            trackData.add(key, "" + bundle.get(key));
        }
    }

    /**
     * An unset (null) field is left out.
     */
    private AthenaCust addField(String key, String value) {
        if (value != null) {
            trackData.add(key, value);
        }
        return this;
    }
}
