/*
 * Drives the detail page for one app: it turns the page's button taps into download, pause, cancel
 * or open actions, and turns download-manager callbacks and install broadcasts back into progress
 * and status on the view. A download starts only after the storage, network and mobile-data checks
 * in checkAndShowDialog pass, and then goes to the shared AppDownloadTaskManager.
 * registerDownloadListener and unregisterDownloadListener work as a pair, so the listener and
 * install receiver are attached only between those calls. Install results arrive on a broadcast
 * receiver and reach the view through a Handler that holds it weakly, while page-view tracking
 * pairs trackDetailEvent with onDestroy through a shared start time.
 */
package com.transsion.appupdate.oslabui.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.transsion.appupdate.R;
import com.transsion.appupdate.application.GlideApp;
import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.IDownloadListener;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.oslabui.TrackerOsLab;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.ui.main.AlertMobileFragment;
import com.transsion.appupdate.utils.AiMessageUtil;
import com.transsion.appupdate.utils.ButtonUtil;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.TimeUtil;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ToastUtil;

import java.lang.ref.WeakReference;

class OsLabAppUpdateDetailPresenter implements OsLabAppUpdateDetailContract.Presenter {

    /**
     * Message.what for an install result; the two values below go in arg1, so INSTALL_SUCCEEDED
     * sharing the number 1 with it does not clash.
     */
    private static final int INSTALL_COMPLETE_WHAT = 1;
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED = 0;
    private OsLabAppUpdateDetailContract.View mView;
    private AppDownloadTaskManager mDtm;
    private InstallCompleteReceiver mInstallReceiver;
    private DownloadListener mDownloadListener;
    private DataRepository mRepository;
    /**
     * Each presenter's own, so its receiver posts results to the page it belongs to.
     */
    private OsLabAppUpdateDetailPresenter.UpdateHandler mUpdateHandler;
    /**
     * Package shown by this page; InstallCompleteReceiver ignores broadcasts whose package name
     * differs from it.
     */
    private String mPkgName = "";
    /**
     * Start time of the page view, set by trackDetailEvent and sent again with the end time by
     * onDestroy; it stays 0 if trackDetailEvent never ran.
     */
    private  long psts;
    /**
     * Creates the listener, receiver and handler up front but attaches none of them;
     * registerDownloadListener does that.
     */
    OsLabAppUpdateDetailPresenter(OsLabAppUpdateDetailContract.View view, String pkgName) {
        mView = view;
        mDtm = AppDownloadTaskManager.getInstance(mView.getContext());
        mPkgName = pkgName;
        mRepository = DataRepository.getInstance(mView.getContext().getApplicationContext());
        mDownloadListener = new DownloadListener();
        mInstallReceiver = new InstallCompleteReceiver();
        mUpdateHandler = new OsLabAppUpdateDetailPresenter.UpdateHandler(mView);
    }

    /**
     * Only an error fallback is set here, whereas loadAppIcon also shows a placeholder while the
     * image loads.
     */
    @Override
    public void loadAppImage(String imgUrl,ImageView img) {
        GlideApp.with(mView.getContext())
                .load(imgUrl)
                .error(R.drawable.download_detail_app_img)
                .into(img);
    }

    @Override
    public void loadAppIcon(String imgUrl,ImageView img) {
        GlideApp.with(mView.getContext())
                .load(imgUrl)
                .placeholder(R.drawable.ic_application_vector)
                .error(R.drawable.ic_application_vector)
                .into(img);
    }

    /**
     * Syncs the item with any existing task for its apk URL. Example: a task in PAUSE leads to
     * checkAndShowDialog with INITIAL and no red-count refresh, so passing checks set item.state
     * to "INITIAL" and restart the download, while a DOWNLOADING task only sets item.state to
     * STATE_DOWNLOADING.
     */
    @Override
    public void checkDownload(AppItem item) {
        // The probe task carries only the URL; an empty url on the returned task is how a missing
        // task is told apart.
        OsLabAppDownLoadTask task = mDtm.queryByUrl(new OsLabAppDownLoadTask(item.apkUrl));

        // 若任务不存在，从初始状态开始下载并刷新红点
        if(TextUtils.isEmpty(task.url)){
            checkAndShowDialog(item,DownloadState.INITIAL,true);
            return;
        }

        CS.log.d("TMS_UPDATE", "详情页面，任务存在，url:" + item.apkUrl);
        // 若任务已存在，按任务状态更新页面状态，暂停或失败时继续下载
        if (task.downloadState == DownloadState.INITIAL) {
            checkAndShowDialog(item,DownloadState.INITIAL,true);
        }else if(task.downloadState == DownloadState.PAUSE ||
                task.downloadState == DownloadState.FAILED){
            checkAndShowDialog(item,DownloadState.INITIAL,false);
        }else if(task.downloadState == DownloadState.INSTALLING){
            item.state = UpdateConstants.STATE_INSTALLING;
        }else if(task.downloadState == DownloadState.DOWNLOADING){
            item.state = UpdateConstants.STATE_DOWNLOADING;
        }else if(task.downloadState == DownloadState.WAITING){
            item.state = UpdateConstants.STATE_WAITING;
        }
        // Runs for every existing state, narrowing the task's finished size into the item's int
        // field.
        item.downloadSize = (int) task.finishedSize;
    }

