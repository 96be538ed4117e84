/*
 * Shows a confirmation dialog with a Delete button that calls the registered OnDeleteListener and
 * a Cancel button that only dismisses. The listener has to be set before the dialog is created,
 * since it is captured at creation time.
 */
package com.transsion.appupdate.ui.edit;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.transsion.appupdate.R;
import com.transsion.widgetslibs.dialog.PromptDialog;

import java.lang.ref.WeakReference;

public class DeleteFragment extends DialogFragment {

    public static final String TAG = "DeleteFragment";
    private OnDeleteListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only a weak reference reaches the button handler, so if the listener has already been
        // collected the positive click does nothing.
        WeakReference<OnDeleteListener> deleteListenerRef = new WeakReference<>(mListener);
        return new PromptDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_content)
                .setPositiveButton(R.string.delete, true, (dialog, which) -> {
                    OnDeleteListener listener = deleteListenerRef.get();
                    if (listener != null) {
                        listener.onDelete();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setOnDeleteListener(OnDeleteListener l) {
        mListener = l;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnDeleteListener {
        void onDelete();
    }

}
