package com.transsion.appupdate.oslabui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.transsion.appupdate.R;
import com.transsion.appupdate.application.GlideApp;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.oslabui.widgets.OsLabDownloadProgressBar;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.MeasureUtil;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;
import com.transsion.core.utils.ToastUtil;

public class OsLabAppItemView extends RelativeLayout {
    private ImageView mIconView;
    private ImageView mAppImageView;
    private TextView mNameView;
    private OsLabDownloadProgressBar mDownloadButton;
    private TextView mDetailView;
    /**
     * This dot is shown beside the name only while the item is in the initial state; bindView and
     * updateDownloadStatus both toggle it.
     */
    private ImageView redCircle;

    public OsLabAppItemView(Context context) {
        this(context, null);
    }

    public OsLabAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Padding and minimum height are set on this layout before the row layout is inflated into
        // it as children.
        setPaddingMinHeight();
        LayoutInflater.from(context).inflate(R.layout.oslab_app_item_layout, this);
        initView();
    }

    private void setPaddingMinHeight() {
        // Top and bottom share one dimension; start and end are read separately.
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.app_item_padding_top_bottom);
        setPadding(
                getResources().getDimensionPixelSize(R.dimen.app_item_padding_start),
                paddingTopBottom,
                getResources().getDimensionPixelSize(R.dimen.app_item_padding_end),
                paddingTopBottom
        );
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.app_item_min_height));
    }

    private void initView() {
        mIconView = findViewById(R.id.img_app_icon);
        mAppImageView = findViewById(R.id.oslab_download_app_image);
        mNameView = findViewById(R.id.text_app_name);
        redCircle = findViewById(R.id.red_circle);
        mDownloadButton = findViewById(R.id.oslab_download_button);
        // The button takes 0–100, matching the percents from updateDownloadProgress.
        mDownloadButton.setMax(100);
        mDetailView = findViewById(R.id.text_app_detail);

        int width = MeasureUtil.getDisplayWidth(getContext());
        if (width > 0){
            // The banner's parent must be a FrameLayout, since its layout params are cast to that
            // type. A non-positive display width leaves the layout's own size.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAppImageView.getLayoutParams();
            layoutParams.width = MeasureUtil.getDisplayWidth(getContext()) - dp2px(getContext(),28);
            // Width is the display minus 28dp, and height keeps a 1024:500 ratio; e.g. 1080 px at
            // density 3 gives 1080 - 84 = 996 wide and 996 * 500 / 1024 = 486 high.
            layoutParams.height = (MeasureUtil.getDisplayWidth(getContext()) - dp2px(getContext(),28)) * 500 / 1024;
            mAppImageView.setLayoutParams(layoutParams);
        }

    }

    public OsLabDownloadProgressBar getStateBtn() {
        return mDownloadButton;
    }

    public void bindView(AppItem item) {
        // The state is compared as a string here; setState below applies the same red styling
        // again from the parsed enum.
        if (UpdateConstants.STATE_INITIAL.equals(item.state)) {
            mNameView.setTextColor(getResources().getColor(R.color.os_lab_circle_red));
            redCircle.setVisibility(VISIBLE);
        } else {
            mNameView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            redCircle.setVisibility(GONE);
        }

        mNameView.setText(item.appName);
        mDetailView.setText(item.description);

        GlideApp.with(getContext())
                .load(item.appIconUrl)
                .placeholder(R.drawable.ic_application_vector)
                .error(R.drawable.ic_application_vector)
                .into(mIconView);
        setState(item);
        // The banner is requested at 960 by 480 whatever the view size, with the same drawable
        // used as placeholder and on failure.
        GlideApp.with(getContext())
                .load(item.imgUrl)
                .placeholder(R.drawable.oslab_download_img)
                .override( 960, 480).error(R.drawable.oslab_download_img)
                .into(mAppImageView);
    }

    /**
     * 更新app item下载按钮状态
     **/

    public void updateDownloadStatus(DownloadState downloadState, int apkType) {
        CS.log.d("TMS_UPDATE", "下载状态：" + downloadState+" , apkType :"+apkType);
        // The button picks its look from both the state and the apk type. The name color and dot
        // are then set, red only for INITIAL.
        mDownloadButton.setDownloadState(downloadState, apkType);
        if (downloadState== DownloadState.INITIAL) {
            mNameView.setTextColor(getResources().getColor(R.color.os_lab_circle_red));
            redCircle.setVisibility(VISIBLE);
        } else {
            mNameView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            redCircle.setVisibility(GONE);
        }
    }

    public void setState(AppItem item) {
        // valueOf throws IllegalArgumentException if the string names no DownloadState constant,
        // and NullPointerException if it is null.
        updateDownloadStatus(DownloadState.valueOf(item.state),item.type);

        CS.log.d("TMS_UPDATE","oslab setState:"+item.state);

        // Every branch that acts makes the button determinate, but only non-initial states push
        // the size progress.
        switch (DownloadState.valueOf(item.state)) {
            case INITIAL:
                setInitial();
                break;
            case WAITING:
            case DOWNLOADING:
            case PAUSE:
                setDownloading(item);
                break;
            case FINISHED:
            case INSTALLING:
            case INSTALLED:
                setDownloading(item);
                break;
            case FAILED:
                // A failed item whose bytes all arrived has downloadSize reset to 0 on the item
                // itself, so the button shows empty instead of 100%; e.g. 50/50 becomes 0/50.
                if(item.allSize == item.downloadSize){                    
                	item.downloadSize = 0;
                }                
                //下载失败
                setError(item);
                break;
            default:
                break;
        }
    }

    private void setInitial() {
        setProgressAndBtnState(true);
    }

    private void setDownloading(AppItem item) {
        setProgressAndBtnState(true);
        updateDownloadProgress(item.downloadSize,item.allSize);
    }

    private void setError(AppItem item) {
        setProgressAndBtnState(true);
        updateDownloadProgress(item.downloadSize,item.allSize);
    }

    /**
     * Maps an error code to a message. Codes other than the four listed keep the generic
     * download-failed text, as the MD5 case does.
     */
    private String getErrorText(int error) {
        String errorStr = getContext().getString(R.string.download_fail);
        switch (error) {
            case Constants.ERROR_NET:
                errorStr = getContext().getString(R.string.network_error);
                break;
            case Constants.ERROR_STORAGE:
                errorStr = getContext().getString(R.string.lack_space);
                break;
            case Constants.ERROR_MD5:
                errorStr = getContext().getString(R.string.download_fail);
                break;
            case Constants.ERROR_INSTALL:
                errorStr = getContext().getString(R.string.install_fail);
                break;
        }
        return errorStr;
    }

    /**
     * true selects a determinate bar and false an indeterminate one; setInitial, setDownloading
     * and setError all pass true.
     */
    private void setProgressAndBtnState(boolean state) {
        if (state) {
            mDownloadButton.setIndeterminate(false);
        } else {
            mDownloadButton.setIndeterminate(true);
        }
    }


    /**
     * Takes the total first, the reverse of updateDownloadProgress's argument order, and returns 0
     * for a zero total; e.g. total 20,000,000 and now 5,000,000 gives 25.
     */
    private long getPercent(long allSize, long nowSize) {
        if (allSize != 0) {
            return nowSize * 100 / allSize;
        } else {
            return 0;
        }
    }

    /**
     * 更新app item 下载详情
     **/
    public void updateDownloadProgress(int currentProgress,int allSize) {
    	// getPercent works in long so that current * 100 cannot overflow int for downloads above
    	// about 21 MB.
    	int nowProgress = (int)getPercent(allSize,currentProgress);
        CS.log.d("TMS_UPDATE","下载详情进度："+nowProgress);
        mDownloadButton.setDownloadProgress(nowProgress);
    }

    public void setOpen(AppItem item) {
        // A null item or an empty package name only logs an error and returns.
        if (item == null || TextUtils.isEmpty(item.pkgName)) {
            CS.log.e("TMS_UPDATE", "应用打开失败, item或者pkgName为空");
            return;
        }
        // A null launch intent means the package manager found no launchable entry for the
        // package; the else branch handles that case.
        Intent appIntent = getContext().getPackageManager().getLaunchIntentForPackage(item.pkgName);
        if (appIntent != null) {
            // NEW_TASK is needed when the view's context is not an activity. The other two flags
            // bring forward an existing task of the app instead of stacking a new one.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getContext().startActivity(appIntent);
            // The open is tracked only after startActivity returns, with page id "ol_main".
            OsLabTrackBean osLabTrackBean = new OsLabTrackBean(item.appVersionCode, item.pkgName, item.type);
            osLabTrackBean.setPageId("ol_main");
            TrackerOsLab.trackClick(TrackerOsLab.TID.TMS_OSLAB_OPEN_APP_LIST, osLabTrackBean);
        } else {
            CS.log.e("TMS_UPDATE", "打开应用失败，应用不存在");
            // This toast is shown in this branch whatever the enabled check below finds.
            ToastUtil.showToast(R.string.lab_app_remove);
            try {
                PackageManager packageManager = getContext().getApplicationContext().getPackageManager();
                int enabledSetting = packageManager.getApplicationEnabledSetting(item.pkgName);
                if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                        enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                    Toast.makeText(getContext(), R.string.unavailable_tip, Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("oslab://"+item.pkgName + "/open");
                    intent.setData(uri);
                    getContext().startActivity(intent);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(getContext(), R.string.unavailable_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; e.g. 28dp at density
     * 2.75 gives 77.5, truncated to 77.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
