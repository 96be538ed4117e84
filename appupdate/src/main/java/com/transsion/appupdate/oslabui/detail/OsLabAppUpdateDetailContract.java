/*
 * Defines the contract between the detail screen and its presenter. The View renders download
 * state, progress and the wave animation, and can close itself. The Presenter starts, cancels and
 * watches downloads, loads images and sends tracking events.
 */
package com.transsion.appupdate.oslabui.detail;

import android.content.Context;
import android.widget.ImageView;

import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.entity.AppItem;

interface OsLabAppUpdateDetailContract {

    interface View {

        Context getContext();

        void updateDownloadStatus(DownloadState state);

        void updateDownloadProgress(long downloadSize, long allSize);

        void startDownloadAnim();

        void stopDownloadAnim();

        String getDetailUrl();
        void finishDetail();
    }

    interface Presenter {

        void loadAppImage(String image, ImageView imageView);

        void loadAppIcon(String icon, ImageView imageView);

        void checkDownload(AppItem item);   // 检测有没有相关下载任务

        void requestDownload(AppItem appItem);

        void cancelDownload(AppItem appItem);

        /**
         * Pair with unregisterDownloadListener; the activity registers in initData and unregisters
         * in onDestroy.
         */
        void registerDownloadListener();

        void unregisterDownloadListener();

        void trackDetailEvent();
        void onDestroy();
    }
}
