package com.transsion.appupdate.reportBean;

/**
 * App状态回传数据
 */

public class AppStatusData {
}
