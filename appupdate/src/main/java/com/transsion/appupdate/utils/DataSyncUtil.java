/*
 * Keeps pending download task lists as JSON strings in shared preferences under keys the caller
 * supplies. One set of methods handles AppDownLoadTask lists and a parallel set handles
 * OsLabAppDownLoadTask lists. Saving appends the new tasks to whatever list is already stored
 * under the key, and starts over from the new list when nothing is stored or the stored text
 * cannot be parsed. Reading returns the raw JSON, and clearing writes null. Every method is static
 * synchronized on the class, so one save's read-append-write cannot interleave with another call
 * to these methods.
 */
package com.transsion.appupdate.utils;

import android.text.TextUtils;

import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.entity.AppDownloadTaskData;
import com.transsion.appupdate.entity.OsLabAppDownloadTaskData;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.json.Tson;

import java.util.List;

public class DataSyncUtil {

    /**
     * The class has only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private DataSyncUtil(){

    }

    /**
     * Appends newTaskList to the list stored under key and writes the merged result back. A null
     * or empty list returns without touching storage. Example: stored tasks A and B plus new task
     * C are saved as A, B, C. Duplicates are not filtered, so saving C again gives A, B, C, C.
     */
    public synchronized static void saveNewTaskList(List<AppDownLoadTask> newTaskList, String key){
        if(newTaskList == null || newTaskList.isEmpty()){
            return;
        }
        String storedJson = SpUtil.getSP().getString(key);
        // Nothing is stored yet, so the new list alone is wrapped and written.
        if(TextUtils.isEmpty(storedJson)){
            AppDownloadTaskData taskData = new AppDownloadTaskData();
            taskData.setTaskList(newTaskList);
            String taskStr = Tson.toJson(taskData);
            SpUtil.getSP().putString(key, taskStr);
            return;
        }
        try {
            AppDownloadTaskData data = Tson.fromJson(storedJson, AppDownloadTaskData.class);
            // fromJson may give null or an object with no list, and both cases fall back to the
            // new list alone.
            if(data != null){
                if(data.getTaskList() != null){
                    // The parsed list is extended in place, which keeps the stored tasks ahead of
                    // the new ones.
                    data.getTaskList().addAll(newTaskList);
                } else{
                    data.setTaskList(newTaskList);
                }
            } else{
                data = new AppDownloadTaskData();
                data.setTaskList(newTaskList);
            }
            String taskStr = Tson.toJson(data);
            SpUtil.getSP().putString(key, taskStr);
        } catch (Exception e){
            // After any parse or serialization failure the stored tasks are dropped and the key is
            // overwritten with only the new list.
            CS.log.d("TMS_COMMON", e.getMessage());
            AppDownloadTaskData taskData = new AppDownloadTaskData();
            taskData.setTaskList(newTaskList);
            String taskStr = Tson.toJson(taskData);
            SpUtil.getSP().putString(key, taskStr);
        }

    }

    public synchronized static String getNewTaskListJson(String key) {
        // Returns the stored JSON as is, without parsing it.
        return SpUtil.getSP().getString(key);
    }

    public synchronized static void clearNewTaskList(String key) {
        // Clears by writing null under the key rather than removing the key.
        SpUtil.getSP().putString(key, null);
    }

    /**
     * Follows the same append-and-write flow as saveNewTaskList, but the list is wrapped in
     * OsLabAppDownloadTaskData.
     */
    public synchronized static void saveOslabNewTaskList(List<OsLabAppDownLoadTask> newTaskList, String key){
        if(newTaskList == null || newTaskList.isEmpty()){
            return;
        }
        String storedJson = SpUtil.getSP().getString(key);
        if(TextUtils.isEmpty(storedJson)){
            OsLabAppDownloadTaskData taskData = new OsLabAppDownloadTaskData();
            taskData.setTaskList(newTaskList);
            String taskStr = Tson.toJson(taskData);
            SpUtil.getSP().putString(key, taskStr);
            return;
        }
        try {
            OsLabAppDownloadTaskData data = Tson.fromJson(storedJson, OsLabAppDownloadTaskData.class);
            if(data != null){
                if(data.getTaskList() != null){
                    data.getTaskList().addAll(newTaskList);
                } else{
                    data.setTaskList(newTaskList);
                }
            } else{
                data = new OsLabAppDownloadTaskData();
                data.setTaskList(newTaskList);
            }
            String taskStr = Tson.toJson(data);
            SpUtil.getSP().putString(key, taskStr);
        } catch (Exception e){
            // As in saveNewTaskList, a failure replaces the stored content with only the new list.
            CS.log.d("TMS_COMMON", e.getMessage());
            OsLabAppDownloadTaskData taskData = new OsLabAppDownloadTaskData();
            taskData.setTaskList(newTaskList);
            String taskStr = Tson.toJson(taskData);
            SpUtil.getSP().putString(key, taskStr);
        }

    }

    public synchronized static String getOslabNewTaskListJson(String key) {
        return SpUtil.getSP().getString(key);
    }

    public synchronized static void clearOslabNewTaskList(String key) {
        SpUtil.getSP().putString(key, null);
    }

}
