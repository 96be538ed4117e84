package com.transsion.appupdate.oslabui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.transsion.appupdate.R;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.ui.main.AlertMobileFragment;
import com.transsion.appupdate.utils.ButtonUtil;
import com.transsion.appupdate.utils.NetworkUtil;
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
import java.util.Locale;

public class OsLabActivity extends Activity implements OsLabContract.View {


    private OsLabAppUpdateAdapter mAdapter;
    private OsLabAppUpdatePresenter mPresenter;
    private RecyclerView mRecyclerView;
    private ImageButton mBtnOverflow;
    private LinearLayout mContainerView;
    private PopupMenu mPopupMenu;
    private View mLoadingView;//全屏动画
    private ProgressBar hasContentLoading;//半屏动画
    private View mBlankView;
    private TextView mTextBlank;
    private ImageView mImgBlank;
    private PromptDialog mPrivacyPolicyDialog;

    public static final String INTENT_PARAM_ENTER_TYPE = "enterType";
    public static final String INTENT_PARAM_ENTER_TYPE_NOTIFICATION = "notification";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules closing, so the rest of onCreate still runs and the views and
        // presenter are set up even when storage is short.
        checkLeftStorage();
        setContentView(R.layout.activity_oslabapp_update);
        initView();
        initData();
        checkPrivacyPolicy();
        recordEnterTime();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance only re-checks privacy consent here; it neither reloads the list nor
        // tracks a new entry.
        checkPrivacyPolicy();
    }

    private void checkLeftStorage() {
        // This entry check uses a threshold of 5, while the error blank view tests
        // getUsagePercent() below 10.
        if (StorageUtils.isLessThanUsagePercent(5)) {
            CS.log.d("TMS_APP", "oslab checkLeftStorage() -> lack of space");
            Toast.makeText(this, R.string.lack_space, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void setLightNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().
                    getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    private void initView() {
        initToolbar();
        mContainerView = findViewById(R.id.linear_container);
        mLoadingView = findViewById(R.id.frame_loading);
        hasContentLoading = findViewById(R.id.hasContent_loading);
        mRecyclerView = findViewById(R.id.recycler_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setSingleLine(true);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL) {//设置textView的文字对齐方式
            textTitle.setGravity(Gravity.RIGHT);
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mBtnOverflow = findViewById(R.id.btn_overflow);
        mBtnOverflow.setOnClickListener(v -> popupMenu());
    }

    private void initData() {
        try {
            mPresenter = new OsLabAppUpdatePresenter(this);

            Handler mHandler = new Handler();
            // Posting defers loadData and the entry tracking until onCreate has returned and the
            // current main-thread message is done. Presenter callbacks then find every view
            // initialised.
            mHandler.post(() -> {
                mPresenter.loadData();
                Intent intent = getIntent();
                if (intent != null) {
                    Uri data = intent.getData();
                    // An intent carrying a data Uri counts as a notification entry (index 1); any
                    // other launch is tracked as index 0. Nothing is tracked if getIntent() is
                    // null.
                    if (data != null) {
                        mPresenter.trackAppEvent(1);//此处通知栏索引为1
                    } else {
                        mPresenter.trackAppEvent(0);
                    }
                }
            });
        } catch (Exception ignored) {}
    }

    private void checkPrivacyPolicy() {
        // Accepting stores consent and enables tracking. Cancelling changes nothing, so the dialog
        // comes back on the next onCreate or onNewIntent.
        if (!PrivacyPolicyUtil.isUserPrivacyPolicyAgreed()) {
            showOSPrivacyPolicyDialog();
        }
    }

    private void showPrivacyPolicyDialog() {
        if (mPrivacyPolicyDialog == null) {
            mPrivacyPolicyDialog
                    = new PromptDialog.Builder(this)
                    .setView(R.layout.dialog_privacy_policy)
                    .create();
            mPrivacyPolicyDialog.show();
            Window dialogWindow = mPrivacyPolicyDialog.getWindow();
            if (dialogWindow != null) {
                View btnAccept = dialogWindow.findViewById(R.id.btn_privacy_policy_accept);
                if (btnAccept != null) {
                    btnAccept.setOnClickListener(v -> {
                        PrivacyPolicyUtil.userAgreePrivacyPolicy();
                        TrackerOsLab.enableTrackData();
                        if (mPrivacyPolicyDialog != null) {
                            mPrivacyPolicyDialog.dismiss();
                        }
                        CS.log.d("TMS_APP", "dialog press accept");
                    });
                }
                View ivClose = dialogWindow.findViewById(R.id.iv_privacy_policy_close);
                if (ivClose != null) {
                    ivClose.setOnClickListener(v -> {
                        if (mPrivacyPolicyDialog != null) {
                            mPrivacyPolicyDialog.dismiss();
                        }
                    });
                }
                TextView tvContent = dialogWindow.findViewById(R.id.tv_privacy_policy_content);
                if (tvContent != null) {
                    tvContent.setText(Html.fromHtml(getString(R.string.dialog_privacy_policy_content)));
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {
            mPrivacyPolicyDialog.show();
        }
    }

    private void showOSPrivacyPolicyDialog() {
        GdprUtil.wantToShowGdpr(getFragmentManager(), new GdprUtil.DialogCallback() {
            @Override
            public void onNegativeCallback() {
                CS.log.d("TMS_APP", "OSLab showOSPrivacyPolicyDialog() -> cancel");
            }

            @Override
            public void onPossitiveCallback() {
                PrivacyPolicyUtil.userAgreePrivacyPolicy();
                TrackerOsLab.enableTrackData();
                CS.log.d("TMS_APP", "OSLab showOSPrivacyPolicyDialog() -> accept");
            }
        });
    }

    private void recordEnterTime() {
        // This is written on every onCreate, including a launch that checkLeftStorage has already
        // asked to finish.
        SpUtil.getSP().putLong("LAST_ENTER_APP_UPDATE_TIME", System.currentTimeMillis());
    }

    private void popupMenu() {
        // The menu is built once, but the edit item's enabled state is refreshed before every show
        // because isEditable() can change after each load.
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(this, mBtnOverflow, Gravity.NO_GRAVITY,
                    0, R.style.PopupMenuStyle);
            mPopupMenu.inflate(R.menu.menu);
            mPopupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menu_edit) {
                    // Downloads are paused before opening the edit screen, which loads only paused
                    // items. This lets items that were running appear there.
                    mPresenter.pauseAll();
                    // Request code 161 must match the case in onActivityResult.
                    startActivityForResult(new Intent(this, OsLabAppEditActivity.class), 161);
                    mPresenter.trackAppListEvent(TrackerOsLab.TID.TMS_OSLAB_LIST_EDIT_CLICK, null);
                    return true;
                } else {
                    return false;
                }
            });
        }
        if (mPresenter.isEditable()) {
            mPopupMenu.getMenu().findItem(R.id.menu_edit).setEnabled(true);
        } else {
            mPopupMenu.getMenu().findItem(R.id.menu_edit).setEnabled(false);
        }
        mPopupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The list is reloaded whatever the result code. The edit screen returns
            // RESULT_CANCELED both on back and after deleting everything.
            case 161:
                mPresenter.loadData();
                break;
        }
    }

    /*******************************************************************************
     ***                  implementation for OsLabContract.View
     *******************************************************************************/
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoadingView() {
        //显示loading动画
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }
        // mBlankView stays null until showBlankView first inflates it.
        if (mBlankView != null) {
            mBlankView.setVisibility(View.GONE);
        }
        // The overflow button is disabled during a full-screen load so the edit menu cannot open
        // on stale data. Each show* method that ends loading re-enables it.
        mBtnOverflow.setEnabled(false);
    }

    @Override
    public void showBlankView(boolean isError) {
        //显示空页面
        mBtnOverflow.setEnabled(true);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (hasContentLoading.getVisibility() == View.VISIBLE){
            hasContentLoading.setVisibility(View.GONE);
        }
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        // The blank view is inflated lazily on first use and added to the container. Its text and
        // image are looked up after it is attached.
        if (mBlankView == null) {
            mBlankView = getLayoutInflater().inflate(R.layout.oslab_blank_view_layout, mContainerView, false);
            mContainerView.addView(mBlankView);
            mTextBlank = findViewById(R.id.text_blank);
            mImgBlank = findViewById(R.id.img_blank);
        } else {
            mBlankView.setVisibility(View.VISIBLE);
        }
        // Error case: the lack-of-space message is shown only when external storage is mounted and
        // usage percent is under 10; otherwise a network error is shown. Non-error case: the empty
        // message depends on current connectivity.
        if (isError) {
            if (StorageUtils.isExternalStorageMounted()
                    && StorageUtils.getUsagePercent() < 10) {
                mTextBlank.setText(R.string.lack_space);
                mImgBlank.setImageResource(R.drawable.ic_no_storage_vector);
            } else {
                mTextBlank.setText(R.string.network_error);
                mImgBlank.setImageResource(R.drawable.ic_no_network_vector);
            }
        } else {
            if (NetworkUtil.isConnected(getApplicationContext())) {
                mTextBlank.setText(R.string.lab_nofeatures);
                mImgBlank.setImageResource(R.drawable.ic_no_update_vector);
            } else {
                mTextBlank.setText(R.string.no_network);
                mImgBlank.setImageResource(R.drawable.ic_no_network_vector);
            }
        }
    }

    @Override
    public void showListView(ArrayList<ListItem> list) {
        //在外部维护一个adapter实例，在这里show的时候根据传入list来刷新数据
        mBtnOverflow.setEnabled(true);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (hasContentLoading.getVisibility() == View.VISIBLE){
            hasContentLoading.setVisibility(View.GONE);
        }
        if (mBlankView != null && mBlankView.getVisibility() == View.VISIBLE) {
            mBlankView.setVisibility(View.GONE);
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            mAdapter = new OsLabAppUpdateAdapter(list,
                    getLayoutInflater(), this::itemDownloadClick);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateList(list);
        }
        // pkn counts only AppItem entries, so non-app list items are not tracked. For example, 2
        // other items plus 3 apps give three ITEM_SHOW events and one ITEM_SUM with pkn 3.
        int pkn = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AppItem) {
                mPresenter.trackAppListEvent(TrackerOsLab.TID.TMS_OSLAB_ITEM_SHOW, (AppItem) list.get(i));
                pkn += 1;
            }
        }
        OsLabTrackBean osLabTrackBean = new OsLabTrackBean(200009, -1);
        osLabTrackBean.setPkn(pkn);
        osLabTrackBean.setPageId("ol_main");
        TrackerOsLab.trackCommon(TrackerOsLab.TID.TMS_OSLAB_ITEM_SUM, osLabTrackBean);
    }

    @Override
    public void showListViewPreload(ArrayList<ListItem> list) {
        mBtnOverflow.setEnabled(true);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        // The half-screen spinner stays visible over the preloaded list until showListView or
        // showBlankView hides it. No show events are tracked for a preload.
        hasContentLoading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            mAdapter = new OsLabAppUpdateAdapter(list,
                    getLayoutInflater(), this::itemDownloadClick);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateList(list);
        }
    }

    /**
     * item里下载按钮被点击
     */
    private void itemDownloadClick(int pos, AppItem item) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        if (NetworkUtil.isConnected(getApplicationContext())) {
            // The mobile-data prompt is shown only for states that start or restart a transfer:
            // initial, paused and failed. Other states go straight to the presenter.
            if (NetworkUtil.isMobileData(getApplicationContext())
                    && (UpdateConstants.STATE_INITIAL.equals(item.state)
                    || UpdateConstants.STATE_PAUSED.equals(item.state)
                    || UpdateConstants.STATE_FAILED.equals(item.state))) {
                showAlertMobileDialog(() -> mPresenter.requestDownload(item));
            } else {
                mPresenter.requestDownload(item);
            }
        } else {
            ToastUtil.showToast(R.string.no_network);
        }
    }

    @SuppressWarnings("unused")
    private void updateAllAfterCheckNet() {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        if (NetworkUtil.isConnected(getApplicationContext())) {
            if (NetworkUtil.isMobileData(getApplicationContext())) {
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
        // When TimeUtil.isToday() is true, the prompt is skipped and the action runs at once.
        // Otherwise AlertMobileFragment runs the listener only on its positive button.
        if (TimeUtil.isToday()) {
            if (listener != null) {
                listener.onOnPositiveBtnClick();
            }
        } else {
            AlertMobileFragment amf = new AlertMobileFragment();
            amf.setOnPositiveBtnListener(listener);
            amf.show(getFragmentManager(), "AlertMobileFragment");
        }
    }

    @Override
    public void notifyItemChanged(int position, int type) {//根据OsLabAppUpdatePresenter中对应触发时带的pos值更新
        mAdapter.notifyItemChanged(position, type);
    }

    @Override
    public void notifyItemRemove(int position) {
        mAdapter.notifyOsAppRemove(position);
    }

    @Override
    public void notifyItemAdd(int position, ListItem item) {
        mAdapter.notifyOsAppAdd(position, item);
    }

    @Override
    public void updateList(ArrayList<ListItem> list) {
        // Unlike showListView, this refresh tracks ITEM_SHOW per app but sends no ITEM_SUM.
        mAdapter.updateList(list);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AppItem) {
                mPresenter.trackAppListEvent(TrackerOsLab.TID.TMS_OSLAB_ITEM_SHOW, (AppItem) list.get(i));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released first, and the dialog is dismissed so its window does not
        // outlive the activity.
        mPresenter.onDestroy();
        super.onDestroy();
        if (mPrivacyPolicyDialog != null) {
            mPrivacyPolicyDialog.dismiss();
            mPrivacyPolicyDialog = null;
        }
        StorageUtils.fixInputMethodManagerLeak(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so apps uninstalled while the screen was
        // away are dropped from the list.
        mPresenter.removeUninstallApp();
    }

    /**
     * 系统内存吃紧的时候清理Glide的内存缓存
     */
    @Override
    public void onLowMemory() {
        Glide.get(getApplicationContext()).clearMemory();
    }

    /**
     * 比onLowMemory做得更全面，分级别清理内存
     */
    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, the whole Glide memory cache is cleared. Every level is also
        // passed on to Glide's own trim.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(getApplicationContext()).clearMemory();
        }
        Glide.get(getApplicationContext()).trimMemory(level);
    }
}
