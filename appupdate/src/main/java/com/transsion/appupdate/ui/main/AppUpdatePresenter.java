/*
 * Drives an app-update list screen. It loads rows from the repository, turns user actions into
 * calls on the download task manager, and redraws single rows in the view by position. mList holds
 * the rows. updateUrlIndex maps each apk URL to its row and records where the two header InfoItems
 * sit, so download progress and install broadcasts can find and change the matching AppItem in
 * place. The constructor registers a broadcast receiver and a download callback, and onDestroy
 * must be called to unregister both. The settings badges are cleared on every load and again on
 * destroy.
 */
package com.transsion.appupdate.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.transsion.appupdate.R;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.IDownloadListener;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.reportBean.RecordStateData;
import com.transsion.appupdate.reportBean.UserActionData;
import com.transsion.appupdate.utils.AiMessageUtil;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;
import com.transsion.core.utils.ToastUtil;
import com.transsion.newphonerecommend.NewPhoneRecommendManager;

import java.util.ArrayList;
import java.util.HashMap;

class AppUpdatePresenter implements AppUpdateContract.Presenter {

    private AppUpdateContract.View mView;
    private DataRepository mRepository;

    /**
     * Rows in display order; every position stored in mUrlIndex and mInfoArray is an index into
     * this list and into the view's rows.
     */
    private ArrayList<ListItem> mList = new ArrayList<>();
    /**
     * Maps apkUrl to the row in mList; if two items share a URL, put keeps the later row.
     */
    private HashMap<String, Integer> mUrlIndex = new HashMap<>();

    /**
     * Maps APK_TYPE_UPDATE or APK_TYPE_RECOMMEND to the row of its InfoItem header, chosen by the
     * header's showUpdate flag.
     */
    private SparseIntArray mInfoArray = new SparseIntArray(2);

    private AppDownloadTaskManager mAdtm;

    private InstallCompleteReceiver mInstallReceiver;
    private DownloadListener mDownloadListener;
    /**
     * Set just before loadShowList and cleared in its callback, so loadData calls made while a
     * load is in flight are dropped.
     */
    private boolean isLoading;

    /**
     * The receiver is registered on the view's context, and onDestroy unregisters it from that
     * same context.
     */
    AppUpdatePresenter(AppUpdateContract.View view) {
        mView = view;
        mRepository = DataRepository.getInstance(mView.getContext().getApplicationContext());
        mAdtm = AppDownloadTaskManager.getInstance(mView.getContext());
        mInstallReceiver = new InstallCompleteReceiver();

        mDownloadListener = new DownloadListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_INSTALL_COMMIT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mView.getContext().registerReceiver(mInstallReceiver, filter);
        mAdtm.registerDownloadCallback(mDownloadListener, AppDownLoadTask.class);
    }

    @Override
    public void loadData() {
        CS.log.d("TMS_UPDATE", "开始加载数据");

        // Runs before the network check, so the badges are cleared even when the load stops
        // offline.
        clearAppUpdateSettingsBadge();

        if (!NetworkUtil.isConnected(mView.getContext().getApplicationContext())) {
            mView.showBlankView(false);
            CS.log.d("TMS_UPDATE", "数据加载，无网络");
            return;
        }

        if (isLoading) {
            CS.log.d("TMS_UPDATE", "正在加载数据");
            return;
        }
        // The loading view is shown only on a first or empty load; on a reload the old rows stay
        // on screen while mList is emptied.
        if (mList.isEmpty()) {
            mView.showLoadingView();
        }
        mList.clear();
        isLoading = true;

        // The index is rebuilt before the list is shown. If the result has no AppItem (for example
        // only headers), updateUrlIndex shows the blank view and showListView is skipped.
        mRepository.loadShowList(list -> {
            isLoading = false;
            if (list.size() > 0) {
                CS.log.d("TMS_UPDATE", "数据加载成功， list:" + list);
                mList.addAll(list);
                updateUrlIndex();
                if (!mUrlIndex.isEmpty()) {
                    mView.showListView(list);
                }
            } else {
                CS.log.d("TMS_UPDATE", "数据加载成功， 数据为空");
                mView.showBlankView(false);
            }
        });
    }

