/*
 * Drives the app-update detail page: it reads the stored download task or the package check for
 * the shown app, turns button clicks into start, pause, open or cancel actions, and pushes
 * progress and state back to the view. Every start goes through checkAndShowDialog, which checks
 * storage, connectivity and the mobile-data rules before startDownload hands a WAITING task to the
 * download manager. Download progress arrives through DownloadListener. Install results arrive
 * through InstallCompleteReceiver, which forwards them to the view via the static UpdateHandler.
 * registerDownloadListener must run before these callbacks are expected, and
 * unregisterDownloadListener when the page goes away.
 */
package com.transsion.appupdate.ui.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.application.GlideApp;
import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.IDownloadListener;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.reportBean.TrafficDialogClickData;
import com.transsion.appupdate.reportBean.TrafficDialogShowData;
import com.transsion.appupdate.reportBean.UserActionDLTaskData;
import com.transsion.appupdate.ui.main.AlertMobileFragment;
import com.transsion.appupdate.utils.ButtonUtil;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.TimeUtil;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.bean.SdkAppConfig;
import com.transsion.common.log.CS;
import com.transsion.core.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Every method takes its context from mView, so the view must stay usable while the presenter
 * lives; the mobile-data dialog also casts that context to Activity.
 */
class AppUpdateDetailPresenter implements AppUpdateDetailContract.Presenter {
    /**
     * INSTALL_COMPLETE_WHAT goes in Message.what while INSTALL_SUCCEEDED and INSTALL_FAILED go in
     * arg1, so sharing the value 1 causes no clash.
     */
    private static final int INSTALL_COMPLETE_WHAT = 1;
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED = 0;

    private DataRepository mRepository;
    private AppDownloadTaskManager mAdtm;
    private AppUpdateDetailContract.View mView;
    private DownloadListener mDownloadListener;
    private InstallCompleteReceiver mInstallReceiver;
    /**
     * Static so the static receiver can reach it; each new presenter replaces it, so install
     * results go to the view of the most recently created presenter.
     */
    private static UpdateHandler mUpdateHandler;

    AppUpdateDetailPresenter(AppUpdateDetailContract.View view) {
        mView = view;
        mAdtm = AppDownloadTaskManager.getInstance(mView.getContext());
        mRepository = DataRepository.getInstance(mView.getContext().getApplicationContext());
        mDownloadListener = new DownloadListener();
        mInstallReceiver = new InstallCompleteReceiver();
        // UpdateHandler calls the no-argument Handler constructor, so its messages are handled on
        // the looper of the thread that builds the presenter.
        mUpdateHandler = new UpdateHandler(mView);
    }

    @Override
    public void loadAppImage(String imgUrl, ImageView img) {
        GlideApp.with(mView.getContext())
                .load(imgUrl)
                .error(R.drawable.download_detail_app_img)
                .into(img);
    }

    @Override
    public void loadAppIcon(String imgUrl, ImageView img) {
        // Unlike loadAppImage, the same vector serves as both placeholder and error image, so an
        // icon slot is never left empty while loading.
        GlideApp.with(mView.getContext())
                .load(imgUrl)
                .placeholder(R.drawable.ic_application_vector)
                .error(R.drawable.ic_application_vector)
                .into(img);
    }

