package com.transsion.appupdate.ui.detail;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.UpdateConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class AppUpdateDetailActivityTest {

    @Test
    public void openedByTheServiceItDownloadsAndInstallsTheAppThenItsButtonOpensIt() throws Exception {
        UpdateServer server = UpdateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppDownloadTaskManager manager = AppDownloadTaskManager.getInstance(app);
        for (AppDownLoadTask task : manager.getAllTask(new AppDownLoadTask())) manager.deleteDownload(task);
        AppItem item = new AppItem();
        item.pkgName = "com.example.weather";
        item.appName = "Weather";
        item.appVersionName = "2.1";
        item.appVersionCode = 12;
        item.apkUrl = UpdateServer.BASE_URL + "/files/apk/com.example.weather.apk";
        item.apkPath = FileUtil.createApkDownloadPath(app, item.apkUrl);
        item.isSilentInstall = true;
        item.state = UpdateConstants.STATE_INITIAL;
        item.type = 2;
        Intent intent = new Intent(app, AppUpdateDetailActivity.class).putExtra("item_info", item).putExtra("from_tms_service", true);
        ActivityController<AppUpdateDetailActivity> controller = Robolectric.buildActivity(AppUpdateDetailActivity.class, intent).setup();

        assertTrue(settleUntil(() -> manager.getAllTask(new AppDownLoadTask()).isEmpty()
                && app.getPackageManager().getLaunchIntentForPackage("com.example.weather") != null));
        controller.get().findViewById(R.id.pb_download_button).performClick();
        assertEquals("com.example.weather/.MainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
        controller.destroy();
        server.stop();
    }
}
