/*
 * Builds an Intent for opening promoted content. It uses a deep link when some activity can handle
 * it; otherwise it opens an http or https landing URL, either in a given web view activity or in a
 * browser. isBrowserEnable checks that a named browser package is installed and enabled before
 * that package is pinned. isSdCardAvailable separately reports whether external storage is
 * mounted.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.util.List;

public class ContantUtil {

    public static boolean isSdCardAvailable(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null when the deep link cannot be resolved and the landing URL is empty or is not
     * http(s).
     */
    public static Intent createIntent(Context context, String deepLinkUrl, String landingUrl, String landingUrlOpenType, Class webView) {
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            Intent intentDeepLink = new Intent();
            intentDeepLink.setAction(Intent.ACTION_VIEW);
            Uri contentUri = Uri.parse(deepLinkUrl);
            intentDeepLink.setData(contentUri);
            // CLEAR_TASK together with NEW_TASK clears the target's existing task before the link
            // opens.
            intentDeepLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PackageManager packageManager = context.getPackageManager();
            //If you got back any activities, the intent can be launched.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intentDeepLink, 0);
            ///If not, fire landing url
            if (activities.size() > 0) {
                return intentDeepLink;
            } else {
                // Retries with the deep link set to null, so the recursion runs once and falls
                // through to the landing URL rules.
                return createIntent(context, null, landingUrl, landingUrlOpenType, webView);
            }
        }
        if(!TextUtils.isEmpty(landingUrl) && (landingUrl.startsWith("http://")|| landingUrl.startsWith("https://"))){
            Intent browserIt = null;
            //Open it in the given web view activity when requested.
            if(!TextUtils.isEmpty(landingUrlOpenType) && "webView".equalsIgnoreCase(landingUrlOpenType)){
                browserIt = new Intent(context.getApplicationContext(),webView);
                browserIt.putExtra("url", landingUrl);
                browserIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else {
                browserIt = new Intent(Intent.ACTION_VIEW);
                browserIt.setData(Uri.parse(landingUrl));
                //Applicate flags to start activity from context other than Activity;
                browserIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //Set package if given one specified browser.
                if (null != landingUrlOpenType && landingUrlOpenType.length() > 3 && isBrowserEnable(context,landingUrlOpenType)) {
                    browserIt.setPackage(landingUrlOpenType);
                }
            }
            return browserIt;
        }
        return null;
    }

    private static boolean isBrowserEnable(Context context,String packageName){
        PackageInfo info = null;
        int enabled = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        try{
            info = context.getPackageManager().getPackageInfo(packageName,0);
            enabled = context.getPackageManager().getApplicationEnabledSetting(packageName);
        }catch(Exception exp){
            info = null;
            enabled = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            exp.printStackTrace();
        }
        // Any lookup failure, such as an unknown package, counts as disabled; the default and
        // enabled states both pass.
        if(null != info && (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == enabled || PackageManager.COMPONENT_ENABLED_STATE_ENABLED == enabled)){
            return true;
        }else{
            return false;
        }
    }

}
