/*
 * Turns entrance-start notifications into ad dialogs. A binder call checks the package and class
 * against the remote config's include list on the binder thread, then posts to the main thread.
 * There showAd either uses a creative stored in SpUtil for the entrance's placement or asks
 * TmsService for one. A fetched creative arrives on a callback thread and is posted to the main
 * thread again before showDialog builds the JupiterDialog. mDialog is the only shared state; it is
 * touched only on the main thread and keeps a second ad from opening while one shows.
 */
package com.transsion.appupdate.jupiter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.tms.common.ITmsCreativesCallback;
import com.transsion.appupdate.jupiter.aidl.IJupiterService;
import com.transsion.appupdate.jupiter.dialog.JupiterDialog;
import com.transsion.appupdate.jupiter.log.JupiterLog;
import com.transsion.appupdate.jupiter.model.ConfigInfo;
import com.transsion.appupdate.jupiter.utils.ConfigUtil;
import com.transsion.appupdate.jupiter.utils.TmsUtil;
import com.transsion.appupdate.jupiter.utils.TrackerUtil;
import com.transsion.common.bean.CreativeListAidl;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.json.Tson;

import java.util.List;

/**
 * Told when an entrance activity of a listed app starts. For an entrance the config includes, it
 * shows the ad of that entrance's placement over the app.
 */
public class JupiterService extends Service {

    private static final String TAG = "JupiterService";

    // The dialog is created and shown on the main thread; binder calls arrive on binder threads.
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest dialog, kept after it closes; only its isShowing state decides whether a new ad
     * may open.
     */
    private JupiterDialog mDialog;

    private final IJupiterService.Stub mBinder = new IJupiterService.Stub() {
        @Override
        public void startActivity(final String packageName, String className, int paramType, boolean isResume) {
            JupiterLog.getLog().d(TAG, "startActivity: " + packageName + "/" + className
                    + ", paramType=" + paramType + ", is_resume=" + isResume);
            // Entrances not in the config stop here, so unlisted activities never cause a request
            // or any tracking; paramType and isResume are only logged.
            final ConfigInfo.IncludePackagesBean includePackage = getIncludePackage(packageName, className);
            if (includePackage == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAd(packageName, includePackage.getId());
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Reads the config afresh on each call, so a remote change takes effect at the next start;
     * both package and class must match exactly, and the first match wins. For example, an entry
     * {"pkg":"a.b","classname":"a.b.Main","id":7} matches only a.b/a.b.Main and yields placement
     * 7.
     */
    private ConfigInfo.IncludePackagesBean getIncludePackage(String packageName, String className) {
        List<ConfigInfo.IncludePackagesBean> includePackages = ConfigUtil.getConfig().getInclude_packages();
        if (includePackages == null) {
            return null;
        }
        for (ConfigInfo.IncludePackagesBean includePackage : includePackages) {
            if (TextUtils.equals(includePackage.getPkg(), packageName)
                    && TextUtils.equals(includePackage.getClassname(), className)) {
                return includePackage;
            }
        }
        return null;
    }

    /**
     * Shows the creative stored for the placement (the dialog's prefetch stores the next one), or
     * fetches one from TMS when none is stored.
     */
    private void showAd(final String packageName, final int placementId) {
        // Checked before the stored data or a fetch, so no request is spent while an ad is already
        // up.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // For placement 7 the key is "sp_ad_data_7"; an empty string means nothing is stored.
        String data = SpUtil.getSP().getString("sp_ad_data_" + placementId, "");
        if (!TextUtils.isEmpty(data)) {
            showDialog(packageName, data, placementId);
            return;
        }
        // Asks for one creative (count 1, creative type 0), with the placement id passed as its
        // decimal string.
        TmsUtil.getCreativeList(this, getPackageName() + "|com.jupiter.tornado", placementId + "", 0, 1,
                new ITmsCreativesCallback.Stub() {
                    @Override
                    public void onSuccess(String response) throws RemoteException {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CreativeListAidl creativeListAidl = Tson.fromJson(response, CreativeListAidl.class);
                        // An empty creative list is only logged, not tracked as a failure.
                        if (null == creativeListAidl.getCreatives() || creativeListAidl.getCreatives().size() == 0) {
                            JupiterLog.getLog().d(TAG, "showAd: no creative for " + placementId);
                            return;
                        }
                        TrackerUtil.trackerSgti(packageName, "", true, placementId + "",
                                creativeListAidl.getCreatives().get(0).getAppId() + "");
                        // Only the first creative is kept, serialized back to JSON so showDialog
                        // receives the same form as the stored data.
                        final String data = Tson.toJson(creativeListAidl.getCreatives().get(0));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(packageName, data, placementId);
                            }
                        });
                    }

                    @Override
                    public void onFail(String response) throws RemoteException {
                        JupiterLog.getLog().d(TAG, "showAd: getCreativeList fail: " + response);
                        // A failed request is tracked with success false and TmsService's message
                        // as the result.
                        TrackerUtil.trackerSgti(packageName, "", false, placementId + "", response);
                    }
                });
    }

    private void showDialog(String packageName, String data, int placementId) {
        // Checked again because a dialog may have opened while the fetch was pending.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new JupiterDialog(this, packageName, data, placementId);
        mDialog.show();
    }
}
