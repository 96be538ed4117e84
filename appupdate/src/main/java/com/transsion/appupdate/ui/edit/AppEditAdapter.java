/*
 * Backs the edit list. Each AppItem gets a row with icon, name, downloaded/total size, a progress
 * bar and a checkbox. Checkbox states live in a parallel Boolean list, not on the items. Both
 * lists must stay the same length and index-aligned, and the activity reads and mutates them
 * through getList and getCheckList. Check changes are redrawn through partial binds that carry a
 * non-empty payload, so only the checkbox is touched. A row tap reports back through
 * OnItemCheckListener so the host can refresh its counters.
 */
package com.transsion.appupdate.ui.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.application.GlideApp;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

class AppEditAdapter extends RecyclerView.Adapter<AppEditAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<AppItem> mList;
    /**
     * Entry i is the checked state of mList item i.
     */
    private ArrayList<Boolean> mCheckList;
    private OnItemCheckListener mListener;

    /**
     * The list is held by reference, so removals made by the caller show up here.
     */
    public AppEditAdapter(LayoutInflater inflater, ArrayList<AppItem> list) {
        mInflater = inflater;
        mList = list;
        mCheckList = new ArrayList<>();
        updateCheckList();
    }

    /**
     * Resets to one false per item. It runs only from the constructor, so any later change in list
     * size must be mirrored in mCheckList by the caller.
     */
    private void updateCheckList() {
        mCheckList.clear();
        for (int i = 0, size = mList.size(); i < size; i++) {
            mCheckList.add(false);
        }
    }

    public int checkedCount() {
        int count = 0;
        for (int i = 0, size = mCheckList.size(); i < size; i++) {
            if (mCheckList.get(i)) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<Boolean> getCheckList() {
        return mCheckList;
    }

    public ArrayList<AppItem> getList() {
        return mList;
    }

    /**
     * Sends payload 0 per row so onBindViewHolder takes the checkbox-only path. mListener is not
     * called here, so the caller refreshes its own UI.
     */
    public void checkAll(boolean all) {
        for (int i = 0, size = mCheckList.size(); i < size; i++) {
            mCheckList.set(i, all);
            notifyItemChanged(i, 0);
        }
    }

    @Override
    public AppEditAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppEditAdapter.ViewHolder(mInflater.inflate(R.layout.app_edit_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(AppEditAdapter.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind; any payload (here always 0) means only the
        // check state changed.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCheck(mCheckList.get(position));
        }
    }

    @Override
    public void onBindViewHolder(AppEditAdapter.ViewHolder holder, int position) {
        // The listener captures this bind's position: a tap flips that entry of mCheckList,
        // redraws only that row's checkbox, then notifies the host.
        holder.bindView(mList.get(position), mCheckList.get(position), v -> {
            mCheckList.set(position, !mCheckList.get(position));
            notifyItemChanged(position, 0);
            if (mListener != null) {
                mListener.onItemChecked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIconView;
        private TextView mNameView;
        private ProgressBar mProgressBar;
        private TextView mDetailView;
        private CheckBox mCheckItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.img_app_icon);
            mNameView = itemView.findViewById(R.id.text_app_name);
            mProgressBar = itemView.findViewById(R.id.progress_app_bar);
            // Progress is a percentage from 0 to 100, matching getPercent.
            mProgressBar.setMax(100);
            mDetailView = itemView.findViewById(R.id.text_app_detail);
            mCheckItem = itemView.findViewById(R.id.check_app_item);
        }

        public void bindView(AppItem item, boolean checked, View.OnClickListener l) {
            mNameView.setText(item.appName);

            GlideApp.with(this.itemView.getContext())
                    .load(item.appIconUrl)
                    .placeholder(R.drawable.ic_application_vector)
                    .error(R.drawable.ic_application_vector)
                    .into(mIconView);

            String detail = StorageUtils.convertFromByte(item.downloadSize) + "/" + StorageUtils.convertFromByte(item.allSize);
            mDetailView.setText(detail);

            mProgressBar.setProgress(getPercent(item.downloadSize, item.allSize));

            mCheckItem.setChecked(checked);

            // The whole row, not just the checkbox, toggles selection.
            this.itemView.setOnClickListener(l);
        }

        public void updateCheck(boolean checked) {
            mCheckItem.setChecked(checked);
        }

        /**
         * Multiplying by 100L widens to long so large byte counts cannot overflow int before the
         * division; for example, 50 of 200 gives 25. A total of 0 returns 0 instead of dividing by
         * zero.
         */
        private int getPercent(int downloadSize, int allSize) {
            if (allSize != 0) {
                return (int) (downloadSize * 100L / allSize);
            }
            return 0;
        }
    }

    public void setOnItemCheckListener(OnItemCheckListener l) {
        mListener = l;
    }

    public interface OnItemCheckListener {
        void onItemChecked();
    }
}
