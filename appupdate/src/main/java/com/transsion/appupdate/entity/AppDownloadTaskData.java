/*
 * Wraps the list of app download tasks as one serializable object; the list is stored and returned
 * exactly as given and stays null until setTaskList is called.
 */
package com.transsion.appupdate.entity;

import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class AppDownloadTaskData {

    /**
     * The TserializedName annotation marks this field for the JSON library, so the task list is
     * read and written under this field's name.
     */
    @TserializedName
    private List<AppDownLoadTask> taskList;

    public List<AppDownLoadTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<AppDownLoadTask> taskList) {
        this.taskList = taskList;
    }
}
