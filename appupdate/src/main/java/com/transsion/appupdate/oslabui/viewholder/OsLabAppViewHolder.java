/*
 * Binds an AppItem to a row whose view must be an OsLabAppItemView, because the constructor casts
 * it. Taps on the state button go to the download listener, and taps on the rest of the row open
 * the detail screen carrying the item.
 */
package com.transsion.appupdate.oslabui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.oslabui.OsLabAppItemView;
import com.transsion.appupdate.oslabui.OsLabAppUpdateAdapter;
import com.transsion.appupdate.oslabui.detail.OsLabAppUpdateDetailActivity;
import com.transsion.appupdate.utils.UpdateConstants;

public class OsLabAppViewHolder extends BaseViewHolder {

    private OsLabAppItemView mItemView;

    public OsLabAppViewHolder(View itemView) {
        super(itemView);
        mItemView = (OsLabAppItemView) itemView;
    }

    @Override
    public void bindView(int pos, AppItem item, OsLabAppUpdateAdapter.OnDownloadListener downListener) {
        mItemView.bindView(item);
        // Listeners are replaced on each bind, so pos and item refer to the latest binding.
        mItemView.getStateBtn().setOnClickListener(v -> {
            if (downListener != null) {
                downListener.onDownload(pos, item);
            }

            // The state is read after the listener returns, so the open look appears only if the
            // item is installed by then.
            if (UpdateConstants.STATE_INSTALLED.equals(item.state)) {
                mItemView.setOpen(item);
            }
        });

        mItemView.setOnClickListener(v -> {
            Intent intent = new Intent(mItemView.getContext(), OsLabAppUpdateDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(UpdateConstants.BUNDLE_KEY_ITEM_INFO, item);
            intent.putExtras(bundle);

            // Only an Activity can start for a result; other contexts use a plain start and get no
            // result back.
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
