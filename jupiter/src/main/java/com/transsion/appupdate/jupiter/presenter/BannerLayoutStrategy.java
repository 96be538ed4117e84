/*
 * Supplies the banner layout resource and its image size in pixels. Each size is the dimension
 * resource times display density, rounded to nearest by adding 0.5 before the int cast.
 */
package com.transsion.appupdate.jupiter.presenter;

import android.content.res.Resources;

import com.transsion.appupdate.jupiter.R;

public class BannerLayoutStrategy implements IAdvertiseStrategy {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_layout_banner;
    }

    @Override
    public int getImageWidth(Resources res) {
        final float scale = res.getDisplayMetrics().density;

        return (int) (res.getDimension(R.dimen.view_banner_image_width)*scale+0.5f);
    }

    @Override
    public int getImageHeight(Resources res) {
        final float scale = res.getDisplayMetrics().density;

        return (int) (res.getDimension(R.dimen.view_banner_image_height)*scale+0.5f);
    }
}
