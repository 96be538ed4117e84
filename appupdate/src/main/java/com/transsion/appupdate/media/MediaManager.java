/*
 * Starts the sync of the config, creative and app update media and decides their order. syncMedia
 * checks network and storage first. It then either runs all media together when TMS is already
 * open, or runs the config sync first and starts the others only if its success leaves TMS open.
 * The two force methods clear a stored last-sync time and run one app update medium on the main
 * looper; when TMS is closed, they also go through config first.
 */
package com.transsion.appupdate.media;

import android.os.Handler;
import android.os.Looper;

import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.utils.AppExecutors;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.CoreUtil;

/**
 * desc   : 各媒介管理
 */
public class MediaManager {

    private static MediaManager mediaManager = null;

    /**
     * Lazily created on the first call; later calls return the same instance.
     */
    public static MediaManager getInstance() {
        if (null == mediaManager) {
            mediaManager = new MediaManager();
        }
        return mediaManager;
    }


    /**
     * 执行当前媒介
     */
    public void syncMedia() {
        // With no network or too little free storage, nothing runs and the call simply returns.
        if (!NetworkUtil.isConnected(CoreUtil.getContext())) {
            CS.log.v("TMS_MEDIA", "syncMedia() -> NO Network !!!");
            return;
        }

        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            CS.log.d("TMS_MEDIA", "syncMedia() -> lack of space");
            return;
        }

        // When TMS is already open, all media start at once with no callback. The OS lab medium
        // joins only when CSLib.OS_LAB is set.
        if (ConfigInfoManager.getInstance().isTmsOpen()) {
            ConfigMedia.getInstance().syncData(null);
            CreativeMedia.getInstance().syncData(null);
            //  App升级媒介同步
            AppUpdateMedia.getInstance().syncData(null);
            if (CSLib.OS_LAB) {
                OsLabAppUpdateMedia.getInstance().syncData(null);
            }
        } else {
            // With TMS closed, only the config sync runs first. Its success may open TMS, and only
            // then are the other media started on the UI executor. A config failure is ignored, so
            // nothing else runs until the next syncMedia call.
            ConfigMedia.getInstance().syncData(new IMediaCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    if (ConfigInfoManager.getInstance().isTmsOpen()) {
                        AppExecutors.getInstance().ui().execute(new Runnable() {
                            @Override
                            public void run() {
                                CreativeMedia.getInstance().syncData(null);
                                AppUpdateMedia.getInstance().syncData(null);
                                if (CSLib.OS_LAB) {
                                    OsLabAppUpdateMedia.getInstance().syncData(null);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRequestFailed(String error) {

                }
            });
        }
    }

    /**
     * Unlike syncMedia, this skips the network and storage checks. It zeroes APP_UPDATE_LAST_TIME
     * before syncing. When TMS is closed, it also zeroes CONFIG_LAST_TIME so that the config sync
     * runs first.
     */
    public void forceSyncAppUpdate(final IMediaCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ConfigInfoManager.getInstance().isTmsOpen()) {
                    SpUtil.getSP().putLong("APP_UPDATE_LAST_TIME", 0L);
                    AppUpdateMedia.getInstance().syncData(callback);
                } else {
                    SpUtil.getSP().putLong("CONFIG_LAST_TIME", 0L);
                    ConfigMedia.getInstance().syncData(new IMediaCallback() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            if (ConfigInfoManager.getInstance().isTmsOpen()) {
                                SpUtil.getSP().putLong("APP_UPDATE_LAST_TIME", 0L);
                                AppUpdateMedia.getInstance().syncData(callback);
                            } else if (null != callback) {
                                callback.onRequestFailed("TMS IS NOT OPEN");
                            }
                        }

                        @Override
                        public void onRequestFailed(String error) {
                            if (null != callback) {
                                callback.onRequestFailed("TMS IS NOT OPEN");
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * The same flow for the OS lab medium with its own timestamp key; unlike syncMedia, it is not
     * gated on CSLib.OS_LAB.
     */
    public void forceSyncOsLabAppUpdate(final IMediaCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ConfigInfoManager.getInstance().isTmsOpen()) {
                    SpUtil.getSP().putLong("OS_LAB_APP_UPDATE_LAST_TIME", 0L);
                    OsLabAppUpdateMedia.getInstance().syncData(callback);
                } else {
                    SpUtil.getSP().putLong("CONFIG_LAST_TIME", 0L);
                    ConfigMedia.getInstance().syncData(new IMediaCallback() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            if (ConfigInfoManager.getInstance().isTmsOpen()) {
                                SpUtil.getSP().putLong("OS_LAB_APP_UPDATE_LAST_TIME", 0L);
                                OsLabAppUpdateMedia.getInstance().syncData(callback);
                            } else if (null != callback) {
                                callback.onRequestFailed("TMS IS NOT OPEN");
                            }
                        }

                        @Override
                        public void onRequestFailed(String error) {
                            if (null != callback) {
                                callback.onRequestFailed("TMS IS NOT OPEN");
                            }
                        }
                    });
                }
            }
        });
    }
}
