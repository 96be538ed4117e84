package com.transsion.appupdate.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.download.db.DownloadDao;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.AppSilentDownLoadTask;
import com.transsion.appupdate.download.task.DownloadTask;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.oslabui.TrackerOsLab;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.reportBean.AppDownloadEvent;
import com.transsion.appupdate.service.UiService;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.FileProviderUtil;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.InstallUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.common.log.CS;
import com.transsion.newphonerecommend.NewPhoneRecommendManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps at most one DownloadOperator per url in mDownloadMap and stores task state through
 * DownloadDao. Listeners are told only about tasks whose class name they registered for.
 */
public abstract class DownloadTaskManager<E extends DownloadTask> {

    public static final int URL_ERROR = -1;
    public static final int STORAGE_ERROR = -2;// 空间不足，不能下载
    public static final int START_DOWNLOADED = 0;

    protected Context mContext;
    protected DownloadDao mDownloadDao;
    protected HashMap<String, DownloadOperator> mDownloadMap = new HashMap<>();
    protected List<IDownloadListener> mDownloadListeners = new ArrayList<>();

    public int startDownload(E newTask) {
        CS.log.v("TMS_DOWNLOAD", "开始下载任务，" + newTask.getClass().getSimpleName() + " url:" + newTask.url);
        // Null or non-http(s) urls are refused before the database is touched.
        if (null == newTask.url || !(URLUtil.isHttpUrl(newTask.url) || URLUtil.isHttpsUrl(newTask.url))) {
            CS.log.e("TMS_DOWNLOAD", "ERROR: invalid http url: " + newTask.url);
            return URL_ERROR;
        }

        DownloadTask oldTask = queryByUrl(newTask);
        // A stored task equal to the new one is reused with its saved state. Only a new task is
        // checked for free space and inserted, so resuming never fails with STORAGE_ERROR.
        if (newTask.equals(oldTask)) {
            updateDownloadTaskStatus(newTask);
            CS.log.d("TMS_DOWNLOAD", "存在下载任务 :" + newTask.url);
        } else {
            CS.log.d("TMS_DOWNLOAD", "新建下载任务 :" + newTask.url);
            /**
             * 是否有添加下载的空间
             */
            if(StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)){
                CS.log.d("TMS_DOWNLOAD", "下载内部存储空间不足，url:" + newTask.url);
                return STORAGE_ERROR;
            }
            insertDownload(newTask);
        }

