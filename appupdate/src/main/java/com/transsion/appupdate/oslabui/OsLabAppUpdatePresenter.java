/*
 * Drives a screen listing app entries: it loads items from DataRepository into mList, starts,
 * pauses and deletes their downloads through AppDownloadTaskManager, and turns download callbacks
 * and install broadcasts into per-row updates on the view. mUrlIndex links a download url back to
 * its row, so every path that changes mList rebuilds it with updateUrlIndex before url lookups run
 * again. redCount counts rows still in the initial state and feeds the launcher badges. The
 * constructor registers a broadcast receiver and a download callback, and onDestroy unregisters
 * both and sends the closing page-view event.
 */
package com.transsion.appupdate.oslabui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.transsion.appupdate.R;
import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.IDownloadListener;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.utils.AiMessageUtil;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OsLabAppUpdatePresenter implements OsLabContract.Presenter {

    private OsLabContract.View mView;
    private DataRepository mRepository;
    private AppDownloadTaskManager mDtm;
    private InstallCompleteReceiver mInstallReceiver;
    private DownloadListener mDownloadListener;

    private ArrayList<ListItem> mList = new ArrayList<>();
    /**
     * Maps each AppItem's apkUrl to its position in mList. It is valid only until mList changes,
     * and then updateUrlIndex must run.
     */
    private HashMap<String, Integer> mUrlIndex = new HashMap<>();
    /**
     * Maps an info kind (update, describe or recommend) to the row of its InfoItem; it is rebuilt
     * together with mUrlIndex in updateUrlIndex.
     */
    private SparseIntArray mInfoArray = new SparseIntArray(2);
    /**
     * Set before a repository load starts and cleared in its result callback, so a second loadData
     * call during a load returns early.
     */
    private boolean isLoading;

    /**
     * Number of rows in the initial state; it is recounted on each online load and lowered when
     * such a row is first downloaded, then passed to the change badge.
     */
    private int redCount = 0;
    private String mActivityClassName = "com.transsion.appupdate.oslabui.OsLabActivity";
    private String mPackageName = "com.transsion.appupdate";
    /**
     * type and psts are set by trackAppEvent; psts is the page-view start time in milliseconds
     * that onDestroy pairs with the end time.
     */
    private int type;
    private long psts;

    /**
     * Receives progress for the OsLabAppDownLoadTask downloads registered in the constructor and
     * copies it onto the matching row.
     */
    private class DownloadListener extends IDownloadListener<OsLabAppDownLoadTask> {

        @Override
        public void updateDownloadStatus(OsLabAppDownLoadTask task) {
            CS.log.d("TMS_DOWNLOAD",
                    "OsLab App 列表task：" + task.url + " : " + task.finishedSize + "/" + task.totalSize);

            // Tasks whose url is not in the current index are ignored, and the size check below
            // stops a stale index being used while loadData has emptied mList.
            Integer position = mUrlIndex.get(task.url);

            if (position == null || mList.size() == 0) {
                return;
            }

            if (mList.get(position) instanceof AppItem) {
                AppItem app = (AppItem) mList.get(position);
                app.downloadSize = (int) task.finishedSize;
                app.allSize = (int) task.totalSize;
                // A row's state is kept as the name string of the task's DownloadState; state and
                // error type change together and only when that name differs, so repeated progress
                // callbacks in one state update just the sizes.
                if (!task.downloadState.name().equals(app.state)) {
                    app.state = task.downloadState.name();
                    app.errorType = task.downloadFailType;
                }
                // A toast is shown on every callback that reports FAILED, not only on the change
                // into it.
                if (DownloadState.FAILED.equals(task.downloadState)) {
                    ToastUtil.showToast(R.string.download_fail);
                }
                mView.notifyItemChanged(position, 3);
            }
        }
    }

    /**
     * The receiver is registered on the view's Context, the same one onDestroy unregisters from,
     * so the view must return the same Context for the presenter's whole life.
     */
    OsLabAppUpdatePresenter(OsLabContract.View view) {
        this.mView = view;
        this.mRepository = DataRepository.getInstance(mView.getContext().getApplicationContext());
        this.mDtm = AppDownloadTaskManager.getInstance(mView.getContext());
        this.mInstallReceiver = new InstallCompleteReceiver();
        this.mDownloadListener = new DownloadListener();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_INSTALL_COMMIT);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One receiver handles both install commits and connectivity changes; see
        // InstallCompleteReceiver.
        mView.getContext().registerReceiver(mInstallReceiver, intentFilter);

        mDtm.registerDownloadCallback(mDownloadListener, OsLabAppDownLoadTask.class);
    }

    @Override
    public void loadData() {
        CS.log.d("TMS_UPDATE", "开始加载数据");
        if (NetworkUtil.isConnected(mView.getContext().getApplicationContext())) {
            if (isLoading) {
                CS.log.d("TMS_UPDATE", "正在加载数据");
                return;
            }

            // The loading view appears only when nothing is shown yet; on a refresh the old rows
            // stay on screen while mList is cleared until the callback refills it.
            if (mList.isEmpty()) {
                mView.showLoadingView();
            }

            mList.clear();

            isLoading = true;
            // The first callback gets the final list; the second gets a preload list that is shown
            // earlier but is not stored in mList, so no downloads can be driven from it.
            mRepository.loadShowOsAppList(list -> {
                isLoading = false;
                CS.log.d("TMS_UPDATE", "数据加载成功， list:" + list.size());
                // More than one item is required: a result with a single entry is handled like an
                // empty one and shows the blank view.
                if (list.size() > 1) {
                    CS.log.d("TMS_UPDATE", "数据加载成功， list:" + list);
                    mList.addAll(list);
                    updateUrlIndex();
                    mView.showListView(list);
                    // Recount from zero, for example three rows in the initial state give a change
                    // badge of 3; with none, the tip badge is hidden as well.
                    redCount = 0;
                    for (ListItem listItem : list) {
                        if (listItem instanceof AppItem) {
                            AppItem appItem = (AppItem) listItem;
                            if (UpdateConstants.STATE_INITIAL.equals(appItem.state)) {
                                redCount++;
                            }
                        }
                    }
                    AiMessageUtil
                        .setChangeBadge(CoreUtil.getContext(), mPackageName, mActivityClassName, redCount);
                    if (redCount == 0) {
                        AiMessageUtil.setTipBadge(CoreUtil.getContext(), mPackageName, mActivityClassName, AiMessageUtil.TIP_FLAG_HIDE);
                    }
                } else {
                    CS.log.d("TMS_UPDATE", "数据加载成功， 数据为空");
                    mView.showBlankView(false);
                    // An empty list counts no new items, so the badges are cleared.
                    redCount = 0;
                    if (redCount == 0) {
                        AiMessageUtil.setChangeBadge(CoreUtil.getContext(), mPackageName, mActivityClassName, AiMessageUtil.TIP_FLAG_HIDE);
                        AiMessageUtil.setTipBadge(CoreUtil.getContext(), mPackageName, mActivityClassName, AiMessageUtil.TIP_FLAG_HIDE);
                    }
                }
            }, listPre ->{
                if (listPre.size() > 1) {
                    mView.showListViewPreload(listPre);
                }
            });
        } else {
            if (isLoading) {
                CS.log.d("TMS_UPDATE", "正在加载已经安装成功的数据");
                return;
            }

            if (mList.isEmpty()) {
                mView.showLoadingView();
            }

            mList.clear();

            isLoading = true;
            // The offline path updates neither redCount nor the badges.
            mRepository.loadShowOsAppInstallList(list -> {
                isLoading = false;
                if (list.size() > 1) {
                    CS.log.d("TMS_UPDATE", "已安装数据加载成功， list:" + list);
                    mList.addAll(list);
                    updateUrlIndex();
                    mView.showListView(list);
                } else {
                    mView.showBlankView(false);
                    CS.log.d("TMS_UPDATE", "数据加载，无网络");
                }
            });
        }
    }

    @Override
    public void requestAllDownload() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem app = (AppItem) mList.get(i);
                if (app.type != Constants.APK_TYPE_UPDATE) {
                    continue;
                }
                if (UpdateConstants.STATE_INITIAL.equals(app.state)
                        || UpdateConstants.STATE_PAUSED.equals(app.state)
                        || UpdateConstants.STATE_FAILED.equals(app.state)) {
                    requestDownload(app);
                }
            }
        }
    }

    @Override
    public void requestDownload(AppItem app) {
        // start downloading
        if (UpdateConstants.STATE_INITIAL.equals(app.state)
                || UpdateConstants.STATE_PAUSED.equals(app.state)
                || UpdateConstants.STATE_FAILED.equals(app.state)) {

            // The storage check runs before any state change, so on low space the row and the
            // badge stay untouched.
            if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
                ToastUtil.showLongToast(mView.getContext().getString(R.string.lack_space));
                return;
            }

            OsLabTrackBean trackBean = new OsLabTrackBean(
                    app.appVersionCode, app.pkgName, app.type);
            trackBean.setPageId("ol_main");
            TrackerOsLab.trackClick(TrackerOsLab.TID.TMS_OSLAB_LIST_CLICK_DOWNLOAD, trackBean);

            // Only a download started from the initial state lowers the badge: with redCount 2 it
            // becomes 1 and the tip badge stays; from 1 to 0 the tip badge is hidden.
            if (UpdateConstants.STATE_INITIAL.equals(app.state)) {
                redCount--;
                AiMessageUtil.setChangeBadge(CoreUtil.getContext(), mPackageName, mActivityClassName, redCount);
                if (redCount == 0) {
                    AiMessageUtil.setTipBadge(CoreUtil.getContext(), mPackageName, mActivityClassName, AiMessageUtil.TIP_FLAG_HIDE);
                }
            }

            // The state is set before startDownload so that the row refresh inside it already
            // shows waiting.
            app.state = UpdateConstants.STATE_WAITING;
            startDownload(app);
        } else if (UpdateConstants.STATE_WAITING.equals(app.state)
                || UpdateConstants.STATE_DOWNLOADING.equals(app.state)) {

            app.state = UpdateConstants.STATE_PAUSED;
            pauseDownload(app);
        }
    }

    @Override
    public void startDownload(AppItem app) {
        // The task is built from the row's fields and starts in WAITING; its url is the key the
        // listener later uses to find the row.
        OsLabAppDownLoadTask task = new OsLabAppDownLoadTask(
                app.apkUrl,
                app.md5,
                app.allSize,
                app.apkPath,
                DownloadState.WAITING,
                app.pkgName,
                app.appIconUrl,
                app.appName,
                app.appId,
                app.isSilentInstall,
                app.appVersionName,
                app.appVersionCode,
                app.type,
                app.description,
                app.imgUrl);
        // start downloading
        mDtm.startDownload(task);
        // The row must be indexed in mUrlIndex; otherwise get returns null and unboxing it to an
        // int throws a NullPointerException.
        mView.notifyItemChanged(mUrlIndex.get(app.apkUrl), 3);
    }

    @Override
    public void pauseDownload(AppItem app) {
        // A pooled task carries only url, path, md5 and the PAUSE state; the same task is then
        // handed to the repository to store the new state.
        OsLabAppDownLoadTask task = OsLabAppDownLoadTask.obtain();
        task.url = app.apkUrl;
        task.filePath = app.apkPath;
        task.md5 = app.md5;
        task.downloadState = DownloadState.PAUSE;
        mDtm.pauseDownloadTask(task);
        mView.notifyItemChanged(mUrlIndex.get(app.apkUrl), 3);
        mRepository.updateAppItemState(task);
    }

    @Override
    public void stopDownload(AppItem app) {
        // Same task shape as pauseDownload, but the manager deletes the task instead of pausing
        // it.
        OsLabAppDownLoadTask task = OsLabAppDownLoadTask.obtain();
        task.url = app.apkUrl;
        task.filePath = app.apkPath;
        task.md5 = app.md5;
        mDtm.deleteDownloadTask(task);
        mView.notifyItemChanged(mUrlIndex.get(app.apkUrl), 3);
        mRepository.updateAppItemState(task);
    }

    /**
     * Rebuilds the url and info indexes of mList and shows the blank page when it holds no apps.
     */
    private void updateUrlIndex() {
        mUrlIndex.clear();
        mInfoArray.clear();
        int appSize = 0;
        int appInstallSize = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                mUrlIndex.put(((AppItem) mList.get(i)).apkUrl, i);
                appSize++;
            } else if (mList.get(i) instanceof InfoItem) {
                if (((InfoItem) mList.get(i)).showUpdate) {
                    mInfoArray.put(Constants.APK_TYPE_UPDATE, i);
                }else if (((InfoItem)mList.get(i)).showdetails) {
                    mInfoArray.put(Constants.APK_TYPE_DESCRIBE, i);
                } else {
                    mInfoArray.put(Constants.APK_TYPE_RECOMMEND, i);
                }
            } else if (mList.get(i) instanceof AppItem) {
                appInstallSize++;
            }
        }

        // Any list without AppItem rows, even one holding InfoItems, ends on the blank view.
        if (appSize == 0 && appInstallSize == 0) {
            mView.showBlankView(false);
        }
    }

    private void showNetError() {
        mList.clear();
        mView.showBlankView(true);
    }

    @Override
    public void removeUninstallApp() {
        Context context = mView.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }

        String url = null;
        for (int i = 0; i < mList.size(); i++) {
            ListItem app = mList.get(i);
            if (!(app instanceof AppItem)) {
                continue;
            }

            if (UpdateConstants.STATE_INSTALLED.equals(((AppItem) app).state)) {
                PackageInfo packageInfo = PackageUtil
                    .getPackageInfo(context, ((AppItem) app).pkgName);
                // 被卸载
                if (packageInfo == null) {
                    url = ((AppItem) app).apkUrl;
                } else {
                    // 被降级
                    if (packageInfo.versionCode < ((AppItem) app).appVersionCode) {
                        url = ((AppItem) app).apkUrl;
                    } else {
                        continue;
                    }
                }
                // The row is removed by object, the view is told at index i, and the index is
                // rebuilt right away because every later position has moved down by one.
                mList.remove(app);
                mView.notifyItemRemove(i);
                updateUrlIndex();
                AppDownloadTaskManager.getInstance(context)
                    .deleteDownloadTask(new OsLabAppDownLoadTask(url));
                // the next item has moved into position i
                i--;
            }
        }
    }

    /**
     * Listens for install results and connectivity changes while the presenter is alive.
     */
    private class InstallCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_INSTALL_COMMIT.equals(intent.getAction())) {
                // The status is only logged; success is decided solely by the status message
                // matching the silent-install success text.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
                String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                CS.log.d("TMS_DOWNLOAD", "列表页面，安装完成，InstallReceiver status:"
                        + status + " msg:" + message + " pkg:" + packageName);
                installFinished(packageName, Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(message));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A reconnect reloads only when mList is empty, so a shown list is not replaced.
                if (NetworkUtil.isConnected(context) && mList.size() <= 0) {
                    loadData();
                }
            }

        }
    }

    /**
     * Marks the row of a finished install as installed or failed; nothing happens for an empty
     * package name or when the view's Context is not a live Activity.
     */
    private void installFinished(String packageName, boolean isSuccess) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Context context = mView.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }

        // The last row with this package wins; with no match url stays null, get(null) on the
        // HashMap returns null and the method returns.
        String url = null;
        for (ListItem item : mList) {
            if (item instanceof AppItem && packageName.equals(((AppItem) item).pkgName)) {
                url = ((AppItem) item).apkUrl;
            }
        }
        Integer position = mUrlIndex.get(url);
        if (position == null || mList.size() == 0) {
            return;
        }

        if (mList.get(position) instanceof AppItem) {
            AppItem app = (AppItem) mList.get(position);
            // A row already installed keeps its state but is still refreshed.
            if (!UpdateConstants.STATE_INSTALLED.equals(app.state)) {
                if (isSuccess) {
                    app.state = UpdateConstants.STATE_INSTALLED;
                } else {
                    app.state = UpdateConstants.STATE_FAILED;
                    app.errorType = Constants.ERROR_INSTALL;

                    ToastUtil.showLongToast(R.string.install_fail);
                }
            }
            mView.notifyItemChanged(position, 3);
        }
    }

    private void updateInfoItem(int type) {
        int infoPosition = mInfoArray.get(type);
        InfoItem info = (InfoItem) mList.get(infoPosition);
        info.count--;
        if (info.count == 0) {
            mList.remove(infoPosition);
            mView.notifyItemRemove(infoPosition);
            updateUrlIndex();
        } else {
            mView.notifyItemChanged(infoPosition, 2);
        }
    }


    @Override
    public boolean canUpdateAll() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem app = (AppItem) mList.get(i);
                if (app.type != Constants.APK_TYPE_UPDATE) {
                    continue;
                }
                if (UpdateConstants.STATE_INITIAL.equals(app.state)
                        || UpdateConstants.STATE_PAUSED.equals(app.state)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void pauseAll() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem appItem = (AppItem) mList.get(i);
                if (UpdateConstants.STATE_WAITING.equals(appItem.state)
                        || UpdateConstants.STATE_DOWNLOADING.equals(appItem.state)) {

                    appItem.state = UpdateConstants.STATE_PAUSED;
                    pauseDownload(appItem);

                    OsLabAppDownLoadTask task = new OsLabAppDownLoadTask(appItem.apkUrl);
                    task.downloadState = DownloadState.PAUSE;
                    mRepository.updateAppItemState(task);
                }
            }
        }
    }

    @Override
    public boolean isEditable() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof AppItem) {
                AppItem appItem = (AppItem) mList.get(i);
                if (UpdateConstants.STATE_WAITING.equals(appItem.state)
                        || UpdateConstants.STATE_DOWNLOADING.equals(appItem.state)
                        || UpdateConstants.STATE_PAUSED.equals(appItem.state)
                        || UpdateConstants.STATE_FAILED.equals(appItem.state)) {

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void trackAppListEvent(TrackerOsLab.TID tid, AppItem appItem) {
        if (tid != null) {
            if (appItem != null) {
                OsLabTrackBean trackBean = new OsLabTrackBean(
                        appItem.pkgName, appItem.appVersionCode, appItem.type, appItem.state);
                trackBean.setPageId("ol_main");
                TrackerOsLab.trackCommon(tid, trackBean);
            } else {
                OsLabTrackBean trackBean = new OsLabTrackBean(200002, -1);
                trackBean.setPageId("ol_main");
                TrackerOsLab.trackClick(tid, trackBean);
            }
        }
    }

    /**
     * Sends the enter event and an opening page-view with end time 0, then keeps the start time
     * and type for the closing event in onDestroy.
     */
    public void trackAppEvent(int type) {
        OsLabTrackBean trackBean = new OsLabTrackBean(200002, type);
        trackBean.setPageId("ol_main");
        TrackerOsLab.trackCommon(TrackerOsLab.TID.TMS_OSLAB_ENTER, trackBean);
        psts = System.currentTimeMillis();
        this.type = type;
        OsLabTrackBean pvTrackBean = new OsLabTrackBean(psts, 0L, type);
        pvTrackBean.setPageId("ol_main");
        TrackerOsLab.trackPV(TrackerOsLab.TID.TMS_OSLAB_MAIN_PV, pvTrackBean);
    }


    @Override
    public void onDestroy() {
        mDtm.unregisterDownloadCallback(mDownloadListener);
        mView.getContext().unregisterReceiver(mInstallReceiver);
        OsLabTrackBean pvTrackBean = new OsLabTrackBean(psts, System.currentTimeMillis(), type);
        pvTrackBean.setPageId("ol_main");
        TrackerOsLab.trackPV(TrackerOsLab.TID.TMS_OSLAB_MAIN_PV, pvTrackBean);
    }
}
