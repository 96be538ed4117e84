/*
 * Reconciles an incoming task with what the download store already holds, then inserts, replaces,
 * updates or deletes rows through the two task managers. App and OS-lab app tasks go to
 * AppDownloadTaskManager, and silent tasks go to CoreDownloadTaskManager. Each method first looks
 * up the stored task by appId, and an empty url on the result means there is no stored task. A
 * changed appVersionCode replaces the stored row and its temporary file, but never while that row
 * is DOWNLOADING.
 */
package com.transsion.appupdate.download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.AppSilentDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppSilentDownLoadTask;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;

public final class DownloadHelper {

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static DownloadHelper sInstance = new DownloadHelper();
    }

    /**
     * Private constructor
     */
    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * 添加下载任务
     * @param task AppDownLoadTask
     * @param onlyMedia 是否只查询适配的任务，新增则不添加下载任务库
     */
    public void addAppDownload(AppDownLoadTask task, boolean onlyMedia) {
        AppDownloadTaskManager dtm = AppDownloadTaskManager.getInstance(CoreUtil.getContext());
        AppDownLoadTask oldTask = dtm.queryByAppId(task, task.appId);
        // An empty url on the looked-up task counts as no existing task.
        if (TextUtils.isEmpty(oldTask.url)) {
            CS.log.d("TMS_MEDIA", "增加新任务，" + " url:" + task.url);
            // With onlyMedia true, a new task is logged but not stored.
            if (!onlyMedia) { // 适配资源，查询不添加任务
                dtm.insertDownload(task);
            }
        } else {
            CS.log.d("TMS_MEDIA", "增加的任务存在");
            //判断版本号是否一致，以及安装状态，然后更新
            if (task.appVersionCode != oldTask.appVersionCode) {
                CS.log.d("TMS_MEDIA", "新旧任务版本不一致，可能更新，state:" + oldTask.downloadState);
                // A stored task that is DOWNLOADING keeps its row and the new version is dropped.
                // Otherwise the old row and its temp file (filePath plus TMP_SUFFIX) are removed,
                // and the new task is stored with finishedSize 0 and state FAILED.
                if (oldTask.downloadState != DownloadState.DOWNLOADING) {
                    dtm.deleteDownload(oldTask);
                    FileUtil.deleteFile(oldTask.filePath + Constants.TMP_SUFFIX);
                    task.finishedSize = 0;
                    task.downloadState = DownloadState.FAILED;
                    dtm.insertDownload(task);
                }
            } else {
                CS.log.d("TMS_MEDIA", "新旧任务版本一致，可能更新详情");

                // With equal versions only the description column is written, and only when it
                // differs.
                if (!task.description.equals(oldTask.description)) {
                    ContentValues values = new ContentValues();
                    values.put("description", task.description);
                    dtm.updateDownloadTask(task, values);
                }
            }
        }
    }

    /**
     * 添加下载任务
     * @param task OsLabAppDownLoadTask
     * @param onlyMedia 是否只查询适配的任务，新增则不添加下载任务库
     */
    public void addOsLabAppDownload(OsLabAppDownLoadTask task, boolean onlyMedia) {
        AppDownloadTaskManager dtm = AppDownloadTaskManager.getInstance(CoreUtil.getContext());
        // 根据AppId查询
        OsLabAppDownLoadTask oldTask = dtm.queryByAppId(task, task.appId);
        // 根据包名查询
        OsLabAppDownLoadTask oldPkgTask = dtm.queryByPkgName(task, task.pkgName);
        // 包名查询到的任务存在
        if (null != oldPkgTask && !TextUtils.isEmpty(oldPkgTask.pkgName) && oldPkgTask.pkgName.equals(task.pkgName)) {
            // 新任务的真实版本小于或等于已存在的版本就直接返回
            if (task.appVersionCode <= oldPkgTask.appVersionCode) {
                // Example: stored package version 120 and incoming 120 or 119 means nothing is
                // inserted or updated.
                return;
            }
            // AppId任务不存在时，取包名查询的任务来和新任务操作
            if (oldTask == null || TextUtils.isEmpty(oldTask.url)) {
                // When the appId lookup finds no stored task, the package-name match takes its
                // place in the steps below.
                oldTask = oldPkgTask;
            }
        }

        // A null appId result with no package match ends the call without storing anything.
        if (null == oldTask) {
            return;
        }

        if (TextUtils.isEmpty(oldTask.url)) {
            CS.log.d("TMS_MEDIA", "增加新任务，" + " url:" + task.url);
            if (!onlyMedia) { // 适配资源，查询不添加任务
                dtm.insertDownload(task);
            }
        } else {
            CS.log.d("TMS_MEDIA", "增加的任务存在");
            //判断版本号是否一致，以及安装状态，然后更新
            if (task.appVersionCode != oldTask.appVersionCode) {
                CS.log.d("TMS_MEDIA", "新旧任务版本不一致，可能更新，state:" + oldTask.downloadState);
                if (oldTask.downloadState != DownloadState.DOWNLOADING) {
                    dtm.deleteDownload(oldTask);
                    FileUtil.deleteFile(oldTask.filePath + Constants.TMP_SUFFIX);

                    // Unlike the plain app path, the new OS-lab task is stored with its own
                    // finishedSize and downloadState.
                    dtm.insertDownload(task);
                }
            } else {
                CS.log.d("TMS_MEDIA", "新旧任务版本一致，可能更新详情");

                if (!task.description.equals(oldTask.description)) {
                    ContentValues values = new ContentValues();
                    values.put("description", task.description);
                    dtm.updateDownloadTask(task, values);
                }
            }
        }
    }

    /**
     * Overload that always lets new tasks be stored (onlyMedia false).
     */
    public void addAppDownload(AppDownLoadTask task){
        addAppDownload(task, false);
    }

    public void addOsLabAppDownload(OsLabAppDownLoadTask task){
        addOsLabAppDownload(task, false);
    }

    /**
     * Silent tasks have no onlyMedia switch, so a new one is always inserted.
     */
    public void addSilentDownLoad(AppSilentDownLoadTask task) {
        CoreDownloadTaskManager dtm = CoreDownloadTaskManager.getInstance(CoreUtil.getContext());
        AppSilentDownLoadTask oldTask = dtm.queryByAppId(task, task.appId);
        if (TextUtils.isEmpty(oldTask.url)) { //新建
            CS.log.d("TMS_MEDIA", "增加静默新任务，" + " url:" + task.url);
            dtm.insertDownload(task);

        } else { //更新
            CS.log.d("TMS_MEDIA", "新旧静默任务版本不一致，可能更新，state:" + oldTask.downloadState);
            // Replacement needs both a different appVersionCode and a stored state other than
            // DOWNLOADING; otherwise nothing changes, including the description.
            if (task.appVersionCode != oldTask.appVersionCode && oldTask.downloadState != DownloadState.DOWNLOADING) {
                dtm.deleteDownload(oldTask);
                FileUtil.deleteFile(oldTask.filePath + Constants.TMP_SUFFIX);
                dtm.insertDownload(task);
            }
        }
    }

    /**
     * Same rules as addSilentDownLoad, applied to OS-lab silent tasks.
     */
    public void addOSLabSilentDownLoad(OsLabAppSilentDownLoadTask task) {
        CoreDownloadTaskManager dtm = CoreDownloadTaskManager.getInstance(CoreUtil.getContext());
        OsLabAppSilentDownLoadTask oldTask = dtm.queryByAppId(task, task.appId);
        if (TextUtils.isEmpty(oldTask.url)) { //新建
            CS.log.d("TMS_MEDIA", "增加静默新任务，" + " url:" + task.url);
            dtm.insertDownload(task);
        } else { //更新
            CS.log.d("TMS_MEDIA", "新旧静默任务版本不一致，可能更新，state:" + oldTask.downloadState);
            if (task.appVersionCode != oldTask.appVersionCode && oldTask.downloadState != DownloadState.DOWNLOADING) {
                dtm.deleteDownload(oldTask);
                FileUtil.deleteFile(oldTask.filePath + Constants.TMP_SUFFIX);
                dtm.insertDownload(task);
            }
        }
    }

    /**
     * Deletes the stored row only when the versions match and its state is null or INITIAL; the
     * temp file is left in place.
     */
    public void deleteAppDownload(AppDownLoadTask task) {

        AppDownloadTaskManager dtm = AppDownloadTaskManager.getInstance(CoreUtil.getContext());

        AppDownLoadTask oldTask = dtm.queryByAppId(task, task.appId);
        if (TextUtils.isEmpty(oldTask.url)) {
            CS.log.d("TMS_MEDIA", "要删除的任务不存在，" + " url:" + task.url);
        } else {
            CS.log.d("TMS_MEDIA", "要删除的任务存在");
            //判断版本号是否一致，以及安装状态，然后删除
            if (task.appVersionCode != oldTask.appVersionCode) {
                CS.log.d("TMS_MEDIA", "新旧任务版本不一致，不删除");
            } else {
                CS.log.d("TMS_MEDIA", "新旧任务版本一致，准备删除，state:" + oldTask.downloadState);

                if (oldTask.downloadState == null || oldTask.downloadState == DownloadState.INITIAL) {
                    dtm.deleteDownload(oldTask);
                }
            }
        }
    }
}
