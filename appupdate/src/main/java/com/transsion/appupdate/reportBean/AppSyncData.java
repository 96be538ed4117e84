/*
 * Groups a status, a sync timestamp and a list of per-app entries as package-private fields
 * without accessors.
 */
package com.transsion.appupdate.reportBean;

import java.util.List;

/**
 * App同步投放结果回传数据
 */

public class AppSyncData {

    int status; // 状态

    long SyncTime; //时间戳

    List<AppReportData> creativeReportDataList;

   class  AppReportData {
        int appID;

        int appdesID;

        int getStatus;

        int reluststatus;

    }
}