    /**
     * Request all the download, including initial, paused and failed state
     */
    @Override
    public void requestAllDownload() {
        // Only items of type APK_TYPE_UPDATE are considered. Each one goes through
        // requestDownload, which checks storage again, so the low-space toast can appear once per
        // item.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem appItem = (AppItem) mList.get(i);
                if (appItem.type != Constants.APK_TYPE_UPDATE) {
                    continue;
                }
                boolean isInitial = UpdateConstants.STATE_INITIAL.equals(appItem.state);
                boolean canDownload =
                        isInitial || UpdateConstants.STATE_PAUSED.equals(appItem.state) || UpdateConstants.STATE_FAILED.equals(appItem.state);
                if (canDownload) {
                    requestDownload(appItem);
                }
            }
        }
    }

    /**
     * Call when user click download btn.
     *
     * @param appItem
     */
    @Override
    public void requestDownload(AppItem appItem) {
        boolean isInitial = UpdateConstants.STATE_INITIAL.equals(appItem.state);
        boolean canDownload = isInitial || UpdateConstants.STATE_PAUSED.equals(appItem.state) || UpdateConstants.STATE_FAILED.equals(appItem.state);
        boolean canPause = UpdateConstants.STATE_WAITING.equals(appItem.state) || UpdateConstants.STATE_DOWNLOADING.equals(appItem.state);
        // The same action toggles: startable states (initial, paused, failed) start a download,
        // and waiting or downloading states pause it; any other state is ignored.
        if (canDownload) {
            //check the storage space before start download
            if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
                ToastUtil.showLongToast(mView.getContext().getString(R.string.lack_space));
                return;
            }
            // State is set before the task starts so the row redraw in startDownload already shows
            // it as waiting.
            appItem.state = UpdateConstants.STATE_WAITING;
            startDownload(appItem);
        } else if (canPause) {
            appItem.state = UpdateConstants.STATE_PAUSED;
            pauseDownload(appItem);
        }
    }

    @Override
    public void startDownload(AppItem appItem) {
        // The task is built in the WAITING state from the item's fields; progress then comes back
        // through DownloadListener.
        AppDownLoadTask task =
                new AppDownLoadTask(appItem.apkUrl, appItem.md5, appItem.allSize, appItem.apkPath, DownloadState.WAITING, appItem.pkgName,
                        appItem.appIconUrl, appItem.appName, appItem.appId, appItem.isSilentInstall, appItem.appVersionName, appItem.appVersionCode,
                        appItem.type, appItem.description, appItem.imgUrl);
        mAdtm.startDownload(task);
        // The item's apkUrl must be in mUrlIndex, since the Integer from get is unboxed here and
        // in pauseDownload and stopDownload.
        mView.notifyItemChanged(mUrlIndex.get(appItem.apkUrl), 3);
    }

    @Override
    public void pauseDownload(AppItem appItem) {
        // Only url, filePath, md5 and the PAUSE state are filled in; they are enough for the
        // manager and repository calls below.
        AppDownLoadTask appDownLoadTask = AppDownLoadTask.obtain();
        appDownLoadTask.url = appItem.apkUrl;
        appDownLoadTask.filePath = appItem.apkPath;
        appDownLoadTask.md5 = appItem.md5;
        appDownLoadTask.downloadState = DownloadState.PAUSE;

        mAdtm.pauseDownloadTask(appDownLoadTask);
        mView.notifyItemChanged(mUrlIndex.get(appItem.apkUrl), 3);
        // The paused state is saved to the repository after the manager has been asked to pause.
        mRepository.updateAppItemState(appDownLoadTask);
    }

    @Override
    public void stopDownload(AppItem appItem) {
        // Unlike pauseDownload, no downloadState is set before the task is passed to
        // deleteDownloadTask and the repository.
        AppDownLoadTask appDownLoadTask = AppDownLoadTask.obtain();
        appDownLoadTask.url = appItem.apkUrl;
        appDownLoadTask.filePath = appItem.apkPath;
        appDownLoadTask.md5 = appItem.md5;
        mAdtm.deleteDownloadTask(appDownLoadTask);
        mView.notifyItemChanged(mUrlIndex.get(appItem.apkUrl), 3);
        mRepository.updateAppItemState(appDownLoadTask);
    }

    /**
     * Example: rows [Info(showUpdate=true), App a, App b, Info(false), App c] give mUrlIndex {a:1,
     * b:2, c:4} and mInfoArray {UPDATE:0, RECOMMEND:3}.
     */
    private void updateUrlIndex() {
        mUrlIndex.clear();
        mInfoArray.clear();
        int appCount = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                mUrlIndex.put(((AppItem) mList.get(i)).apkUrl, i);
                appCount++;
            } else if (mList.get(i) instanceof InfoItem) {
                if (((InfoItem) mList.get(i)).showUpdate) {
                    mInfoArray.put(Constants.APK_TYPE_UPDATE, i);
                } else {
                    mInfoArray.put(Constants.APK_TYPE_RECOMMEND, i);
                }
            }
        }
        if (appCount == 0) {
            mView.showBlankView(false);
        }
    }

    private void showNetError() {
        mList.clear();
        mView.showBlankView(true);
    }

    /**
     * The result is ignored once the view's context is no longer a live Activity.
     */
    private void installFinished(String packageName, boolean success) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Context context = mView.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }
        String url = null;
        // There is no break, so if several rows share the package the last match wins. With no
        // match url stays null, the lookup returns null and the method returns.
        for (ListItem item : mList) {
            if (item instanceof AppItem && packageName.equals(((AppItem) item).pkgName)) {
                url = ((AppItem) item).apkUrl;
            }
        }
        Integer index = mUrlIndex.get(url);
        if (index == null || mList.size() == 0) {
            return;
        }

        if (mList.get(index) instanceof AppItem) {
            AppItem appItem = (AppItem) mList.get(index);
            // STATE_INSTALLED is never overwritten here. Only a newly installed item lowers its
            // InfoItem's count. A failure sets state to failed and errorType 4, and shows a toast.
            if (!UpdateConstants.STATE_INSTALLED.equals(appItem.state)) {
                if (success) {
                    appItem.state = UpdateConstants.STATE_INSTALLED;
                    updateInfoItem(appItem.type);
                } else {
                    appItem.state = UpdateConstants.STATE_FAILED;
                    appItem.errorType = Constants.ERROR_INSTALL;
                    ToastUtil.showLongToast(R.string.install_fail);
                }
            }
            // The row is redrawn even when it was already installed.
            mView.notifyItemChanged(index, 3);
        }
    }

    private void updateInfoItem(int type) {
        // The app's type is used directly as the key into mInfoArray. The InfoItem's count drops
        // by one for each app installed.
        int infoItemIndex = mInfoArray.get(type);
        // SparseIntArray.get yields 0 for a missing key, so this cast relies on a header of that
        // type having been indexed.
        InfoItem infoItem = (InfoItem) mList.get(infoItemIndex);
        infoItem.count = infoItem.count - 1;
        // Header rows are redrawn with payload 2, while app rows use 3.
        mView.notifyItemChanged(infoItemIndex, 2);
    }

    @Override
    public boolean canUpdateAll() {
        boolean can = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem appItem = (AppItem) mList.get(i);
                if (appItem.type != Constants.APK_TYPE_UPDATE) {
                    continue;
                }
                boolean isInitial = UpdateConstants.STATE_INITIAL.equals(appItem.state);
                boolean canDownload = isInitial || UpdateConstants.STATE_PAUSED.equals(appItem.state) || UpdateConstants.STATE_FAILED.equals(appItem.state);
                if (canDownload) {
                    can = true;
                    break;
                }
            }
        }
        return can;
    }

    @Override
    public void pauseAll() {
        // Unlike requestAllDownload, this loop does not filter by type: every waiting or
        // downloading item is paused.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem appItem = (AppItem) mList.get(i);
                if (UpdateConstants.STATE_WAITING.equals(appItem.state) || UpdateConstants.STATE_DOWNLOADING.equals(appItem.state)) {
                    appItem.state = UpdateConstants.STATE_PAUSED;
                    pauseDownload(appItem);

                    // pauseDownload has already saved the paused state. This stores it a second
                    // time, using a task that carries only the URL and PAUSE.
                    AppDownLoadTask appDownLoadTask = new AppDownLoadTask(appItem.apkUrl);
                    appDownLoadTask.downloadState = DownloadState.PAUSE;
                    mRepository.updateAppItemState(appDownLoadTask);
                }
            }
        }
    }

    @Override
    public boolean isEditable() {
        boolean isEditable = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem appItem = (AppItem) mList.get(i);
                if (UpdateConstants.STATE_WAITING.equals(appItem.state) || UpdateConstants.STATE_DOWNLOADING.equals(appItem.state) || UpdateConstants.STATE_PAUSED.equals(appItem.state) || UpdateConstants.STATE_FAILED.equals(appItem.state)) {
                    isEditable = true;
                    break;
                }
            }
        }
        return isEditable;
    }

    @Override
    public void trackAppListEvent(Tracker.TID tid, AppItem appItem) {
        // The three entry and edit events are tracked without data. Every other event needs an
        // appItem for its id and version code and is dropped without one. A null tid tracks
        // nothing.
        if (tid != null) {
            if (tid == Tracker.TID.TMS_NOTIFICATION_ENTER || tid == Tracker.TID.TMS_SETTING_ENTER || tid == Tracker.TID.TMS_APP_LIST_CLICK_EDIT) {
                Tracker.track(tid, null);
            } else if (appItem != null) {
                UserActionData userActionData = new UserActionData();
                userActionData.setAppId(appItem.appId);
                userActionData.setAppVersion(appItem.appVersionCode);
                Tracker.track(tid, userActionData.getBundle());
            }
        }
    }

    private class InstallCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_INSTALL_COMMIT.equals(intent.getAction())) {
                // The status is only logged. Success is decided by the status message equal to
                // SILENT_INSTALL_SUCCEEDED_MSG.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
                String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                String pkg = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                CS.log.d("TMS_DOWNLOAD", "列表页面，安装完成，InstallReceiver status:" + status + " msg:" + msg + " pkg:" + pkg);
                installFinished(pkg, Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(msg));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A connectivity change reloads only when the list is empty, so a screen already
                // filled is left as it is.
                if (NetworkUtil.isConnected(context) && mList.size() <= 0) {
                    loadData();
                }
            }
        }
    }

    private class DownloadListener extends IDownloadListener<AppDownLoadTask> {

        @Override
        public void updateDownloadStatus(AppDownLoadTask task) {
            CS.log.d("TMS_DOWNLOAD", "App 列表task：" + task.url + " : " + task.finishedSize + "/" + task.totalSize);
            // The task's URL finds the row; tasks for URLs not in the current list are ignored.
            Integer index = mUrlIndex.get(task.url);
            // mUrlIndex keeps the old positions between mList.clear() in loadData and the next
            // updateUrlIndex, so the empty-list check keeps stale positions from reaching
            // mList.get.
            if (index == null || mList.size() == 0) {
                return;
            }
            if (mList.get(index) instanceof AppItem) {
                AppItem appItem = (AppItem) mList.get(index);
                // Sizes are copied on every callback, so the row's progress moves even when the
                // state stays the same.
                appItem.downloadSize = (int) task.finishedSize;
                appItem.allSize = (int) task.totalSize;
                // AppItem.state holds DownloadState names as strings; errorType is copied only
                // when the state changes.
                if (!task.downloadState.name().equals(appItem.state)) {
                    appItem.state = task.downloadState.name();
                    appItem.errorType = task.downloadFailType;
                }
                mView.notifyItemChanged(index, 3);
            }
        }
    }

    /**
     * Safe to call more than once: each call saves a zero badge count and clears both the change
     * and the tip badge for AppUpdateActivity.
     */
    private void clearAppUpdateSettingsBadge() {
        if (mView == null || mView.getContext() == null) {
            return;
        }

        Context context = mView.getContext().getApplicationContext();
        if (context == null) {
            return;
        }

        RecordStateData recordStateData = FileUtil.readRecordStateData(context);
        // A missing saved record is replaced by a new one, so the zero count is always written.
        if (recordStateData == null) {
            recordStateData = new RecordStateData();
        }
        recordStateData.setSettingBadgeCount(0);
        FileUtil.saveRecordStateData(context, recordStateData);

        AiMessageUtil.setChangeBadge(context, context.getPackageName(), AppUpdateActivity.class.getName(), 0);
        AiMessageUtil.setTipBadge(context, context.getPackageName(), AppUpdateActivity.class.getName(), 0);

        CS.log.d("TMS_APP", "AppUpdate Settings Badge: CLEAR");
    }

    @Override
    public void trackNewPhoneRecommendNotification(int apkType) {
        // Only forwards the apk type to NewPhoneRecommendManager for click tracking.
        NewPhoneRecommendManager.trackNotificationClick(apkType);
    }

    @Override
    public void onDestroy() {
        // Badges are cleared before the callbacks are removed.
        clearAppUpdateSettingsBadge();

        // After this, progress and install broadcasts no longer reach this presenter.
        mAdtm.unregisterDownloadCallback(mDownloadListener);
        mView.getContext().unregisterReceiver(mInstallReceiver);
    }
}
