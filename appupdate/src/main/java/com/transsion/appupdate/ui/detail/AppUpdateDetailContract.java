/*
 * Pairs the detail screen's view and presenter. The Presenter takes image loading, download check,
 * start, cancel, listener and tracking requests for an AppItem. The View receives state, progress
 * and animation updates and reports the current item's URL and package name.
 */
package com.transsion.appupdate.ui.detail;

import android.content.Context;
import android.widget.ImageView;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.entity.AppItem;

interface AppUpdateDetailContract {

    interface Presenter {

        void loadAppImage(String imgUrl, ImageView iv);

        void loadAppIcon(String iconUrl, ImageView iv);

        void checkDownload(AppItem appItem);

        void requestDownload(AppItem appItem);
        /**
         * 取消下载
         * @param appItem appItem
         */
        void cancelDownload(AppItem appItem);

        /**
         * Paired with unregisterDownloadListener; the activity unregisters before it replaces a
         * presenter and when it is destroyed.
         */
        void registerDownloadListener();

        void unregisterDownloadListener();

        void trackDetailEvent(Tracker.TID tid, AppItem appItem);

    }

    interface View {

        Context getContext();

        void updateDownloadStatus(DownloadState state);

        void updateDownloadProgress(long progress, long total);

        void startDownloadAnim();

        void stopDownloadAnim();

        String getDetailUrl();

        String getDetailPkgName();
        /**
         * 关闭页面
         */
        void finishDetail();
    }

}
