/*
 * Runs a self-rescheduling JobScheduler job that reports, through Tracker, the status of cached
 * and deleted creatives and of every app download task. startJob schedules the first run. Each
 * onStartJob reports and then schedules the next run under the same job id, which replaces any
 * pending job with that id, using a delay taken from ConfigInfoManager. trackerJob also checks its
 * own interval stored in SharedPreferences, so a job run only reports once that stored interval
 * has passed since the last report.
 */
package com.transsion.appupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.reportBean.AppDownloadEvent;
import com.transsion.appupdate.reportBean.AppTaskData;
import com.transsion.appupdate.reportBean.CIDStatusData;
import com.transsion.appupdate.utils.Constants;
import com.transsion.common.bean.CreativeIndex;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.CoreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****************************************************************
 * 功能描述:进行周期性数据的上传工作
 *****************************************************************/
public class TrackerJobService extends JobService {

    public static final int ENFORCE_JOB_ID = 345;
    /**
     * Delay in milliseconds: 300000 (five minutes) in test mode and 3600000 (one hour) otherwise.
     * Outside test mode it is also the floor for configured intervals.
     */
    public static final long DEFAULT_INTERVAL = CSLib.TEST_MODE ? 300000L : 3600000L;
    /**
     * The first run after startJob waits at least 15 seconds.
     */
    public static final long MINIMUM_LATENCY_TIME = 15000L;

