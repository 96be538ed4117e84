/*
 * Reports device information and the installed-package list on a self-renewing JobScheduler
 * schedule. startJob places the first job under the fixed id 353 with only a network requirement
 * and a deadline of twice DEFAULT_INTERVAL, so it may run soon after the call. Each onStartJob run
 * reads the configured report interval, sends both reports through trackerJob unless that interval
 * is zero, and then reschedules the same job id with a minimum latency, so the chain continues
 * only while each run reaches the reschedule.
 */
package com.transsion.appupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.reportBean.AppInfoReport;
import com.transsion.appupdate.reportBean.PhoneInfoReportData;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.core.CoreUtil;

import java.util.ArrayList;
import java.util.List;

public class DataCenterReportJobService extends JobService {

    private static final String TAG = "TMS_APP";

    private static final String TAG_UPDATE = "TMS_UPDATE";

    /**
     * Fallback and lower bound for the repeat interval in milliseconds: 3 minutes in test mode, 60
     * minutes otherwise.
     */
    public static final long DEFAULT_INTERVAL = CSLib.TEST_MODE ? 3 * 60 * 1000L : 60 * 60 * 1000L;

    public static final int ENFORCE_JOB_ID = 353;

    /**
     * Schedules the data center report job
     *
     * @param context Application context
     */
    public static void startJob(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            CS.log.d(TAG, " ---> call startJob  DataCenterReportJobService ...");
            // Unlike the reschedule in onStartJob, this sets no minimum latency; scheduling under
            // ENFORCE_JOB_ID replaces any job already pending under that id.
            JobInfo.Builder builder = new JobInfo.Builder(
                    ENFORCE_JOB_ID, new ComponentName(context, DataCenterReportJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(DEFAULT_INTERVAL * 2);
            js.schedule(builder.build());
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        CS.log.d(TAG_UPDATE, "onStopJob Id: " + params.getJobId());
        // Returning false asks the system not to retry the stopped run; the next run was already
        // scheduled by onStartJob.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        long interval = ConfigInfoManager.getInstance().getDataCenterReportInterval();
        // The configured value is treated as seconds, and a zero skips the report but still
        // reschedules. Example: 1800 becomes 1,800,000 ms, which is below 3,600,000, so it is
        // raised to 3,600,000 outside test mode and kept as is in test mode.
        if (0 != interval) {
            trackerJob();
            interval *= 1000L;
            if (interval < DEFAULT_INTERVAL && !CSLib.TEST_MODE) {
                interval = DEFAULT_INTERVAL;
            }
        } else {
            interval = DEFAULT_INTERVAL;
        }
        CS.log.d(TAG, "===== onStartJob  DataCenterReportJobService ...  INTERVAL->" + interval);
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            JobInfo.Builder builder = new JobInfo.Builder(
                    ENFORCE_JOB_ID, new ComponentName(this, DataCenterReportJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(interval * 2)
                    .setPersisted(true)
                    .setMinimumLatency(interval);
            js.schedule(builder.build());

        }
        // All reporting happened synchronously in trackerJob, so the job is declared finished at
        // once.
        return false;
    }

    void trackerJob() {
        Bundle bundle = new PhoneInfoReportData().getBundle();
        Tracker.track(Tracker.TID.TMS_APP_DATA_REPORT_PHONE, bundle);
        // The phone report is sent before this block, so an exception here drops only the package
        // report.
        try {
            List<PackageInfo> packageInfoList = CoreUtil.getContext().getPackageManager().getInstalledPackages(0);
            if (packageInfoList != null) {
                List<Bundle> appInfoReportList = new ArrayList<Bundle>();
                for (PackageInfo pi : packageInfoList) {
                    // Packages whose name contains any of the four filtered substrings are left
                    // out of the report.
                    if (!pi.packageName.contains("keyboard") && !pi.packageName.contains("inputmethod") && !pi.packageName.contains("com.mediatek")
                            && !pi.packageName.contains("com.google") && !TextUtils.isEmpty(pi.packageName)) {
                        // An app counts as a system app when it carries either the system flag or
                        // the updated-system-app flag.
                        AppInfoReport appInfo = new AppInfoReport(pi.packageName, pi.versionName, pi.versionCode, ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 || (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0));
                        appInfoReportList.add(appInfo.getBundle());
                    }
                }
                Tracker.trackList(Tracker.TID.TMS_APP_DATA_REPORT_PKG, appInfoReportList, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
