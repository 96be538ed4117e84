/*
 * Shows one update item, read from an intent extra, and passes download actions to a presenter; it
 * is the View half of the detail contract. onCreate looks up the views once, then initData fills
 * the texts, progress and state from the item and wires the clicks to the presenter; onNewIntent
 * runs initData again. The View callbacks updateDownloadStatus and updateDownloadProgress write
 * state and sizes back onto the shared appItem, so later clicks pass the updated item. onDestroy
 * unregisters the download listener and cancels the wave animation.
 */
package com.transsion.appupdate.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.appupdate.widgets.DownloadProgressBar;
import com.transsion.common.log.CS;

public class AppUpdateDetailActivity extends Activity implements AppUpdateDetailContract.View {
    private ImageView mIvDownloadAppImage;
    private ImageView mIvDownloadAppIcon;
    private TextView mTvDownloadAppName;
    private TextView mTvDownloadAppVersion;
    private TextView mTvAppSize;
    private TextView mTvDownloadAppIntro;
    private DownloadProgressBar mPbDownloadButton;
    private ImageView mIvDownloadAnimWave;
    private Animation mDownloadAnim;
    private TextView mBtnCancel;

    /**
     * Item from the latest intent, null until initData reads it; the progress and status callbacks
     * change it in place.
     */
    private AppItem appItem;
    /**
     * Last percentage, 0 to 100, set by updateDownloadProgress; startDownloadAnim uses it to
     * choose where the wave starts.
     */
    private float mProgress;
    private AppUpdateDetailContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update_detail);
        // Must run before initData, which writes into the views found here.
        initView();
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    private void initView() {
        // app详情图
        mIvDownloadAppImage = findViewById(R.id.iv_download_app_image);
        mIvDownloadAppIcon = findViewById(R.id.iv_download_app_icon);
        // app名称
        mTvDownloadAppName = findViewById(R.id.tv_download_app_name);
        // app版本名称
        mTvDownloadAppVersion = findViewById(R.id.tv_download_app_version);
        // app应用大小
        mTvAppSize = findViewById(R.id.tv_app_size);
        // app介绍
        mTvDownloadAppIntro = findViewById(R.id.tv_download_app_intro);
        // app下载进度按钮
        mPbDownloadButton = findViewById(R.id.pb_download_button);
        mIvDownloadAnimWave = findViewById(R.id.iv_download_anim_wave);
        mBtnCancel = findViewById(R.id.cancel_but);
        // Draws the cancel label underlined.
        mBtnCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initData(Intent intent) {
        if (intent != null) {
            // A new presenter is built for every intent, so onNewIntent wires listeners and clicks
            // to a fresh one; the previous one's listeners are unregistered first.
            if (mPresenter != null) {
                mPresenter.unregisterDownloadListener();
            }
            mPresenter = new AppUpdateDetailPresenter(this);
            appItem = intent.getParcelableExtra(UpdateConstants.BUNDLE_KEY_ITEM_INFO);
            // Without an item the screen closes, and the return skips all view setup and listener
            // registration.
            if (appItem == null) {
                finish();
                return;
            }
            // 从service过来的再检查一遍
            if (intent.getBooleanExtra(UpdateConstants.BUNDLE_KEY_FROM_TMS_SERVICE, false)) {
                mPresenter.checkDownload(appItem);
            }
            mPresenter.registerDownloadListener();
            // app名称
            mTvDownloadAppName.setText(appItem.appName);
            // 版本号
            String versionName = getString(R.string.download_app_version) + appItem.appVersionName;
            mTvDownloadAppVersion.setText(versionName);
            // app应用大小
            String size = getString(R.string.download_app_size) + StorageUtils.convertFromByte(appItem.allSize);
            mTvAppSize.setText(size);
            mTvDownloadAppIntro.setText(appItem.description);
            // Runs before the state is applied; when allSize is 0 or less, the bar keeps whatever
            // value it already had.
            updateDownloadProgress(appItem.downloadSize, appItem.allSize);
            // 更新下载状态
            updateDownloadStatus(DownloadState.valueOf(appItem.state));
            //加载iconUrl
            mPresenter.loadAppIcon(appItem.appIconUrl, mIvDownloadAppIcon);
            //加载详情图url
            mPresenter.loadAppImage(appItem.imgUrl, mIvDownloadAppImage);
            // The lambdas read the appItem field at click time, so they pass the current item,
            // including values written back by the callbacks.
            mPbDownloadButton.setOnClickListener(v -> mPresenter.requestDownload(appItem));
            mBtnCancel.setOnClickListener(v -> mPresenter.cancelDownload(appItem));
            mBtnCancel.setClickable(true);
            setCancelVisibility(DownloadState.valueOf(appItem.state));
            mPresenter.trackDetailEvent(Tracker.TID.TMS_DETAIL_OPEN, appItem);
        }
    }

    // The cancel button is hidden in every state.
    private void setCancelVisibility(DownloadState state) {
        mBtnCancel.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unregisterDownloadListener();
            mPresenter = null;
        }
        // Hides the wave even if an animation is still running when the screen is torn down.
        mIvDownloadAnimWave.setVisibility(View.INVISIBLE);
        if (mDownloadAnim != null) {
            mDownloadAnim.cancel();
            mDownloadAnim = null;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateDownloadStatus(DownloadState state) {
        CS.log.d("TMS_UPDATE", "下载详情状态：" + state);
        // Stores the enum name so that initData's DownloadState.valueOf can read it back
        // unchanged.
        appItem.state = state.name();
        mPbDownloadButton.setDownloadState(state);
        setCancelVisibility(state);
    }

    @Override
    public void updateDownloadProgress(long progress, long allSize) {
        // Prevents division by zero; with an unknown total, nothing is updated.
        if (allSize <= 0) return;
        // Sizes are narrowed to int, so counts above 2^31−1 bytes wrap around.
        appItem.downloadSize = (int) progress;
        appItem.allSize = (int) allSize;
        // Multiplying before dividing in long keeps precision, for example 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        int currentPro = (int) (progress * 100 / allSize);
        mProgress = currentPro;
        CS.log.d("TMS_UPDATE", "下载详情进度：" + currentPro);
        mPbDownloadButton.setDownloadProgress(currentPro);
    }

    @Override
    public void startDownloadAnim() {
        // Worked case: wave width 100, bar width 400, progress 25 gives fromXDelta = -100 + 0.25 ×
        // 400 = 0 and toXDelta = 400.
        float fromXDelta = 0 - mIvDownloadAnimWave.getWidth() + mProgress / 100 * mPbDownloadButton.getWidth();
        float toXDelta = mPbDownloadButton.getWidth();
        mDownloadAnim = new TranslateAnimation(fromXDelta, toXDelta, 0.0F, 0.0F);
        mDownloadAnim.setRepeatCount(0);
        mDownloadAnim.setDuration(2000);
        // One 2-second pass after a half-second delay; the listener shows the wave only once the
        // pass begins and hides it when the pass ends.
        mDownloadAnim.setStartOffset(500);
        mDownloadAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIvDownloadAnimWave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvDownloadAnimWave.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Each call builds a new animation and replaces mDownloadAnim, so stopDownloadAnim cancels
        // only the latest one.
        mIvDownloadAnimWave.startAnimation(mDownloadAnim);
    }

    @Override
    public void stopDownloadAnim() {
        if (mDownloadAnim != null) {
            mDownloadAnim.cancel();
        }
    }

    @Override
    public String getDetailUrl() {
        // Returns null before an item has been read.
        return appItem != null ? appItem.apkUrl : null;
    }

    @Override
    public String getDetailPkgName() {
        return appItem != null ? appItem.pkgName : null;
    }

    @Override
    public void finishDetail() {
        // Any caller that started this screen for a result receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
