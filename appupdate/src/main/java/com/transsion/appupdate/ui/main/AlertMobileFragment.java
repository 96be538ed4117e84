/*
 * Shows a prompt with a Continue and a Cancel button and a checkbox from a custom layout. Continue
 * stores the current time under Constants.TIME_MILLIS in shared preferences when the checkbox is
 * ticked, then calls the positive listener. Cancel calls the negative listener. A cancellation of
 * the dialog reaches onCancel and the cancel listener. Each listener is optional and skipped when
 * null.
 */
package com.transsion.appupdate.ui.main;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.transsion.appupdate.R;
import com.transsion.appupdate.utils.Constants;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.widgetslibs.dialog.PromptDialog;

import java.util.Calendar;

public class AlertMobileFragment extends DialogFragment {

    public static final String TAG = "AlertMobileFragment";

    private OnPositiveBtnListener mPositiveListener;
    private OnNegativeBtnListener mNegativeListener;
    private OnCancelListener mCancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the builder attaches it through setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_mobile_check_layout, null);
        CheckBox checkPrompt = view.findViewById(R.id.check_prompt);

        return new PromptDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.tips)
                .setMessage(R.string.alert_data_content)
                .setView(view)
                .setPositiveButton(R.string.action_continue,(dialog, which) -> {
                            // The timestamp is written only when the box is ticked; otherwise any
                            // previously stored time is left unchanged.
                            if (checkPrompt.isChecked()) {
                                SpUtil.getSP().putLong(Constants.TIME_MILLIS, Calendar.getInstance().getTimeInMillis());
                            }
                            if (mPositiveListener != null) {
                                mPositiveListener.onPositiveBtnClick();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (mNegativeListener != null) {
                        mNegativeListener.onNegativeBtnClick();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }

    public void setOnPositiveBtnListener(OnPositiveBtnListener l) {
        mPositiveListener = l;
    }

    public void setOnNegativeBtnListener(OnNegativeBtnListener l) {
        mNegativeListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        mCancelListener = l;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnPositiveBtnListener {
        void onPositiveBtnClick();
    }

    public interface OnNegativeBtnListener {
        void onNegativeBtnClick();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
