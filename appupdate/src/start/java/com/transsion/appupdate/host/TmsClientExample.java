/*
 * Runs a full client session against the app's TMS service in one test. It starts the stub update
 * server, gives the phone storage and a calling app at uid 10123, and binds TmsService through
 * Robolectric's shadow. It then asks for creatives before and after the app's sync and image-cache
 * jobs, reports shows and clicks, and sends usage data. Each asynchronous answer is waited for
 * with AppStart.settleUntil before the next step, so the printed lines come out in call order. The
 * stub server is stopped at the end.
 */
package com.transsion.appupdate.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.tms.common.ITmsAidl;
import com.android.tms.common.ITmsCreativesCallback;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.service.AppUpdateJobService;
import com.transsion.appupdate.service.ImageCacheJobService;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.appupdate.tmsServer.TmsService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A client app's part against the app's TMS service: binds TmsService as another app would
 * (Robolectric's bind stands in for the system's binder) and calls each AIDL method as the ad SDK
 * does, naming itself "<package>|<alias>" as Jupiter does. The app's own jobs (creative sync, image
 * cache) run as the phone would run them. Prints the answers, the tracker hits and the pages opened.
 */
@RunWith(RobolectricTestRunner.class)
public class TmsClientExample {

    /**
     * caller installs this package under uid 10123, and the bind intent names it as package_name.
     */
    static final String CLIENT = "com.transsion.appupdate.jupiter";
    /**
     * Every AIDL call except the last creatives request passes this caller string: the package and
     * an alias joined by '|'.
     */
    static final String CALLER = CLIENT + "|com.jupiter.tornado";

    @Test
    public void run() throws Exception {
        UpdateServer server = UpdateServer.start();
        HostJobs.storage();
        Application app = RuntimeEnvironment.getApplication();
        HostJobs.caller(CLIENT, 10123);

        // An explicit intent to TmsService. The same intent object is later given to bindService,
        // so the shadow hands back this binder.
        Intent bind = new Intent().setComponent(new ComponentName(app, TmsService.class)).putExtra("package_name", CLIENT);
        // The binder comes from this one created service instance. It is registered before
        // bindService so that the connection receives it.
        IBinder binder = Robolectric.buildService(TmsService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        // A one-element array lets the anonymous connection store the interface. It stays null
        // until onServiceConnected runs.
        ITmsAidl[] tms = new ITmsAidl[1];
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                tms[0] = ITmsAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Lets the main looper run onServiceConnected; tms[0] is used only after this.
        AppStart.settle();

        System.out.println("isEnable " + tms[0].isEnable(CALLER));
        // This first request comes before any sync, so its answer shows what the service gives
        // when no creatives have been fetched yet.
        creatives(tms[0], CALLER, "1000000001", 1);
        // Runs the sync job, then the image-cache job, in that order, so the requests that follow
        // can print the cached icon paths.
        runJob(AppUpdateJobService.class);
        runJob(ImageCacheJobService.class);
        creatives(tms[0], CALLER, "1000000001", 1);
        creatives(tms[0], CALLER, "1000000002", 2);
        creatives(tms[0], CALLER, "1000000003", 2);
        // A caller that is not the installed client, to show how the service answers an unknown
        // package.
        creatives(tms[0], "com.example.stranger", "1000000001", 1);

        for (int creative = 1; creative <= 2; creative++) {
            tms[0].onShow(creative, CALLER);
            tms[0].onClick(creative, CALLER);
            Intent[] page = new Intent[1];
            // page[0] is assigned once, inside the condition, and then kept, so the wait stops as
            // soon as one activity start is seen. If none comes before settleUntil gives up, the
            // line below prints null.
            AppStart.settleUntil(() -> page[0] != null || (page[0] = shadowOf(app).getNextStartedActivity()) != null);
            // item_info is read only when a page opened. A page without it prints its extras
            // instead.
            AppItem item = page[0] == null ? null : page[0].getParcelableExtra("item_info");
            System.out.println("CLICK " + creative + " opened " + (page[0] == null ? null : page[0].getComponent().getShortClassName()
                    + (item == null ? " " + page[0].getExtras() : " for " + item.pkgName + " from_tms_service=" + page[0].getBooleanExtra("from_tms_service", false)
                    + " media " + item.mediaPkgName)));
        }
        // Waits until the server holds four tracker hits, the count expected from two shows and
        // two clicks, then prints whatever it holds.
        AppStart.settleUntil(() -> server.trackerHits().size() == 4);
        System.out.println("TRACKERS " + server.trackerHits());

        // Sends a JSON body naming one package at the current time, with null as the second
        // argument.
        tms[0].reportData("{\"data\":[{\"packageName\":\"com.example.music\",\"currentTime\":" + System.currentTimeMillis() + "}]}", null);
        File usage = new File(app.getFilesDir(), "recent_app_usage_file");
        // The usage file appears only later, so the read waits until it exists.
        AppStart.settleUntil(usage::exists);
        System.out.println("USAGE " + new String(Files.readAllBytes(usage.toPath())));
        server.stop();
    }

    /**
     * Sends one creatives request, then blocks until either callback has run, so each request's
     * output line is printed before the next request starts.
     */
    private static void creatives(ITmsAidl tms, String caller, String placement, int type) throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        tms.getCreativeList(caller, placement, type, 5, new ITmsCreativesCallback.Stub() {
            @Override
            public void onSuccess(String response) throws RemoteException {
                StringBuilder found = new StringBuilder();
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("creatives");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject creative = list.getJSONObject(i);
                        found.append(" creative ").append(creative.getJSONObject("creativeIndex").getInt("creativeID"))
                                .append(" \"").append(creative.getString("title")).append("\" icon ")
                                .append(creative.getJSONObject("icon").getString("cachedFilePath"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON becomes a RemoteException thrown out of the callback.
                    // answered is not set on that path.
                    throw new RemoteException(e.toString());
                }
                System.out.println("CREATIVES " + caller + " " + placement + " type " + type + ":" + found);
                answered.set(true);
            }

            @Override
            public void onFail(String response) {
                System.out.println("REFUSED " + caller + " " + placement + " type " + type + ": " + response);
                answered.set(true);
            }
        });
        // Both callbacks set answered, so either a success or a refusal ends the wait.
        AppStart.settleUntil(answered::get);
    }

    /** The phone's job scheduler: starts the app's job as it would when the job is due. */
    private static void runJob(Class<? extends android.app.job.JobService> job) throws InterruptedException {
        // Calls onStartJob with null parameters, so the job must not read them. settle then lets
        // its queued work finish.
        Robolectric.buildService(job).create().get().onStartJob(null);
        AppStart.settle();
    }
}
