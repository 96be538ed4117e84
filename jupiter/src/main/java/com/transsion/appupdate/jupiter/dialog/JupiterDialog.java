/*
 * Shows an ad for one creative, passed in as JSON, in a system overlay dialog. After a 300 ms
 * delay it fills the layout picked by the configured strategy, starts a countdown and wires the
 * click handlers. The dialog closes on skip, on an ad click, at the end of the countdown, on a
 * home or recent-apps broadcast, or when a file read fails; most of these paths report a reason to
 * the tracker, and some log a Firebase event when the user-experience settings allow it. onCreate
 * registers a receiver and dismiss unregisters it and clears pending handler work, so dismiss can
 * safely be reached from several paths, even more than once.
 */
package com.transsion.appupdate.jupiter.dialog;

import android.annotation.SuppressLint;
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

/**
 * Back and outside touches are disabled in onCreate, so only the code paths in this class close
 * the dialog.
 */
public class JupiterDialog extends Dialog implements View.OnClickListener {

  private static final String TAG = "JupiterDialog";
  // Layout Type.map to : card/banner/curtain
  private int mLayoutType;
  // Strategy
  private IAdvertiseStrategy mStrategy;
  // Count Down
  private CountDownTimer mCountDownTimer;
  /**
   * Null until the delayed setup runs inflateView; after that it is rewritten on every countdown
   * tick.
   */
  private TextView mCountDown;
  // Creative Info
  private CreativeInfo mAppCreative;
  /**
   * JSON form of the CreativeInfo; it is only parsed in onCreate, not in the constructor.
   */
  private String data;
  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Used for resources, the content resolver, receiver registration and the TMS calls, so it must
   * outlive the dialog.
   */
  private Context mContext;
  private String mPackageName;
  /**
   * Sent as a string in every tracker call and used as the suffix of the per-placement preference
   * key.
   */
  private int placementId;


