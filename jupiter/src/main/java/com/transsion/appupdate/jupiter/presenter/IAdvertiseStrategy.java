/*
 * A layout choice: its layout resource id plus image width and height from Resources, selected by
 * codes 0 to 2.
 */
package com.transsion.appupdate.jupiter.presenter;

import android.content.res.Resources;

public interface IAdvertiseStrategy {
    int CARD_LAYOUT_STRATEGY = 0;
    int BANNER_LAYOUT_STRATEGY = 1;
    int CURTAIN_LAYOUT_STRATEGY = 2;

    int getLayoutResId();
    int getImageWidth(Resources res);
    int getImageHeight(Resources res);
}
