/*
 * Binds each download task to a row showing its title and package, its state, and its finished and
 * total sizes. Each row also has start and pause buttons that call the shared DownloadTaskManager.
 * The list is held by reference, so rows show changes made by the activity that owns it once that
 * row is notified.
 */
package com.transsion.appupdate.oslabui.api_test;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadTaskManager;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;

import java.util.List;

public class OsLabAppListAdapterOnlyTest extends RecyclerView.Adapter<OsLabAppListAdapterOnlyTest.OsLabAppViewHolder> {
    private Context mContext;
    private List<OsLabAppDownLoadTask> osLabAppDownLoadTaskList;
    /**
     * Obtained once in the constructor from the application context and used by every row's
     * buttons.
     */
    DownloadTaskManager downloadTaskManager;

    public OsLabAppListAdapterOnlyTest(Context context, List<OsLabAppDownLoadTask> osLabAppDownLoadTaskList) {
        this.mContext = context;
        this.osLabAppDownLoadTaskList = osLabAppDownLoadTaskList;
        downloadTaskManager = AppDownloadTaskManager
                .getInstance(mContext.getApplicationContext());
    }

    @NonNull
    @Override
    public OsLabAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.os_lab_app_item, parent, false);
        return new OsLabAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OsLabAppViewHolder holder, int position) {
        // Both click listeners capture this task object at bind time; a row still acts on the old
        // object until notifyItemChanged rebinds it.
        final OsLabAppDownLoadTask osLabAppDownLoadTask = osLabAppDownLoadTaskList.get(position);
        holder.mAppName.setText(osLabAppDownLoadTask.title+" / "+osLabAppDownLoadTask.pkgName);
        // Two lines: the state text, then finished size over total size, both printed as raw
        // numbers.
        holder.mAppStatus.setText(osLabAppDownLoadTask.downloadState.toString() + " : " + "\n"
                + osLabAppDownLoadTask.finishedSize + " / " + osLabAppDownLoadTask.totalSize);

        holder.mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTaskManager.startDownload(osLabAppDownLoadTask);
            }
        });
        holder.mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTaskManager.pauseDownloadTask(osLabAppDownLoadTask);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty RecyclerView rather than an exception.
        if (osLabAppDownLoadTaskList != null) {
            return osLabAppDownLoadTaskList.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up its two text views and two buttons once, at creation, so binding only sets text and
     * listeners.
     */
    class OsLabAppViewHolder extends RecyclerView.ViewHolder {
        TextView mAppName;
        TextView mAppStatus;

        Button mBtnStart;
        Button mBtnStop;

        OsLabAppViewHolder(View itemView) {
            super(itemView);
            assignViews(itemView);
        }

        private void assignViews(View itemView) {
            mAppName = itemView.findViewById(R.id.app_name);
            mAppStatus = itemView.findViewById(R.id.app_status);
            mBtnStart = itemView.findViewById(R.id.btn_start);
            mBtnStop = itemView.findViewById(R.id.btn_stop);
        }
    }

}
