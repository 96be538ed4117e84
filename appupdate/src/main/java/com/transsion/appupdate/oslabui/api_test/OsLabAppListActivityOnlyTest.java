/*
 * Lists every stored OsLabAppDownLoadTask in a RecyclerView and keeps the rows current. On start,
 * it loads the tasks from AppDownloadTaskManager and moves any INSTALLING task whose APK check
 * passes to INSTALLED, saving the change. It gives the same list instance to the adapter, so both
 * listeners can replace entries and refresh single rows. Download callbacks match rows by appId,
 * and install-commit broadcasts match them by package name. Both registrations made in onCreate
 * are removed in onDestroy.
 */
package com.transsion.appupdate.oslabui.api_test;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.IDownloadListener;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.common.log.CS;

import java.util.List;

//只做展示列表用
public class OsLabAppListActivityOnlyTest extends Activity {

    private RecyclerView mRvOsLabList;

    /**
     * Shared by reference with the adapter, whose constructor keeps this same instance, so set()
     * here changes what the adapter binds.
     */
    private List<OsLabAppDownLoadTask> osLabAppDownLoadTaskList;

    private OsLabAppListAdapterOnlyTest mOsLabAppListAdapterOnlyTest;

    private InstallCompleteReceiver mInstallReceiver;

    private DownloadListener downloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_os_lab_app_list);
        mRvOsLabList = findViewById(R.id.rv_os_lab_list);
        // Must run before the listeners are registered, because both callbacks index into
        // osLabAppDownLoadTaskList and notify the adapter that initViews creates.
        initViews();
        //注册监听
        mInstallReceiver = new InstallCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_INSTALL_COMMIT);
        // Hears only ACTION_INSTALL_COMMIT broadcasts; the receiver is unregistered in onDestroy.
        registerReceiver(mInstallReceiver, filter);

        downloadListener = new DownloadListener();
        // Callbacks are requested only for the OsLabAppDownLoadTask class; the listener is
        // unregistered in onDestroy.
        AppDownloadTaskManager
                .getInstance(getApplicationContext())
                .registerDownloadCallback(downloadListener, OsLabAppDownLoadTask.class);
    }

    private void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OsLabAppListActivityOnlyTest.this, LinearLayoutManager.VERTICAL, false);

        osLabAppDownLoadTaskList = AppDownloadTaskManager
                .getInstance(getApplicationContext())
                .getAllTask(OsLabAppDownLoadTask.obtain());
        for (OsLabAppDownLoadTask osLabAppDownLoadTask : osLabAppDownLoadTaskList) {
            // A task stuck at INSTALLING is promoted only when PackageUtil confirms its package
            // and version code are present; otherwise it is shown as stored.
            if (osLabAppDownLoadTask.downloadState == DownloadState.INSTALLING
                    && PackageUtil.checkApkExist(getApplicationContext(), osLabAppDownLoadTask.pkgName, osLabAppDownLoadTask.appVersionCode)) {
                osLabAppDownLoadTask.downloadState = DownloadState.INSTALLED;
                // Persists the corrected state so the next load starts from INSTALLED.
                AppDownloadTaskManager
                        .getInstance(getApplicationContext())
                        .updateDownloadTaskStatus(osLabAppDownLoadTask);
            }
        }

        mOsLabAppListAdapterOnlyTest = new OsLabAppListAdapterOnlyTest(this, osLabAppDownLoadTaskList);
        mRvOsLabList.setLayoutManager(linearLayoutManager);
        mRvOsLabList.setAdapter(mOsLabAppListAdapterOnlyTest);
    }

    /**
     * Replaces every row whose appId equals the incoming task's with that task object; a task with
     * no matching row changes nothing, and duplicate appIds are all replaced.
     */
    class DownloadListener extends IDownloadListener<OsLabAppDownLoadTask> {
        public void updateDownloadStatus(OsLabAppDownLoadTask osLabAppDownLoadTask) {
            //重写接口方法，同一个应用更新进度和状态
            for (int i = 0; i < osLabAppDownLoadTaskList.size(); i++) {
                OsLabAppDownLoadTask task = osLabAppDownLoadTaskList.get(i);
                if (osLabAppDownLoadTask.appId == task.appId) {
                    osLabAppDownLoadTaskList.set(i, osLabAppDownLoadTask);
                    // Rebinds only row i, so the adapter's click listeners capture the new task
                    // object.
                    mOsLabAppListAdapterOnlyTest.notifyItemChanged(i);
                }
            }
        }
    }

    private class InstallCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_INSTALL_COMMIT.equals(intent.getAction())) {
                // The status defaults to 0 when absent and is only logged; whether a row becomes
                // INSTALLED depends solely on the package check below.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
                String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

                String pkgName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                CS.log.d("TMS_DOWNLOAD", "列表页面，安装完成，InstallReceiver status:" + status + " msg:" + statusMessage + " pkg:" + pkgName);
                for (int i = 0; i < osLabAppDownLoadTaskList.size(); i++) {
                    OsLabAppDownLoadTask task = osLabAppDownLoadTaskList.get(i);
                    // Rows are matched by package name, not appId; a result without one matches none.
                    if (pkgName == null || !pkgName.equals(task.pkgName)) {
                        continue;
                    }
                    // If the package check fails, the row keeps its previous state and is not
                    // refreshed.
                    if (PackageUtil.checkApkExist(getApplicationContext(), task.pkgName,task.appVersionCode )) {
                        task.downloadState = DownloadState.INSTALLED;
                        osLabAppDownLoadTaskList.set(i, task);
                        mOsLabAppListAdapterOnlyTest.notifyItemChanged(i);
                        // Writes the INSTALLED state back so initViews shows it on the next start.
                        AppDownloadTaskManager.getInstance(getApplicationContext()).updateDownloadTaskStatus(task);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppDownloadTaskManager.getInstance(getApplicationContext()).unregisterDownloadCallback(downloadListener);
        unregisterReceiver(mInstallReceiver);
    }



}
