/*
 * Binds one app row of the update list. It fills an AppItemView from an AppItem, forwards taps on
 * the row's state button to the adapter's download listener, and opens the detail screen when the
 * row itself is tapped. changeState later refreshes only the state display without a full rebind.
 */
package com.transsion.appupdate.ui.main.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.ui.detail.AppUpdateDetailActivity;
import com.transsion.appupdate.ui.main.AppItemView;
import com.transsion.appupdate.ui.main.AppUpdateAdapter;
import com.transsion.appupdate.utils.UpdateConstants;

public class AppViewHolder extends BaseViewHolder {

    private AppItemView mItemView;

    public AppViewHolder(View itemView) {
        super(itemView);
        // The row view must be an AppItemView; any other view makes this cast throw.
        mItemView = (AppItemView) itemView;
    }

    @Override
    public void bindView(final int pos, final AppItem item, final AppUpdateAdapter.OnDownloadListener downListener) {
        mItemView.bindView(item);
        mItemView.getStateBtn().setOnClickListener(btn -> {
            if (downListener != null) {
                // pos is the position captured when the row was bound, not looked up at click
                // time.
                downListener.onDownload(pos, item);
            }
        });
        mItemView.setOnClickListener(v -> {
            Intent intent = new Intent(mItemView.getContext(), AppUpdateDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(UpdateConstants.BUNDLE_KEY_ITEM_INFO, item);
            intent.putExtras(bundle);
            // From an Activity the detail screen is started for a result, so its answer returns
            // under APP_UPDATE_EDIT_REQUEST_CODE.
            if (mItemView.getContext() instanceof Activity) {
                ((Activity) mItemView.getContext()).startActivityForResult(intent, UpdateConstants.APP_UPDATE_EDIT_REQUEST_CODE);
            } else {
                mItemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void changeState(AppItem item) {
        mItemView.setState(item);
    }
}
