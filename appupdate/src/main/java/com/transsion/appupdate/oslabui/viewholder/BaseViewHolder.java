/*
 * Base holder for the update list whose bind and state hooks do nothing; subclasses override the
 * overload they need, InfoItem rows or AppItem rows with position and download listener.
 */
package com.transsion.appupdate.oslabui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.oslabui.OsLabAppUpdateAdapter;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindView(InfoItem item) {

    }

    public void bindView(int pos, AppItem item, OsLabAppUpdateAdapter.OnDownloadListener downListener) {

    }

    public void changeState(AppItem item) {

    }


}