    @Override
    public void checkDownload(AppItem item) {
        // When PackageUtil.checkApkExist accepts the package and version code, the page shows full
        // progress (1 of 1) and INSTALLED without looking up any task.
        if (PackageUtil.checkApkExist(mView.getContext(), item.pkgName, item.appVersionCode)) {
            mView.updateDownloadProgress(1, 1);
            mView.updateDownloadStatus(DownloadState.INSTALLED);
        } else {
            // queryByUrl gets a probe task holding only the URL, and an empty url on the result is
            // how a missing task is detected.
            AppDownLoadTask task = mAdtm.queryByUrl(new AppDownLoadTask(item.apkUrl));
            // A task stored as INITIAL, PAUSE or FAILED is started again on page entry through
            // checkAndShowDialog with isFirstEnterByTMS set; the active states are only mirrored
            // into item.state so requestDownload can act on them.
            if (TextUtils.isEmpty(task.url)) {
                //note: no task in db
                checkAndShowDialog(item, DownloadState.INITIAL, true);
            } else {
                CS.log.d("TMS_UPDATE", "\u8be6\u60c5\u9875\u9762\uff0c\u4efb\u52a1\u5b58\u5728\uff0curl:" + item.apkUrl);
                //task in db now
                if (task.downloadState == DownloadState.INITIAL
                        || task.downloadState == DownloadState.PAUSE
                        || task.downloadState == DownloadState.FAILED) {
                    //有任务但未开始下载
                    checkAndShowDialog(item, DownloadState.INITIAL, true);
                } else if(task.downloadState == DownloadState.INSTALLING) {
                    item.state = UpdateConstants.STATE_INSTALLING;
                } else if(task.downloadState == DownloadState.DOWNLOADING) {
                    item.state = UpdateConstants.STATE_DOWNLOADING;
                } else if(task.downloadState == DownloadState.WAITING) {
                    item.state = UpdateConstants.STATE_WAITING;
                }

                // Runs for every stored task, including those just sent to checkAndShowDialog; the
                // cast narrows finishedSize to int.
                item.downloadSize = (int) task.finishedSize;
            }
        }
    }

    @Override
    public void requestDownload(AppItem item) {
        // Dropping fast repeated taps keeps one burst of taps from starting and then pausing the
        // same download.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }

        // item.state must hold the name of a DownloadState constant, since valueOf throws
        // IllegalArgumentException for any other string and NullPointerException for null.
        switch (DownloadState.valueOf(item.state)) {
            case INITIAL:
            case PAUSE:
            case FAILED:
                CS.log.d("TMS_UPDATE", "\u70b9\u51fb\u5f00\u59cb\u4e0b\u8f7d");
                trackDetailClickBtnEvent(Tracker.TID.TMS_DETAIL_CLICK_DOWNLOAD, item, UserActionDLTaskData.DOWNLOAD_STATUS_START);
                // WAITING reaches item.state only if checkAndShowDialog actually starts the
                // download; when a check fails or the dialog is declined, the item keeps its old
                // state.
                checkAndShowDialog(item, DownloadState.WAITING);
                break;
            case WAITING:
            case DOWNLOADING:
                CS.log.d("TMS_UPDATE", "\u70b9\u51fb\u6682\u505c\u4e0b\u8f7d");
                trackDetailClickBtnEvent(Tracker.TID.TMS_DETAIL_CLICK_DOWNLOAD, item, UserActionDLTaskData.DOWNLOAD_STATUS_PAUSE);
                item.state = UpdateConstants.STATE_PAUSED;
                pauseDownload(item);
                break;
            // FINISHED and INSTALLING only log, so this button never triggers installation.
            case FINISHED:
                CS.log.d("TMS_UPDATE", "\u70b9\u51fb\u5df2\u4e0b\u8f7d\u5b8c\u6210");
                break;
            case INSTALLING:
                CS.log.d("TMS_UPDATE", "\u70b9\u51fb\u6b63\u5728\u5b89\u88c5...");
                break;
            case INSTALLED:
            case OPENED:
                CS.log.d("TMS_UPDATE", "\u70b9\u51fb\u5b89\u88c5\u5b89\u88c5\u5b8c\u6210,\u6253\u5f00\u5e94\u7528");
                openApplication(item);
                break;
            default:
                break;
        }
    }

