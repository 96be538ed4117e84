/*
 * Wraps the list of OS lab download tasks as one serializable object; the list is stored and
 * returned exactly as given and stays null until setTaskList is called.
 */
package com.transsion.appupdate.entity;

import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class OsLabAppDownloadTaskData {

    /**
     * The TserializedName annotation marks this field for the JSON library, so the task list is
     * read and written under this field's name.
     */
    @TserializedName
    private List<OsLabAppDownLoadTask> taskList;

    public List<OsLabAppDownLoadTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<OsLabAppDownLoadTask> taskList) {
        this.taskList = taskList;
    }
}
