/*
 * Feeds the update list to RecyclerView with two row types. AppItem entries become AppItemView
 * rows that forward download taps to OnDownloadListener, and every other entry becomes an inflated
 * info row that forwards update-all taps. Partial refreshes carry an integer payload, which
 * selects a single holder method after the full bind.
 */
package com.transsion.appupdate.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.transsion.appupdate.R;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.ui.main.viewholder.AppViewHolder;
import com.transsion.appupdate.ui.main.viewholder.BaseViewHolder;
import com.transsion.appupdate.ui.main.viewholder.InfoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final int VIEWTYPE_APP = 1;
    private final int VIEWTYPE_INFO = 2;
    private LayoutInflater mInflater;
    /**
     * Kept by reference. updateList replaces it, and a null list makes getItemViewType throw.
     */
    private ArrayList<ListItem> mList;
    private OnDownloadListener mDownListener;
    private OnUpdateAllClickListener mUpdateAllListener;

    public AppUpdateAdapter(ArrayList<ListItem> list, LayoutInflater inflater,
                            OnDownloadListener downListener, OnUpdateAllClickListener updateAllListener) {
        mList = list;
        mInflater = inflater;
        mDownListener = downListener;
        mUpdateAllListener = updateAllListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not an AppItem is treated as an info row, so the InfoItem cast in
        // binding holds only if nothing else is stored here.
        if (mList == null) {
            throw new NullPointerException("Items datasource is null!");
        }
        if (mList.get(position) instanceof AppItem) {
            return VIEWTYPE_APP;
        }
        return VIEWTYPE_INFO;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_APP) {
            // App rows are built in code, while info rows are inflated from
            // R.layout.info_item_layout.
            return new AppViewHolder(new AppItemView(parent.getContext()));
        } else {
            return new InfoViewHolder(mInflater.inflate(R.layout.info_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            holder.bindView(position, (AppItem) mList.get(position), mDownListener);
        } else if (holder instanceof InfoViewHolder) {
            holder.bindView((InfoItem) mList.get(position), mUpdateAllListener);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List payloads) {
        // The full bind always runs first, and then only the first payload is applied. Payloads 1
        // and 2 cast the entry to InfoItem and payload 3 casts it to AppItem, so the payload must
        // match the row type. For example, notifyItemChanged(pos, 3) on an app row calls
        // changeState. Any other value does nothing more.
        onBindViewHolder(holder, position);
        if (payloads.isEmpty()) {
            return;
        }
        int type = (int) payloads.get(0);
        switch (type) {
            case 1:
                holder.changeOptText((InfoItem) mList.get(position));
                break;
            case 2:
                holder.changeCountText((InfoItem) mList.get(position));
                break;
            case 3:
                holder.changeState((AppItem) mList.get(position));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void updateList(ArrayList<ListItem> list) {
        mList = list;
        // The whole list is redrawn with no item-level diff.
        notifyDataSetChanged();
    }

    public interface OnDownloadListener {
        void onDownload(int position, AppItem item);
    }

    public interface OnUpdateAllClickListener {
        void onUpdateAll(boolean isUpdate);
    }
}
