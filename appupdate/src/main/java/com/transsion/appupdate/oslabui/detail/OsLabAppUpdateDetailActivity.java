/*
 * Shows the details of one AppItem read from the launching intent and acts as the View of an MVP
 * pair. Downloading, icon loading and tracking go to the presenter, which calls back with state
 * and progress that the activity renders on the progress button and its wave animation. A like and
 * dislike toggle is kept in memory while the screen is open. On pause, while the feedback panel is
 * visible, the choice is merged into one shared-preference string of package-plus-tag entries and
 * reported. A feedback button opens an external feedback activity, first checking whether that
 * package is enabled.
 */
package com.transsion.appupdate.oslabui.detail;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.transsion.appupdate.R;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.oslabui.TrackerOsLab;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.oslabui.widgets.OsLabDetailDownloadProgressBar;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;

import java.util.Locale;

public class OsLabAppUpdateDetailActivity extends Activity implements OsLabAppUpdateDetailContract.View {

    /**
     * Created in initData; onDestroy relies on it being non-null.
     */
    private OsLabAppUpdateDetailContract.Presenter mPresenter;
    private AppItem appItem;

    private ImageView mIvDownloadAppIcon;
    private TextView mTvDownloadAppName;
    private TextView mTvDownloadAppVersion;
    private TextView mTvAppSize;

    private TextView mTvDownloadAppIntro;
    private OsLabDetailDownloadProgressBar mPbDownloadButton;
    private ImageView mIvDownloadAnimWave;
    private Animation mDownloadAnim;
    /**
     * Last progress percent (0–100) set by updateDownloadProgress; startDownloadAnim uses it to
     * place the wave.
     */
    private float mProgress;

    private TextView mBtnCancel;

    private LinearLayout mLikeFeedbackLl;
    private View mLikeFeedbackLlDiv;
    private ImageView likeIv;
    private ImageView disLikeIv;
    private int likeNormal = R.drawable.ic_like_normal;
    private int likeClick = R.drawable.ic_like_click;
    private int disLikeNormal = R.drawable.ic_dislike_normal;
    private int disLikeClick = R.drawable.ic_dislike_click;
    /**
     * The current icon ids double as toggle state: the click handlers compare them with likeClick
     * and disLikeClick.
     */
    private int mCurrentLikeImgResId = 0;
    private int mCurrentDisLikeImgResId = 0;
    /**
     * Empty means no choice; otherwise it holds likeStateTag or dislikeStateTag. onPause writes it
     * out.
     */
    private String mCurrentState = "";
    /**
     * Entries are the package name followed by a tag; for example, package "a.b" when liked is
     * stored as "a.b1##".
     */
    private String likeStateTag = "1##";
    private String dislikeStateTag = "0##";

