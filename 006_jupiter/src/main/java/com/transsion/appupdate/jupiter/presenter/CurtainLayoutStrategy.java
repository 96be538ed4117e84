package com.transsion.appupdate.jupiter.presenter;

import android.content.res.Resources;

import com.transsion.appupdate.jupiter.R;

public class CurtainLayoutStrategy implements IAdvertiseStrategy {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_layout_curtain;
    }

    @Override
    public int getImageWidth(Resources res) {
        final float scale = res.getDisplayMetrics().density;

        return (int) (res.getDisplayMetrics().widthPixels*scale);
    }

    @Override
    public int getImageHeight(Resources res) {
        final float scale = res.getDisplayMetrics().density;
        // The height rounds to nearest through the 0.5 offset. The width above is truncated by the
        // plain cast.
        return (int) (res.getDimension(R.dimen.image_height)*scale+0.5f);
    }
}
