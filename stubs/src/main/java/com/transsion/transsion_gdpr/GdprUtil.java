// Stand-in for the GDPR consent library: a consent dialog whose accept and decline call the caller back.
package com.transsion.transsion_gdpr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class GdprUtil {
    private static final String TAG = "gdpr_consent";

    /**
     * The dialog on screen, or null. A second request while one is shown is ignored.
     */
    private static ConsentDialogFragment sShowing;

    public interface DialogCallback {
        void onPossitiveCallback();

        void onNegativeCallback();
    }

    public static void wantToShowGdpr(FragmentManager fragmentManager, DialogCallback callback) {
        if (fragmentManager == null) {
            return;
        }
        synchronized (GdprUtil.class) {
            if (sShowing != null || fragmentManager.findFragmentByTag(TAG) != null) {
                return;
            }
            ConsentDialogFragment fragment = new ConsentDialogFragment();
            fragment.mCallback = callback;
            sShowing = fragment;
            // Callers ask from onCreate and onNewIntent; the latter may come after the state is saved.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    public static class ConsentDialogFragment extends DialogFragment {
        private DialogCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
            // Recreated by the system after the caller's callback is gone: ask again next time.
            if (mCallback == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Privacy policy")
                    .setMessage("This app collects anonymous usage data and device information to find updates for your apps and improve the service. Do you agree?")
                    .setPositiveButton("Accept", (dialog, which) -> {
                        if (mCallback != null) {
                            mCallback.onPossitiveCallback();
                        }
                    })
                    .setNegativeButton("Decline", (dialog, which) -> {
                        if (mCallback != null) {
                            mCallback.onNegativeCallback();
                        }
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            clearShowing();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            clearShowing();
        }

        private void clearShowing() {
            synchronized (GdprUtil.class) {
                if (sShowing == this) {
                    sShowing = null;
                }
            }
        }
    }
}
