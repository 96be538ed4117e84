/*
 * Shows the list of apps that have updates. The page switches between a loading state, a blank
 * state and a list state, and the presenter created in initData drives these switches through the
 * AppUpdateContract.View callbacks. onCreate runs these steps in order: a storage check that may
 * close the page, the layout, the views, the presenter and its data load, a consent check, and an
 * entry timestamp. A tap on a row or on update-all passes through a double-click guard, a network
 * check and, on mobile data, a confirmation dialog before the presenter downloads, and each step
 * reports tracking events. The edit menu pauses all downloads, and returning from the edit screen
 * reloads the list.
 */
package com.transsion.appupdate.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.transsion.appupdate.R;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.reportBean.TrafficDialogClickData;
import com.transsion.appupdate.reportBean.TrafficDialogShowData;
import com.transsion.appupdate.reportBean.UserActionDLTaskData;
import com.transsion.appupdate.ui.edit.AppEditActivity;
import com.transsion.appupdate.utils.ButtonUtil;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.PhoneUtil;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.TimeUtil;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.transsion_gdpr.GdprUtil;
import com.transsion.widgetslibs.dialog.PromptDialog;

import java.util.ArrayList;

/**
 * 更新页面
 */
public class AppUpdateActivity extends Activity implements AppUpdateContract.View {

    /**
     * Intent extra key. When its value equals INTENT_PARAM_ENTER_TYPE_NOTIFICATION, initData
     * treats the entry as coming from a notification and reads INTENT_PARAM_NOTIFICATION_APK_TYPE.
     */
    public static final String INTENT_PARAM_ENTER_TYPE = "enterType";
    public static final String INTENT_PARAM_ENTER_TYPE_NOTIFICATION = "notification";
    /**
     * Int extra read only for notification entries, and it defaults to -1 when absent.
     */
    public static final String INTENT_PARAM_NOTIFICATION_APK_TYPE = "notificationApkType";

    /**
     * Created in initData. The View callbacks, the menu and onDestroy use it without null checks.
     */
    private AppUpdateContract.Presenter mPresenter;
    private LinearLayout mContainerView;
    /**
     * mBlankView stays null until the first showBlankView inflates it, which is why
     * showLoadingView and showListView check it for null.
     */
    private View mLoadingView, mBlankView;
    private TextView mTextBlank;
    private ImageView mImgBlank;
    private RecyclerView mRecyclerView;
    private AppUpdateAdapter mAdapter;
    private ImageButton mBtnOverflow;
    /**
     * Built on the first overflow tap and reused afterwards. Only the edit item's state and title
     * are refreshed on each opening.
     */
    private PopupMenu mPopupMenu;
    private PromptDialog mPrivacyPolicyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PhoneUtil.setStatusBarAndNavigation(this, false);
        super.onCreate(savedInstanceState);

        // If space is short, this calls finish(). onCreate still runs the remaining steps, so the
        // layout, the presenter and the data load are set up even for a page that is closing.
        checkLeftStorage();
        setContentView(R.layout.activity_app_update);

        initView();
        // Must follow initView, because the View callbacks the presenter uses read mLoadingView,
        // mRecyclerView and mBtnOverflow without null checks.
        initData();

