/*
 * Receives a synced OsLab task list as JSON in an intent extra, parses it into task objects and
 * hands each one to the shared DownloadHelper to be queued for download. As an IntentService it
 * handles intents one at a time on a worker thread, so JSON parsing and queueing stay off the main
 * thread.
 */
package com.transsion.appupdate.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.transsion.appupdate.download.DownloadHelper;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.entity.OsLabAppDownloadTaskData;
import com.transsion.appupdate.utils.Constants;
import com.transsion.common.log.CS;
import com.transsion.json.Tson;

import java.util.List;

/**
 * 功能描述:OsLab数据同步服务
 */
public class OsLabDataSyncService extends IntentService {

    public OsLabDataSyncService() {
        super("OsLabDataSyncService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        CS.log.d("TMS_APP", "OsLabDataSyncService onHandleIntent");
        if (null == intent) {
            return;
        }

        int mediaSource = intent.getIntExtra(Constants.OSLAB_DATA_SYNC_KEY_MEDIA, 0);
        String taskListJson = intent.getStringExtra(Constants.OSLAB_DATA_SYNC_KEY_TASK_LIST);

        if (!TextUtils.isEmpty(taskListJson)) {
            OsLabAppDownloadTaskData data = Tson.fromJson(taskListJson, OsLabAppDownloadTaskData.class);
            // A parse that yields nothing, or a task list that is null or empty, ends handling
            // with no download work.
            if (null == data || null == data.getTaskList() || data.getTaskList().isEmpty()) {
                return;
            }

            // Only the app-update media source is acted on; for any other media value the parsed
            // list is dropped without any download work.
            switch (mediaSource) {
                case Constants.OSLAB_DATA_SYNC_VALUE_MEDIA_APP_UPDATE:
                    addAppDownloadTaskList(data.getTaskList(), false);
                    break;

                default:
                    break;
            }
        }
    }

    private void addAppDownloadTaskList(List<OsLabAppDownLoadTask> taskList, boolean onlyMedia) {
        CS.log.d("TMS_APP", "oslab taskList size = " + taskList.size() + ", onlyMedia = " + onlyMedia);

        // Each task is queued separately; the onlyMedia flag picks between the two DownloadHelper
        // overloads and is passed through only when it is true.
        for (OsLabAppDownLoadTask task : taskList) {
            if (onlyMedia) {
                DownloadHelper.getInstance().addOsLabAppDownload(task, onlyMedia);
            } else {
                DownloadHelper.getInstance().addOsLabAppDownload(task);
            }
        }
    }
}
