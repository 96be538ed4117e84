/*
 * Hosts the lab feature list screen as the View side of OsLabContract: OsLabAppUpdatePresenter
 * loads data and calls back into the show and notify methods, which switch between a full-screen
 * loading view, a blank or error view and a RecyclerView driven by OsLabAppUpdateAdapter. Start-up
 * runs in a fixed order: a storage check, view binding, a deferred data load with an entry event,
 * a privacy agreement prompt, then saving the entry time. Download taps go through network and
 * mobile-data checks before reaching the presenter. Item-level notify calls rely on the adapter
 * that the list callbacks create.
 */
package com.transsion.appupdate.oslabui;

import android.app.Activity;
import android.content.ComponentCallbacks2;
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
import com.transsion.appupdate.utils.Constants;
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
    public static final String INTENT_PARAM_ENTER_TYPE = "enterType";
    public static final String INTENT_PARAM_ENTER_TYPE_NOTIFICATION = "notification";

    private LinearLayout mContainerView;
    private View mLoadingView;
    /**
     * Small progress bar kept visible by showListViewPreload while a preloaded list is already
     * showing; the final list or blank view hides it again.
     */
    private ProgressBar hasContentLoading;
    private RecyclerView mRecyclerView;
    private ImageButton mBtnOverflow;

    private PopupMenu mPopupMenu;
    private OsLabAppUpdatePresenter mPresenter;
    private OsLabAppUpdateAdapter mAdapter;
    /**
     * Blank view is inflated lazily on the first showBlankView call and then only toggled, so it
     * stays null until the first empty or error result.
     */
    private View mBlankView;
    private TextView mTextBlank;
    private ImageView mImgBlank;
    /**
     * Built once by showPrivacyPolicyDialog, reused on later calls and released in onDestroy.
     */
    private PromptDialog mPrivacyPolicyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // finish() in checkLeftStorage only schedules the close, so the rest of onCreate still
        // runs and the layout and presenter are set up even when storage is short.
        super.onCreate(savedInstanceState);

        //lack of space
        checkLeftStorage();

        setContentView(R.layout.activity_oslabapp_update);
        initView();

        initData();
        checkPrivacyPolicy();

        // record enter time
        recordEnterTime();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPrivacyPolicy();
    }

    /**
     * Shows a long toast and closes the screen when StorageUtils reports usage below
     * Constants.LEAST_REMAIN_MEMORY_PERCENT.
     */
    private void checkLeftStorage() {
        //if less than 5%
        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            CS.log.d("TMS_APP", "oslab checkLeftStorage() -> lack of space");
            Toast.makeText(this, R.string.lack_space, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Adds the light navigation bar flag to the current flags instead of replacing them; only
     * applies on API 26 and later, where the flag exists.
     */
    private void setLightNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    private void initView() {
        initToolbar();
        mContainerView = findViewById(R.id.linear_container);
        mLoadingView = findViewById(R.id.frame_loading);
        hasContentLoading = findViewById(R.id.hasContent_loading);
        mRecyclerView = findViewById(R.id.recycler_list);
        // The layout manager must be set before an adapter is attached, or the RecyclerView lays
        // out nothing.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setSingleLine(true);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        // For right-to-left locales the single-line, end-ellipsized title is aligned to the right.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            textTitle.setGravity(Gravity.RIGHT);
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mBtnOverflow = findViewById(R.id.btn_overflow);
        // Overflow enabled state is driven by the view callbacks: disabled while loading,
        // re-enabled once a list or blank view is shown.
        mBtnOverflow.setOnClickListener(v -> popupMenu());
    }

    private void initData() {
        try {
            mPresenter = new OsLabAppUpdatePresenter(this);
            // Posting defers loading until the current main-thread message, including onCreate,
            // has finished, so the presenter's first view callbacks arrive after setup. Entry is
            // tracked as event 1 when the launch intent carries a data Uri and 0 otherwise; with
            // no intent nothing is tracked.
            new Handler().post(() -> {
                mPresenter.loadData();
                Intent intent = getIntent();
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        mPresenter.trackAppEvent(1);
                    } else {
                        mPresenter.trackAppEvent(0);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Called from onCreate and onNewIntent, so the agreement prompt appears again each time the
     * screen is entered while the user has not yet agreed.
     */
    private void checkPrivacyPolicy() {
        if (!PrivacyPolicyUtil.isUserPrivacyPolicyAgreed()) {
            showOSPrivacyPolicyDialog();
        }
    }

    /**
     * On first use the dialog is built and shown before its buttons are looked up, because the
     * dialog window holds those views only after show(). Accept records agreement, enables
     * tracking and dismisses. Close only dismisses, so checkPrivacyPolicy will prompt again next
     * time.
     */
    private void showPrivacyPolicyDialog() {
        if (mPrivacyPolicyDialog == null) {
            mPrivacyPolicyDialog = new PromptDialog.Builder(this)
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
                    // Content is rendered as HTML and given LinkMovementMethod so links in the
                    // policy text respond to taps.
                    tvContent.setText(Html.fromHtml(getString(R.string.dialog_privacy_policy_content)));
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {
            mPrivacyPolicyDialog.show();
        }
    }

    private void showOSPrivacyPolicyDialog() {
        // Agreement and tracking are enabled only on the positive callback; a negative choice is
        // just logged, leaving the policy unagreed so the prompt returns on the next entry.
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
        // Stores the wall-clock time of this entry in shared preferences under a fixed key, after
        // the other start-up steps.
        SpUtil.getSP().putLong("LAST_ENTER_APP_UPDATE_TIME", System.currentTimeMillis());
    }

    /**
     * The menu is created and its listener attached only once; the edit item's enabled state is
     * refreshed from mPresenter.isEditable() on every show.
     */
    private void popupMenu() {
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(this, mBtnOverflow, Gravity.NO_GRAVITY, 0, R.style.PopupMenuStyle);
            mPopupMenu.inflate(R.menu.menu);
            mPopupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menu_edit) {
                    // All downloads are paused before the edit screen opens; its result brings a
                    // fresh loadData in onActivityResult.
                    mPresenter.pauseAll();
                    startActivityForResult(new Intent(OsLabActivity.this, OsLabAppEditActivity.class), UpdateConstants.APP_UPDATE_EDIT_REQUEST_CODE);
                    mPresenter.trackAppListEvent(TrackerOsLab.TID.TMS_OSLAB_LIST_EDIT_CLICK, null);
                    return true;
                }
                return false;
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
        // Any result for the edit request code reloads the list, whatever the resultCode.
        if (requestCode == UpdateConstants.APP_UPDATE_EDIT_REQUEST_CODE) {
            mPresenter.loadData();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoadingView() {
        // Hides list and blank view and disables the overflow button, so the edit menu cannot open
        // while data is loading.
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
        if (hasContentLoading.getVisibility() == View.VISIBLE) {
            hasContentLoading.setVisibility(View.GONE);
        }
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (mBlankView == null) {
            // Inflated into mContainerView and added before the text and image are looked up,
            // because findViewById searches only views already attached to the activity.
            mBlankView = getLayoutInflater().inflate(R.layout.oslab_blank_view_layout, mContainerView, false);
            mContainerView.addView(mBlankView);
            mTextBlank = findViewById(R.id.text_blank);
            mImgBlank = findViewById(R.id.img_blank);
        } else {
            mBlankView.setVisibility(View.VISIBLE);
        }
        // Error case: with external storage mounted and StorageUtils.getUsagePercent() under 10
        // the blank view shows lack of space, otherwise a network error; for example 7 gives
        // lack_space and 40 gives network_error. Non-error case: connected means there are simply
        // no features, disconnected means no network.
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
        mBtnOverflow.setEnabled(true);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (hasContentLoading.getVisibility() == View.VISIBLE) {
            hasContentLoading.setVisibility(View.GONE);
        }
        if (mBlankView != null && mBlankView.getVisibility() == View.VISIBLE) {
            mBlankView.setVisibility(View.GONE);
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        // The adapter is created on the first list and given itemDownloadClick as its click
        // callback; later lists only replace its contents.
        if (mAdapter == null) {
            mAdapter = new OsLabAppUpdateAdapter(list, getLayoutInflater(), this::itemDownloadClick);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateList(list);
        }

        // Each AppItem raises one show event and is counted, other ListItem types are skipped; a
        // list of two headers and three AppItems gives three show events and pkn 3 in the summary
        // event.
        int pkn = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AppItem) {
                mPresenter.trackAppListEvent(TrackerOsLab.TID.TMS_OSLAB_ITEM_SHOW, (AppItem) list.get(i));
                pkn++;
            }
        }

        OsLabTrackBean osLabTrackBean = new OsLabTrackBean(200002, -1);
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
        // Unlike showListView, the inline progress bar stays visible, the blank view is left as it
        // is and no show or summary events are sent.
        hasContentLoading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            mAdapter = new OsLabAppUpdateAdapter(list, getLayoutInflater(), this::itemDownloadClick);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateList(list);
        }
    }

    /**
     * Taps faster than ButtonUtil's double-click window are ignored. On mobile data, items in the
     * initial, paused or failed state go through the mobile-data alert first; other states, or
     * Wi-Fi, go straight to requestDownload. Without a connection only a toast is shown.
     */
    private void itemDownloadClick(int pos, AppItem item) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        if (NetworkUtil.isConnected(getApplicationContext())) {
            if (NetworkUtil.isMobileData(getApplicationContext()) &&
                    (UpdateConstants.STATE_INITIAL.equals(item.state)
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

    /**
     * Same checks as itemDownloadClick for all items at once; on mobile data the alert is offered
     * only when mPresenter.canUpdateAll() is true, otherwise nothing happens.
     */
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
        // When TimeUtil.isToday() is true the listener runs at once with no dialog; a null
        // listener then does nothing.
        if (TimeUtil.isToday()) {   // skip the alert dialog
            if (listener != null) {
                listener.onPositiveBtnClick();
            }
            return;
        }
        AlertMobileFragment amf = new AlertMobileFragment();
        amf.setOnPositiveBtnListener(listener);
        amf.show(getFragmentManager(), "AlertMobileFragment");
    }

    /**
     * This notify method and the next two assume mAdapter exists, so the presenter must call
     * showListView or showListViewPreload first.
     */
    @Override
    public void notifyItemChanged(int position, int action) {
        mAdapter.notifyItemChanged(position, action);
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
        // Sends one show event per AppItem like showListView, but no summary event with the item
        // count.
        mAdapter.updateList(list);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AppItem) {
                mPresenter.trackAppListEvent(TrackerOsLab.TID.TMS_OSLAB_ITEM_SHOW, (AppItem) list.get(i));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before super.onDestroy(), and the privacy dialog is dismissed
        // so it is not leaked with the destroyed window.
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
        // On every resume, including after returning from another app, the presenter drops apps
        // that are no longer installed.
        mPresenter.removeUninstallApp();
    }

    @Override
    public void onLowMemory() {
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden Glide's whole memory cache is cleared; every level is then also
        // passed to Glide's own trimMemory.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(getApplicationContext()).clearMemory();
        }
        Glide.get(getApplicationContext()).trimMemory(level);
    }

}
