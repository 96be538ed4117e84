package com.transsion.appupdate.jupiter.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tms.common.ITmsCreativesCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.appupdate.jupiter.R;
import com.transsion.appupdate.jupiter.log.JupiterLog;
import com.transsion.appupdate.jupiter.presenter.AdvertiseStrategyFactory;
import com.transsion.appupdate.jupiter.presenter.IAdvertiseStrategy;
import com.transsion.appupdate.jupiter.utils.ConfigUtil;
import com.transsion.appupdate.jupiter.utils.TmsUtil;
import com.transsion.appupdate.jupiter.utils.TrackerUtil;
import com.transsion.appupdate.jupiter.utils.Utils;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.common.bean.CreativeListAidl;
import com.transsion.common.bean.ImgInfo;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.json.Tson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class JupiterDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "JupiterDialog";
    private String mPackageName = null;
    private String data;
    private CreativeInfo mAppCreative;
    private int placementId;
    private CountDownTimer mCountDownTimer;
    private Context mContext;
    private TextView mCountDown;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final int AD_AREA = 1;
    private static final int AD_ELEMENTS = 2;
    private static final int INSTALL_BUTTON = 3;
    private static final int RESPOND_STRATEGY_MASK = 3;
    private int mLayoutType;
    private IAdvertiseStrategy mStrategy;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public JupiterDialog(@NonNull Context context, String pkgName, String data, int placementId) {
        super(context, R.style.JupiterDialogStyle);
        this.mContext = context;
        this.mPackageName = pkgName;
        this.data = data;
        this.placementId = placementId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JupiterLog.getLog().d(TAG, "onCreate:");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                    // Drop the top inset so the content extends under the status bar
                    return defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.getSystemWindowInsetLeft(),
                            0,
                            defaultInsets.getSystemWindowInsetRight(),
                            defaultInsets.getSystemWindowInsetBottom());
                }
            });
            ViewCompat.requestApplyInsets(decorView);
            window.setStatusBarColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mAppCreative = Tson.fromJson(data, CreativeInfo.class);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inflateView();
                countDown();
                setClickListener();
                TrackerUtil.trackerAas(mPackageName, mAppCreative.getAppId() + "", placementId + "", getLayoutName());
            }
        }, 300);
        logEvent("openad_request", "request_success");
        receiver = new HomeKeyEventBroadcastReceiver();
        mContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        JupiterLog.getLog().d(TAG, "onCreate:end");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mContext != null && receiver!=null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    private void inflateView() {
        mLayoutType = getLayoutType();
        mStrategy = AdvertiseStrategyFactory.getAdvertiseStrategy(mLayoutType);
        logEvent("openad_impression", getImpressionLayoutValue(mLayoutType));
        setContentView(mStrategy.getLayoutResId());
        mCountDown = (TextView) findViewById(R.id.count_down);
        initApplicationView();
        try {
            inflateImage();
            inflateApkInfo();
            inflateApkIcon();
            updateAdView();
            notifyTMSShown();
        } catch (SecurityException e) {
            JupiterLog.getLog().d(TAG, e.getMessage());
            TrackerUtil.trackerAaf(mPackageName, mAppCreative.getAppId() + "", placementId + "", e.getMessage());
            dismiss();
        }
        JupiterLog.getLog().d(TAG, "activity_loading_finish");
    }

    private void updateAdView() {
        if (ConfigUtil.getConfig().isIs_show_ad_label()) {
            return;
        }
        findViewById(R.id.label).setVisibility(View.GONE);
    }

    private void inflateApkIcon() {
        Uri uri = Uri.parse(mAppCreative.getIcon().getCachedFilePath());
        int iconSize = (int) mContext.getResources().getDimension(R.dimen.icon_size);
        ImageView icon = (ImageView) findViewById(R.id.apk_icon);
        Bitmap iconBitMap = decode(uri, iconSize, iconSize);
        icon.setImageBitmap(Bitmap.createScaledBitmap(iconBitMap, iconSize, iconSize, false));
    }

    private void inflateApkInfo() {
        TextView textView = (TextView) findViewById(R.id.apk_title);
        textView.setText(mAppCreative.getTitle());
        textView = (TextView) findViewById(R.id.apk_summary);
        textView.setText(mAppCreative.getDescription());
    }

    private void notifyTMSShown() {
        TmsUtil.onShow(mContext, mAppCreative.getCreativeIndex().getCreativeID(), mContext.getPackageName() + "|com.jupiter.tornado");
        TmsUtil.getCreativeList(mContext, mContext.getPackageName() + "|com.jupiter.tornado", placementId + "", 0, 1, new ITmsCreativesCallback.Stub() {
            @Override
            public void onSuccess(String response) throws RemoteException {
                if (!TextUtils.isEmpty(response)) {
                    CreativeListAidl creativeListAidl = Tson.fromJson(response, CreativeListAidl.class);
                    if (null != creativeListAidl.getCreatives() && creativeListAidl.getCreatives().size() > 0) {
                        String data = Tson.toJson(creativeListAidl.getCreatives().get(0));
                        SpUtil.getSP().putString("sp_ad_data", data);
                        JupiterLog.getLog().d(TAG, "getCreativeInfoList:success:" + data);
                        TrackerUtil.trackerSgti(mPackageName, "", true, placementId + "", creativeListAidl.getCreatives().get(0).getAppId() + "");
                        SpUtil.getSP().putString("sp_ad_data_" + placementId, data);
                    }
                }
            }

            @Override
            public void onFail(String response) throws RemoteException {
                JupiterLog.getLog().d(TAG, "getCreativeInfoList:fail:" + response);
                TrackerUtil.trackerSgti(mPackageName, "", false, placementId + "", response);
            }
        });
    }

    private int getLayoutType() {
        int layoutType = ConfigUtil.getConfig().getLayout_type();
        return layoutType;
    }

    private String getLayoutName() {
        String layoutname = "";
        switch (getLayoutType()) {
            case 0:
                layoutname = "card";
                break;
            case 1:
                layoutname = "banner";
                break;
            case 2:
                layoutname = "curtain";
                break;
        }
        return layoutname;
    }

    private void inflateImage() {
        List<ImgInfo> imgInfos = mAppCreative.getImages();
        if (null != imgInfos && imgInfos.size() > 0) {
            int index = getLayoutType() < imgInfos.size() ? getLayoutType() : imgInfos.size() - 1;
            JupiterLog.getLog().d(TAG, "inflateImage: layout type = " + index);
            Uri uri = Uri.parse(imgInfos.get(index).getCachedFilePath());
            Resources res = mContext.getResources();
            Bitmap adImg = decode(uri, mStrategy.getImageWidth(res), mStrategy.getImageHeight(res));
            ImageView imageView = (ImageView) findViewById(R.id.image);
            int width = mStrategy.getImageWidth(res);
            int height = mStrategy.getImageHeight(res);
            imageView.setImageBitmap(Bitmap.createScaledBitmap(adImg, width, height, false));
        }
    }

    private Bitmap decode(Uri uri, int requireWidth, int requireHeight) {
        if (null == uri || requireWidth < 0 || requireHeight < 0) return null;
        Bitmap adImg = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                options.inSampleSize = calculateInSampleSize(options, requireWidth, requireHeight);
                options.inJustDecodeBounds = false;
                adImg = BitmapFactory.decodeFileDescriptor(pfd
                        .getFileDescriptor(), null, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dismiss();
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return adImg;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        reqWidth = reqWidth > 0 ? reqWidth : 1;
        reqHeight = reqHeight > 0 ? reqHeight : 1;
        int oriHeight = options.outHeight;
        int oriWidth = options.outWidth;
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

    private void initApplicationView() {
        Drawable mAppIcon = null;
        String mAppName = null;
        try {
            mAppIcon = Utils.getAppIcon(mContext, mPackageName);
            mAppName = Utils.getAppName(mContext, mPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            JupiterLog.getLog().e(TAG, e.getMessage());
            return;
        }
        if (null != mAppIcon) {
            ImageView lockAppImg = (ImageView) findViewById(R.id.app_icon);
            lockAppImg.setBackground(mAppIcon);
        }
        if (null != mAppName) {
            TextView lockAppName = (TextView) findViewById(R.id.app_name);
            lockAppName.setText(mAppName);
        }
    }

    private String getImpressionLayoutValue(int layoutType) {
        switch (layoutType) {
            case 0:
                return "impression_layout_card";
            case 1:
                return "impression_layout_banner";
            case 2:
                return "impression_layout_curtain";
        }
        return "impression_layout_card";
    }

    private void setClickListener() {
        findViewById(R.id.skip).setOnClickListener(this);
        long respondClickStrategy = ConfigUtil.getConfig().getClick_respond_strategy();
        int strategy = (int) respondClickStrategy & RESPOND_STRATEGY_MASK;
        JupiterLog.getLog().d(TAG, "setClickListener: strategy=" + strategy);
        if (strategy == INSTALL_BUTTON) {
            View action = findViewById(R.id.action);
            action.setOnClickListener(this);
        } else if (strategy == AD_AREA) {
            View adsArea = findViewById(R.id.ad_area);
            adsArea.setOnClickListener(this);
        } else {
            int[] IDs = {R.id.image, R.id.apk_icon, R.id.apk_title, R.id.apk_summary, R.id.action};
            for (int id : IDs) {
                View view = findViewById(id);
                view.setOnClickListener(this);
            }
        }
    }

    private void preCountDown() {
    }

    private void countDown() {
        preCountDown();
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        long showAdDuration = ConfigUtil.getConfig().getAd_duration() * 1000;
        mCountDownTimer = new CountDownTimer(showAdDuration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isShowing()) return;
                int leftSeconds = (int) (millisUntilFinished / 1000) + 1;
                updateTime(leftSeconds + "s");
            }

            @Override
            public void onFinish() {
                postCountDown();
            }
        };
        mCountDownTimer.start();
    }

    private void updateTime(String time) {
        mCountDown.setText(time);
    }

    private void postCountDown() {
        if (!isShowing()) return;
        logEvent("openad_close", "close_timeout");
        TrackerUtil.trackerAaf(mPackageName, mAppCreative.getAppId() + "", placementId + "", "end");
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.skip) {
            if (null != mCountDownTimer) {
                mCountDownTimer.cancel();
            }
            logEvent("openad_close", "close_skip");
            TrackerUtil.trackerAaf(mPackageName, mAppCreative.getAppId() + "", placementId + "", "skip");
            dismiss();
        } else if (viewId == R.id.image || viewId == R.id.apk_icon || viewId == R.id.apk_title ||
                viewId == R.id.apk_summary || viewId == R.id.action || viewId == R.id.ad_area) {
            TmsUtil.onClick(mContext, mAppCreative.getCreativeIndex().getCreativeID(), mContext.getPackageName() + "|com.jupiter.tornado");
            TrackerUtil.trackerAaf(mPackageName, mAppCreative.getAppId() + "", placementId + "", "click");
            logEvent("openad_click", getClickParam(mLayoutType));
            logEvent("openad_close", "close_click_ad");
            dismiss();
        }
    }

    private String getClickParam(int layoutType) {
        switch (layoutType) {
            case 0:
                return "click_layout_card";
            case 1:
                return "click_layout_banner";
            case 2:
                return "click_layout_curtain";
        }
        return "click_layout_card";
    }

    private void logEvent(String event, String param) {
        int def = 0;
        int sue = Settings.Global.getInt(mContext.getContentResolver(), "os_supreme_user_experience", def);
        boolean ue = !Boolean.valueOf(SystemProperties.get("persist.sys.user_experience", "false"));
        if (ue && sue == 0){
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            mFirebaseAnalytics.resetAnalyticsData();
            return;
        }
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle bundle = new Bundle();
        bundle.putString("action", param);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    HomeKeyEventBroadcastReceiver receiver;
    public class HomeKeyEventBroadcastReceiver extends BroadcastReceiver {
        static final String TAG = "HomeKeyEvent";
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null && null != mAppCreative) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        JupiterLog.getLog().d(TAG, "home");
                        TrackerUtil.trackerAaf(mPackageName, mAppCreative.getAppId() + "", placementId + "", "home");
                        dismiss();
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        JupiterLog.getLog().d(TAG, "recent");
                        TrackerUtil.trackerAaf(mPackageName, mAppCreative.getAppId() + "", placementId + "", "recent");
                        dismiss();
                    }
                }
            }
        }
    }
}
