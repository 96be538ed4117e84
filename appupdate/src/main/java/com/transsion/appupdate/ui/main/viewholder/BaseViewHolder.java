/*
 * Common parent for the list's row holders. Every bind and refresh hook is a no-op here, so the
 * adapter can call any of them on any holder while each subclass overrides only the hooks for its
 * own row kind.
 */
package com.transsion.appupdate.ui.main.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.ui.main.AppUpdateAdapter;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindView(InfoItem item, AppUpdateAdapter.OnUpdateAllClickListener listener) { }

    public void bindView(int pos, AppItem item, AppUpdateAdapter.OnDownloadListener downListener) { }

    public void changeOptText(InfoItem item) { }

    public void changeCountText(InfoItem item) { }

    public void changeState(AppItem item) { }
}
