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
        // The screen's width, already in pixels.
        return res.getDisplayMetrics().widthPixels;
    }

    @Override
    public int getImageHeight(Resources res) {
        final float scale = res.getDisplayMetrics().density;
        // The height rounds to nearest through the 0.5 offset.
        return (int) (res.getDimension(R.dimen.image_height)*scale+0.5f);
    }
}
