/*
 * Builds a bottom bar of icon-and-title items inside an inflated container whose width is a fixed
 * share of the screen width, chosen by the item count. addItemViews replaces all items and reports
 * clicks by index to the single registered listener, which may be set before or after the items.
 * changeItemsEnable and changeItemEnable use the same indexes to disable and dim items. A
 * configuration change re-reads the screen width and resizes the container for the current item
 * count.
 */
package com.transsion.widgetslibs.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.appupdate.R;

public class FootOptBar extends FrameLayout {

    private LinearLayout mContainer;
    private OnFootItemClickListener mItemClickListener;
    /**
     * Cached display width in pixels; refreshed in updateFootBarView so the container share
     * follows rotation.
     */
    private int mScreenWidth;

    /**
     * Fractions of the screen width for one, two and three items; any other count fills the
     * parent.
     */
    private static final float ONE_BUTTON_WIDTH = 0.3F;
    private static final float TWO_BUTTON_WIDTH = 0.7F;
    private static final float THREE_BUTTON_WIDTH = 0.8F;

    public FootOptBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.foot_opt_background);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.foot_opt_min_height));
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        LayoutInflater.from(context).inflate(R.layout.foot_opt_root_layout, this);
        mContainer = findViewById(R.id.foot_opt_container);
    }

    /**
     * titleIds must have at least as many entries as imgIds, whose length sets the item count;
     * calling again discards the previous items.
     */
    public void addItemViews(int[] imgIds, int[] titleIds) {
        mContainer.removeAllViews();
        final int itemCount = imgIds.length;
        // 计算容器宽度
        setContainerWidth(itemCount);

        for (int i = 0; i < itemCount; i++) {
            View itemView = createItemView(imgIds[i], titleIds[i]);
            // Copied into a final local so each lambda reports its own index.
            final int position = i;
            itemView.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            });
            mContainer.addView(itemView);
        }
    }

    private View createItemView(int imgId, int strId) {
        View itemRoot = LayoutInflater.from(getContext()).inflate(R.layout.foot_opt_item_layout, mContainer, false);
        ImageView icon = itemRoot.findViewById(R.id.foot_opt_item_icon);
        TextView text = itemRoot.findViewById(R.id.foot_opt_item_text);
        // A zero id skips the call, leaving the layout's default icon or text.
        if (imgId != 0) {
            icon.setImageResource(imgId);
        }
        if (strId != 0) {
            String title = getResources().getString(strId);
            text.setText(title);
        }
        return itemRoot;
    }

    private void setContainerWidth(int itemCount) {
        int contentWidth;
        switch (itemCount) {
            case 1:
                // For example a 1080-pixel screen gives 324 for one item, 756 for two and 864 for
                // three.
                contentWidth = (int) (mScreenWidth * ONE_BUTTON_WIDTH);
                break;
            case 2:
                contentWidth = (int) (mScreenWidth * TWO_BUTTON_WIDTH);
                break;
            case 3:
                contentWidth = (int) (mScreenWidth * THREE_BUTTON_WIDTH);
                break;
            default:
                // Zero items also land here, as does any count above three.
                contentWidth = LayoutParams.MATCH_PARENT;
                break;
        }
        // Rewrites the existing params object so the container keeps its other layout settings.
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.width = contentWidth;
        mContainer.setLayoutParams(params);
    }

    /**
     * enables must not be longer than the current item count, since each index is looked up with
     * getChildAt.
     */
    public void changeItemsEnable(boolean[] enables) {
        for (int i = 0; i < enables.length; i++) {
            changeItemEnable(i, enables[i]);
        }
    }

    public void changeItemEnable(int index, boolean enable) {
        View itemView = mContainer.getChildAt(index);
        viewEnable(itemView, enable);
    }

    private void viewEnable(View view, boolean enable) {
        view.setEnabled(enable);
        // Disabled items stay visible at 30% opacity.
        view.setAlpha(enable ? 1F : 0.3F);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Screen width can change here, e.g. on rotation, so the container is resized.
        updateFootBarView();
    }

    public void updateFootBarView() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // 计算容器宽度
        setContainerWidth(mContainer.getChildCount());
    }

    public void setOnFootItemClickListener(OnFootItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnFootItemClickListener {
        void onItemClick(int position);
    }

}
