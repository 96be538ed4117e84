/*
 * Handles intents one at a time on the IntentService worker thread. Each intent carries an int
 * task type and a JSON task list. The list is decoded with Tson into AppDownloadTaskData, and each
 * task is handed to the DownloadHelper singleton to be added or deleted. A null intent, missing or
 * empty JSON, a failed decode, an empty task list or an unknown type leads to no action.
 */
package com.transsion.appupdate.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.transsion.appupdate.download.DownloadHelper;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppDownloadTaskData;
import com.transsion.appupdate.utils.Constants;
import com.transsion.common.log.CS;
import com.transsion.json.Tson;

import java.util.Iterator;
import java.util.List;

// 数据同步服务
public class DataSyncService extends IntentService {

    public DataSyncService() {
        super("DataSyncService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        CS.log.d("TMS_APP", "DataSyncService onHandleIntent");
        if (intent != null) {
            // A missing extra yields 0, which is acted on only if it equals one of the case
            // constants below.
            int taskType = intent.getIntExtra(Constants.DATA_SYNC_KEY_MEDIA, 0);
            String appDownloadTaskDataJson = intent.getStringExtra(Constants.DATA_SYNC_KEY_TASK_LIST);
            if (!TextUtils.isEmpty(appDownloadTaskDataJson)) {
                AppDownloadTaskData appDownloadTaskData = Tson.fromJson
                        (appDownloadTaskDataJson, AppDownloadTaskData.class);
                // Guards against a null decode result and a null or empty task list before any
                // dispatch.
                if (appDownloadTaskData != null && appDownloadTaskData.getTaskList() != null
                        && !appDownloadTaskData.getTaskList().isEmpty()) {
                    switch (taskType) {

                        // Creative tasks are added with onlyMedia set to true, so they take the
                        // two-argument addAppDownload.
                        case Constants.DATA_SYNC_VALUE_MEDIA_CREATIVE:
                            //manual MediaUpdateDownloadTaskList
                            addAppDownloadTaskList(appDownloadTaskData.getTaskList(), true);
                            break;

                        // App-update tasks take the one-argument addAppDownload.
                        case Constants.DATA_SYNC_VALUE_MEDIA_APP_UPDATE:
                            addAppDownloadTaskList(appDownloadTaskData.getTaskList(), false);
                            break;

                        case Constants.DATA_SYNC_VALUE_JOB_SERVICE_DELETE:
                            deleteAppDownloadTaskList(appDownloadTaskData.getTaskList());
                            break;

                        default:
                           break;

                    }
                }
            }
        }
    }

    /**
     * add app download task
     *
     * @param taskList task list
     */
    private void addAppDownloadTaskList(List<AppDownLoadTask> taskList, boolean onlyMedia) {
        if (taskList != null) {
            CS.log.d("TMS_APP", "add taskList size = " + taskList.size() + ", onlyMedia = " + onlyMedia);

            Iterator<AppDownLoadTask> ita = taskList.iterator();
            AppDownLoadTask task;
            while (ita.hasNext()) {
                task = ita.next();
                // onlyMedia chooses the overload for every task in the list; the list is walked in
                // order with no duplicate check, so a repeated task is passed to DownloadHelper
                // twice.
                if (onlyMedia)
                    DownloadHelper.getInstance().addAppDownload(task, true);
                else
                    DownloadHelper.getInstance().addAppDownload(task);
            }

        }
    }

    /**
     * delete app download task
     *
     * @param taskList task list
     */
    private void deleteAppDownloadTaskList(List<AppDownLoadTask> taskList) {
        if (taskList != null) {
            CS.log.d("TMS_APP", "delete taskList size = " + taskList.size());

            Iterator<AppDownLoadTask> ita = taskList.iterator();
            AppDownLoadTask task;
            while (ita.hasNext()) {
                task = ita.next();
                // Each task is deleted on its own, in list order; the outcome of each deletion is
                // not checked here.
                DownloadHelper.getInstance().deleteAppDownload(task);
            }

        }
    }
}
