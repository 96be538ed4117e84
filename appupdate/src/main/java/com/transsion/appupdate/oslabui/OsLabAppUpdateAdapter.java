/*
 * Feeds the OsLab app list, mixing app rows built from OsLabAppItemView in code with info rows
 * inflated from a layout, chosen by whether each entry is an AppItem. App rows are bound through
 * the holder with their position and the download listener, while info rows get no per-position
 * binding. Payload rebinds do a full bind first and then, when the first payload is the app
 * view-type value 1, call changeState. The list is held by reference and either changed in place
 * by the add and remove methods or replaced by updateList.
 */
package com.transsion.appupdate.oslabui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.transsion.appupdate.R;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.oslabui.viewholder.BaseViewHolder;
import com.transsion.appupdate.oslabui.viewholder.OsLabAppViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OsLabAppUpdateAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private ArrayList<ListItem> mList;
    /**
     * Also serves as the payload action code that triggers changeState.
     */
    private final int VIEWTYPE_APP = 1;
    private final int VIEWTYPE_INFO = 2;
    private LayoutInflater mInflater;
    private OnDownloadListener mDownListener;

    public OsLabAppUpdateAdapter(ArrayList<ListItem> list,
                                 LayoutInflater layoutInflater,
                                 OnDownloadListener downListener) {
        mList = list;
        mInflater = layoutInflater;
        mDownListener = downListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list fails here with an explicit message instead of a bare dereference.
        if (mList == null) {
            throw new NullPointerException("Items datasource is null!");
        } else {
            if (mList.get(position) instanceof AppItem) {
                return VIEWTYPE_APP;
            } else {
                return VIEWTYPE_INFO;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        if (viewType == VIEWTYPE_APP) {
            return new OsLabAppViewHolder(new OsLabAppItemView(parent.getContext()));
        } else {
            return new BaseViewHolder(mInflater.inflate(R.layout.oslab_info_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Info rows are left as inflated; only app rows receive the position, item and listener.
        if (type == VIEWTYPE_APP) {
            holder.bindView(position, (AppItem) mList.get(position), mDownListener);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position,
                                 List payloads) {
        // The full bind runs even when payloads exist, so changeState acts on an already-bound
        // holder.
        onBindViewHolder(holder, position);
        if (payloads.isEmpty()) {
            return;
        }
        // The first payload must be an Integer or the cast throws; any later payloads are ignored.
        int action = (int) payloads.get(0);
        switch (action) {
            case VIEWTYPE_APP:
                holder.changeState((AppItem) mList.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void updateList(ArrayList<ListItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void notifyOsAppRemove(int position) {
        // position must be within the list or remove throws. The item-level notify keeps the
        // removal animation and the other rows' positions in step.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public void notifyOsAppAdd(int position, ListItem item) {
        // position may equal the current size, which appends; the inserted-item notify animates
        // just that row.
        mList.add(position, item);
        notifyItemInserted(position);
    }

    public interface OnDownloadListener {
        void onDownload(int position, AppItem item);
    }
}