  /**
   * Only stores the arguments; all parsing and view work waits for onCreate.
   */
  public JupiterDialog(@NonNull Context context, String pkgName, String data, int placementId) {
    super(context, R.style.JupiterDialogStyle);
    mContext = context;
    mPackageName = pkgName;
    this.data = data;
    this.placementId = placementId;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    JupiterLog.getLog().d(TAG, "onCreate:");

    // set type
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Overlay window types let the dialog appear above other apps, which requires the overlay
      // permission from the platform.
      getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    } else {
      getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      View decorView = window.getDecorView();
      // Keeps the left, right and bottom system insets but sets the top one to 0, so the content
      // draws under the status bar. For example, insets of (0, 72, 0, 144) become (0, 0, 0, 144).
      decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
          WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
          return defaultInsets.replaceSystemWindowInsets(
              defaultInsets.getSystemWindowInsetLeft(), 0,
              defaultInsets.getSystemWindowInsetRight(),
              defaultInsets.getSystemWindowInsetBottom());
        }
      });
      ViewCompat.requestApplyInsets(decorView);
      // The transparent status bar pairs with the zeroed top inset, so the ad shows through where
      // the bar sits.
      window.setStatusBarColor(ContextCompat.getColor(mContext, android.R.color.transparent));
    }

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    setCanceledOnTouchOutside(false);
    setCancelable(false);

    // The delayed setup, the receiver and every tracker call read mAppCreative without a null
    // check, so data must parse into a CreativeInfo.
    mAppCreative = Tson.fromJson(data, CreativeInfo.class);

    // The three calls must keep this order: countDown writes to mCountDown, which inflateView
    // finds, and setClickListener needs the content view that inflateView sets. dismiss removes
    // this runnable if it has not run yet.
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        inflateView();
        countDown();
        setClickListener();

        // getLayoutName returns an empty string for a layout type it does not know, so the tracker
        // then gets "".
        TrackerUtil.trackerAas(mPackageName,mAppCreative.getAppId()+"",placementId+"",getLayoutName());
      }
    }, 300);

    // Logged at once, before the delayed setup decides whether the ad can actually be shown.
    logEvent("openad_request", "request_success");

    receiver = new HomeKeyEventBroadcastReceiver();
    // Registered on the outer context rather than the dialog, so only the unregister call in
    // dismiss releases it.
    mContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    JupiterLog.getLog().d(TAG, "onCreate:end");
  }

  /**
   * Non-null only between onCreate and the first dismiss; the null check in dismiss relies on
   * this.
   */
  HomeKeyEventBroadcastReceiver receiver;

  @Override
  public void dismiss(){
    super.dismiss();
    // A setup still waiting for its 300 ms does not run for a closed dialog.
    mHandler.removeCallbacksAndMessages(null);
    if(mContext != null && receiver != null){
      mContext.unregisterReceiver(receiver);
      // avoid unregistering twice when dismiss is called again
      receiver = null;
    }
  }


  /**
   * Reacts only to the home and recent-apps reasons of the close-system-dialogs broadcast; any
   * other reason leaves the dialog open.
   */
  public class HomeKeyEventBroadcastReceiver extends BroadcastReceiver {
    static final String TAG = "HomeKeyEvent";
    static final String SYSTEM_REASON = "reason";
    static final String SYSTEM_HOME_KEY = "homekey";
    static final String SYSTEM_RECENT_APPS = "recentapps";

    @Override public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(SYSTEM_REASON);
        // A broadcast with no reason is ignored, and so is one that arrives before the creative is
        // parsed, because the tracker call needs its app id.
        if (reason == null || mAppCreative == null) {
          return;
        }

        // Each branch reports its reason before calling dismiss, which also unregisters this
        // receiver.
        if (reason.equals(SYSTEM_HOME_KEY)) {
          JupiterLog.getLog().d(TAG, "home");
          TrackerUtil.trackerAaf(mPackageName,mAppCreative.getAppId()+"",placementId+"","home");
          dismiss();
        } else if (reason.equals(SYSTEM_RECENT_APPS)) {
          JupiterLog.getLog().d(TAG, "recent");
          TrackerUtil.trackerAaf(mPackageName,mAppCreative.getAppId()+"",placementId+"","recent");
          dismiss();
        }
      }
    }
  }

  /**
   * It handles no messages of its own and is used only to post and cancel the delayed setup. As a
   * field initializer it binds to the looper of the thread that builds the dialog.
   */
  @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };

  /**
   * @return void
   * @description set content view
   */
  private void inflateView() {
    // get layout type
    mLayoutType = getLayoutType();
    // The strategy supplies the layout resource and the image size that inflateImage decodes to.
    mStrategy = AdvertiseStrategyFactory.getAdvertiseStrategy(mLayoutType);
    logEvent("openad_impression", getImpressionLayoutValue(mLayoutType));

    setContentView(mStrategy.getLayoutResId());

    mCountDown = findViewById(R.id.count_down);

    // Runs outside the try because it catches its own package lookup failure and just leaves the
    // views untouched.
    initApplicationView();
    // A SecurityException from reading the cached files or from the TMS calls closes the dialog
    // and sends the exception message to the tracker as the close reason.
    try {
      inflateImage();
      inflateApkInfo();
      inflateApkIcon();

      updateAdView();
      notifyTMSShown();
    }catch (SecurityException e){
      JupiterLog.getLog().d(TAG, e.getMessage());
      TrackerUtil.trackerAaf(mPackageName,mAppCreative.getAppId()+"",placementId+"",e.getMessage());
      dismiss();
    }
    JupiterLog.getLog().d(TAG, "activity_loading_finish");
  }

  /**
   * @return void
   * @description hide the ad label unless the config asks to show it
   */
  private void updateAdView() {
    if(ConfigUtil.getConfig().isIs_show_ad_label()){
      return;
    }

    // Only reached when the config turns the label off, so every layout must contain a view with
    // this id.
    View label = findViewById(R.id.label);
    label.setVisibility(View.GONE);
  }

  private void inflateApkIcon() {
    // The cached path is opened through the content resolver, so it must be a form of Uri that the
    // resolver accepts, such as a file or content Uri.
    Uri uri = Uri.parse(mAppCreative.getIcon().getCachedFilePath());
    int iconSize = (int) mContext.getResources().getDimension(R.dimen.icon_size);
    ImageView icon = findViewById(R.id.apk_icon);

    Bitmap iconBitmap = decode(uri, iconSize, iconSize);
    if (iconBitmap == null) {
      return;
    }
    // The power-of-two decode only comes close to the target size; this scales to an exact
    // iconSize square and does not keep the aspect ratio.
    icon.setImageBitmap(Bitmap.createScaledBitmap(iconBitmap, iconSize, iconSize, false));
  }

  private void inflateApkInfo() {
    TextView textView = findViewById(R.id.apk_title);
    textView.setText(mAppCreative.getTitle());

    textView = findViewById(R.id.apk_summary);
    textView.setText(mAppCreative.getDescription());
  }

  private void notifyTMSShown() {
    // The caller key is this app's package name joined by "|" to a fixed suffix; onClick and
    // getCreativeList below use the same form.
    TmsUtil.onShow(mContext, mAppCreative.getCreativeIndex().getCreativeID(),
        mContext.getPackageName()+"|com.jupiter.tornado");

    // The callback is a Binder stub, so onSuccess and onFail run on a binder thread and only touch
    // preferences, logs and the tracker, not views.
    TmsUtil.getCreativeList(mContext, mContext.getPackageName()+"|com.jupiter.tornado", placementId+"",
        0, 1,
            new ITmsCreativesCallback.Stub() {
              @Override public void onSuccess(String response) throws RemoteException {
                if (!TextUtils.isEmpty(response)) {
                  CreativeListAidl creativeListAidl = Tson.fromJson(response, CreativeListAidl.class);
                  // A null or empty list leaves the stored creatives as they were.
                  if (null != creativeListAidl.getCreatives() && creativeListAidl.getCreatives().size() > 0) {
                    String data = Tson.toJson(creativeListAidl.getCreatives().get(0));

                    // save data
                    SpUtil.getSP().putString("sp_ad_data", data);
                    JupiterLog.getLog().d(TAG, "getCreativeInfoList:success:"+data);
                    // tracker
                    TrackerUtil.trackerSgti(mPackageName,"",true,placementId+"",
                            creativeListAidl.getCreatives().get(0).getAppId()+"");
                    SpUtil.getSP().putString("sp_ad_data_"+placementId, data);
                  }
                }
              }

              @Override public void onFail(String response) throws RemoteException {
                // On failure nothing is stored, so earlier saved data stays in place.
                JupiterLog.getLog().d(TAG, "getCreativeInfoList:fail:"+response);
                TrackerUtil.trackerSgti(mPackageName,"",false,placementId+"",response);
              }
            });

  }

  private int getLayoutType() {
    // Read from the config on every call, so the strategy, image index, layout name and tracker
    // value each see the current value.
    return ConfigUtil.getConfig().getLayout_type();
  }

  private String getLayoutName(){
    String layoutName = "";
    switch (getLayoutType()){
      case IAdvertiseStrategy.CARD_LAYOUT_STRATEGY:
        layoutName = "card";
        break;
      case IAdvertiseStrategy.BANNER_LAYOUT_STRATEGY:
        layoutName = "banner";
        break;
      case IAdvertiseStrategy.CURTAIN_LAYOUT_STRATEGY:
        layoutName = "curtain";
        break;
      default:
        break;
    }
    return layoutName;
  }


  /**
   * @return void
   * @description pick the image matching the layout type, or the last one if there are fewer images
   */
  private void inflateImage() {
    List<ImgInfo> imgInfos = mAppCreative.getImages();

    if (null != imgInfos && imgInfos.size() > 0) {
      // The layout type doubles as the image index, capped at the last image. For example, layout
      // type 2 with three images picks index 2, and with two images it picks index 1.
      int index =
          (getLayoutType() < imgInfos.size()) ? getLayoutType() : imgInfos.size() - 1;
      JupiterLog.getLog().d(TAG, "inflateImage: layout type = " + index);
      Uri uri = Uri.parse(imgInfos.get(index).getCachedFilePath());
      ImageView imageView = findViewById(R.id.image);
      Resources res = mContext.getResources();

      // A null bitmap (unreadable file, or the dialog already dismissed by decode) leaves the
      // image view as the layout sets it.
      Bitmap adImg = decode(uri, mStrategy.getImageWidth(res), mStrategy.getImageHeight(res));
      if (adImg == null) {
        return;
      }
      int width = mStrategy.getImageWidth(res);
      int height = mStrategy.getImageHeight(res);
      imageView.setImageBitmap(Bitmap.createScaledBitmap(adImg, width, height, false));
    }
  }

  /**
   * Returns null for a null Uri or a negative size. Otherwise it decodes in two passes: the first
   * reads only the bounds, and the second decodes with the computed sample size. A missing file
   * dismisses the dialog and returns null. The descriptor is closed in every case.
   */
  private Bitmap decode(Uri uri, int requireWidth, int requireHeight) {
    if (null == uri || requireWidth < 0 || requireHeight < 0) {
      return null;
    }
    Bitmap adImg = null;
    ParcelFileDescriptor pfd = null;
    try {
      pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
      if (pfd != null) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);

        // Both passes read the same descriptor; the first pass only fills outWidth and outHeight.
        options.inSampleSize = calculateInSampleSize(options, requireWidth, requireHeight);
        options.inJustDecodeBounds = false;
        adImg = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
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

  /**
   * @param options JustDecode本地的时候把bitmap字节数组解析出来放入options
   * @param reqWidth 人为定义的固定宽大小
   * @param reqHeight 人为定义的固定高大小
   * @return 计算出的inSampleSize
   * @description 计算bitmap压缩的比例逻辑
   */
  private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Clamping to 1 keeps the loop below finite; with a required size of 0 the >= tests would
    // always hold.
    reqWidth = (reqWidth > 0) ? reqWidth : 1;
    reqHeight = (reqHeight > 0) ? reqHeight : 1;

    // 输入进来的图片大小
    final int oriHeight = options.outHeight;
    final int oriWidth = options.outWidth;
    int inSampleSize = 1;

    // For example, a 1000x800 source with a 300x300 target gives halves 500x400. The size goes to
    // 2 because 400>=300 and 500>=300, then stops because 200<300, so the image decodes at 500x400
    // before the exact scaling.
    if (oriHeight > reqHeight || oriWidth > reqWidth) {
      final int halfHeight = oriHeight / 2;
      final int halfWidth = oriWidth / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) >= reqHeight
          && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  /*
   * application icon&title
   *
   */
  private void initApplicationView() {
    // If the package is not found, both views keep their layout defaults.
    Drawable appIcon = null;
    String appName = null;
    try {
      appIcon = Utils.getAppIcon(mContext, mPackageName);
      appName = Utils.getAppName(mContext, mPackageName);
    } catch (PackageManager.NameNotFoundException e) {
      JupiterLog.getLog().e(TAG, e.getMessage());
      return;
    }

    if (null != appIcon) {
      ImageView appIconView = findViewById(R.id.app_icon);
      // The icon is set as the background, not the image source, so the view's padding and scale
      // type do not apply to it.
      appIconView.setBackground(appIcon);
    }
    if (null != appName) {
      TextView appNameView = findViewById(R.id.app_name);
      appNameView.setText(appName);
    }
  }

  /**
   * Any unknown type is logged as the card layout, so the analytics never gets an empty value.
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
   * Values of the low two bits of the click strategy, which RESPOND_STRATEGY_MASK extracts.
   */
  private static final int AD_AREA = 1;
  private static final int AD_ELEMENTS = 2;
  private static final int INSTALL_BUTTON = 3;
  private static final int RESPOND_STRATEGY_MASK = 3;

  /**
   * @return void
   * @description setting click listener
   */
  private void setClickListener() {

    findViewById(R.id.skip).setOnClickListener(this);

    int respondClickStrategy = ConfigUtil.getConfig().getClick_respond_strategy();
    // Only the low two bits count. For example, 7 gives 3 (install button only), 5 gives 1 (whole
    // ad area), and 4 or 2 fall to the else branch, where each ad element responds.
    int strategy = respondClickStrategy & RESPOND_STRATEGY_MASK;
    JupiterLog.getLog().d(TAG, "setClickListener: strategy="+strategy);
    if(strategy == INSTALL_BUTTON){
      View action = findViewById(R.id.action);
      action.setOnClickListener(this);
    }else if(strategy == AD_AREA){
      View adsArea = findViewById(R.id.ad_area);
      adsArea.setOnClickListener(this);
    }else{
      // Each of these ids must exist in every strategy layout, because the result of findViewById
      // is used without a null check.
      int[] ids = new int[] { R.id.image, R.id.apk_icon, R.id.apk_title, R.id.apk_summary,R.id.action };
      for (int id : ids) {
        View view = findViewById(id);
        view.setOnClickListener(this);
      }
    }


  }

  /**
   * @description hook called before the countdown starts
   * @return void
   */
  private void preCountDown() {
  }

  private void countDown() {
    preCountDown();
    // Cancelling first keeps two timers from ticking and finishing together if countDown runs
    // again.
    if (null != mCountDownTimer) {
      mCountDownTimer.cancel();
    }

    // The config gives seconds; for example, 5 makes a 5000 ms timer that ticks once a second.
    long showAdDuration = ConfigUtil.getConfig().getAd_duration() * 1000;
    mCountDownTimer = new CountDownTimer(showAdDuration, 1000) {
      @Override public void onTick(long millisUntilFinished) {
        // Ticks that arrive after dismiss do not touch the view.
        if (!isShowing()) return;
        // Adding 1 rounds up, so with 4999 ms left the label still reads "5s" instead of "4s".
        int leftSeconds = (int) (millisUntilFinished / 1000) + 1;
        updateTime(leftSeconds + "s");
      }

      @Override public void onFinish() {
        postCountDown();
      }
    };
    mCountDownTimer.start();
  }

  private void updateTime(String time) {
    mCountDown.setText(time);
  }

  private void postCountDown() {
    // Skip cancels the timer, but the home and recent-apps paths do not, so this check stops a
    // timer that outlives the dialog from logging a timeout or tracking "end".
    if (!isShowing()) return;
    logEvent("openad_close", "close_timeout");
    TrackerUtil.trackerAaf(mPackageName,mAppCreative.getAppId()+"",placementId+"","end");
    dismiss();
  }

  /**
   * Skip cancels the timer before it closes the dialog. Any ad element, including ad_area for the
   * area strategy, reports the click to TMS and the tracker and logs both a click event and a
   * close event before it dismisses.
   */
  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.skip) {
      if (null != mCountDownTimer) {
        mCountDownTimer.cancel();
      }
      logEvent("openad_close", "close_skip");
      TrackerUtil.trackerAaf(mPackageName,mAppCreative.getAppId()+"",placementId+"","skip");
      dismiss();
    } else if (id == R.id.image || id == R.id.apk_icon || id == R.id.apk_title
        || id == R.id.apk_summary || id == R.id.action || id == R.id.ad_area) {
      TmsUtil.onClick(mContext, mAppCreative.getCreativeIndex().getCreativeID(),
          mContext.getPackageName()+"|com.jupiter.tornado");
      TrackerUtil.trackerAaf(mPackageName,mAppCreative.getAppId()+"",placementId+"","click");

      logEvent("openad_click", getClickParam(mLayoutType));
      logEvent("openad_close", "close_click_ad");

      dismiss();
    }
  }

  private String getClickParam(int layoutType) {
    // Any unknown type falls back to the card value, to match getImpressionLayoutValue.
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

  private void logEvent(String event, String param) {

    // A missing global setting counts as 0.
    int supremeUserExperience =  Settings.Global.getInt(mContext.getContentResolver(),"os_supreme_user_experience", 0);
    // Boolean.valueOf is true only for "true", ignoring case, so any other property value counts
    // as off.
    boolean userExperienceOff = !Boolean.valueOf(SystemProperties.get("persist.sys.user_experience",
            "false"));
    // 用户体验改进开关
    if (userExperienceOff && supremeUserExperience == 0) {
      mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
      mFirebaseAnalytics.resetAnalyticsData();
      return;
    }

    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    Bundle bundle = new Bundle();
    // The layout or close reason is sent under the single key "action" for every event name.
    bundle.putString("action", param);
    mFirebaseAnalytics.logEvent(event, bundle);
  }
}