        // Also called from onNewIntent, so the consent prompt returns on each launch until the
        // user agrees.
        checkPrivacyPolicy();
        // Overwritten on every creation, so the stored value is always the most recent entry.
        recordEnterTime();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the consent check runs again here. Loading and entry tracking happen in onCreate
        // alone.
        checkPrivacyPolicy();
    }

    /**
     * 磁盘空间不足
     */
    private void checkLeftStorage() {
        // If the storage check against Constants.LEAST_REMAIN_MEMORY_PERCENT fails, this shows a
        // long toast and closes the page.
        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            CS.log.d("TMS_APP", "checkLeftStorage() -> lack of space");
            Toast.makeText(this, R.string.lack_space, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 设置导航栏为浅色样式
     */
    private void setLightNavBar() {
        // ORs the light-navigation flag into the current flags so that the other system UI flags
        // are kept. The flag exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//26
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * 初始化资源
     */
    private void initView() {
        initToolbar();
        mContainerView = findViewById(R.id.linear_container);
        mLoadingView = findViewById(R.id.frame_loading);
        mRecyclerView = findViewById(R.id.recycler_list);
        // The adapter is not set here. It is created in showListView when the first list arrives.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        final TextView textTitle = findViewById(R.id.text_title);
        // Long titles are cut to one line with a trailing ellipsis.
        textTitle.setSingleLine(true);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        textTitle.setText(R.string.app_name);
        findViewById(R.id.btn_back).setOnClickListener((v) -> {
            finish();
        });
        // showLoadingView disables this button so the edit menu can't open while data is loading.
        // The blank and list views enable it again.
        mBtnOverflow = findViewById(R.id.btn_overflow);
        mBtnOverflow.setOnClickListener((v) -> {
            popupMenu();
        });
    }

    private void initData() {
        // The presenter receives this activity as its View. loadData then reports back through
        // showLoadingView, showBlankView or showListView.
        mPresenter = new AppUpdatePresenter(this);
        mPresenter.loadData();

        // Entry tracking works like this. A notification entry whose apk type equals
        // Constants.APK_TYPE_NEW_PHONE_RECOMMEND goes to trackNewPhoneRecommendNotification. Any
        // other notification entry reports TMS_NOTIFICATION_ENTER. Any other enter type, including
        // a missing one, reports TMS_SETTING_ENTER. A null intent reports nothing.
        Intent intent = getIntent();
        if (intent != null) {
            String enterType = intent.getStringExtra(INTENT_PARAM_ENTER_TYPE);
            if (TextUtils.equals(enterType, INTENT_PARAM_ENTER_TYPE_NOTIFICATION)) {
                int notificationApkType = intent.getIntExtra(INTENT_PARAM_NOTIFICATION_APK_TYPE, -1);
                if (notificationApkType == Constants.APK_TYPE_NEW_PHONE_RECOMMEND) {
                    mPresenter.trackNewPhoneRecommendNotification(notificationApkType);
                } else {
                    mPresenter.trackAppListEvent(Tracker.TID.TMS_NOTIFICATION_ENTER, null);
                }
            } else {
                mPresenter.trackAppListEvent(Tracker.TID.TMS_SETTING_ENTER, null);
            }
        }
    }

    /**
     * 检查隐私政策dialog
     */
    private void checkPrivacyPolicy() {
        // When consent is still missing, this opens the GDPR dialog from
        // showOSPrivacyPolicyDialog, not the custom layout dialog.
        if (!PrivacyPolicyUtil.isUserPrivacyPolicyAgreed()) {
            showOSPrivacyPolicyDialog();
        }
    }

    private void showPrivacyPolicyDialog() {
        // The dialog is built and its listeners are attached only on the first call. Later calls
        // re-show the same instance. The window is searched after show(), and each view lookup is
        // null-checked.
        if (mPrivacyPolicyDialog == null) {
            mPrivacyPolicyDialog = new PromptDialog.Builder(this)
                    .setView(R.layout.dialog_privacy_policy)
                    .create();
            mPrivacyPolicyDialog.show();
            Window window = mPrivacyPolicyDialog.getWindow();
            if (window != null) {
                final View btnAccept = window.findViewById(R.id.btn_privacy_policy_accept);
                if (btnAccept != null) {
                    btnAccept.setOnClickListener((v) -> {
                        // Stores the consent, so later checkPrivacyPolicy calls skip the prompt.
                        PrivacyPolicyUtil.userAgreePrivacyPolicy();
                        if (mPrivacyPolicyDialog != null) {
                            mPrivacyPolicyDialog.dismiss();
                        }
                        CS.log.d("TMS_APP", "dialog press accept");
                    });
                }
                View ivClose = window.findViewById(R.id.iv_privacy_policy_close);
                if (ivClose != null) {
                    ivClose.setOnClickListener((view) -> {
                        if (mPrivacyPolicyDialog != null) {
                            mPrivacyPolicyDialog.dismiss();
                        }
                    });
                }
                TextView tvContent = window.findViewById(R.id.tv_privacy_policy_content);
                if (tvContent != null) {
                    // Html.fromHtml parses the string's markup, and LinkMovementMethod makes any
                    // links in it tappable.
                    tvContent.setText(Html.fromHtml(getString(R.string.dialog_privacy_policy_content)));
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {
            mPrivacyPolicyDialog.show();
        }
    }

    private void showOSPrivacyPolicyDialog() {
        // Only the positive callback stores consent. The negative one just logs, so the next
        // onCreate or onNewIntent asks again.
        GdprUtil.wantToShowGdpr(getFragmentManager(), new GdprUtil.DialogCallback() {
            @Override
            public void onPossitiveCallback() {
                PrivacyPolicyUtil.userAgreePrivacyPolicy();
                CS.log.d("TMS_APP", "showOSPrivacyPolicyDialog() -> accept");
            }

            @Override
            public void onNegativeCallback() {
                CS.log.d("TMS_APP", "showOSPrivacyPolicyDialog() -> cancel");
            }
        });
    }

    /**
     * 记录进入更新页面时间
     */
    private void recordEnterTime() {
        SpUtil.getSP().putLong(
                "LAST_ENTER_APP_UPDATE_TIME", System.currentTimeMillis());
    }

    private void popupMenu() {
        if (mPopupMenu == null) {
            // Anchored to the overflow button and styled by R.style.PopupMenuStyle. The menu comes
            // from R.menu.menu.
            mPopupMenu = new PopupMenu(this, mBtnOverflow, Gravity.NO_GRAVITY, 0, R.style.PopupMenuStyle);
            mPopupMenu.inflate(R.menu.menu);
            mPopupMenu.setOnMenuItemClickListener((item) -> {
                if (item.getItemId() == R.id.menu_edit) {
                    // Pauses every download before leaving for the edit screen. onActivityResult
                    // reloads the list when that screen returns.
                    mPresenter.pauseAll();
                    startActivityForResult(new Intent(this, AppEditActivity.class), UpdateConstants.APP_UPDATE_EDIT_REQUEST_CODE);
                    mPresenter.trackAppListEvent(Tracker.TID.TMS_APP_LIST_CLICK_EDIT, null);
                    return true;
                } else {
                    return false;
                }
            });
        }
        // On each opening, the edit item's enabled state and title color are rebuilt from
        // presenter.isEditable(). The color span covers the whole title, from 0 to its length.
        if (mPresenter.isEditable()) {
            mPopupMenu.getMenu().findItem(R.id.menu_edit).setEnabled(true);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.menu_text_color_enable));
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.menu_edit));
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPopupMenu.getMenu().findItem(R.id.menu_edit).setTitle(spannableString);
        } else {
            mPopupMenu.getMenu().findItem(R.id.menu_edit).setEnabled(false);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.menu_text_color_grey));
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.menu_edit));
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPopupMenu.getMenu().findItem(R.id.menu_edit).setTitle(spannableString);
        }
        mPopupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after any result from the edit screen, whatever the result code. The returned
        // intent is not read.
        if (requestCode == UpdateConstants.APP_UPDATE_EDIT_REQUEST_CODE) {
            mPresenter.loadData();
        }
    }

    /*
     * AppUpdateContract.View
     */

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoadingView() {
        // Shows only the spinner and hides the list and the blank view if they exist.
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (mBlankView != null) {
            mBlankView.setVisibility(View.GONE);
        }
        mBtnOverflow.setEnabled(false);
    }

    @Override
    public void showBlankView(boolean isError) {
        mBtnOverflow.setEnabled(true);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (mBlankView == null) {
            // Added to the container once. Its text and image are then found through the
            // activity's findViewById, which works because the view is already attached.
            mBlankView = getLayoutInflater().inflate(R.layout.blank_view_layout, mContainerView, false);
            mContainerView.addView(mBlankView);
            mTextBlank = findViewById(R.id.text_blank);
            mImgBlank = findViewById(R.id.img_blank);
        } else {
            mBlankView.setVisibility(View.VISIBLE);
        }
        if (isError) {
            if (StorageUtils.isExternalStorageMounted() && StorageUtils.getUsagePercent() < 10) {
                mTextBlank.setText(R.string.lack_space);
                mImgBlank.setImageResource(R.drawable.ic_no_storage_vector);
            } else {
                mTextBlank.setText(R.string.network_error);
                mImgBlank.setImageResource(R.drawable.ic_no_network_vector);
            }
        } else {
            if (NetworkUtil.isConnected(getApplicationContext())) {
                mTextBlank.setText(R.string.no_update);
                mImgBlank.setImageResource(R.drawable.ic_no_update_vector);
            } else {
                mTextBlank.setText(R.string.no_network);
                mImgBlank.setImageResource(R.drawable.ic_no_network_vector);
            }
        }
    }

    @Override
    public void showListView(ArrayList<ListItem> list) {
        mBtnOverflow.setEnabled(true);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mBlankView != null && mBlankView.getVisibility() == View.VISIBLE) {
            mBlankView.setVisibility(View.GONE);
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        // The first list creates the adapter and wires row taps to itemDownloadClick and the
        // update-all tap to updateAllAfterCheckNet, whose flag argument is ignored. Later lists
        // only replace the adapter's data.
        if (mAdapter == null) {
            mAdapter = new AppUpdateAdapter(list, getLayoutInflater(),
                    this::itemDownloadClick,
                    isUpdate -> updateAllAfterCheckNet());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateList(list);
        }
    }

    /**
     * Repeated fast taps are ignored. Offline, the tap only shows a toast.
     */
    private void itemDownloadClick(int pos, AppItem item) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        // normal&&wifi => startdownload
        // normal&&mobile=> alert => startDownload
        if (NetworkUtil.isConnected(getApplicationContext())) {
            // A row in any state other than initial, paused or failed is reported as a pause and
            // passed to requestDownload. There is no network-type check on this path.
            if (!UpdateConstants.STATE_INITIAL.equals(item.state)
                    && !UpdateConstants.STATE_PAUSED.equals(item.state)
                    && !UpdateConstants.STATE_FAILED.equals(item.state)) {
                trackAppListDLTaskBtnClickEvent(Tracker.TID.TMS_APP_LIST_CLICK_DOWNLOAD,
                        item, UserActionDLTaskData.DOWNLOAD_STATUS_PAUSE);
                mPresenter.requestDownload(item);
            } else {
                trackAppListDLTaskBtnClickEvent(Tracker.TID.TMS_APP_LIST_CLICK_DOWNLOAD,
                        item, UserActionDLTaskData.DOWNLOAD_STATUS_START);
                // On mobile data, the download waits for the confirmation flow. On other
                // connections, the traffic prompt is reported as skipped for Wi-Fi and the
                // download starts at once.
                if (NetworkUtil.isMobileData(getApplicationContext())) {
                    showAlertMobileDialogByItem(() -> {
                        // TimeUtil.isToday() picks the reported agree state. AGREE goes with the
                        // path that skipped the dialog, and AGREE_ONCE goes with the path that
                        // showed it.
                        if (TimeUtil.isToday()) {
                            trackTrafficRemindClick(item, TrafficDialogClickData.CLICK_STATE_AGREE);
                        } else {
                            trackTrafficRemindClick(item, TrafficDialogClickData.CLICK_STATE_AGREE_ONCE);
                        }
                        mPresenter.requestDownload(item);
                    }, item);
                } else {
                    trackTrafficRemindShow(item, TrafficDialogShowData.SHOW_STATE_WIFI);
                    mPresenter.requestDownload(item);
                }
            }
        } else {
            ToastUtil.showToast(R.string.no_network);
        }
    }

    /**
     * Update-all uses the same tap guard and offline toast as a single row.
     */
    private void updateAllAfterCheckNet() {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        if (NetworkUtil.isConnected(getApplicationContext())) {
            if (NetworkUtil.isMobileData(getApplicationContext())) {
                // On mobile data, nothing happens unless the presenter reports canUpdateAll(). On
                // other connections, requestAllDownload runs without that check.
                if (mPresenter.canUpdateAll()) {
                    showAlertMobileDialog(() -> mPresenter.requestAllDownload());
                }
            } else {
                mPresenter.requestAllDownload();
            }
        } else {
            ToastUtil.showToast(R.string.no_network);
        }
    }

    private void showAlertMobileDialog(AlertMobileFragment.OnPositiveBtnListener listener) {
        // When TimeUtil.isToday() is true, the listener runs at once with no dialog. Otherwise an
        // AlertMobileFragment asks first. A null listener is tolerated.
        if (TimeUtil.isToday()) {
            if (listener != null) {
                listener.onPositiveBtnClick();
            }
        } else {
            AlertMobileFragment amf = new AlertMobileFragment();
            amf.setOnPositiveBtnListener(listener);
            amf.show(getFragmentManager(), AlertMobileFragment.TAG);
        }
    }

    /**
     * Follows the same isToday rule as showAlertMobileDialog, and also reports whether the traffic
     * prompt was skipped or shown.
     */
    private void showAlertMobileDialogByItem(AlertMobileFragment.OnPositiveBtnListener listener, final AppItem appItem) {
        if (TimeUtil.isToday()) {
            trackTrafficRemindShow(appItem, TrafficDialogShowData.SHOW_STATE_AGREE);
            if (listener != null) {
                listener.onPositiveBtnClick();
            }
        } else {
            trackTrafficRemindShow(appItem, TrafficDialogShowData.SHOW_STATE_SHOW);
            AlertMobileFragment amf = new AlertMobileFragment();
            amf.setOnPositiveBtnListener(listener);
            // Both the negative button and dismissing the dialog report CANCEL, so the two can't
            // be told apart in the data.
            amf.setOnNegativeBtnListener(() -> {
                trackTrafficRemindClick(appItem, TrafficDialogClickData.CLICK_STATE_CANCEL);
            });
            amf.setOnCancelListener(() -> {
                trackTrafficRemindClick(appItem, TrafficDialogClickData.CLICK_STATE_CANCEL);
            });
            amf.show(getFragmentManager(), AlertMobileFragment.TAG);
        }
    }

    /**
     * 点击下载时的流量弹窗事件上报
     *
     * @param item
     * @param showState 流量弹窗展示状态
     */
    private void trackTrafficRemindShow(AppItem item, int showState) {
        // Copies the row's appId, mediaPkgName and creativeID, and fixes the page to the app list.
        TrafficDialogShowData data = new TrafficDialogShowData();
        data.setAppId(item.appId);
        data.setMediaPkgName(item.mediaPkgName);
        data.setCreativeId(item.creativeID);
        data.setPage(TrafficDialogShowData.PAGE_APP_LIST);
        data.setShowState(showState);
        Tracker.track(Tracker.TID.TMS_TRAFFIC_REMIND_SHOW, data.getBundle());
    }

    /**
     * 点击流量弹窗事件上报
     *
     * @param item
     * @param clickState 流量弹窗点击状态
     */
    private void trackTrafficRemindClick(AppItem item, int clickState) {
        TrafficDialogClickData data = new TrafficDialogClickData();
        data.setAppId(item.appId);
        data.setMediaPkgName(item.mediaPkgName);
        data.setCreativeId(item.creativeID);
        data.setPage(TrafficDialogClickData.PAGE_APP_LIST);
        data.setClickState(clickState);
        Tracker.track(Tracker.TID.TMS_TRAFFIC_REMIND_CLICK, data.getBundle());
    }

    /**
     * 资源下载状态事件上报
     *
     * @param tid            TMS_APP_LIST_CLICK_DOWNLOAD
     * @param item
     * @param downloadStatus downloadStatus
     */
    private void trackAppListDLTaskBtnClickEvent(Tracker.TID tid, AppItem item, int downloadStatus) {
        // Nothing is reported when either argument is null.
        if (tid == null || item == null) {
            return;
        }
        UserActionDLTaskData data = new UserActionDLTaskData();
        data.setAppId(item.appId);
        // Unlike the traffic reports, this report also carries the app version code.
        data.setAppVersion(item.appVersionCode);
        data.setMediaPkgName(item.mediaPkgName);
        data.setCreativeId(item.creativeID);
        data.setDownloadStatus(downloadStatus);
        Tracker.track(tid, data.getBundle());
    }

    @Override
    public void notifyItemChanged(int position, int type) {
        // mAdapter exists only after the first showListView, so the presenter must not call this
        // or updateList before a list has been shown. The type is forwarded as the payload that
        // AppUpdateAdapter interprets.
        mAdapter.notifyItemChanged(position, type);
    }

    @Override
    public void updateList(ArrayList<ListItem> list) {
        mAdapter.updateList(list);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own destroy. The kept dialog is
        // dismissed and cleared so the closed window doesn't hold it.
        mPresenter.onDestroy();
        super.onDestroy();
        if (mPrivacyPolicyDialog != null) {
            mPrivacyPolicyDialog.dismiss();
            mPrivacyPolicyDialog = null;
        }
        StorageUtils.fixInputMethodManagerLeak(this);
    }
}
