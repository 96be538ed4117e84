/*
 * Shows a list of app download entries, each with an icon, a name, downloaded/total size text, a
 * 0–100 progress bar and a checkbox, and tracks which rows are checked. A Boolean list parallel to
 * the app list holds the check flags by index. Tapping a row flips its flag, rebinds that row with
 * payload 0 so only the checkbox is redrawn, and then tells the registered OnItemCheckListener.
 * Callers read the selection through checkedCount, getCheckList and getList, or set every row at
 * once with checkAll, which does not notify the listener.
 */
package com.transsion.appupdate.oslabui;

import android.content.Context;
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

class OsLabAppEditAdapter extends RecyclerView.Adapter<OsLabAppEditAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<AppItem> mList;
    /**
     * Holds one flag per row at the same index as mList, filled with false in the constructor. The
     * click handler and the payload rebind both read it by adapter position.
     */
    private ArrayList<Boolean> mCheckList;
    private OnItemCheckListener mListener;

    public OsLabAppEditAdapter(LayoutInflater inflater, ArrayList<AppItem> list) {
        mInflater = inflater;
        mList = list;
        mCheckList = new ArrayList<>();
        updateCheckList();
    }

    /**
     * Clears first so a repeat call does not append past the list size; e.g. 3 apps give [false,
     * false, false].
     */
    private void updateCheckList() {
        mCheckList.clear();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            mCheckList.add(false);
        }
    }

    /**
     * Counts true flags in a full scan; an empty list gives 0.
     */
    public int checkedCount() {
        int count = 0;
        int size = mCheckList.size();
        for (int i = 0; i < size; i++) {
            if (mCheckList.get(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller's changes alter what the rows show
     * on their next bind.
     */
    public ArrayList<Boolean> getCheckList() {
        return mCheckList;
    }

    public ArrayList<AppItem> getList() {
        return mList;
    }

    public void checkAll(boolean checked) {
        int size = mCheckList.size();
        for (int i = 0; i < size; i++) {
            mCheckList.set(i, checked);
            // Payload 0 routes each rebind to the checkbox-only branch of onBindViewHolder, so
            // icons and sizes are not reloaded.
            notifyItemChanged(i, 0);
        }
    }

    @Override
    public OsLabAppEditAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.oslab_app_edit_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(OsLabAppEditAdapter.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; any payload, such as the 0 sent by checkAll
        // and the click handler, only resets the checkbox.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCheck(mCheckList.get(position));
        }
    }

    @Override
    public void onBindViewHolder(OsLabAppEditAdapter.ViewHolder holder, int position) {
        holder.bindView(mList.get(position), mCheckList.get(position),
                v -> {
                    // Flips the flag at the position captured when the row was bound, then rebinds
                    // that row checkbox-only before notifying the listener.
                    mCheckList.set(position, !mCheckList.get(position));
                    notifyItemChanged(position, 0);
                    if (mListener != null) {
                        mListener.onItemChecked();
                    }
                }
        );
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
            // Progress is given as a percent, so the bar's maximum is 100.
            mProgressBar.setMax(100);
            mDetailView = itemView.findViewById(R.id.text_app_detail);
            mCheckItem = itemView.findViewById(R.id.check_app_item);
        }

        public void bindView(AppItem item, boolean isChecked, View.OnClickListener listener) {
            mNameView.setText(item.appName);
            GlideApp.with(itemView.getContext())
                    .load(item.appIconUrl)
                    .placeholder(R.drawable.ic_application_vector)
                    .error(R.drawable.ic_application_vector)
                    .into(mIconView);
            String progressInfo = StorageUtils.convertFromByte(item.downloadSize)
                    + "/" + StorageUtils.convertFromByte(item.allSize);
            mDetailView.setText(progressInfo);
            mProgressBar.setProgress((int) getPercent(item.downloadSize, item.allSize));
            mCheckItem.setChecked(isChecked);
            itemView.setOnClickListener(listener);
        }

        public void updateCheck(boolean isChecked) {
            mCheckItem.setChecked(isChecked);
        }

        /**
         * Computes an integer percent in long arithmetic; e.g. 30 of 120 bytes gives 25, and a
         * total of 0 gives 0 instead of dividing by zero.
         */
        private long getPercent(long downloadSize, long allSize) {
            if (allSize != 0) {
                return downloadSize * 100 / allSize;
            } else {
                return 0;
            }
        }
    }

    public interface OnItemCheckListener {
        void onItemChecked();
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.mListener = listener;
    }
}
