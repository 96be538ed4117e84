package com.transsion.appupdate.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.reportBean.RecordStateData;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.core.CoreUtil;
import com.transsion.newphonerecommend.NewPhoneRecommendManager;

public class PrivacyPolicyUtil {

    /**
     * True when the user agreed, or when the recorded interval has passed since initTime even
     * without agreement.
     */
    public static boolean isPrivacyPolicyAgreed() {
        boolean ret = false;
        if (!isUserPrivacyPolicyAgreed()) {
            RecordStateData data = FileUtil.readRecordStateData(CoreUtil.getContext());
            // Default is 100 days in milliseconds, 8,640,000,000 ms.
            long invalidInterval = 100 * 24 * 60 * 60 * 1000L; // for default
            if (data != null && data.getInvalidInterval() > 0) {
                CS.log.d("TMS_COMMON", "privacy policy invalid = " + data.getInvalidInterval());
                // The stored interval is in days, e.g. 30 gives 2,592,000,000 ms.
                invalidInterval = data.getInvalidInterval() * 24 * 60 * 60 * 1000L;
            }
            long initTime = 0L;
            if (data != null && data.getInitTime() > 0L) {
                initTime = data.getInitTime();
            }
            // Without a recorded initTime the interval never expires and the result stays false.
            if (initTime > 0L && (System.currentTimeMillis() - initTime) >= invalidInterval) {
                CS.log.d("TMS_COMMON", "privacy policy not effective");
                ret = true;
            } else {
                CS.log.d("TMS_COMMON", "all privacy policy disagreed");
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Judge user privacy policy with GDPR switch
     */
    public static boolean isUserPrivacyPolicyAgreed() {
        boolean ret = false;
        // With GDPR off, agreement is assumed.
        if (!CSLib.GDPR_OPEN) {
            ret = true;
        } else {
            String userExperience = SystemProperties.get("persist.sys.user_experience");
            if (TextUtils.equals(userExperience, "true")) {
                    CS.log.d("TMS_COMMON", "settings privacy policy agreed");
                    ret = true;
            } else {
                RecordStateData data = FileUtil.readRecordStateData(CoreUtil.getContext());
                if (data != null && data.isUserAgreed()) {
                    CS.log.d("TMS_COMMON", "app update privacy policy agreed");
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static void userAgreePrivacyPolicy() {
        // Read-modify-write so the other fields of the stored record are kept.
        RecordStateData data = FileUtil.readRecordStateData(CoreUtil.getContext());
        if (data == null) {
            data = new RecordStateData();
        }
        data.setUserAgreed(true);
        FileUtil.saveRecordStateData(CoreUtil.getContext(), data);
    }

    public static void resetReportStateByPrivacyPolicy() {
        if (PrivacyPolicyUtil.isPrivacyPolicyAgreed()) {
            Tracker.enableTrackData();
        } else if (NewPhoneRecommendManager.isNewPhoneRecommendOver(CoreUtil.getContext())) {
            Tracker.disableTrackData();
        }
    }
}