        // An operator already mapped to this url is reused, so repeated calls never start a second
        // download of the same url.
        DownloadOperator dlOperator = mDownloadMap.get(newTask.url);
        if (dlOperator == null) {
            dlOperator = new DownloadOperator(mDownloadCallbackInterface, newTask.equals(oldTask) ? oldTask : newTask);
            mDownloadMap.put(newTask.url, dlOperator);
        }
        dlOperator.startDownload();
        return START_DOWNLOADED;
    }

    public <T extends E> List<T> getAllDownloadTask(T task) {
        return mDownloadDao.queryAllDownload(task);
    }

    /**
     * 获取所有状态下的所有下载任务
     */
    public <T extends E> List<T> getAllTask(T task) {
        return mDownloadDao.queryAll(task);
    }

    public <T extends E> List<T> getAllNewFeatureDownloadTask(T task) {
        return mDownloadDao.queryInstallAll(task);
    }

    public List<OsLabAppDownLoadTask> getOsLabAllDownloadTaskByState(OsLabAppDownLoadTask task, DownloadState state) {
        return mDownloadDao.queryByState(task, state);
    }

    public List<AppDownLoadTask> getAllDownloadTaskByState(AppDownLoadTask task, DownloadState state) {
        return mDownloadDao.queryByState(task, state);
    }

    public <T extends E> T queryByPkgName(T task, String pkgName) {
        return mDownloadDao.queryByPkgName(task, pkgName);
    }

    public <T extends E> T queryByUrl(T task) {
        return mDownloadDao.queryByUrl(task);
    }

    public <T extends E> T queryByAppId(T task, int appId) {
        return mDownloadDao.queryByAppId(task, appId);
    }

    public long insertDownload(E downloadTask) {
        return mDownloadDao.insert(downloadTask);
    }

    private void updateDownload(E downloadTask) {
        mDownloadDao.update(downloadTask);
    }

    public int deleteDownload(E task) {
        return mDownloadDao.delete(task);
    }

    public void updateDownloadTaskStatus(E task) {
        mDownloadDao.updateDownloadStatus(task);
    }

    public int updateDownloadTask(E task, ContentValues values) {
        return mDownloadDao.update(task, values);
    }

    /**
     * 删除下载任务，并删除文件
     */
    public void deleteDownloadTask(E downloadTask) {
        // Dropping the map entry lets a later startDownload for this url build a fresh operator.
        DownloadOperator operator = mDownloadMap.get(downloadTask.url);
        if (operator != null) {
            operator.stopDownload();
            mDownloadMap.remove(downloadTask.url);
        }

        DownloadTask deleteTask = queryByUrl(downloadTask);
        // Only the ".tmp" file is removed; a finished file at filePath stays on disk.
        boolean success = FileUtil.deleteFile(deleteTask.filePath + Constants.TMP_SUFFIX);
        CS.log.d("TMS_DOWNLOAD", "删除下载任务，删除文件，success:" + success);
        int state = mDownloadDao.delete(downloadTask);
        CS.log.d("TMS_DOWNLOAD", "删除数据库状态，state：" + state);
    }

    public void pauseDownloadTask(E downloadTask) {
        DownloadOperator operator = mDownloadMap.get(downloadTask.url);
        // The status is saved before the operator is paused. Removing the mapping makes the next
        // start create a new operator.
        mDownloadDao.updateDownloadStatus(downloadTask);
        if (operator != null) {
            operator.pauseDownload();
            mDownloadMap.remove(downloadTask.url);
        }
    }

    public void shutdown() {
        for (String url : mDownloadMap.keySet()) {
            DownloadOperator operator = mDownloadMap.get(url);
            operator.stopDownload();
        }
        mDownloadMap.clear();
    }

    private DownloadCallbackInterface mDownloadCallbackInterface = new DownloadCallbackInterface<E>() {
        @Override
        public void onWait(E task) {
            CS.log.d("TMS_DOWNLOAD", "等待下载，url:" + task.url);
            // The state before waiting decides the event: 5 when resuming a paused task, 6 when
            // retrying a failed one, 0 for a first start.
            switch (task.downloadState) {
                case PAUSE:
                    trackAppDownloadEvent(AppDownloadEvent.STATUS_START_AFTER_PAUSE, task, -1, "");
                    break;
                case FAILED:
                    trackAppDownloadEvent(AppDownloadEvent.STATUS_START_AFTER_FAILED, task, -1, "");
                    break;
                default:
                    trackAppDownloadEvent(AppDownloadEvent.STATUS_START, task, -1, "");
            }
            sendForegroundNotification(task, UiService.PARAM_VALUE_TASK_ADD);
        }

        @Override
        public void onStart(E task) {
            CS.log.d("TMS_DOWNLOAD", "开始下载，url:" + task.url);
        }

        @Override
        public void onPause(E task) {
            task.downloadState = DownloadState.PAUSE;
            notifyStatus(task);
            CS.log.d("TMS_DOWNLOAD", "暂停下载，url:" + task.url);
            updateDownloadTaskStatus(task);
            // Unmapping a paused task makes the next startDownload build a new operator.
            if (mDownloadMap.containsKey(task.url)) {
                mDownloadMap.remove(task.url);
            }

            sendForegroundNotification(task, UiService.PARAM_VALUE_TASK_PAUSE);
        }

        @Override
        public void onSuccess(E task) {
            CS.log.d("TMS_DOWNLOAD", "下载完成，url:" + task.url + ", path:" + task.filePath);
            task.downloadState = DownloadState.FINISHED;
            notifyStatus(task);

            mDownloadDao.updateDownloadSize(task);
            if (mDownloadMap.containsKey(task.url)) {
                mDownloadMap.remove(task.url);
            }
            // Non-apk downloads are marked finished but get no completion event, install or
            // notification.
            if (!task.filePath.endsWith("apk")) {
                CS.log.d("TMS_DOWNLOAD", "下载完成，不是apk文件，不安装， path:" + task.filePath);
                return;
            }
            CS.log.d("TMS_DOWNLOAD", "下载完成，是apk文件，准备安装， path:" + task.filePath);

            trackAppDownloadEvent(AppDownloadEvent.STATUS_SUCCESS, task, -1, "");
            installApk(task);
            sendForegroundNotification(task, UiService.PARAM_VALUE_TASK_FINISH);
        }

        @Override
        public void onFailed(E task, int failType, String errorMsg) {
            CS.log.e("TMS_DOWNLOAD", "下载失败，url：" + task.url + ", failType:" + failType + "errorMsg: " + errorMsg);
            trackAppDownloadEvent(AppDownloadEvent.STATUS_FAILED, task, failType, errorMsg);
            // Tracking runs before handlerFail, so the reported retry count is the value before
            // this failure is counted.
            handlerFail(task, failType, errorMsg);
            notifyStatus(task);
            sendForegroundNotification(task, UiService.PARAM_VALUE_TASK_FINISH);
        }

        @Override
        public void onLoading(E task) {
            task.downloadState = DownloadState.DOWNLOADING;
            notifyStatus(task);
            int state = mDownloadDao.updateDownloadSize(task);
            CS.log.d("TMS_DOWNLOAD", "大小数据库更新状态，state：" + state);
        }

        @Override
        public void onRemoved(E task) {

        }

        private void installApk(E task) {
            if (task.isSilentInstall) {
                trackAppDownloadEvent(AppDownloadEvent.STATUS_INSTALL_START, task, -1, "");
                InstallUtil.tryInstall(task.filePath, result -> {
                    if (result) {
                        CS.log.d("TMS_DOWNLOAD", "文件可以安装，正在安装，path:" + task.filePath);
                        task.downloadState = DownloadState.INSTALLING;
                        mDownloadDao.updateDownloadStatus(task);
                        notifyStatus(task);
                    } else {
                        CS.log.e("TMS_DOWNLOAD", "文件不能安装,安装失败，path:" + task.filePath);
                        task.downloadState = DownloadState.FAILED;
                        // handlerFail treats fail type 4 as a failed install and records it
                        // without a retry.
                        task.downloadFailType = Constants.ERROR_INSTALL;
                        mDownloadDao.updateDownloadStatus(task);
                        notifyStatus(task);
                    }
                });
            } else {
                File apkFile = new File(task.filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The context need not be an Activity, so the installer opens in a new task. The
                // read grant lets it open the FileProvider uri.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(FileProviderUtil.getUriByFile(mContext, apkFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }
        }

        private void handlerFail(E task, int failType, String errorMsg) {
            task.downloadState = DownloadState.FAILED;
            task.downloadFailType = failType;
            // apk 安装失败 不用重新下载 直接更新状态
            switch (failType) {
                case Constants.ERROR_INSTALL:
                    break;
                case Constants.ERROR_MD5:
                    int updateMd5state = updateReDownloadTimes(task, ConfigInfoManager.getInstance().getCheckStep(), failType, errorMsg);
                    CS.log.d("TMS_DOWNLOAD", "失败数据库更新状态，state：" + updateMd5state);
                    boolean success = FileUtil.deleteFile(task.filePath);
                    CS.log.d("TMS_DOWNLOAD", "删除校验失败文件，status：" + success);
                    break;
                default:
                    int updateState = updateReDownloadTimes(task, 1, failType, errorMsg);
                    CS.log.d("TMS_DOWNLOAD", "失败数据库更新状态，state：" + updateState);
                    break;
            }
        }

    };

    private void sendForegroundNotification(E task, int action) {
        if (mContext == null) {
            return;
        }

        // Only app tasks post UI notifications, and OsLab tasks are excluded explicitly. The
        // action is 0 on wait, 1 on success or failure, and 2 on pause.
        if (task instanceof AppDownLoadTask && !(task instanceof OsLabAppDownLoadTask)) {
            AppDownLoadTask appDownLoadTask = ((AppDownLoadTask) task);
            Intent intent = new Intent(mContext, UiService.class);
            intent.putExtra(UiService.PARAM_KEY_TASK_ACTION, action);
            if (appDownLoadTask.apkType == Constants.APK_TYPE_NEW_PHONE_RECOMMEND) {
                intent.putExtra(UiService.PARAM_KEY_TASK_APK_TYPE, appDownLoadTask.apkType);
            }
            mContext.startService(intent);
        }
    }

    /**
     * Adds step to the retry count and removes the whole task, file and row once the count reaches
     * reDownloadMaxTimes, returning -1. With a maximum of 5 and a step of 1, the fifth failure
     * deletes the task; a larger check step reaches the limit sooner.
     */
    private int updateReDownloadTimes(E task, int step, int failType, String errorMsg) {
        task.reDownloadTimes += step;
        if (task.reDownloadTimes >= task.reDownloadMaxTimes) {
            CS.log.v("TMS_DOWNLOAD", "超过最大下载次数，url:" + task);
            deleteDownloadTask(task);
            return -1;
        }
        return mDownloadDao.updateReDownloadTimes(task);
    }

    /**
     * 注册下载状态监听
     *
     * @param listener 监听
     * @param cls      下载任务类型
     * @param <T>      下载任务类型
     */
    public <T extends E> void registerDownloadCallback(IDownloadListener listener, Class<T> cls) {
        // The name is overwritten on each call, so a listener registered for two task types only
        // hears the last one.
        listener.setClassSimpleName(cls.getSimpleName());
        if (!mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public void unregisterDownloadCallback(IDownloadListener listener) {
        if (mDownloadListeners.contains(listener)) {
            mDownloadListeners.remove(listener);
        }
    }

    private void notifyStatus(E task) {
        for (IDownloadListener listener : mDownloadListeners) {
            // Matching is by exact simple class name, so a listener registered for AppDownLoadTask
            // gets no updates for OsLabAppDownLoadTask or any other differently named task class.
            if (task.getClass().getSimpleName().equals(listener.getClassSimpleName())) {
                listener.updateDownloadStatus(task);
            }
        }
    }

    private void trackAppDownloadEvent(int status, DownloadTask task, int failType, String errorMsg) {
        if (task == null) {
            return;
        }

        AppDownloadEvent eventData = new AppDownloadEvent();
        // The OsLab branch comes first, so those tasks report only through their own tracker.
        if (task instanceof OsLabAppDownLoadTask) {
            OsLabAppDownLoadTask osLabAppDownLoadTask = (OsLabAppDownLoadTask) task;
            OsLabTrackBean osLabTrackBean = new OsLabTrackBean(osLabAppDownLoadTask.pkgName, osLabAppDownLoadTask.appVersionCode,
                    osLabAppDownLoadTask.apkType, status, failType, errorMsg);
            TrackerOsLab.trackCommon(TrackerOsLab.TID.TMS_OSLAB_DOWNLOAD_STATUS, osLabTrackBean);
            return;
        } else if (task instanceof AppDownLoadTask) {
            AppDownLoadTask appDownLoadTask = (AppDownLoadTask) task;
            // apkType 5 tasks report only through NewPhoneRecommendManager and skip the general
            // event.
            if (appDownLoadTask.apkType == Constants.APK_TYPE_NEW_PHONE_RECOMMEND) {
                trackNewPhoneRecommendTask(status, appDownLoadTask, failType);
                return;
            }
            eventData.setAppId(appDownLoadTask.appId);
            eventData.setAppPkg(appDownLoadTask.pkgName);
            eventData.setAppType(convertApkTypeToTrackApkType(appDownLoadTask.apkType));
            eventData.setAppVersion(appDownLoadTask.appVersionCode);
            eventData.setStatus(status);
            eventData.setTimes(appDownLoadTask.reDownloadTimes);
            // An empty media package falls back to this app's own package name.
            eventData.setMediaPkgName(TextUtils.isEmpty(appDownLoadTask.mediaPkgName) ? PackageUtil.getSelfPackageName(mContext) : appDownLoadTask.mediaPkgName);
            eventData.setCreativeId(appDownLoadTask.CID);
            eventData.setFailReason(failType);
        } else if (task instanceof AppSilentDownLoadTask) {
            AppSilentDownLoadTask appSilentDownLoadTask = (AppSilentDownLoadTask) task;
            eventData.setAppId(appSilentDownLoadTask.appId);
            eventData.setAppPkg(appSilentDownLoadTask.pkgName);
            // Silent tasks are always reported as apk type 0, which becomes track type 1.
            eventData.setAppType(convertApkTypeToTrackApkType(Constants.APK_TYPE_ENFORCE));
            eventData.setAppVersion(appSilentDownLoadTask.appVersionCode);
            eventData.setStatus(status);
            eventData.setTimes(appSilentDownLoadTask.reDownloadTimes);
            eventData.setFailReason(failType);
        } else {
            return;
        }

        Tracker.track(Tracker.TID.TMS_APP_DOWNLOAD_STATUS, eventData.getBundle());
    }

    /**
     * Maps 0, 1 and 2 to 1, 2 and 3; any other type is reported as -1.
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
        }
        return trackApkType;
    }

    /**
     * Only statuses 0, 1, -3 and 3 are forwarded. The resume (5) and retry (6) wait events are
     * dropped.
     */
    private void trackNewPhoneRecommendTask(int status, AppDownLoadTask task, int failType) {
        if (status == AppDownloadEvent.STATUS_START) {
            NewPhoneRecommendManager.trackDownloadBegin(task.appId, task.pkgName, task.appVersionCode);
        } else if (status == AppDownloadEvent.STATUS_SUCCESS) {
            NewPhoneRecommendManager.trackDownloadEnd(task.appId, task.pkgName, task.appVersionCode, true, task.downloadFailType);
        } else if (status == AppDownloadEvent.STATUS_FAILED) {
            NewPhoneRecommendManager.trackDownloadEnd(task.appId, task.pkgName, task.appVersionCode, false, failType);
        } else if (status == AppDownloadEvent.STATUS_INSTALL_START) {
            NewPhoneRecommendManager.trackInstallBegin(task.appId, task.pkgName, task.appVersionCode);
        }

    }
}
