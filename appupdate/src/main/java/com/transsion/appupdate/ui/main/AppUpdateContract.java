/*
 * Links the update screen and its presenter. The presenter loads data, starts, pauses and stops
 * downloads, answers canUpdateAll and isEditable, and reports tracking events. The view switches
 * between its loading, blank and list states and refreshes rows.
 */
package com.transsion.appupdate.ui.main;

import android.content.Context;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.ListItem;

import java.util.ArrayList;

interface AppUpdateContract {

    interface Presenter {
        void loadData();

        void requestDownload(AppItem item);

        void requestAllDownload();

        void startDownload(AppItem item);

        void pauseDownload(AppItem item);

        void stopDownload(AppItem item);

        boolean canUpdateAll();

        void pauseAll();

        boolean isEditable();

        void trackAppListEvent(Tracker.TID tid, AppItem item);

        void trackNewPhoneRecommendNotification(int notificationApkType);

        void onDestroy();

    }

    interface View {

        Context getContext();

        void showLoadingView(); // 初始化进度显示

        void showBlankView(boolean isError); // isError：加载出错还是真空白

        void showListView(ArrayList<ListItem> list); // 加载列表

        /**
         * The type is passed to the adapter as a payload: 1 and 2 refresh info rows, and 3
         * refreshes an app row's state.
         */
        void notifyItemChanged(int position, int type);

        void updateList(ArrayList<ListItem> list);

    }
}