    /**
     * 启动JOB
     *
     * @param context context
     */
    public static void startJob(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null != js) {
            CS.log.d("TMS_APP", " ---> call startJob  TrackerJobService ...");
            // The override deadline of twice the interval makes the job run by then even if its
            // network constraint is still unmet.
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(context, TrackerJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(DEFAULT_INTERVAL * 2)
                    .setPersisted(true)//设备重启后JOB还会继续执行
                    .setMinimumLatency(MINIMUM_LATENCY_TIME)
                    .build());
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The configured value is in seconds and is converted below. A value of 0 skips the report
        // for this run and only reschedules at DEFAULT_INTERVAL.
        long interval = ConfigInfoManager.getInstance().getTrackerReportInterval();

        if (0 != interval) {
            try {
                // Any exception from reporting is logged and swallowed, so the next run is still
                // scheduled below.
                trackerJob();
            } catch (Exception e) {
                CS.log.v("TMS_TRACKER", "TrackerJobService trackerJob Exception ->" + e.toString());
            }
            // Example outside test mode: a configured 600 becomes 600000 ms. That is below
            // 3600000, so it is raised to 3600000, and the next run waits at least one hour and at
            // most two.
            interval = interval * 1000L;
            //非测试模式下定时间隔最小为DEFAULT_INTERVAL
            if ((interval < DEFAULT_INTERVAL) && !CSLib.TEST_MODE) {
                interval = DEFAULT_INTERVAL;
            }
        } else {
            interval = DEFAULT_INTERVAL;
        }

        CS.log.d("TMS_APP", "===== onStartJob  TrackerJobService ... INTERVAL->" + interval);

        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null != js) {
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(TrackerJobService.this, TrackerJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(interval * 2)
                    .setPersisted(true)//设备重启后JOB还会继续执行
                    .setMinimumLatency(interval)
                    .build());
        }
        // Returning false tells JobScheduler that all work finished synchronously in this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CS.log.d("TMS_UPDATE", "onStopJob Id: " + params.getJobId());
        // Returning false asks JobScheduler not to retry this run; later runs come only from the
        // schedule call in onStartJob.
        return false;
    }

    void trackerJob() {
        // When nothing has been stored, the report interval defaults to three hours (3 * 60 * 60 *
        // 1000 = 10800000 ms).
        long intervalTime = SpUtil.getSP().getLong(Constants.TMS_TRACKER_REPORT_INTERVAL_TIME, 3 * 60 * 60 * 1000L);
        long lastTime = SpUtil.getSP().getLong(Constants.TMS_TRACKER_REPORT_LAST_TIME, 0L);
        long currentTime = System.currentTimeMillis();

        // Example: with the last report one hour ago and the default interval, 3600000 < 10800000,
        // so this run reports nothing.
        if ((currentTime - lastTime) < intervalTime) {
            CS.log.d("TMS_APP", "tms tracker report no arrival time interval,intervalTime = " + intervalTime);
            return;
        } else {
            CS.log.d("TMS_APP", "tms tracker report intervalTime = " + intervalTime);
            // The timestamp is saved before any data is gathered. A failure later in this method
            // still counts as a report, and the next attempt waits a full interval.
            SpUtil.getSP().putLong(Constants.TMS_TRACKER_REPORT_LAST_TIME, currentTime);
        }
        // Keyed by creative ID, so each creative gives at most one status bundle, and a later put
        // replaces an earlier one.
        Map<Integer, CIDStatusData> cidDataMap = new HashMap<>(64);

        List<CreativeIndex> cachedCreativeIndexList = DBManager.getInstance().getAllCachedCreativeIndex();
        if (null != cachedCreativeIndexList && cachedCreativeIndexList.size() > 0) {
            for (CreativeIndex ci : cachedCreativeIndexList) {
                CIDStatusData data = new CIDStatusData(ci.getCreativeID(), ci.getCreativeVersion(), CIDStatusData.TYPE_IMG_ON_CACHE);
                cidDataMap.put(ci.getCreativeID(), data);
            }
        }

        List<CreativeInfo> cachedCreativeInfoList = DBManager.getInstance().getAllCachedCreativeInfo(0);
        if (null != cachedCreativeInfoList && cachedCreativeInfoList.size() > 0) {
            CIDStatusData value;
            for (CreativeInfo ci : cachedCreativeInfoList) {
                // Creatives that also have cached info are upgraded from on-cache to usable. Info
                // whose ID is not in the cached index list is ignored.
                value = cidDataMap.get(ci.getCreativeIndex().getCreativeID());
                if (null != value) {
                    value.setType(CIDStatusData.TYPE_USABLE);
                }
            }
        }

        // Deleted entries are added last, so TYPE_DEL overrides any on-cache or usable status for
        // the same ID.
        List<CreativeIndex> deletedCreativeIndexList = DBManager.getInstance().getDeleteCreativeList(20);
        if (null != deletedCreativeIndexList && deletedCreativeIndexList.size() > 0) {
            for (CreativeIndex ci : deletedCreativeIndexList) {
                CIDStatusData data = new CIDStatusData(ci.getCreativeID(), ci.getCreativeVersion(), CIDStatusData.TYPE_DEL);
                cidDataMap.put(ci.getCreativeID(), data);
            }
        }

        // The creative status list is sent only when at least one creative was found.
        if (!cidDataMap.isEmpty()) {
            List<Bundle> dataList = new ArrayList<>();
            for (CIDStatusData data : cidDataMap.values()) {
                dataList.add(data.getBundle());
            }
            Tracker.trackList(Tracker.TID.TMS_CID_STATUS, dataList);
        }

        // Every download task, whatever its state, is reported with its state name and re-download
        // count. This report is independent of the creative report above.
        List<AppDownLoadTask> allTask = AppDownloadTaskManager.getInstance(CoreUtil.getContext())
                .getAllDownloadTask(AppDownLoadTask.obtain());
        if (null != allTask && allTask.size() > 0) {
            List<Bundle> reportList = new ArrayList<>();
            for (AppDownLoadTask reportTask : allTask) {
                AppTaskData data = new AppTaskData();
                data.setAppId(reportTask.appId);
                data.setAppVersion(reportTask.appVersionCode);
                data.setAppPkg(reportTask.pkgName);
                data.setAppType(convertApkTypeToTrackApkType(reportTask.apkType));
                data.setState(reportTask.downloadState.toString());
                data.setTimes(reportTask.reDownloadTimes);
                reportList.add(data.getBundle());
            }

            if (!reportList.isEmpty()) {
                Tracker.trackList(Tracker.TID.TMS_APP_TASK_STATUS, reportList);
            }
        }
    }

    /**
     * Maps internal apk types to tracker app types. Any type other than enforce, update or
     * recommend is reported as unknown.
     */
    private int convertApkTypeToTrackApkType(int apkType) {
        int trackApkType = AppDownloadEvent.APP_TYPE_UNKNOWN;
        switch (apkType) {
            case Constants.APK_TYPE_ENFORCE:
                trackApkType = AppDownloadEvent.APP_TYPE_SILENT;
                break;

            case Constants.APK_TYPE_UPDATE:
                trackApkType = AppDownloadEvent.APP_TYPE_UPGRADE;
                break;

            case Constants.APK_TYPE_RECOMMEND:
                trackApkType = AppDownloadEvent.APP_TYPE_RECOMMEND;
                break;

            default:
                break;
        }
        return trackApkType;
    }
}
