/*
 * Renders one app row. It inflates its own layout into itself, applies fixed padding and a minimum
 * height, and displays an AppItem. bindView loads the name and icon, then calls setState, which
 * can also be called alone to refresh the row without reloading the icon. setState dispatches on
 * item.state to one setter per state. Each setter decides whether the progress bar and action
 * button are visible, what the detail line says, which icon the button shows and whether the
 * button is enabled. The button is exposed through getStateBtn so the host can attach click
 * handling.
 */
package com.transsion.appupdate.ui.main;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.application.GlideApp;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.log.CS;

public class AppItemView extends RelativeLayout {

    private ImageView mIconView;
    private ImageButton mStateBtn;
    private TextView mNameView;
    private ProgressBar mProgressBar;
    private TextView mDetailView;

    public AppItemView(Context context) {
        this(context, null);
    }

    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On API 28+ with night mode following the system, the row gets the colorPrimary
        // background explicitly; in other cases it keeps its default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
        }
        // Padding and minimum height are applied to this container, so they surround whatever the
        // inflated layout adds.
        setPaddingMinHeight();
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls in initView search it.
        LayoutInflater.from(context).inflate(R.layout.app_item_layout, this);
        initView();
    }

    private void setPaddingMinHeight() {
        // Top and bottom share one dimension, while the two sides use separate ones.
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.app_item_padding_top_bottom);
        setPadding(getResources().getDimensionPixelSize(R.dimen.app_item_padding_start),
                paddingVertical,
                getResources().getDimensionPixelSize(R.dimen.app_item_padding_end),
                paddingVertical);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.app_item_min_height));
    }

    private void initView() {
        mIconView = findViewById(R.id.img_app_icon);
        mStateBtn = findViewById(R.id.btn_app_action);
        mNameView = findViewById(R.id.text_app_name);
        mProgressBar = findViewById(R.id.progress_app_bar);
        mProgressBar.setMax(100);
        mDetailView = findViewById(R.id.text_app_detail);
    }

    public ImageButton getStateBtn() {
        return mStateBtn;
    }

    public void bindView(AppItem item) {
        mNameView.setText(item.appName);
        GlideApp.with(getContext())
                .load(item.appIconUrl)
                .placeholder(R.drawable.ic_application_vector)
                .error(R.drawable.ic_application_vector)
                .into(mIconView);
        setState(item);
    }

    public void setState(AppItem item) {
        CS.log.d("TMS_UPDATE", "setState:" + item.toString());
        // The constants sit on the left of equals, so a null state matches no branch and leaves
        // the view as it was.
        if (UpdateConstants.STATE_INITIAL.equals(item.state)) {
            setInitial(item);
        } else if (UpdateConstants.STATE_WAITING.equals(item.state)) {
            setWaiting(item);
        } else if (UpdateConstants.STATE_DOWNLOADING.equals(item.state)) {
            setDownloading(item);
        } else if (UpdateConstants.STATE_PAUSED.equals(item.state)) {
            setPaused(item);
        } else if (UpdateConstants.STATE_FINISHED.equals(item.state)) {
            // the view is left unchanged for a finished download
        } else if (UpdateConstants.STATE_INSTALLING.equals(item.state)) {
            setInstalling();
        } else if (UpdateConstants.STATE_INSTALLED.equals(item.state)) {
            setInstalled();
        } else if (UpdateConstants.STATE_FAILED.equals(item.state)) {
            setError(item);
        } else if (UpdateConstants.STATE_OPEN.equals(item.state)) {
            // the view is left unchanged for the open state
        }
    }

    /**
     * Touches the view only when its visibility actually changes. Hidden means GONE, so hidden
     * views give up their space.
     */
    private void setVisibility(View view, boolean visible) {
        if (((view.getVisibility() == View.VISIBLE) != visible)) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same arithmetic as the edit list rows: the long multiply avoids int overflow and a zero
     * total yields 0; for example, 30 of 120 bytes gives 25.
     */
    private int getPercent(int downloadSize, int allSize) {
        if (allSize != 0) {
            return (int) (downloadSize * 100L / allSize);
        }
        return 0;
    }

    /**
     * No progress bar; an enabled button with the install icon; and a detail line built from the
     * new version name and the total size.
     */
    private void setInitial(AppItem item) {
        setVisibility(mProgressBar, false);
        setVisibility(mStateBtn, true);

        setProgressAndBtnState(true);

        mDetailView.setText(getContext().getString(R.string.new_version, item.appVersionName, StorageUtils.convertFromByte(item.allSize)));
        mStateBtn.setImageResource(R.drawable.ic_install_vector);
    }

    /**
     * Keeps the last known progress visible and shows the waiting icon.
     */
    private void setWaiting(AppItem item) {
        setVisibility(mProgressBar, true);
        setVisibility(mStateBtn, true);

        setProgressAndBtnState(true);

        mDetailView.setText(getContext().getString(R.string.waiting));
        mProgressBar.setProgress(getPercent(item.downloadSize, item.allSize));
        mStateBtn.setImageResource(R.drawable.ic_waiting_vector);
    }

    private void setDownloading(AppItem item) {
        setVisibility(mProgressBar, true);
        setVisibility(mStateBtn, true);

        setProgressAndBtnState(true);

        // Shows downloaded over total, each formatted by StorageUtils.
        String detail = StorageUtils.convertFromByte(item.downloadSize) + "/" + StorageUtils.convertFromByte(item.allSize);
        mDetailView.setText(detail);
        mProgressBar.setProgress(getPercent(item.downloadSize, item.allSize));
        mStateBtn.setImageResource(R.drawable.ic_pause_vector);
    }

    private void setPaused(AppItem item) {
        setVisibility(mProgressBar, true);
        setVisibility(mStateBtn, true);

        setProgressAndBtnState(true);

        // Shows the same icon as the initial state and keeps the last progress.
        mDetailView.setText(getContext().getString(R.string.paused));
        mProgressBar.setProgress(getPercent(item.downloadSize, item.allSize));
        mStateBtn.setImageResource(R.drawable.ic_install_vector);
    }

    private void setInstalling() {
        setVisibility(mProgressBar, true);
        setVisibility(mStateBtn, true);

        // Dims and disables the button and switches the bar to indeterminate; no percentage is set
        // in this state.
        setProgressAndBtnState(false);

        mDetailView.setText(getContext().getString(R.string.installing));
        mStateBtn.setImageResource(R.drawable.ic_pause_vector);
    }

    /**
     * Hides both the bar and the button, leaving only the success text. setProgressAndBtnState is
     * not called, so the button keeps its previous enabled state while gone.
     */
    private void setInstalled() {
        setVisibility(mProgressBar, false);
        setVisibility(mStateBtn, false);

        mDetailView.setText(getContext().getString(R.string.success));
    }

    private void setError(AppItem item) {
        setVisibility(mProgressBar, true);
        setVisibility(mStateBtn, true);

        setProgressAndBtnState(true);

        // Keeps the bar at the last progress and offers the install icon again, with a message
        // chosen by error type.
        mDetailView.setText(getErrorText(item.errorType));
        mProgressBar.setProgress(getPercent(item.downloadSize, item.allSize));
        mStateBtn.setImageResource(R.drawable.ic_install_vector);
    }

    /**
     * Unknown error types fall back to the generic download_fail text, which ERROR_MD5 also uses.
     */
    private String getErrorText(int errorType) {
        String failText = getContext().getString(R.string.download_fail);
        switch (errorType) {
            case Constants.ERROR_NET:
                failText = getContext().getString(R.string.network_error);
                break;
            case Constants.ERROR_STORAGE:
                failText = getContext().getString(R.string.lack_space);
                break;
            case Constants.ERROR_MD5:
                failText = getContext().getString(R.string.download_fail);
                break;
            case Constants.ERROR_INSTALL:
                failText = getContext().getString(R.string.install_fail);
                break;
        }
        return failText;
    }

    /**
     * Every state that shows the button passes true except installing, so leaving the installing
     * state restores full alpha, enablement and determinate progress.
     */
    private void setProgressAndBtnState(boolean enabled) {
        if (enabled) {
            mStateBtn.setAlpha(1f);
            mStateBtn.setEnabled(true);
            mProgressBar.setIndeterminate(false);
        } else {
            mStateBtn.setAlpha(0.3f);
            mStateBtn.setEnabled(false);
            mProgressBar.setIndeterminate(true);
        }
    }

}
