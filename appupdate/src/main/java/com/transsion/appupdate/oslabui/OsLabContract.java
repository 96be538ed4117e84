package com.transsion.appupdate.oslabui;

import android.content.Context;

import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.ListItem;

import java.util.ArrayList;

/**
 * Contract between OsLabActivity and its presenter.
 */
interface OsLabContract {

    interface Presenter {
        void loadData();

        void requestAllDownload();

        void requestDownload(AppItem item);

        void startDownload(AppItem item);

        void pauseDownload(AppItem item);

        void stopDownload(AppItem item);

        void removeUninstallApp();

        boolean canUpdateAll();

        void pauseAll();

        boolean isEditable();

        /**
         * item may be null for list-level events.
         */
        void trackAppListEvent(TrackerOsLab.TID tid, AppItem item);

        void onDestroy();
    }

    interface View {

        Context getContext();

        void showLoadingView();

        void showBlankView(boolean isError);

        void showListView(ArrayList<ListItem> list);

        void showListViewPreload(ArrayList<ListItem> list);

        void notifyItemChanged(int position, int type);

        void notifyItemRemove(int position);

        void notifyItemAdd(int position, ListItem item);

        void updateList(ArrayList<ListItem> list);
    }
}