    /**
     * The whole stored entry string, read once in initData; onPause builds the new value from it.
     */
    private String likeStateAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oslab_activity_app_update_detail);
        // initData fills views and sets listeners, so initView has to run first.
        initView();
        initData();
    }

    private void initView() {
        mIvDownloadAppIcon = findViewById(R.id.iv_download_app_icon);
        mLikeFeedbackLl = findViewById(R.id.like_feedback_ll);
        mLikeFeedbackLlDiv = findViewById(R.id.like_feedback_ll_div);
        mTvDownloadAppName = findViewById(R.id.tv_download_app_name);
        mTvDownloadAppVersion = findViewById(R.id.tv_download_app_version);
        mTvAppSize = findViewById(R.id.tv_app_size);
        mTvDownloadAppIntro = findViewById(R.id.tv_download_app_intro);
        mPbDownloadButton = findViewById(R.id.pb_download_button);
        mIvDownloadAnimWave = findViewById(R.id.iv_download_anim_wave);
        // Any disabled state of the target package shows a toast and stops. Any exception also
        // shows the same toast: getApplicationEnabledSetting throws for a package that is not
        // installed, and startActivity throws if the activity is missing.
        findViewById(R.id.feedback).setOnClickListener(v -> {
            try {
                String packageName = "com.rlk.feedback";
                PackageManager pm =
                        getContext().getApplicationContext().getPackageManager();
                int enabledSetting = pm.getApplicationEnabledSetting(packageName);
                if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    Toast.makeText(getContext(),
                            R.string.unavailable_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                ComponentName componentName = new ComponentName(packageName, "com.rlk.feedback.FeedBackEditActivity");

                Intent feedbackIntent = new Intent();
                feedbackIntent.putExtra("fbsortId", 2);
                feedbackIntent.putExtra("catalogId", 7);
                feedbackIntent.putExtra("app_name", appItem.appName);
                feedbackIntent.putExtra("app_package", "com.oslab.feedback");
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                System.out.println("=========appItem.appName=" + appItem.appName + "===============appItem.pkgName " + appItem.pkgName);
                feedbackIntent.setComponent(componentName);
                getContext().startActivity(feedbackIntent);
                // The feedback click is tracked only after startActivity returns without throwing.
                OsLabTrackBean osLabTrackBean = new OsLabTrackBean(appItem.pkgName, appItem.appVersionCode
                        , appItem.type, "");
                osLabTrackBean.setPageId("ol_carddetail");
                TrackerOsLab.trackClick(TrackerOsLab.TID.TMS_OSLAB_FEEDBACK_CLICK, osLabTrackBean);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(),
                        R.string.unavailable_tip, Toast.LENGTH_SHORT).show();
            }

        });
        likeIv = findViewById(R.id.like_iv);
        disLikeIv = findViewById(R.id.dislike_iv);
        mBtnCancel = findViewById(R.id.cancel_but);
        mBtnCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        initToolbar();
    }

    //初始化标题
    private void initToolbar() {
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setSingleLine(true);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Under a right-to-left locale, both the title and the intro text are aligned to the
        // right.
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            textTitle.setGravity(Gravity.RIGHT);
            mTvDownloadAppIntro.setGravity(Gravity.RIGHT);
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    private void setLightNavBar() {
        // On API 26 and above, ORs the light-navigation-bar flag into the decor view's current
        // flags, keeping the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //set the navigationBar text color to be black
            View decor = getWindow().getDecorView();
            getWindow().getDecorView().setSystemUiVisibility(
                    decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    private void initData() {
        // 任务数据实体接收
        appItem = getIntent().getParcelableExtra(UpdateConstants.BUNDLE_KEY_ITEM_INFO);

        mPresenter = new OsLabAppUpdateDetailPresenter(this, appItem.pkgName);

        // 由服务启动时检查是否已有下载任务
        if (getIntent().getBooleanExtra(UpdateConstants.BUNDLE_KEY_FROM_TMS_SERVICE, false)) {
            // Only a launch flagged as coming from the service asks the presenter to look for an
            // existing task.
            mPresenter.checkDownload(appItem);
        }

        mPresenter.registerDownloadListener();

        mTvDownloadAppName.setText(appItem.appName);
        String versionTip = getString(R.string.download_app_version) + appItem.appVersionName;
        mTvDownloadAppVersion.setText(versionTip);

        String appSize = getString(R.string.download_app_size) + StorageUtils.convertFromByte(appItem.allSize);
        mTvAppSize.setText(appSize);
        mTvDownloadAppIntro.setText(appItem.description);
        updateDownloadProgress(appItem.downloadSize, appItem.allSize);
        // appItem.state must be the exact name of a DownloadState constant, or valueOf throws.
        updateDownloadStatus(DownloadState.valueOf(appItem.state));

        mPresenter.loadAppIcon(appItem.appIconUrl, mIvDownloadAppIcon);

        mPbDownloadButton.setOnClickListener((v) -> mPresenter.requestDownload(appItem));
        mBtnCancel.setOnClickListener((v) -> mPresenter.cancelDownload(appItem));
        mBtnCancel.setClickable(true);
        setCancelVisibility(DownloadState.valueOf(appItem.state));

        // Posting defers tracking to a later message on the main looper, after onCreate has
        // returned.
        new Handler().post(() -> mPresenter.trackDetailEvent());

        likeStateAll = SpUtil.getSP().getString("OS_DETAIL_LIKE_STATE");

        // Both checks run; if the string holds both a like and a dislike entry for this package,
        // both icons show clicked and mCurrentState ends as the dislike tag.
        if (likeStateAll.contains(appItem.pkgName + likeStateTag)) {
            mCurrentLikeImgResId = likeClick;
            mCurrentState = likeStateTag;
        } else {
            mCurrentLikeImgResId = likeNormal;
        }
        if (likeStateAll.contains(appItem.pkgName + dislikeStateTag)) {
            mCurrentDisLikeImgResId = disLikeClick;
            mCurrentState = dislikeStateTag;
        } else {
            mCurrentDisLikeImgResId = disLikeNormal;
        }

        likeIv.setImageResource(mCurrentLikeImgResId);
        disLikeIv.setImageResource(mCurrentDisLikeImgResId);

        // Liking also clears the dislike icon, and tapping like again clears only the like.
        // Nothing is saved until onPause.
        findViewById(R.id.like_ll).setOnClickListener(v -> {

            if (mCurrentLikeImgResId != likeClick) {
                mCurrentLikeImgResId = likeClick;
                mCurrentDisLikeImgResId = disLikeNormal;
                mCurrentState = likeStateTag;
            } else {
                mCurrentLikeImgResId = likeNormal;
                mCurrentState = "";
            }

            disLikeIv.setImageResource(mCurrentDisLikeImgResId);
            likeIv.setImageResource(mCurrentLikeImgResId);

        });


        // Mirrors the like toggle: a dislike clears the like icon, and a second tap clears only
        // the dislike.
        findViewById(R.id.dislike_ll).setOnClickListener(v -> {

            if (mCurrentDisLikeImgResId != disLikeClick) {
                mCurrentDisLikeImgResId = disLikeClick;
                mCurrentLikeImgResId = likeNormal;
                mCurrentState = dislikeStateTag;
            } else {
                mCurrentDisLikeImgResId = disLikeNormal;
                mCurrentState = "";
            }

            disLikeIv.setImageResource(mCurrentDisLikeImgResId);
            likeIv.setImageResource(mCurrentLikeImgResId);

        });


    }

    private void setCancelVisibility(DownloadState state) {
        mBtnCancel.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
        mPresenter.unregisterDownloadListener();
        // Hides the wave and cancels any running animation so no listener fires after teardown.
        mIvDownloadAnimWave.setVisibility(View.INVISIBLE);
        if (mDownloadAnim != null) {
            mDownloadAnim.cancel();
            mDownloadAnim = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The panel is only made visible by updateDownloadStatus for OPENED or INSTALLED, so
        // nothing is saved or tracked for other states.
        if (mLikeFeedbackLl.getVisibility() == View.VISIBLE) {

            int likeType = -1;

            // Both of this package's entries are removed from the stored string. Example:
            // "x1##a.b1##" with package "a.b" gives "x1##". If nothing is left after removing the
            // like entry, the default " " is kept.
            String saveLikeStateAll = " ";
            if (!TextUtils.isEmpty(likeStateAll)) {
                String replaced = likeStateAll.replace(appItem.pkgName + likeStateTag, "");
                if (!TextUtils.isEmpty(replaced)) {
                    saveLikeStateAll = replaced.replace(appItem.pkgName + dislikeStateTag, "");
                }
            }
            // 用户取消操作
            if (TextUtils.isEmpty(mCurrentState)) {
                // likeType is 0 when cleared, 1 for like, and 2 for dislike.
                likeType = 0;
                SpUtil.getSP().putString("OS_DETAIL_LIKE_STATE", saveLikeStateAll);
            } else {
                // Appends the current choice; for example, "x1##" plus "a.b" plus the dislike tag
                // gives "x1##a.b0##".
                String currentLikeStateAll = saveLikeStateAll + appItem.pkgName + mCurrentState;
                SpUtil.getSP().putString("OS_DETAIL_LIKE_STATE", currentLikeStateAll);
                // 用户两次取到最后一次的点击状态
                if (likeStateTag.equals(mCurrentState)) {

                    likeType = 1;
                } else if (dislikeStateTag.equals(mCurrentState)) {
                    likeType = 2;
                }
            }
            // This is reported on every pause while the panel is visible, even if the choice did
            // not change.
            OsLabTrackBean osLabTrackBean = new OsLabTrackBean(appItem.pkgName, appItem.appVersionCode, appItem.type,
                    likeType);
            osLabTrackBean.setPageId("ol_carddetail");
            TrackerOsLab.trackClick(TrackerOsLab.TID.TMS_OSLAB_LIKE_DISLIKE_CLICK, osLabTrackBean);
        }

    }

    @Override
    public void onLowMemory() {
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, Glide's memory cache is cleared outright; the trim for the given
        // level runs in every case.
        if (level == Application.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(getApplicationContext()).clearMemory();
        }
        Glide.get(getApplicationContext()).trimMemory(level);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateDownloadStatus(DownloadState state) {
        CS.log.d("TMS_UPDATE", "下载详情状态：" + state);
        // Stores the constant's name so that a later DownloadState.valueOf(appItem.state) returns
        // this state.
        appItem.state = state.name();
        // A failure reported at full size resets progress. For example, 2048 of 2048 becomes 0 of
        // 2048, which shows 0%.
        if (DownloadState.FAILED.toString().equals(state.name())
                && appItem.downloadSize == appItem.allSize) {
            appItem.downloadSize = 0;
            updateDownloadProgress(0, appItem.allSize);
        }
        mPbDownloadButton.setDownloadState(state, appItem.type);
        // The feedback panel is shown here and never hidden again in this activity.
        if (DownloadState.OPENED.toString().equals(state.name()) || DownloadState.INSTALLED.toString().equals(state.name())) {
            mLikeFeedbackLl.setVisibility(View.VISIBLE);
            mLikeFeedbackLlDiv.setVisibility(View.VISIBLE);
        }
        setCancelVisibility(state);
    }

    @Override
    public void updateDownloadProgress(long downloadSize, long allSize) {
        appItem.downloadSize = (int) downloadSize;
        appItem.allSize = (int) allSize;
        // Multiplying in long before dividing keeps the integer percent exact: 512*100/2048 = 25,
        // where 512/2048*100 would give 0.
        int progress = (int) (downloadSize * 100 / allSize);
        mProgress = progress;
        CS.log.d("TMS_UPDATE", "下载详情进度：" + progress);
        mPbDownloadButton.setDownloadProgress(progress);
    }

    @Override
    public void startDownloadAnim() {
        //进度条中的白点从当前进度移动到末尾
        float progressPercent = mProgress / 100;
        // The wave starts with its right edge at the current progress. For example, with a 40px
        // wave, a 400px bar and 25%, it moves from -40+100=60 to 400, over 2000 ms after a 500 ms
        // delay.
        float startValue = -mIvDownloadAnimWave.getWidth() + progressPercent * mPbDownloadButton.getWidth();
        float endValue = mPbDownloadButton.getWidth();
        mDownloadAnim = new TranslateAnimation
                (startValue, endValue, 0, 0);
        //设置动画的重复次数
        mDownloadAnim.setRepeatCount(0);
        //设置动画的时间
        mDownloadAnim.setDuration(2000);
        mDownloadAnim.setStartOffset(500);
        mDownloadAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束，隐藏白点
                mIvDownloadAnimWave.setVisibility(View.INVISIBLE);
            }

        });
        mIvDownloadAnimWave.startAnimation(mDownloadAnim);
    }

    @Override
    public void stopDownloadAnim() {
        //停止动画
        if (mDownloadAnim != null) {
            // Cancels the animation but keeps the reference; onDestroy clears it.
            mDownloadAnim.cancel();
        }
    }

    @Override
    public String getDetailUrl() {
        // Returns null if the item has not been read from the intent yet.
        return appItem != null ? appItem.apkUrl : null;
    }

    @Override
    public void finishDetail() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
