/*
 * Groups a creative ID, a failure count and a URL as package-private fields.
 */
package com.transsion.appupdate.reportBean;

/**
 * 图片删除回传数据
 */

public class CreativeImgCacheDelData {

   int creativeID;

   int failCount;

   String url;
}
