/*
 * Shows a full-screen timed ad for one creative passed as JSON in the launching intent's "data"
 * extra, then closes itself. onCreate refuses landscape and multi-window, and requestData checks
 * the extra and, after 500 ms, builds the layout chosen by remote config, starts the countdown,
 * wires click targets and binds a remote service. Once that service connects, the impression is
 * reported to it, and ad clicks are reported to it as well. Each step also logs a Firebase
 * Analytics event, gated by device user-experience settings. onDestroy unbinds the service and
 * cancels the pending setup and the timer.
 */
package com.transsion.appupdate.jupiter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tms.common.ITmsAidl;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.transsion.appupdate.jupiter.R;
import com.transsion.appupdate.jupiter.log.JupiterLog;
import com.transsion.appupdate.jupiter.presenter.AdvertiseStrategyFactory;
import com.transsion.appupdate.jupiter.presenter.IAdvertiseStrategy;
import com.transsion.appupdate.jupiter.utils.Utils;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.common.bean.ImgInfo;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.json.Tson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class JupiterActivity extends Activity implements View.OnClickListener {
    private final static String TAG = JupiterActivity.class.getSimpleName();
    /**
     * Parsed in inflateView and then read by every inflate step and by both service calls.
     */
    private CreativeInfo mAppCreative;
    private TextView mCountDown;
    private CountDownTimer mCountDownTimer;
    private IAdvertiseStrategy mStrategy;
    private static final int WHAT_INFLATE_CREATIVE = 1;
    private ITmsAidl mTmsService;
    /**
     * Set by bindService so that onDestroy unbinds only after a bind was attempted.
     */
    private boolean mServiceBound;
    /**
     * enable to click ad area
     */
    private static final int AD_AREA = 1;

    /**
     * enable to click ad element
     */
    private static final int AD_ELEMENTS = 2;

    /**
     * enable to click install button
     */
    private static final int INSTALL_BUTTON = 3;

    /**
     * Keeps the low two bits of the remote value, so the strategy is 0 to 3; for example 6 & 3 =
     * 2, which picks per-element listeners.
     */
    private static final int RESPOND_STRATEGY_MASK = 3;
    /**
     * Stored by inflateView so that onClick can log the same layout as the impression.
     */
    private int mLayoutType;

    /**
     * Looks up views by id, so it relies on inflateView having already set the strategy's content
     * view.
     */
    private void setClickListener() {
        findViewById(R.id.skip).setOnClickListener(this);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        long respondClickStrategy = firebaseRemoteConfig.getLong("click_respond_strategy");
        int strategy = (int) (respondClickStrategy) & RESPOND_STRATEGY_MASK;
        JupiterLog.getLog().d(TAG, "setClickListener: strategy=" + strategy);
        if (strategy == INSTALL_BUTTON) {
            View action = findViewById(R.id.action);
            action.setOnClickListener(this);
        } else if (strategy == AD_AREA) {
            View adsArea = findViewById(R.id.ad_area);
            adsArea.setOnClickListener(this);
        } else {
            // Any strategy other than 1 or 3, including 0 and 2, listens on these five elements.
            int[] ids = {R.id.image, R.id.apk_icon, R.id.apk_title, R.id.apk_summary, R.id.action};
            for (final int id : ids) {
                View view = findViewById(id);
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Cancels any earlier timer so that a repeated call cannot leave two timers finishing the
     * page.
     */
    private void countDown() {
        preCountDown();

        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }

        // The remote "ad_duration" is in seconds, so 5 becomes 5000 ms with a tick every second.
        long showAdDuration = FirebaseRemoteConfig.getInstance().getLong("ad_duration") * 1000L;
        mCountDownTimer =
                new CountDownTimer(showAdDuration, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick can still arrive while the page is closing; the text is not
                        // updated then.
                        if (JupiterActivity.this.isFinishing()) {
                            return;
                        }
                        // Integer division rounds down, so adding 1 shows a rounded-up count: 4300
                        // ms gives 4 + 1 = "5s".
                        int leftSeconds = (int) (millisUntilFinished / 1000L) + 1;
                        updateTime(leftSeconds + "s");
                    }

                    @Override
                    public void onFinish() {
                        // This is the timeout close path; skip cancels the timer first, so it does
                        // not log this event too.
                        postCountDown();
                    }
                }.start();
    }

    private void updateTime(String time) {
        mCountDown.setText(time);
    }

    private void postCountDown() {
        logEvent("openad_close", "close_timeout");
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit animation for every close path, including the early finishes in
        // onCreate and decode.
        overridePendingTransition(0, 0);
    }

    private void preCountDown() {

    }

    /**
     * Order matters: the creative must be parsed before anything reads it, the strategy must be
     * chosen before setContentView because it supplies the layout id, and views can be looked up
     * only after that.
     */
    private void inflateView() {
        mAppCreative = Tson.fromJson(getIntent().getStringExtra("data"), CreativeInfo.class);
        mLayoutType = getLayoutType();
        mStrategy = AdvertiseStrategyFactory.getAdvertiseStrategy(mLayoutType);
        logEvent("openad_impression", getImpressionLayoutValue(mLayoutType));
        setContentView(mStrategy.getLayoutResId());
        mCountDown = findViewById(R.id.count_down);
        initApplicationView();
        inflateImage();
        inflateApkIcon();
        inflateApkInfo();
        updateAdView();
    }

    /**
     * Every layout type gets a label, and unknown types are reported as card.
     */
    private String getImpressionLayoutValue(int layoutType) {
        switch (layoutType) {
            case IAdvertiseStrategy.CARD_LAYOUT_STRATEGY:
                return "impression_layout_card";
            case IAdvertiseStrategy.BANNER_LAYOUT_STRATEGY:
                return "impression_layout_banner";
            case IAdvertiseStrategy.CURTAIN_LAYOUT_STRATEGY:
                return "impression_layout_curtain";
            default:
                return "impression_layout_card";
        }
    }

    /**
     * Re-read from remote config on each call, with the long narrowed to int.
     */
    private int getLayoutType() {
        return (int) FirebaseRemoteConfig.getInstance()
                .getLong("layout_type");
    }

    /**
     * The ad label stays visible only when "is_show_ad_label" is true; otherwise it is removed
     * from the layout.
     */
    private void updateAdView() {

        if (FirebaseRemoteConfig.getInstance().getBoolean("is_show_ad_label")) {
            return;
        }

        findViewById(R.id.label).setVisibility(View.GONE);
    }

    private void inflateApkInfo() {

        TextView textView = findViewById(R.id.apk_title);
        textView.setText(mAppCreative.getTitle());

        textView = findViewById(R.id.apk_summary);
        textView.setText(mAppCreative.getDescription());
    }

    /**
     * Called from onServiceConnected, so the impression is sent only once the binder arrives. The
     * second argument is the package name joined to a fixed suffix with "|".
     */
    private void notifyTMSShown() {
        if(mTmsService != null){
            try {
                mTmsService.onShow(mAppCreative.getCreativeIndex().getCreativeID() ,getPackageName() + "|com.jupiter.tornado");
                JupiterLog.getLog().d(TAG, "onSuccess: for on show");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The decoded icon can be larger than the requested size by up to a power of two, so it is
     * scaled to an exact icon_size square, ignoring aspect ratio.
     */
    private void inflateApkIcon() {
        Uri uri = Uri.parse(mAppCreative.getIcon().getCachedFilePath());
        int iconSize = (int) getResources().getDimension(R.dimen.icon_size);
        ImageView icon = findViewById(R.id.apk_icon);
        Bitmap iconBitmap = decode(uri, iconSize, iconSize);
        // decode() returns null, and has already finished the ad, when the file is missing.
        if (iconBitmap == null) {
            return;
        }
        icon.setImageBitmap(Bitmap.createScaledBitmap(iconBitmap, iconSize, iconSize, false));
    }

    /**
     * Uses the layout type as the image index, capped at the last image: with layout type 2 and
     * two images, index 1 is shown. With no images, the image view keeps its layout default.
     */
    private void inflateImage() {
        List<ImgInfo> imgInfos = mAppCreative.getImages();
        if (null == imgInfos || imgInfos.size() <= 0) {
            return;
        }

        int index;
        if (getLayoutType() < imgInfos.size()) {
            index = getLayoutType();
        } else {
            index = imgInfos.size() - 1;
        }
        JupiterLog.getLog().d(TAG, "inflateImage: layout type = " + index);
        Uri uri = Uri.parse(imgInfos.get(index).getCachedFilePath());

        Resources res = getResources();
        // The same strategy size is used both to choose the sample size and as the exact final
        // scale.
        Bitmap adImg = decode(uri, mStrategy.getImageWidth(res), mStrategy.getImageHeight(res));
        if (adImg == null) {
            return;
        }
        ImageView imageView = findViewById(R.id.image);

        int width = mStrategy.getImageWidth(res);
        int height = mStrategy.getImageHeight(res);
        imageView.setImageBitmap(Bitmap.createScaledBitmap(adImg, width, height, false));
    }

    /**
     * Decodes in two passes. The first reads only the bounds into options, which gives the sample
     * size, and the second decodes the downsampled bitmap. A missing file finishes the activity
     * and returns null, and callers then return early. A failure to close is only logged.
     */
    private Bitmap decode(Uri uri, int requireWidth, int requireHeight) {
        if (null == uri || requireWidth < 0 || requireHeight < 0) {
            return null;
        }

        ParcelFileDescriptor pfd;
        try {
            pfd = getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);

        options.inSampleSize = calculateInSampleSize(options, requireWidth, requireHeight);
        options.inJustDecodeBounds = false;

        Bitmap adImg = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
        try {
            pfd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return adImg;
    }

    /**
     * Returns the largest power of two for which both half-dimensions still divided by it reach
     * the request, so the decoded image stays at or above the requested size. Example: 1080x1920
     * against 360x640 gives halves 540x960; at 1, 960>=640 and 540>=360, so it doubles to 2; at 2,
     * 480<640 stops, so it returns 2 and decodes 540x960. An image that already fits gets 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Zero or negative requests are treated as 1 pixel, so a zero size cannot drive the loop
        // unbounded.
        reqWidth = reqWidth <= 0 ? 1 : reqWidth;
        reqHeight = reqHeight <= 0 ? 1 : reqHeight;

        final int oriHeight = options.outHeight;
        final int oriWidth = options.outWidth;
        int inSampleSize = 1;

        if (oriHeight > reqHeight || oriWidth > reqWidth) {

            final int halfHeight = oriHeight / 2;
            final int halfWidth = oriWidth / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The analytics instance is set before requestData, because logEvent uses it.
     * isInMultiWindowMode exists only from API 24 (N), hence the version split; landscape closes
     * the page on every version.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        int orientation = getResources().getConfiguration().orientation;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode() || Configuration.ORIENTATION_LANDSCAPE == orientation) {
                finish();
                return;
            }
        }else{
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                finish();
                return;
            }
        }
        requestData();
    }

    /**
     * Binds through the application context from CoreUtil rather than the activity, so onDestroy
     * unbinds through the same context. The package_name extra passes this app's package to the
     * service.
     */
    private void bindService(){
        Intent startIntent = new Intent();
        ComponentName componentName = new ComponentName("com.transsion.appupdate", "com.transsion.appupdate.tmsServer.TmsService");
        startIntent.setComponent(componentName);
        startIntent.putExtra("package_name",CoreUtil.getContext().getPackageName());
        if (!CoreUtil.getContext().bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE)){
             JupiterLog.getLog().d(TAG, "onCreate:bindService" + System.currentTimeMillis());
        }
        mServiceBound = true;

    }
    /**
     * On connect, wraps the binder in the interface proxy and reports the impression. On
     * disconnect, clears it so that the show and click calls are skipped until a reconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mTmsService = ITmsAidl.Stub.asInterface(service);
            JupiterLog.getLog().d(TAG, "onCreate:onServiceConnected" + System.currentTimeMillis());
            notifyTMSShown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d("onServiceDisconnected.....");
            mTmsService = null;
        }
    };
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shows the icon and name of the package named in the "package_name" extra. If that package is
     * not found, the error is logged and both views keep their layout defaults.
     */
    private void initApplicationView() {
        String packageName = this.getIntent().getStringExtra("package_name");
        Drawable appIcon = null;
        String appName  = null;

        try{
            appIcon = Utils.getAppIcon(this, packageName);
            appName = Utils.getAppName(this, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            JupiterLog.getLog().e(TAG,e.getMessage().toString());
            return;
        }

        if(null != appIcon){
            ImageView appIconView = findViewById(R.id.app_icon);
            appIconView.setBackground(appIcon);
        }
        if(null != appName){
            TextView appNameView = findViewById(R.id.app_name);
            appNameView.setText(appName);
        }
    }

    /**
     * Closes at once when "data" is absent or empty, since inflateView cannot parse anything else.
     */
    private void requestData() {

        if (!getIntent().hasExtra("data")
                || TextUtils.isEmpty(getIntent().getStringExtra("data"))) {
            finish();
            return;
        }

        // The delayed setup is posted on mHandler, so onDestroy's removeCallbacksAndMessages keeps
        // it from running after the page is gone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inflateView();
                countDown();
                setClickListener();
                bindService();
            }
        }, 500);
        // Logged immediately, before the delayed inflation and its impression event.
        logEvent("openad_request", "request_success");
    }

    /**
     * Collection is on when either the global setting os_supreme_user_experience is non-zero or
     * the property persist.sys.user_experience parses as true (case-insensitive). Otherwise
     * collection is disabled, stored analytics data is reset, and this event is dropped.
     */
    private void logEvent(String event, String param) {
        int supremeUserExperience = Settings.Global.getInt(getContentResolver(), "os_supreme_user_experience", 0);
        String userExperienceProp = SystemProperties.get("persist.sys.user_experience", "false");
        boolean userExperienceOff = !Boolean.valueOf(userExperienceProp);
        if (userExperienceOff && supremeUserExperience == 0) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            mFirebaseAnalytics.resetAnalyticsData();
            return;
        }
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle bundle = new Bundle();
        bundle.putString("action", param);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // only unbind when bindService was actually called
        if (mServiceBound) {
            CoreUtil.getContext().unbindService(serviceConnection);
            mServiceBound = false;
        }
        // The delayed setup and the countdown end with the page.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        JupiterLog.getLog().d(TAG, "onDestroy:");
        mTmsService = null;
    }

    /**
     * Back does nothing, so the page closes only through skip, timeout or the early finish calls.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Skip cancels the timer before finishing, so close_skip is not followed by close_timeout. An
     * ad click reports to the service when connected and logs click and close events; this branch
     * does not call finish.
     */
    @Override
    public void onClick(View view) {

        final int id = view.getId();

        if (id == R.id.skip) {
            if (null != mCountDownTimer) {
                mCountDownTimer.cancel();
            }
            logEvent("openad_close", "close_skip");
            finish();
        } else if (id == R.id.image || id == R.id.apk_icon
                || id == R.id.apk_title || id == R.id.apk_summary
                || id == R.id.action || id == R.id.ad_area) {
            if(mTmsService != null){
                try {
                    mTmsService.onClick(mAppCreative.getCreativeIndex().getCreativeID() , getPackageName() + "|com.jupiter.tornado");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            logEvent("openad_click", getClickParam(mLayoutType));
            logEvent("openad_close", "close_click_ad");
        }
    }

    /**
     * Mirrors getImpressionLayoutValue with a click_ prefix, and unknown types are reported as
     * card.
     */
    private String getClickParam(int layoutType) {
        switch (layoutType) {
            case IAdvertiseStrategy.CARD_LAYOUT_STRATEGY:
                return "click_layout_card";
            case IAdvertiseStrategy.BANNER_LAYOUT_STRATEGY:
                return "click_layout_banner";
            case IAdvertiseStrategy.CURTAIN_LAYOUT_STRATEGY:
                return "click_layout_curtain";
            default:
                return "click_layout_card";
        }
    }

    /**
     * Created with no looper argument during activity construction, so it runs on the main thread.
     * For WHAT_INFLATE_CREATIVE it runs the same setup as requestData's runnable, without
     * bindService, and ignores messages once the page is finishing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (JupiterActivity.this.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case WHAT_INFLATE_CREATIVE:
                    inflateView();
                    countDown();
                    setClickListener();
                    break;
                default:
                    break;
            }
        }
    };
}
