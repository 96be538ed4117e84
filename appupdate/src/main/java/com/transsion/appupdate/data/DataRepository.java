/*
 * Builds the app-update screen lists from stored download tasks and hands them to callers through
 * Callback. Each public loader reads tasks from AppDownloadTaskManager on the work() executor.
 * When the store is empty, it first syncs, then rereads the store: through the core service over
 * AIDL in multi-process mode, or through MediaManager otherwise. Tasks are mapped to AppItem,
 * filtered against the versions installed on the device via PackageUtil, grouped by apkType, and
 * most results are posted through the ui() executor. The AppDownLoadTask and OsLabAppDownLoadTask
 * pipelines run side by side, and the OsLab one adds a third group of installed items.
 */
package com.transsion.appupdate.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadHelper;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.media.IMediaCallback;
import com.transsion.appupdate.media.MediaManager;
import com.transsion.appupdate.service.ICoreDataCallback;
import com.transsion.appupdate.utils.AppExecutors;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.CoreServiceTools;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.json.Tson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class DataRepository {
    /**
     * Process-wide singleton; volatile so that the double-checked locking in getInstance publishes
     * a fully built instance to other threads.
     */
    private static volatile DataRepository sInstance = null;
    private final AppExecutors mExecutors;
    private AppDownloadTaskManager mAdtm;
    /**
     * Always the application context, so the singleton never keeps a shorter-lived context such as
     * an Activity alive.
     */
    private Context mAppContext;

    private DataRepository(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        // work() runs store and package lookups off the caller's thread; ui() is used to deliver
        // most results.
        mExecutors = AppExecutors.getInstance();
        // Cached manager used by the small task operations near the end; the loaders call
        // getInstance again each time.
        mAdtm = AppDownloadTaskManager.getInstance(mAppContext);
    }

    /**
     * The context is dereferenced only while the instance is still null, so only the first
     * caller's context is used and later arguments are ignored.
     */
    public static DataRepository getInstance(Context appContext) {
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(appContext.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 数据展示时，先从数据库加载数据，不为空，则展示到界面
     * 数据为空，请求更新数据，并将新数据保存入库
     * 再从数据库加载数据
     */
    public void loadShowList(final Callback<ArrayList<ListItem>> callback) {
        // All loading runs on the work executor, so this returns at once and the callback fires
        // later, possibly after an IPC or sync round trip.
        mExecutors.work().execute(() -> {
            //从数据库加载缓存数据
            List<AppDownLoadTask> tasks = AppDownloadTaskManager.getInstance(mAppContext).
                    getAllDownloadTask(AppDownLoadTask.obtain());
            CS.log.d("TMS_UPDATE", "数据库加载数据， "+"task："+tasks);
            // A non-empty store skips syncing entirely; no request is made in that case.
            if (tasks != null && tasks.size() > 0) {
                handlerTasks(tasks, callback);
            } else {
                //从数据库加载到的缓存数据为null
                if (CSLib.IS_MULTI_PROCESS) {
                    // Bound but without an AIDL interface, the caller gets an empty list right
                    // away rather than waiting.
                    if (CoreServiceTools.getTools().isBind()) {
                        if(CoreServiceTools.getTools().getCoreAidl()!=null){
                           requestDataFromCoreService(callback);
                        }else{
                            handlerTasks(null,callback);
                        }
                    } else {
                        // Not bound yet: the request is deferred until the core service connection
                        // reports success; on failure the caller still receives a list, which is
                        // empty.
                        CoreServiceTools.getTools().addOpenCallback(new CoreServiceTools.ICoreOpenCallback() {
                            @Override
                            public void onSuccess() {
                                requestDataFromCoreService(callback);
                            }

                            @Override
                            public void onFailed() {
                                handlerTasks(null, callback);
                            }
                        });
                    }
                } else {
                    //调用单独请求接口，获取数据
                    MediaManager.getInstance().forceSyncAppUpdate(new IMediaCallback() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            CS.log.d("TMS_UPDATE", "数据同步成功，重新加载数据库");
                            // After a successful sync the store is read again; if it is still
                            // empty the caller simply gets an empty list.
                            List<AppDownLoadTask> reTasks = AppDownloadTaskManager.getInstance(mAppContext).
                                    getAllDownloadTask(AppDownLoadTask.obtain());
                            handlerTasks(reTasks, callback);
                        }

                        @Override
                        public void onRequestFailed(String msg) {
                            CS.log.d("TMS_UPDATE", "数据同步失败");
                            handlerTasks(null, callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the request over AIDL; the reply is a JSON array whose elements are strings holding
     * serialized AppDownLoadTask objects, each added through DownloadHelper before the store is
     * reread. Every outcome, including a RemoteException when sending, ends in handlerTasks, so
     * the callback always fires.
     */
    private void requestDataFromCoreService(final Callback<ArrayList<ListItem>> callback) {
        try {
            CoreServiceTools.getTools().getCoreAidl().requestAppUpdateData(new ICoreDataCallback.Stub() {
                @Override
                public void onSuccess(String response) throws RemoteException {
                    // A null or empty response skips parsing but still rereads and shows whatever
                    // the store already holds.
                    if (!TextUtils.isEmpty(response)) {
                        JSONArray savedNewTaskJsonArray = null;
                        try {
                            savedNewTaskJsonArray = new JSONArray(response);
                            // A JSONException stops at the failing element; tasks added before it
                            // stay added, and the reload below still runs.
                            for (int i = 0; i < savedNewTaskJsonArray.length(); i++) {
                                AppDownLoadTask savedNewTask = Tson.fromJson(savedNewTaskJsonArray.getString(i), AppDownLoadTask.class);
                                DownloadHelper.getInstance().addAppDownload(savedNewTask);
                            }
                        } catch (JSONException e) {
                            CS.log.e("TMS_APP", e.getMessage());
                        }
                    }
                    CS.log.d("TMS_UPDATE", "数据同步成功，重新加载数据库");
                    List<AppDownLoadTask> reTasks = AppDownloadTaskManager.getInstance(mAppContext).
                            getAllDownloadTask(AppDownLoadTask.obtain());
                    handlerTasks(reTasks, callback);
                }

                @Override
                public void onFail(String response) throws RemoteException {
                    CS.log.d("TMS_UPDATE", "数据同步失败");
                    handlerTasks(null, callback);
                }
            });
        } catch (RemoteException e) {
            CS.log.e("TMS_APP", e.getMessage());
            handlerTasks(null, callback);
        }
    }

    /**
     * Builds the normal pipeline's list. Null tasks yield an empty list, which is still delivered.
     * Example: two updatable apps A, B and one recommendation C give [InfoItem(2, true, …), A, B,
     * InfoItem(1, false, …), C].
     */
    private void handlerTasks(List<AppDownLoadTask> tasks, final Callback<ArrayList<ListItem>> callback) {

        ArrayList<ListItem> list = new ArrayList<>();
        List<AppItem> updateItems = new ArrayList<>();
        List<AppItem> recommendItems = new ArrayList<>();
        // Each call scans the whole task list and keeps only its own apkType, so one list is split
        // into groups by three passes.
        taskToAppItem(Constants.APK_TYPE_UPDATE, tasks, updateItems);
        taskToAppItem(Constants.APK_TYPE_RECOMMEND, tasks, recommendItems);
        // New-phone recommendations join the same recommend group, so that section's header counts
        // both types.
        taskToAppItem(Constants.APK_TYPE_NEW_PHONE_RECOMMEND, tasks, recommendItems);
        // Filtering must run before the sizes are taken, because the InfoItem headers carry the
        // counts left after removal.
        checkUpdateAndRecommendApk(updateItems, recommendItems);
        int updateCount = updateItems.size();
        // A section and its header are left out entirely when it has no items.
        if (updateCount > 0) {
            list.add(new InfoItem(updateCount, true, false,false));
            list.addAll(updateItems);
        }
        int recommendCount = recommendItems.size();
        if (recommendCount > 0) {
            list.add(new InfoItem(recommendCount, false, false,false));
            list.addAll(recommendItems);
        }
        // The list is built on the calling thread, a worker or a callback thread; only delivery is
        // posted to ui().
        mExecutors.ui().execute(() -> {
            if (callback != null) {
                callback.onCallback(list);
            }
        });
    }

    /**
     * Filters both groups in place against the installed versions. Removals are collected first
     * and applied with removeAll afterwards, because removing inside a for-each over the same list
     * would throw ConcurrentModificationException.
     */
    private void checkUpdateAndRecommendApk(List<AppItem> updateItems, List<AppItem> recommendItems) {
        List<AppItem> removeUpdateItems = new ArrayList<>();
        List<AppItem> removeRecommendItems = new ArrayList<>();
        for (AppItem item : updateItems) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(mAppContext, item.pkgName);
            // An update item stays only when the package is installed with a lower versionCode
            // than offered: installed 10 and offered 12 keeps it; not installed, or installed 12
            // or higher, drops it.
            if (packageInfo != null && packageInfo.versionCode < item.appVersionCode) {
            } else {
                removeUpdateItems.add(item);
            }
        }
        for (AppItem item : recommendItems) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(mAppContext, item.pkgName);
            // A recommendation is dropped only when the installed version already reaches the
            // offered one; apps not installed stay. For example, offered 5 and installed 5 drops
            // it.
            if (packageInfo != null && packageInfo.versionCode >= item.appVersionCode) {
                removeRecommendItems.add(item);
            }
        }
        updateItems.removeAll(removeUpdateItems);
        recommendItems.removeAll(removeRecommendItems);
        removeUpdateItems.clear();
        removeRecommendItems.clear();
    }

    /**
     * Maps every task to an AppItem but appends only those whose apkType equals the requested
     * type; null tasks leave items unchanged.
     */
    private void taskToAppItem(int apkType, List<AppDownLoadTask> tasks, List<AppItem> items) {
        if (tasks == null) {
            return;
        }
        for (AppDownLoadTask task : tasks) {
            AppItem item = new AppItem();
            item.pkgName = task.pkgName;
            item.appName = task.title;
            item.appIconUrl = task.iconUrl;
            item.appVersionName = task.appVersionName;
            item.appVersionCode = task.appVersionCode;
            item.apkUrl = task.url;
            item.apkPath = task.filePath;
            item.appInfo = null;
            // apkSize keeps totalSize as decimal text, while allSize and downloadSize hold int
            // casts of the sizes.
            item.apkSize = String.valueOf(task.totalSize);
            item.allSize = (int) task.totalSize;
            item.downloadSize = (int) task.finishedSize;
            // state holds the name of the download-state enum constant as text.
            item.state = task.downloadState.name();
            item.md5 = task.md5;
            item.type = task.apkType;
            item.appId = task.appId;
            item.description = task.description;
            item.imgUrl = task.imgUrl;
            item.isSilentInstall = true;
            item.errorType = task.downloadFailType;
            // A null or empty mediaPkgName falls back to this app's own package name.
            item.mediaPkgName = TextUtils.isEmpty(task.mediaPkgName) ? PackageUtil.getSelfPackageName(null) : task.mediaPkgName;
            item.creativeID = task.CID;
            if (task.apkType == apkType)
                items.add(item);
        }
    }

    /**
     * Same filtering rules as checkUpdateAndRecommendApk, applied to the OsLab update and
     * recommend groups.
     */
    private void checkOsLabUpdateAndRecommendApk(List<AppItem> updateItems, List<AppItem> recommendItems) {
        List<AppItem> removeUpdateItems = new ArrayList<>();
        List<AppItem> removeRecommendItems = new ArrayList<>();
        for (AppItem item : updateItems) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(mAppContext, item.pkgName);
            if (packageInfo != null && packageInfo.versionCode < item.appVersionCode) {
            } else {
                removeUpdateItems.add(item);
            }
        }
        for (AppItem item : recommendItems) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(mAppContext, item.pkgName);
            if (packageInfo != null && packageInfo.versionCode >= item.appVersionCode) {
                removeRecommendItems.add(item);
            }
        }
        updateItems.removeAll(removeUpdateItems);
        recommendItems.removeAll(removeRecommendItems);
        removeUpdateItems.clear();
        removeRecommendItems.clear();
    }

    /**
     * Keeps only items whose package is currently installed, at any version.
     */
    private void checkOsLabUpdateAndInstallItemsApk(List<AppItem> installItems) {
        List<AppItem> removeInstallItems = new ArrayList<>();
        for (AppItem item : installItems) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(mAppContext, item.pkgName);
            if (packageInfo == null) {
                removeInstallItems.add(item);
            }
        }
        installItems.removeAll(removeInstallItems);
        removeInstallItems.clear();
    }

    /**
     * Reconciles the installed group with the update group and may delete stored OsLab tasks as a
     * side effect, so calling it changes the store, not just the lists.
     */
    private void checkOsLabUpdateAndInstallItemsApk(List<AppItem> updateItems, List<AppItem> installItems) {
        List<AppItem> removeInstallItems = new ArrayList<>();
        for (AppItem item : installItems) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(mAppContext, item.pkgName);
            // This branch is taken only when the package is installed at a versionCode at least
            // the item's.
            if ((packageInfo != null && (packageInfo== null || packageInfo.versionCode >= item.appVersionCode))) {
                for (AppItem updateItem : updateItems) {
                    // Such an item is removed, and its OsLab task deleted by apkUrl, when the
                    // update group offers the same package at a higher versionCode. Example: item
                    // version 5, installed 5, update offering 7. If several updates match, the
                    // item enters the removal list more than once, which removeAll tolerates.
                    if (item.pkgName.equals(updateItem.pkgName) && item.appVersionCode < updateItem.appVersionCode) {
                        removeInstallItems.add(item);
                        AppDownloadTaskManager.getInstance(mAppContext).deleteDownloadTask(new OsLabAppDownLoadTask(item.apkUrl));
                    }
                }
            } else if (UpdateConstants.STATE_INSTALLING != item.state && UpdateConstants.STATE_FINISHED != item.state) {
                removeInstallItems.add(item);
            }
        }
        installItems.removeAll(removeInstallItems);
        removeInstallItems.clear();
    }

    /**
     * OsLab counterpart of loadShowList that also reads the separately stored new-feature
     * (installed) tasks. callbackPre gets an early list built only from those installed tasks
     * while a sync is pending; callback gets the final list.
     */
    public void loadShowOsAppList(final Callback<ArrayList<ListItem>> callback, final Callback<ArrayList<ListItem>> callbackPre) {
        mExecutors.work().execute(() -> {
            List<OsLabAppDownLoadTask> tasks = AppDownloadTaskManager.getInstance(mAppContext)
                    .getAllDownloadTask(OsLabAppDownLoadTask.obtain());
            List<OsLabAppDownLoadTask> reNewTasks = AppDownloadTaskManager.getInstance(mAppContext)
                    .getAllNewFeatureDownloadTask(OsLabAppDownLoadTask.obtain());
            CS.log.d("TMS_UPDATE", "数据库加载数据， " + "oslab task：" + tasks);
            // With stored OsLab tasks present, no sync happens and callbackPre is never called.
            if (tasks != null && tasks.size() > 0) {
                handlerOsLabAppTasks(tasks, reNewTasks, callback);
            } else {
                // callbackPre fires only when installed tasks exist, and its result is posted
                // before any result for callback.
                if (reNewTasks != null && reNewTasks.size() > 0) {
                    handlerOsLabAppTasks(null, reNewTasks, callbackPre);
                }
                // The multi-process branches mirror loadShowList, but every fallback still passes
                // reNewTasks so installed items remain visible.
                if (CSLib.IS_MULTI_PROCESS) {
                    if (CoreServiceTools.getTools().isBind()) {
                        if (CoreServiceTools.getTools().getCoreAidl() != null) {
                            // The reNewTasks read before the request are handed along for use only
                            // if the request fails.
                            requestOslabDataFromCoreService(callback,reNewTasks);
                        } else {
                            handlerOsLabAppTasks(null, reNewTasks, callback);
                        }
                    } else {
                        // The request waits for the core service connection; a failed connection
                        // delivers the installed items alone.
                        CoreServiceTools.getTools().addOpenCallback(new CoreServiceTools.ICoreOpenCallback() {
                            @Override
                            public void onSuccess() {
                                requestOslabDataFromCoreService(callback,reNewTasks);
                            }

                            @Override
                            public void onFailed() {
                                handlerOsLabAppTasks(null, reNewTasks, callback);
                            }
                        });
                    }
                } else {
                    //调用单独请求接口，获取数据
                    MediaManager.getInstance().forceSyncOsLabAppUpdate(new IMediaCallback() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            CS.log.d("TMS_UPDATE", "数据同步成功，重新加载数据库");
                            // On success both stores are reread here rather than reusing the reads
                            // made before the sync.
                            List<OsLabAppDownLoadTask> reTasks = AppDownloadTaskManager.getInstance(mAppContext)
                                    .getAllDownloadTask(OsLabAppDownLoadTask.obtain());
                            List<OsLabAppDownLoadTask> reNewTasks = AppDownloadTaskManager.getInstance(mAppContext)
                                    .getAllNewFeatureDownloadTask(OsLabAppDownLoadTask.obtain());
                            handlerOsLabAppTasks(reTasks, reNewTasks, callback);
                        }

                        @Override
                        public void onRequestFailed(String msg) {
                            CS.log.d("TMS_UPDATE", "数据同步失败");
                            // On failure the earlier reNewTasks are used, so the list still shows
                            // installed items.
                            handlerOsLabAppTasks(null, reNewTasks, callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * Counts OsLab items in the initial state across the update, recommend and installed groups,
     * after the same filtering as handlerOsLabAppTasks. The callback runs on the worker thread,
     * not ui(), and is not called at all when no OsLab tasks are stored.
     */
    public void loadOsLabRedCount(final Callback<Integer> callback) {
        mExecutors.work().execute(() -> {
            List<OsLabAppDownLoadTask> tasks = AppDownloadTaskManager.getInstance(mAppContext)
                    .getAllDownloadTask(OsLabAppDownLoadTask.obtain());
            List<OsLabAppDownLoadTask> reNewTasks = AppDownloadTaskManager.getInstance(mAppContext)
                    .getAllNewFeatureDownloadTask(OsLabAppDownLoadTask.obtain());
            if (tasks != null && tasks.size() > 0) {
                final ArrayList<AppItem> list = new ArrayList<>();
                List<AppItem> updateItems = new ArrayList<>();
                List<AppItem> recommendItems = new ArrayList<>();
                // reNewTasks may be null; taskToOsLabOtherAppItem then leaves installItems empty.
                List<AppItem> installItems = new ArrayList<>();
                taskToOsLabAppItem(Constants.APK_TYPE_UPDATE, tasks, updateItems);
                taskToOsLabAppItem(Constants.APK_TYPE_RECOMMEND, tasks, recommendItems);
                taskToOsLabOtherAppItem(Constants.APK_TYPE_INSTALLED, reNewTasks, installItems);
                checkOsLabUpdateAndRecommendApk(updateItems, recommendItems);
                // This call may delete stored tasks, so merely computing the count can change the
                // store.
                checkOsLabUpdateAndInstallItemsApk(updateItems, installItems);
                int redCount = 0;
                int updateCount = updateItems.size();
                if (updateCount > 0) {
                    list.addAll(updateItems);
                }
                int recommendCount = recommendItems.size();
                if (recommendCount > 0) {
                    list.addAll(recommendItems);
                }
                int installItemsCount = installItems.size();
                if (installItemsCount > 0) {
                    list.addAll(installItems);
                }
                // Only items whose state equals STATE_INITIAL count; for example, three items with
                // one of them in STATE_INITIAL give 1.
                for (AppItem appItem : list) {
                    if (UpdateConstants.STATE_INITIAL.equals(appItem.state))
                        redCount++;
                }
                if (callback != null) {
                    callback.onCallback(redCount);
                }
            }
        });
    }

    /**
     * OsLab counterpart of requestDataFromCoreService; newTasks is the installed-task list read
     * before the request, used only on the failure paths.
     */
    private void requestOslabDataFromCoreService(final Callback<ArrayList<ListItem>> callback,List<OsLabAppDownLoadTask> newTasks) {
        try {
            CoreServiceTools.getTools().getCoreAidl().requestOslabAppUpdateData(new ICoreDataCallback.Stub() {
                @Override
                public void onSuccess(String response) throws RemoteException {
                    if (!TextUtils.isEmpty(response)) {
                        JSONArray savedNewTaskJsonArray = null;
                        try {
                            savedNewTaskJsonArray = new JSONArray(response);
                            for (int i = 0; i < savedNewTaskJsonArray.length(); i++) {
                                OsLabAppDownLoadTask savedNewTask = Tson.fromJson(savedNewTaskJsonArray.getString(i), OsLabAppDownLoadTask.class);
                                DownloadHelper.getInstance().addOsLabAppDownload(savedNewTask);
                            }
                        } catch (JSONException e) {
                            CS.log.e("TMS_APP", e.getMessage());
                        }
                    }
                    CS.log.d("TMS_UPDATE", "数据同步成功，重新加载数据库");
                    List<OsLabAppDownLoadTask> reTasks = AppDownloadTaskManager.getInstance(mAppContext)
                            .getAllDownloadTask(OsLabAppDownLoadTask.obtain());
                    List<OsLabAppDownLoadTask> reNewTasks = AppDownloadTaskManager.getInstance(mAppContext)
                            .getAllNewFeatureDownloadTask(OsLabAppDownLoadTask.obtain());
                    // Success rereads both OsLab stores so that newly added tasks appear in the
                    // list.
                    handlerOsLabAppTasks(reTasks, reNewTasks, callback);
                }

                @Override
                public void onFail(String response) throws RemoteException {
                    CS.log.d("TMS_UPDATE", "数据同步失败");
                    handlerOsLabAppTasks(null, newTasks, callback);
                }
            });
        } catch (RemoteException e) {
            CS.log.e("TMS_APP", e.getMessage());
            handlerOsLabAppTasks(null, newTasks, callback);
        }
    }

    /**
     * Shows only the installed group, with no update or recommend items and no sync. Either branch
     * yields the installed items, if any, followed by the trailing InfoItem.
     */
    public void loadShowOsAppInstallList(final Callback<ArrayList<ListItem>> callback) {
        mExecutors.work().execute(() -> {
            List<OsLabAppDownLoadTask> reNewTasks = AppDownloadTaskManager.getInstance(mAppContext)
                    .getAllNewFeatureDownloadTask(OsLabAppDownLoadTask.obtain());
            CS.log.d("TMS_UPDATE", "数据库加载安装成功的数据， " + "reNewTasks：" + reNewTasks);
            if (reNewTasks != null && reNewTasks.size() > 0) {
                CS.log.d("TMS_UPDATE", "重新加载已安装的数据");
                handlerOsLabAppTasks(null, reNewTasks, callback);
            } else {
                CS.log.d("TMS_UPDATE", "无安装成功数据");
                handlerOsLabAppTasks(null, null, callback);
            }
        });
    }

    /**
     * Builds the OsLab list without section headers: update items, then recommendations, then
     * installed items, then one closing InfoItem(0, false, false, true). Even with null inputs the
     * list holds that one element.
     */
    private void handlerOsLabAppTasks(List<OsLabAppDownLoadTask> tasks, List<OsLabAppDownLoadTask> newTasks, final Callback<ArrayList<ListItem>> callback) {

        ArrayList<ListItem> list = new ArrayList<>();
        List<AppItem> updateItems = new ArrayList<>();
        List<AppItem> recommendItems = new ArrayList<>();
        List<AppItem> installItems = new ArrayList<>();
        taskToOsLabAppItem(Constants.APK_TYPE_UPDATE, tasks, updateItems);
        taskToOsLabAppItem(Constants.APK_TYPE_RECOMMEND, tasks, recommendItems);
        taskToOsLabOtherAppItem(Constants.APK_TYPE_INSTALLED, newTasks, installItems);
        checkOsLabUpdateAndRecommendApk(updateItems, recommendItems);
        checkOsLabUpdateAndInstallItemsApk(updateItems, installItems);
        int updateCount = updateItems.size();
        if (updateCount > 0) {
            list.addAll(updateItems);
        }
        int recommendCount = recommendItems.size();
        if (recommendCount > 0) {
            list.addAll(recommendItems);
        }
        int installItemsCount = installItems.size();
        if (installItemsCount > 0) {
            list.addAll(installItems);
        }
        // Appended unconditionally, so callers can rely on the last element being an InfoItem.
        list.add(new InfoItem(0, false, false,true));
        mExecutors.ui().execute(() -> {
            if (callback != null) {
                callback.onCallback(list);
            }
        });
    }

    /**
     * Same mapping as taskToAppItem, except that it copies isShowRedPoint into installed and sets
     * no mediaPkgName or creativeID.
     */
    private void taskToOsLabAppItem(int apkType, List<OsLabAppDownLoadTask> tasks, List<AppItem> items) {
        if (tasks == null) {
            return;
        }
        for (OsLabAppDownLoadTask task : tasks) {
            AppItem item = new AppItem();
            item.pkgName = task.pkgName;
            item.appName = task.title;
            item.appIconUrl = task.iconUrl;
            item.appVersionName = task.appVersionName;
            item.appVersionCode = task.appVersionCode;
            item.apkUrl = task.url;
            item.apkPath = task.filePath;
            item.appInfo = null;
            item.apkSize = String.valueOf(task.totalSize);
            item.allSize = (int) task.totalSize;
            item.downloadSize = (int) task.finishedSize;
            item.state = task.downloadState.name();
            item.md5 = task.md5;
            item.type = task.apkType;
            item.appId = task.appId;
            item.description = task.description;
            item.imgUrl = task.imgUrl;
            item.isSilentInstall = true;
            item.errorType = task.downloadFailType;
            item.installed = task.isShowRedPoint;
            if (apkType == task.apkType)
                items.add(item);
        }
    }

    /**
     * Unlike taskToOsLabAppItem, apkType is ignored here: every task is added, so the whole
     * new-feature list becomes the installed group.
     */
    private void taskToOsLabOtherAppItem(int apkType, List<OsLabAppDownLoadTask> tasks, List<AppItem> items) {
        if (tasks == null) {
            return;
        }
        for (OsLabAppDownLoadTask task : tasks) {
            AppItem item = new AppItem();
            item.pkgName = task.pkgName;
            item.appName = task.title;
            item.appIconUrl = task.iconUrl;
            item.appVersionName = task.appVersionName;
            item.appVersionCode = task.appVersionCode;
            item.apkUrl = task.url;
            item.apkPath = task.filePath;
            item.appInfo = null;
            item.apkSize = String.valueOf(task.totalSize);
            item.allSize = (int) task.totalSize;
            item.downloadSize = (int) task.finishedSize;
            item.state = task.downloadState.name();
            item.md5 = task.md5;
            item.type = task.apkType;
            item.appId = task.appId;
            item.description = task.description;
            item.imgUrl = task.imgUrl;
            item.isSilentInstall = true;
            item.errorType = task.downloadFailType;
            item.installed = task.isShowRedPoint;
            items.add(item);
        }
    }

    /**
     * Fire-and-forget: the status write runs on the worker with no completion callback.
     */
    public void updateAppItemState(AppDownLoadTask task) {
        mExecutors.work().execute(() -> mAdtm.updateDownloadTaskStatus(task));
    }

    /**
     * The callback runs on the worker thread and is called without a null check, so it must be
     * non-null; the result type follows the task passed in.
     */
    public <T extends AppDownLoadTask> void queryByPkgName(final T task, final String pkgName, final Callback<T> callback) {
        mExecutors.work().execute(() -> callback.onCallback(mAdtm.queryByPkgName(task, pkgName)));
    }

    /**
     * Paused tasks come first, then failed ones, and the merged list goes to ui().
     */
    public void loadPausedAppItems(final Callback<ArrayList<AppItem>> callback) {
        mExecutors.work().execute(() -> {
            final ArrayList<AppItem> list = new ArrayList<>();
            ArrayList<AppItem> pauseList = taskToAppItem(mAdtm.getAllDownloadTaskByState(new AppDownLoadTask(), DownloadState.PAUSE));
            ArrayList<AppItem> failList = taskToAppItem(mAdtm.getAllDownloadTaskByState(new AppDownLoadTask(), DownloadState.FAILED));
            list.addAll(pauseList);
            list.addAll(failList);
            mExecutors.ui().execute(() -> {
                if (callback != null) {
                    callback.onCallback(list);
                }
            });
        });
    }

    /**
     * Maps without type filtering. Null entries are skipped, but tasks itself must be non-null.
     * Here isSilentInstall comes from the task, while type, errorType and mediaPkgName keep
     * AppItem's defaults.
     */
    private ArrayList<AppItem> taskToAppItem(List<AppDownLoadTask> tasks) {
        ArrayList<AppItem> items = new ArrayList<>();
        for (AppDownLoadTask task : tasks) {
            if (task == null) {
                continue;
            }
            AppItem item = new AppItem();
            item.pkgName = task.pkgName;
            item.appName = task.title;
            item.appIconUrl = task.iconUrl;
            item.appVersionName = task.appVersionName;
            item.appVersionCode = task.appVersionCode;
            item.apkUrl = task.url;
            item.apkPath = task.filePath;
            item.apkSize = String.valueOf(task.totalSize);
            item.allSize = (int) task.totalSize;
            item.downloadSize = (int) task.finishedSize;
            item.state = task.downloadState.name();
            item.md5 = task.md5;
            item.appId = task.appId;
            item.description = task.description;
            item.imgUrl = task.imgUrl;
            item.isSilentInstall = task.isSilentInstall;
            items.add(item);
        }
        return items;
    }

    /**
     * Deletes one task per URL, then always reports true; an empty list reports true at once. urls
     * must be non-null.
     */
    public void deleteDownloadTasks(final ArrayList<String> urls, final Callback<Boolean> callback) {
        mExecutors.work().execute(() -> {
            for (String url : urls) {
                mAdtm.deleteDownloadTask(new AppDownLoadTask(url));
            }
            mExecutors.ui().execute(() -> {
                if (callback != null) {
                    callback.onCallback(true);
                }
            });
        });
    }

    /**
     * OsLab twin of loadPausedAppItems: paused tasks, then failed ones.
     */
    public void loadPausedOsLabAppItems(final Callback<ArrayList<AppItem>> callback) {
        mExecutors.work().execute(() -> {
            final ArrayList<AppItem> list = new ArrayList<>();
            ArrayList<AppItem> pauseList = taskToOsLabAppItem(mAdtm.getOsLabAllDownloadTaskByState(new OsLabAppDownLoadTask(), DownloadState.PAUSE));
            ArrayList<AppItem> failList = taskToOsLabAppItem(mAdtm.getOsLabAllDownloadTaskByState(new OsLabAppDownLoadTask(), DownloadState.FAILED));
            list.addAll(pauseList);
            list.addAll(failList);
            mExecutors.ui().execute(() -> {
                if (callback != null) {
                    callback.onCallback(list);
                }
            });
        });
    }

    /**
     * Same mapping as taskToAppItem(List), applied to OsLab tasks.
     */
    private ArrayList<AppItem> taskToOsLabAppItem(List<OsLabAppDownLoadTask> tasks) {
        ArrayList<AppItem> items = new ArrayList<>();
        for (OsLabAppDownLoadTask task : tasks) {
            if (task == null) {
                continue;
            }
            AppItem item = new AppItem();
            item.pkgName = task.pkgName;
            item.appName = task.title;
            item.appIconUrl = task.iconUrl;
            item.appVersionName = task.appVersionName;
            item.appVersionCode = task.appVersionCode;
            item.apkUrl = task.url;
            item.apkPath = task.filePath;
            item.apkSize = String.valueOf(task.totalSize);
            item.allSize = (int) task.totalSize;
            item.downloadSize = (int) task.finishedSize;
            item.state = task.downloadState.name();
            item.md5 = task.md5;
            item.appId = task.appId;
            item.description = task.description;
            item.imgUrl = task.imgUrl;
            item.isSilentInstall = task.isSilentInstall;
            items.add(item);
        }
        return items;
    }

    /**
     * OsLab twin of deleteDownloadTasks, building an OsLabAppDownLoadTask key from each URL.
     */
    public void oslabDeleteDownloadTasks(final ArrayList<String> urls, final Callback<Boolean> callback) {
        mExecutors.work().execute(() -> {
            for (String url : urls) {
                mAdtm.deleteDownloadTask(new OsLabAppDownLoadTask(url));
            }
            mExecutors.ui().execute(() -> {
                if (callback != null) {
                    callback.onCallback(true);
                }
            });
        });
    }
}
