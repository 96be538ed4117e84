/*
 * Supplies the card layout resource and its image size in pixels. Each size is the dimension
 * resource times display density plus 0.5, truncated to int; for example, 100 at density 2.0 gives
 * 200.
 */
package com.transsion.appupdate.jupiter.presenter;

import android.content.res.Resources;

import com.transsion.appupdate.jupiter.R;

public class CardLayoutStrategy implements IAdvertiseStrategy {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_layout_card;
    }

    @Override
    public int getImageWidth(Resources res) {
        final float scale = res.getDisplayMetrics().density;

        return (int) (res.getDimension(R.dimen.view_card_image_width)*scale+0.5f);
    }

    @Override
    public int getImageHeight(Resources res) {
        final float scale = res.getDisplayMetrics().density;

        return (int) (res.getDimension(R.dimen.view_card_image_height)*scale+0.5f);
    }
}
