/*
 * Binds the list's header row, which holds a count sentence and an optional button that toggles
 * updating every app. bindView sets both parts; changeOptText and changeCountText each refresh one
 * part after the InfoItem changes.
 */
package com.transsion.appupdate.ui.main.viewholder;

import android.view.View;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.ui.main.AppUpdateAdapter;

public class InfoViewHolder extends BaseViewHolder {

    private TextView mTextCount;
    private TextView mTextOptAll;

    public InfoViewHolder(View itemView) {
        super(itemView);
        mTextCount = itemView.findViewById(R.id.text_count);
        mTextOptAll = itemView.findViewById(R.id.text_opt_all);
    }

    @Override
    public void bindView(final InfoItem item, final AppUpdateAdapter.OnUpdateAllClickListener listener) {
        changeCountText(item);
        // When showUpdate is false the toggle is hidden and only the count text remains.
        if (item.showUpdate) {
            mTextOptAll.setVisibility(View.VISIBLE);
            mTextOptAll.setText(item.isUpdate ? R.string.cancel_all : R.string.update_all);
            mTextOptAll.setOnClickListener(btn -> {
                if (listener != null) {
                    // isUpdate is read at click time and the listener gets its opposite, so while
                    // the label reads cancel-all a click sends false.
                    listener.onUpdateAll(!item.isUpdate);
                }
            });
        } else {
            mTextOptAll.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeOptText(InfoItem item) {
        // Only the label changes here; visibility stays as bindView set it.
        if (item.showUpdate) {
            mTextOptAll.setText(item.isUpdate ? R.string.cancel_all : R.string.update_all);
        }
    }

    @Override
    public void changeCountText(InfoItem item) {
        // Negative counts show as 0, and 0 and 1 pick the singular string. A count of -3 gives the
        // singular form with 0, while 2 gives the plural form.
        int count = item.count < 0 ? 0 : item.count;
        String countText;
        if (item.showUpdate) {
            countText = itemView.getContext().getString(count <= 1 ? R.string.update_info : R.string.update_info_s, count);
        } else {
            countText = itemView.getContext().getString(count <= 1 ? R.string.recommend_info : R.string.recommend_info_s, count);
        }
        mTextCount.setText(countText);
    }
}