    @Override
    public void requestDownload(AppItem appItem) {
        // A quick second tap is dropped; otherwise it would act on the state the first tap just
        // set, for example starting and then pausing.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        // appItem.state must hold the name of a DownloadState constant, or valueOf throws
        // IllegalArgumentException.
        switch (DownloadState.valueOf(appItem.state)) {
            case INITIAL: //初始状态，点击开始下载
                CS.log.d("TMS_UPDATE", "点击开始下载");
                // WAITING becomes item.state once the checks pass; only a start from INITIAL also
                // refreshes the red count, PAUSE and FAILED do not.
                checkAndShowDialog(appItem,DownloadState.WAITING,true);
                break;
            case PAUSE: //继续下载
            case FAILED:
                CS.log.d("TMS_UPDATE", "点击开始下载");
                checkAndShowDialog(appItem,DownloadState.WAITING,false);
                break;
            case WAITING: //暂停下载
            case DOWNLOADING:
                CS.log.d("TMS_UPDATE", "点击暂停下载");
                // Set before pauseDownload, which reads only the URL, path, md5 and sizes from the
                // item.
                appItem.state = UpdateConstants.STATE_PAUSED;
                pauseDownload(appItem);
                break;
            case FINISHED:  //下载完成
                CS.log.d("TMS_UPDATE", "点击已下载完成");
                break;
            case INSTALLING: //正在安装
                CS.log.d("TMS_UPDATE", "点击正在安装...");
                break;
            case INSTALLED:
            case OPENED: //已安装或已打开，点击打开
                CS.log.d("TMS_UPDATE", "点击安装安装完成,打开应用");
                openApplication(appItem);
                break;
            default:
                break;
        }
    }
    /**
     * Deletes the task only after the user confirms; the cancel button has no listener and just
     * closes the dialog, while a confirmed delete also closes the page.
     */
    @Override
    public void cancelDownload(AppItem item) {
        AlertDialog dialog = new AlertDialog.Builder(mView.getContext())
                .setMessage(R.string.confirm_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    mDtm.deleteDownloadTask(new OsLabAppDownLoadTask(item.apkUrl));
                    mView.finishDetail();
                })
                .create();
        dialog.show();
    }
    /**
     * 检查存储空间与网络，移动数据下必要时弹窗确认后开始下载
     * isRefreshRedCount 下载开始后是否刷新红点
     */
    private void checkAndShowDialog(AppItem item, DownloadState state, boolean isRefreshRedCount) {
        // Each failing check returns with only a toast, leaving item.state unchanged and nothing
        // started.
        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            ToastUtil.showLongToast(mView.getContext().getString(R.string.lack_space));
            return;
        }
        if (!NetworkUtil.isConnected(mView.getContext())) {
            ToastUtil.showToast(R.string.no_network);
            return;
        }

        // On mobile data the download starts directly when TimeUtil.isToday() is true; otherwise
        // it waits for the positive button of AlertMobileFragment, and dismissing that dialog
        // starts nothing.
        if (NetworkUtil.isMobileData(mView.getContext())) {
            if (TimeUtil.isToday()) {
                item.state = state.name();
                startDownload(item,isRefreshRedCount);
            } else {
                AlertMobileFragment amf = new AlertMobileFragment();
                amf.setOnPositiveBtnListener(() -> {
                    item.state = state.name();
                    startDownload(item,isRefreshRedCount);
                });
                // The view's context is cast to Activity, so this branch needs the view to be
                // backed by an Activity.
                amf.show(((Activity) (mView.getContext())).getFragmentManager(), "AlertMobileFragment");
            }
        } else {
            item.state = state.name();
            startDownload(item,isRefreshRedCount);
        }
    }

    /**
     * Tries the package's launch intent first; if there is none it shows a toast, then checks
     * whether the app is disabled and, if it is not, sends a view intent on an oslab URI built
     * from the package name.
     */
    private void openApplication(AppItem item) {
        if (item == null || TextUtils.isEmpty(item.pkgName)) {
            CS.log.e("TMS_UPDATE", "应用打开失败, item或者pkgName为空");
            return;
        }
        Intent i = mView.getContext().getPackageManager().getLaunchIntentForPackage(item.pkgName);
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mView.getContext().startActivity(i);
            OsLabTrackBean osLabTrackBean = new OsLabTrackBean(item.appVersionCode, item.pkgName, item.type);
            osLabTrackBean.setPageId("ol_carddetail");
            TrackerOsLab.trackClick(TrackerOsLab.TID.TMS_OSLAB_OPEN_APP_DETAIL, osLabTrackBean);
            return;
        }

        CS.log.e("TMS_UPDATE", "打开应用失败，应用不存在");
        ToastUtil.showToast(R.string.lab_app_remove);
        //跳转失败时则尝试跳转远程app
        try {
            PackageManager pm = mView.getContext().getApplicationContext().getPackageManager();
            // getApplicationEnabledSetting throws IllegalArgumentException for a package that is
            // not installed; the catch below turns that, and a URI no activity handles, into the
            // unavailable toast.
            int enabledSetting = pm.getApplicationEnabledSetting(item.pkgName);
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) { //app disabled
                Toast.makeText(mView.getContext(), R.string.unavailable_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setData(Uri.parse("oslab://" + item.pkgName + "/open"));
            mView.getContext().startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mView.getContext(), R.string.unavailable_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a full task from the item, always in WAITING whatever item.state holds, hands it to
     * the manager, reports progress and the task's state to the view, then tracks the click.
     */
    private void startDownload(AppItem item, boolean isRefreshRedCount) {
        OsLabAppDownLoadTask task = new OsLabAppDownLoadTask(item.apkUrl, item.md5,
                item.allSize, item.apkPath,
                DownloadState.WAITING, item.pkgName,
                item.appIconUrl, item.appName, item.appId, item.isSilentInstall, item.appVersionName, item.appVersionCode, item.type, item.description, item.imgUrl);
        mDtm.startDownload(task);
        mView.updateDownloadProgress(item.downloadSize, item.allSize);
        mView.updateDownloadStatus(task.downloadState);

        OsLabTrackBean osLabTrackBean = new OsLabTrackBean(item.appVersionCode, item.pkgName, item.type);
        osLabTrackBean.setPageId("ol_carddetail");
        TrackerOsLab.trackClick(TrackerOsLab.TID.TMS_OSLAB_CLICKDOWNLOAD_DETAIL, osLabTrackBean);


        // When true, asks the repository for the current count, sets the launcher badge to it, and
        // also hides the tip badge once the count reaches zero.
        if(isRefreshRedCount){
            String activityClassName = "com.transsion.appupdate.oslabui.OsLabActivity";
            String packageName = "com.transsion.appupdate";
            // Unlike the field, this one is built from CoreUtil's application context.
            DataRepository repository = DataRepository.getInstance(CoreUtil.getContext().getApplicationContext());
            repository.loadOsLabRedCount(redCount -> {
                CS.log.d("TMS_MEDIA", "OsLabAppUpdateMedia  redCount=  " +redCount);
                AiMessageUtil.setChangeBadge(CoreUtil.getContext(),packageName, activityClassName,redCount);

                if (redCount == 0)
                    AiMessageUtil.setTipBadge(CoreUtil.getContext(),packageName, activityClassName,AiMessageUtil.TIP_FLAG_HIDE);
            });

        }
    }

    /**
     * Uses a task from OsLabAppDownLoadTask.obtain() carrying only the identifying fields and
     * PAUSE, asks the manager to pause it, updates the view, and writes the state through
     * mRepository.
     */
    private void pauseDownload(AppItem item) {
        OsLabAppDownLoadTask task = OsLabAppDownLoadTask.obtain();
        task.url = item.apkUrl;
        task.filePath = item.apkPath;
        task.md5 = item.md5;
        task.downloadState = DownloadState.PAUSE;
        mDtm.pauseDownloadTask(task);
        mView.updateDownloadProgress(item.downloadSize, item.allSize);
        mView.updateDownloadStatus(task.downloadState);
        mRepository.updateAppItemState(task);
    }

    /**
     * Listens only for OsLabAppDownLoadTask updates and the install-commit broadcast; pair each
     * call with unregisterDownloadListener, since unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    @Override
    public void registerDownloadListener() {
        mDtm.registerDownloadCallback(mDownloadListener, OsLabAppDownLoadTask.class);
        mView.getContext().registerReceiver(mInstallReceiver, new IntentFilter(Constants.ACTION_INSTALL_COMMIT));
    }

    @Override
    public void unregisterDownloadListener() {
        mDtm.unregisterDownloadCallback(mDownloadListener);
        mView.getContext().unregisterReceiver(mInstallReceiver);
    }

    /**
     * Records the page-view start with an end time of 0; onDestroy sends the same event id with
     * the real end time.
     */
    @Override
    public void trackDetailEvent() {
        psts = System.currentTimeMillis();
        OsLabTrackBean osLabTrackBean = new OsLabTrackBean(psts, 0L, -1);
        osLabTrackBean.setPageId("ol_carddetail");
        TrackerOsLab.trackPV(TrackerOsLab.TID.TMS_OSLAB_DETAIL_PV, osLabTrackBean);
    }

    @Override
    public void onDestroy() {
        OsLabTrackBean osLabTrackBean = new OsLabTrackBean(psts, System.currentTimeMillis(), -1);
        osLabTrackBean.setPageId("ol_carddetail");
        TrackerOsLab.trackPV(TrackerOsLab.TID.TMS_OSLAB_DETAIL_PV, osLabTrackBean);
    }


    /**
     * Receives updates for every task of this type, so it forwards only those whose URL matches
     * the page's detail URL, and adds a toast when the state is FAILED.
     */
    private class DownloadListener extends IDownloadListener<OsLabAppDownLoadTask> {
        @Override
        public void updateDownloadStatus(OsLabAppDownLoadTask task) {
            if (task.url.equals(mView.getDetailUrl())) {
                CS.log.d("TMS_UPDATE",
                        "下载状态 " + task.downloadState.name()
                                + "  " + task.finishedSize + "/" + task.totalSize);
                mView.updateDownloadProgress(task.finishedSize, task.totalSize);
                mView.updateDownloadStatus(task.downloadState);
                if(DownloadState.FAILED.equals(task.downloadState)){
                    Toast.makeText(mView.getContext(),R.string.download_fail,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * EXTRA_STATUS is only logged; success is decided by the status message equalling
     * SILENT_INSTALL_SUCCEEDED_MSG, so any other message, null included, counts as a failure. The
     * result goes through mUpdateHandler rather than straight to the view.
     */
    public class InstallCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
            String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            String pkg = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
            if(mPkgName.equals(pkg)){
                CS.log.d("TMS_DOWNLOAD", "详情页面，安装完成，InstallReceiver status:" + status + " msg:" + msg + " pkg:" + pkg);
                Message message = Message.obtain();
                message.what = INSTALL_COMPLETE_WHAT;
                message.arg1 = Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(msg) ? INSTALL_SUCCEEDED :INSTALL_FAILED;
                mUpdateHandler.sendMessage(message);
            }
        }
    }

    /**
     * Static and holding the view through a WeakReference, so queued messages do not keep a
     * destroyed page reachable; messages arriving after the view is collected are dropped.
     */
    private static class UpdateHandler extends Handler {

        private WeakReference<OsLabAppUpdateDetailContract.View> mUpdateView;

        UpdateHandler(OsLabAppUpdateDetailContract.View view) {
            mUpdateView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == INSTALL_COMPLETE_WHAT) {
                OsLabAppUpdateDetailContract.View view = mUpdateView.get();
                if (view != null) {
                    if(msg.arg1==INSTALL_SUCCEEDED){
                        // A progress of 1 out of 1 fills the bar once installation succeeded.
                        view.updateDownloadProgress(1, 1);
                        view.updateDownloadStatus(DownloadState.INSTALLED);
                    }else if(msg.arg1==INSTALL_FAILED){
                        view.updateDownloadStatus(DownloadState.FAILED);
                        ToastUtil.showToast(R.string.install_fail);
                    }

                }
            }
        }
    }


}