    @Override
    public void cancelDownload(AppItem item) {
        // The task is deleted and the page closed only after the user confirms; the negative
        // button has no listener, so it just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mView.getContext())
                .setMessage(R.string.confirm_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    mAdtm.deleteDownloadTask(new AppDownLoadTask(item.apkUrl));
                    mView.finishDetail();
                })
                .create();
        dialog.show();
    }

    /**
     * Clicks pass false, so the media fast-download guard applies only when checkDownload runs on
     * page entry.
     */
    private void checkAndShowDialog(AppItem item, DownloadState downloadState) {
        checkAndShowDialog(item, downloadState, false);
    }

    private void checkAndShowDialog(AppItem item, DownloadState downloadState, boolean isFirstEnterByTMS) {
        if (item == null) {
            CS.log.w("TMS_UPDATE", "download click but item is null");
            return;
        }

        //剩余空间小于5%，弹窗提醒
        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            ToastUtil.showLongToast(mView.getContext().getString(R.string.lack_space));
            return;
        }

        //check network
        if (!NetworkUtil.isConnected(mView.getContext())) {
            ToastUtil.showToast(R.string.no_network);
            return;
        }

        //network is mobile data 检查弹窗（非WiFi环境）
        if (NetworkUtil.isMobileData(mView.getContext())) {
            // Stays null when the item has no media package, which skips the guard below and both
            // media-config branches, leaving isToday or the dialog to decide.
            SdkAppConfig mediaAppConfig = null;
            //media应用配置（media拉起）
            if (!TextUtils.isEmpty(item.mediaPkgName)) {
                String mediaSign = PackageUtil.getSignWrap(mView.getContext(), item.mediaPkgName);
                mediaAppConfig = DBManager.getInstance().getSdkAppConfigByPkgName(item.mediaPkgName, mediaSign);

                // On page entry for an item with a media package, mobile data never starts a
                // download unless that app's fast-download setting equals
                // TMS_DETAIL_AUTO_DOWNLOAD_OPEN.
                if (isFirstEnterByTMS && mediaAppConfig.getFastDownload() != Constants.TMS_DETAIL_AUTO_DOWNLOAD_OPEN) {
                    CS.log.d("TMS_UPDATE", "first enter by tms, but media AUTO DOWNLOAD is CLOSE");
                    return;
                }
            }

            //非WiFi环境，弹窗提示消耗流量弹窗
            if (TimeUtil.isToday()) {
                // Branches are tried in order; for example, with isToday() false, fast download
                // not open and traffic remind equal to TMS_DETAIL_DATA_TRAFFIC_REMIND_CLOSE, the
                // third branch starts the download without a dialog and tracks
                // SHOW_STATE_MEDIA_CONFIG.
                trackTrafficRemindShow(item, TrafficDialogShowData.SHOW_STATE_AGREE);   //当天show
                // The requested state is written to the item only on paths that go on to call
                // startDownload.
                item.state = downloadState.name();
                startDownload(item);
            } else if (mediaAppConfig != null && mediaAppConfig.getFastDownload() == Constants.TMS_DETAIL_AUTO_DOWNLOAD_OPEN) {
                //今天已过，但是media自动下载开关
                CS.log.d("TMS_UPDATE", "media AUTO DOWNLOAD OPEN, skip data dialog");
                trackTrafficRemindShow(item, TrafficDialogShowData.SHOW_STATE_MEDIA_CONFIG);   //其他情况不show
                item.state = downloadState.name();
                startDownload(item);
            } else if(mediaAppConfig != null && mediaAppConfig.getTrafficRemind() == Constants.TMS_DETAIL_DATA_TRAFFIC_REMIND_CLOSE) {
                //今天已过，media自动下载关，但是消耗流量开关也关
                CS.log.d("TMS_UPDATE", "media DATA TRAFFIC REMIND CLOSE, skip data dialog");
                trackTrafficRemindShow(item, TrafficDialogShowData.SHOW_STATE_MEDIA_CONFIG);   //其他情况不show
                item.state = downloadState.name();
                startDownload(item);
            } else {
                //其他情况都得弹窗
                trackTrafficRemindShow(item, TrafficDialogShowData.SHOW_STATE_SHOW);    //非当天show
                //弹窗提醒数据流量
                AlertMobileFragment amf = new AlertMobileFragment();
                //去更新
                amf.setOnPositiveBtnListener(() -> {
                    // isToday is read again at click time, so the tracked click state reflects the
                    // moment the user agrees, not when the dialog appeared.
                    if (TimeUtil.isToday()) {
                        trackTrafficRemindClick(item, TrafficDialogClickData.CLICK_STATE_AGREE);
                    } else {
                        trackTrafficRemindClick(item, TrafficDialogClickData.CLICK_STATE_AGREE_ONCE);
                    }
                    item.state = downloadState.name();
                    startDownload(item);
                });
                //取消
                amf.setOnNegativeBtnListener(() -> {
                    // The negative button and a dismiss both track CLICK_STATE_CANCEL and leave
                    // the item and task unchanged.
                    trackTrafficRemindClick(item, TrafficDialogClickData.CLICK_STATE_CANCEL);
                });
                //弹窗取消（按Back键，或者点击窗外）
                amf.setOnCancelListener(() -> {
                    trackTrafficRemindClick(item, TrafficDialogClickData.CLICK_STATE_CANCEL);
                });

                // The cast needs the view's context to be an Activity, and the dialog goes through
                // the framework fragment manager.
                amf.show(((Activity) mView.getContext()).getFragmentManager(), "AlertMobileFragment");
            }
        } else {
            //wifi环境
            trackTrafficRemindShow(item, TrafficDialogShowData.SHOW_STATE_WIFI);
            item.state = downloadState.name();
            startDownload(item);
        }
    }

    private void openApplication(AppItem item) {
        if (item == null || TextUtils.isEmpty(item.pkgName)) {
            CS.log.e("TMS_UPDATE", "\u5e94\u7528\u6253\u5f00\u5931\u8d25, item\u6216\u8005pkgName\u4e3a\u7a7a");
            return;
        }

        // getLaunchIntentForPackage returns null when the package has no launch entry or is not
        // installed; the open event is tracked in both cases.
        Intent intent = mView.getContext().getPackageManager().getLaunchIntentForPackage(item.pkgName);
        if (intent != null) {
            // The app opens in its own task; an existing task is reset and activities above the
            // launch activity are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mView.getContext().startActivity(intent);
        } else {
            CS.log.e("TMS_UPDATE", "\u6253\u5f00\u5e94\u7528\u5931\u8d25\uff0c\u5e94\u7528\u4e0d\u5b58\u5728");
        }

        trackDetailEvent(Tracker.TID.TMS_DETAIL_CLICK_OPEN_APP, item);
    }

    private void startDownload(AppItem item) {
        // Network and storage are checked again because startDownload can run later from the
        // dialog's positive button, after conditions may have changed.
        if (!NetworkUtil.isConnected(mView.getContext())) {
            ToastUtil.showLongToast(mView.getContext().getString(R.string.no_network));
            return;
        }

        //剩余空间小于5%，弹窗提醒
        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            ToastUtil.showLongToast(mView.getContext().getString(R.string.lack_space));
            return;
        }
        // The task starts as WAITING; mediaPkgName and CID are not constructor parameters, so they
        // are set on the task before the manager receives it.
        AppDownLoadTask task = new AppDownLoadTask(item.apkUrl, item.md5, item.allSize, item.apkPath, DownloadState.WAITING, item.pkgName,
                item.appIconUrl, item.appName, item.appId, item.isSilentInstall, item.appVersionName, item.appVersionCode, item.type, item.description, item.imgUrl);
        task.mediaPkgName = item.mediaPkgName;
        task.CID = item.creativeID;
        mAdtm.startDownload(task);
        
        // Progress comes from the item's last known downloadSize, so a resumed task shows its
        // earlier progress at once; later values arrive through DownloadListener.
        mView.updateDownloadProgress(item.downloadSize, item.allSize);
        mView.updateDownloadStatus(task.downloadState);
    }

    private void pauseDownload(AppItem item) {
        // The pooled task gets only the URL, file path, MD5 and PAUSE state, and the same object
        // goes to the manager, the view and the repository.
        AppDownLoadTask task = AppDownLoadTask.obtain();
        task.url = item.apkUrl;
        task.filePath = item.apkPath;
        task.md5 = item.md5;
        task.downloadState = DownloadState.PAUSE;

        mAdtm.pauseDownloadTask(task);

        mView.updateDownloadProgress(item.downloadSize, item.allSize);
        mView.updateDownloadStatus(task.downloadState);
        mRepository.updateAppItemState(task);
    }

    @Override
    public void registerDownloadListener() {
        // Must be paired with unregisterDownloadListener; the install receiver is registered on
        // the view's context.
        mAdtm.registerDownloadCallback(mDownloadListener, AppDownLoadTask.class);

        //注册 安装完成 广播
        mView.getContext().registerReceiver(mInstallReceiver, new IntentFilter(Constants.ACTION_INSTALL_COMMIT));
    }

    @Override
    public void unregisterDownloadListener() {
        mAdtm.unregisterDownloadCallback(mDownloadListener);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second call; that case is only logged.
        try {
            mView.getContext().unregisterReceiver(mInstallReceiver);
        } catch (Exception e) {
            CS.log.e("TMS_APP", e.getMessage());
        }
    }

    /**
     * detail页面ClickEvent
     */
    @Override
    public void trackDetailEvent(Tracker.TID tid, AppItem appItem) {
        if (tid == null || appItem == null) {
            return;
        }
        UserActionDLTaskData userActionData = new UserActionDLTaskData();
        userActionData.setAppId(appItem.appId);
        userActionData.setAppVersion(appItem.appVersionCode);
        userActionData.setMediaPkgName(appItem.mediaPkgName);
        userActionData.setCreativeId(appItem.creativeID);
        Tracker.track(tid, userActionData.getBundle());
    }

    /**
     * Same fields as trackDetailEvent plus the download status, which for the detail button is
     * START or PAUSE.
     */
    private void trackDetailClickBtnEvent(Tracker.TID tid, AppItem appItem, int downloadStatus) {
        if (tid == null || appItem == null) {
            return;
        }

        UserActionDLTaskData userActionData = new UserActionDLTaskData();
        userActionData.setAppId(appItem.appId);
        userActionData.setAppVersion(appItem.appVersionCode);
        userActionData.setMediaPkgName(appItem.mediaPkgName);
        userActionData.setCreativeId(appItem.creativeID);
        userActionData.setDownloadStatus(downloadStatus);

        Tracker.track(tid, userActionData.getBundle());
    }

    /**
     * Records, through showState, which branch of checkAndShowDialog decided how the download on
     * the detail page went ahead.
     */
    private void trackTrafficRemindShow(AppItem item, int showState) {
        TrafficDialogShowData trafficDialogShowData = new TrafficDialogShowData();
        trafficDialogShowData.setAppId(item.appId);
        trafficDialogShowData.setMediaPkgName(item.mediaPkgName);
        trafficDialogShowData.setCreativeId(item.creativeID);
        trafficDialogShowData.setPage(TrafficDialogShowData.PAGE_DETAIL);
        trafficDialogShowData.setShowState(showState);
        Tracker.track(Tracker.TID.TMS_TRAFFIC_REMIND_SHOW, trafficDialogShowData.getBundle());
    }

    /**
     * Records the user's answer to the mobile-data dialog on the detail page.
     */
    private void trackTrafficRemindClick(AppItem item, int clickState) {
        TrafficDialogClickData trafficDialogClickData = new TrafficDialogClickData();
        trafficDialogClickData.setAppId(item.appId);
        trafficDialogClickData.setMediaPkgName(item.mediaPkgName);
        trafficDialogClickData.setCreativeId(item.creativeID);
        trafficDialogClickData.setPage(TrafficDialogClickData.PAGE_DETAIL);
        trafficDialogClickData.setClickState(clickState);
        Tracker.track(Tracker.TID.TMS_TRAFFIC_REMIND_CLICK, trafficDialogClickData.getBundle());
    }

    private class DownloadListener extends IDownloadListener<AppDownLoadTask> {
        @Override
        public void updateDownloadStatus(AppDownLoadTask task) {
            // Only tasks whose URL equals the shown app's detail URL update the view; task.url
            // must be non-null for this check.
            if (task.url.equals(mView.getDetailUrl())) {
                CS.log.d("TMS_UPDATE", "\u4e0b\u8f7d\u72b6\u6001 " + task.downloadState.name()
                        + "  " + task.finishedSize + "/" + task.totalSize);
                mView.updateDownloadProgress(task.finishedSize, task.totalSize);
                mView.updateDownloadStatus(task.downloadState);

                // A failure shows a toast in addition to the FAILED state on the view.
                if (DownloadState.FAILED.equals(task.downloadState)) {
                    ToastUtil.showToast(R.string.download_fail);
                }
            }
        }
    }

    public static class InstallCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // status is only logged; success depends solely on the status message equalling
            // SILENT_INSTALL_SUCCEEDED_MSG, so a missing message counts as failure.
            int status = intent.getIntExtra(
                    PackageInstaller.EXTRA_STATUS,
                    0
            );

            String msg = intent.getStringExtra(
                    PackageInstaller.EXTRA_STATUS_MESSAGE
            );
            String pkg = intent.getStringExtra(
                    PackageInstaller.EXTRA_PACKAGE_NAME
            );

            CS.log.d("TMS_DOWNLOAD", "\u8be6\u60c5\u9875\u9762\uff0c\u5b89\u88c5\u5b8c\u6210\uff0cInstallReceiver status:" + status + " msg:" + msg + " pkg:" + pkg);

            Message message = Message.obtain();
            message.what = INSTALL_COMPLETE_WHAT;
            message.arg1 = Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(msg) ? INSTALL_SUCCEEDED : INSTALL_FAILED;
            message.obj = pkg;
            // The receiver is static and has no presenter reference, so the result goes through
            // the shared handler as a message: what identifies it, arg1 holds the outcome and obj
            // the package, which the handler matches against the page's app.
            mUpdateHandler.sendMessage(message);
        }
    }

    /**
     * Holds the view weakly so the static handler, which can outlive the presenter, does not keep
     * a closed page in memory.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<AppUpdateDetailContract.View> mUpdateView;

        UpdateHandler(AppUpdateDetailContract.View view) {
            mUpdateView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == INSTALL_COMPLETE_WHAT) {
                AppUpdateDetailContract.View view = mUpdateView.get();
                // The view may already be collected, or show another app; the result is then dropped.
                if (view != null && TextUtils.equals((String) msg.obj, view.getDetailPkgName())) {
                    //notify UI
                    if (msg.arg1 == INSTALL_SUCCEEDED) {
                        // Success shows full progress and INSTALLED, the same display
                        // checkDownload uses for a package that already passes the check.
                        view.updateDownloadProgress(1, 1);
                        view.updateDownloadStatus(DownloadState.INSTALLED);
                    } else if (msg.arg1 == INSTALL_FAILED) {
                        // Failure marks the page FAILED and shows a toast; the receiver only sends
                        // the two arg1 values handled here.
                        view.updateDownloadStatus(DownloadState.FAILED);
                        ToastUtil.showLongToast(R.string.install_fail);
                    }
                }
            }
        }
    }

}
