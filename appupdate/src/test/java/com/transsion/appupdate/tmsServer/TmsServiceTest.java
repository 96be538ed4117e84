/*
 * Tests TmsService through its AIDL binder, covering the creative lists it returns, show and click
 * handling, and usage reports, plus the same actions called in-process through TmsServiceAction.
 * Each test binds a fresh service and registers CLIENT as the calling package, and some later
 * switch the caller to check refusals. Creative data is either synced from the stub server or
 * written straight into DBManager with creative() and configure(). Answers reach an
 * ITmsCreativesCallback on another thread. creatives() therefore polls with settleUntil, and ids()
 * turns a successful JSON answer into a sorted id list, while refusal strings pass through
 * unchanged.
 */
package com.transsion.appupdate.tmsServer;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.android.tms.common.ITmsAidl;
import com.android.tms.common.ITmsCreativesCallback;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.media.CreativeMedia;
import com.transsion.appupdate.service.ImageCacheJobService;
import com.transsion.appupdate.R;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.appupdate.ui.detail.AppUpdateDetailActivity;
import com.transsion.appupdate.ui.main.AppUpdateActivity;
import com.transsion.appupdate.ui.main.SelfWebViewActivity;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.common.bean.SdkAppConfig;
import com.transsion.common.bean.SdkAppID;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.json.Tson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TmsServiceTest {

    private static final String CLIENT = "com.transsion.appupdate.jupiter";
    /**
     * The part before "|" must match the package that makes the binder call; once the caller
     * changes to another package, this value is refused with "NOT CALLER PACKAGE!!!".
     */
    private static final String CALLER = CLIENT + "|com.jupiter.tornado";
    /**
     * The placement id that configure() lists and that creative() puts on no blacklist.
     */
    private static final String PLACEMENT = "1000000001";

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private ITmsAidl tms;

    @Before
    public void bind() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.storage();
        // Makes CLIENT the calling package under uid 10123; tests switch this to check the caller
        // rules.
        HostJobs.caller(CLIENT, 10123);
        Intent intent = new Intent(app, TmsService.class);
        // The binder returned by onBind is wrapped with asInterface, so every call goes through
        // the generated AIDL stub.
        tms = ITmsAidl.Stub.asInterface(Robolectric.buildService(TmsService.class, intent).create().get().onBind(intent));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aRecordedCallerIsServedTheSyncedCreativesWithTheirCachedImages() throws Exception {
        // Nothing has been synced yet, so CLIENT has no config and the answer must be a refusal
        // string, not JSON.
        assertEquals("sdkAppConfig NOT EXIST!!!", creatives(CALLER, PLACEMENT, 1, false));

        // syncData pulls data from the stub server; the wait ends only once CLIENT's config has a
        // non-empty placement list.
        CreativeMedia.getInstance().syncData(null);
        assertTrue(settleUntil(() -> configured(CLIENT)));
        // The image cache job is started by hand with a null JobParameters; the wait ends once one
        // type-1 creative has its images cached.
        Robolectric.buildService(ImageCacheJobService.class).create().get().onStartJob(null);
        assertTrue(settleUntil(() -> DBManager.getInstance().getAllCachedCreativeInfo(1).size() == 1));

        // success=true asserts a JSON answer. The icon must come back as a content URI under the
        // file provider's download path, not as a server URL.
        JSONObject creative = new JSONObject(creatives(CALLER, PLACEMENT, 1, true)).getJSONArray("creatives").getJSONObject(0);
        assertEquals("Music Player", creative.getString("title"));
        String icon = creative.getJSONObject("icon").getString("cachedFilePath");
        assertTrue(icon, icon.startsWith("content://com.transsion.appupdate.fileprovider/download/"));
    }

    @Test
    public void unknownCallersAndPlacementsOutsideTheConfigAreRefused() throws Exception {
        // Baseline: with CLIENT allowed on two placements, creative 11 is served.
        configure(CLIENT, "[1000000001, 1000000002]");
        DBManager.getInstance().saveOrUpdateCreativeList(Arrays.asList(creative(11, 2)));
        assertEquals("[11]", creatives(CALLER, PLACEMENT, 2));

        HostJobs.caller("com.example.other", 10124);
        assertEquals("NOT CALLER PACKAGE!!!", creatives(CALLER, PLACEMENT, 2));
        // A show reported by a caller that doesn't match its package must not count; the used
        // count is checked to still be 0.
        tms.onShow(11, CALLER);
        // A caller whose package has no config is refused. The call still leaves a config record
        // for that package, as the next assertion proves.
        assertEquals("sdkAppConfig NOT EXIST!!!", creatives("com.example.other|alias", PLACEMENT, 2));
        assertEquals(0, DBManager.getInstance().getCreativeInfoById(11).getFrequencyUsedTime());
        assertNotNull(DBManager.getInstance().getSdkAppConfigByPkgName("com.example.other", ""));
        // That new record has no placement list, so any placement is refused with "PID NOT
        // EXIST!!!".
        assertEquals("PID NOT EXIST!!!", creatives("com.example.other", PLACEMENT, 2));
        HostJobs.caller(CLIENT, 10123);
        // "1000000003" is not listed. "100000000" is only a prefix of the listed "1000000001", and
        // it must still be refused.
        assertEquals("PID NOT EXIST!!!", creatives(CALLER, "1000000003", 2));
        assertEquals("PID NOT EXIST!!!", creatives(CALLER, "100000000", 2));
    }

    @Test
    public void linkCreativesAreFilteredByFrequencyListsValidityGrayHoursAndInterval() throws Exception {
        configure(CLIENT, "[1000000001]");
        // The config JSON must be stored before updateConfigInfo reloads it; impressionInterval 60
        // sets the wait between shows used by creatives 19 and 20.
        SpUtil.getSP().putString("APP_CONFIG_INFO", "{\"impressionInterval\":60}");
        ConfigInfoManager.getInstance().updateConfigInfo();
        long now = System.currentTimeMillis();
        // Same "HH:mm" form as the default gray times "00:00" set in creative().
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        List<CreativeInfo> list = new ArrayList<>();
        list.add(creative(11, 2));
        // 2 of 2 shows used, so it is left out; 13 below has used 1 of 2 and stays in.
        CreativeInfo used = creative(12, 2);
        used.setFrequencyLimitCount(2);
        used.setFrequencyUsedTime(2);
        list.add(used);
        CreativeInfo underLimit = creative(13, 2);
        underLimit.setFrequencyLimitCount(2);
        underLimit.setFrequencyUsedTime(1);
        list.add(underLimit);
        // Whitelisted everywhere, but the blacklist names PLACEMENT, so it is left out.
        CreativeInfo blocked = creative(14, 2);
        blocked.setWhitelist("all");
        blocked.setBlacklist("1000000003,1000000001");
        list.add(blocked);
        // The whitelist names only another placement, so it is left out; 16 lists PLACEMENT second
        // and stays in.
        CreativeInfo elsewhere = creative(15, 2);
        elsewhere.setWhitelist("1000000002");
        list.add(elsewhere);
        CreativeInfo listed = creative(16, 2);
        listed.setWhitelist("1000000002,1000000001");
        list.add(listed);
        // Expired a second ago, so it is left out.
        CreativeInfo expired = creative(17, 2);
        expired.setValidEndTime(now - 1000);
        list.add(expired);
        // The gray window runs from two hours before now to two hours after, so now falls inside
        // it and the creative is left out; the default 00:00–00:00 window lets creatives through.
        CreativeInfo gray = creative(18, 2);
        gray.setGrayStartTime(hour.format(new Date(now - 7200000)));
        gray.setGrayEndTime(hour.format(new Date(now + 7200000)));
        list.add(gray);
        // Shown 10 000 ms ago, which is less than the 60 s interval, so it is left out; 20 was
        // shown 120 000 ms ago and stays in.
        CreativeInfo justShown = creative(19, 2);
        justShown.setLastShowTime(now - 10000);
        list.add(justShown);
        CreativeInfo shownBefore = creative(20, 2);
        shownBefore.setLastShowTime(now - 120000);
        list.add(shownBefore);
        DBManager.getInstance().saveOrUpdateCreativeList(list);

        // ids() sorts the answer, so the order the service returns creatives in doesn't matter.
        assertEquals("[11, 13, 16, 20]", creatives(CALLER, PLACEMENT, 2));
    }

    @Test
    public void appCreativesAreLeftOutWhileTheirAppIsInstalledAtThatVersion() throws Exception {
        configure(CLIENT, "[1000000001]");
        saveMusicApp();
        CreativeInfo noApp = creative(22, 1);
        // A type-1 creative with appId 0 is never served; 21 points at appId 104, the music app
        // saved above.
        noApp.setAppId(0);
        DBManager.getInstance().saveOrUpdateCreativeList(Arrays.asList(creative(21, 1), noApp));
        assertEquals("[21]", creatives(CALLER, PLACEMENT, 1));

        // Installed at version 4, which is below the saved versionCode 5, so 21 is still served.
        install("com.example.music", 4);
        assertEquals("[21]", creatives(CALLER, PLACEMENT, 1));
        // Installed at version 5, the advertised version, so 21 is left out.
        install("com.example.music", 5);
        assertEquals("[]", creatives(CALLER, PLACEMENT, 1));
    }

    @Test
    public void showCountsAndTracksAndClickOpensTheAdsPage() throws Exception {
        configure(CLIENT, "[1000000001]");
        saveMusicApp();
        CreativeInfo link = creative(11, 2);
        // Limit 5 with type 1 leaves room for the single show recorded below.
        link.setFrequencyType(1);
        link.setFrequencyLimitCount(5);
        DBManager.getInstance().saveOrUpdateCreativeList(Arrays.asList(link, creative(21, 1)));

        // One show must reach the impression tracker on the stub server, raise the used count to 1
        // and set lastShowTime.
        tms.onShow(11, CALLER);
        assertTrue(settleUntil(() -> server.trackerHits().contains("/track/impression/11")));
        CreativeInfo shown = DBManager.getInstance().getCreativeInfoById(11);
        assertEquals(1, shown.getFrequencyUsedTime());
        assertTrue(shown.getLastShowTime() > 0);

        // A link creative with openBrowser "webView" opens SelfWebViewActivity carrying the click
        // URL and the creative id. The page must load that URL, and the click tracker must be hit.
        Intent page = click(11, CALLER);
        assertEquals(SelfWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/sale", page.getStringExtra("url"));
        assertEquals(11, page.getIntExtra("cid", 0));
        WebView web = Robolectric.buildActivity(SelfWebViewActivity.class, page).setup().get().findViewById(R.id.web_view);
        assertEquals("https://shop.example/sale", shadowOf(web).getLastLoadedUrl());
        assertTrue(settleUntil(() -> server.trackerHits().contains("/track/click/11")));

        // While the advertised app isn't installed, an app creative opens the detail screen. The
        // AppItem carries the app's package and, as media package, the package part of the caller.
        page = click(21, CALLER);
        assertEquals(AppUpdateDetailActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("from_tms_service", false));
        AppItem item = page.getParcelableExtra("item_info");
        assertEquals("com.example.music", item.pkgName);
        assertEquals(CLIENT, item.mediaPkgName);

        // Once version 5 is installed with a MAIN/LAUNCHER activity registered in the shadow
        // package manager, the same click starts that activity instead.
        install("com.example.music", 5);
        ComponentName main = new ComponentName("com.example.music", "com.example.music.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals(main, click(21, CALLER).getComponent());

        // Id 99 matches no stored creative, and the click falls back to AppUpdateActivity.
        assertEquals(AppUpdateActivity.class.getName(), click(99, CALLER).getComponent().getClassName());
        // A click from a package that doesn't match the caller must start nothing. Nothing can be
        // waited for here, so the test sleeps and settles once before checking.
        tms.onClick(11, "com.example.other");
        Thread.sleep(300);
        settleUntil(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reportDataAppendsTheUsageList() throws Exception {
        File usage = new File(app.getFilesDir(), "recent_app_usage_file");
        // The callback is null, so file contents are the only signal that the report was handled.
        tms.reportData("{\"data\":[{\"packageName\":\"com.example.music\",\"currentTime\":1}]}", null);
        assertTrue(settleUntil(usage::exists));
        // The second entry has no packageName; the final file shows it dropped while the valid
        // entry is appended after the first report.
        tms.reportData("{\"data\":[{\"packageName\":\"com.example.notes\",\"currentTime\":2},{\"currentTime\":3}]}", null);
        assertTrue(settleUntil(() -> read(usage).contains("notes")));
        assertEquals("{\"data\":[{\"packageName\":\"com.example.music\",\"currentTime\":1},"
                + "{\"packageName\":\"com.example.notes\",\"currentTime\":2}]}", read(usage));

        File lastOpen = new File(app.getFilesDir(), "scooper_last_open_time");
        // Entries for this package also write their currentTime to a separate file, and the second
        // report overwrites it: "4", then "5".
        tms.reportData("{\"data\":[{\"packageName\":\"com.hatsune.eagleee\",\"currentTime\":4}]}", null);
        assertTrue(settleUntil(() -> read(lastOpen).equals("4")));
        tms.reportData("{\"data\":[{\"packageName\":\"com.hatsune.eagleee\",\"currentTime\":5}]}", null);
        // The test waits on the usage file, then expects the last-open file to be updated already.
        assertTrue(settleUntil(() -> read(usage).contains("\"currentTime\":5")));
        assertEquals("5", read(lastOpen));
    }

    @Test
    public void inProcessActionsServeTheSameCallers() throws Exception {
        configure(CLIENT, "[1000000001]");
        DBManager.getInstance().saveOrUpdateCreativeList(Arrays.asList(creative(11, 2)));
        AtomicReference<String> answer = new AtomicReference<>();
        // The in-process action takes the same caller, placement, type and count as the binder
        // call and applies the same checks, answering with creative 11.
        TmsServiceAction.getCreativeList(app, CALLER, PLACEMENT, 2, 10, new ITmsCreativesCallback.Stub() {
            @Override
            public void onSuccess(String response) {
                answer.set(ids(response));
            }

            @Override
            public void onFail(String response) {
                answer.set(response);
            }
        });
        assertTrue(settleUntil(() -> answer.get() != null));
        assertEquals("[11]", answer.get());

        TmsServiceAction.onClick(app, 11, CALLER);
        Intent[] page = new Intent[1];
        // The one-slot array keeps the first started activity across polls, because
        // getNextStartedActivity removes it from the queue.
        assertTrue(settleUntil(() -> page[0] != null || (page[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(SelfWebViewActivity.class.getName(), page[0].getComponent().getClassName());

        AtomicReference<Boolean> reported = new AtomicReference<>();
        // The last argument receives a Boolean once the report has been written, which gives the
        // test something to wait on.
        TmsServiceAction.reportData(app, "{\"data\":[{\"packageName\":\"com.example.music\",\"currentTime\":1}]}", null, reported::set);
        assertTrue(settleUntil(() -> reported.get() != null));
        assertTrue(read(new File(app.getFilesDir(), "recent_app_usage_file")).contains("com.example.music"));
    }

    /** The ids the service answers with, or its refusal. */
    private String creatives(String caller, String placement, int type) throws Exception {
        // Passing null skips the success check, so both refusals and id lists come back.
        return ids(creatives(caller, placement, type, null));
    }

    /**
     * Refusal strings never start with "{" and are returned as they are. A JSON answer becomes its
     * creativeID values sorted, e.g. creatives 16 and 11 give "[11, 16]". A malformed answer fails
     * the test with the answer as its message.
     */
    private static String ids(String answer) {
        if (!answer.startsWith("{")) return answer;
        List<Integer> ids = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(answer).getJSONArray("creatives");
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.getJSONObject(i).getJSONObject("creativeIndex").getInt("creativeID"));
            }
        } catch (JSONException e) {
            throw new AssertionError(answer, e);
        }
        Collections.sort(ids);
        return ids.toString();
    }

    /**
     * Both callbacks store into the same reference, so success is told apart from failure only by
     * a leading "{". A non-null success asserts which case happened, and 10 is the count passed to
     * every call.
     */
    private String creatives(String caller, String placement, int type, Boolean success) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        tms.getCreativeList(caller, placement, type, 10, new ITmsCreativesCallback.Stub() {
            @Override
            public void onSuccess(String response) {
                answer.set(response);
            }

            @Override
            public void onFail(String response) {
                answer.set(response);
            }
        });
        assertTrue(settleUntil(() -> answer.get() != null));
        if (success != null) assertEquals(answer.get(), success, answer.get().startsWith("{"));
        return answer.get();
    }

    /**
     * Waits until the click has started an activity and returns that Intent, consuming it from the
     * shadow queue.
     */
    private Intent click(int creative, String caller) throws Exception {
        tms.onClick(creative, caller);
        Intent[] page = new Intent[1];
        assertTrue(settleUntil(() -> page[0] != null || (page[0] = shadowOf(app).getNextStartedActivity()) != null));
        return page[0];
    }

    /**
     * True only once the stored config has a non-empty placement list; a config record with no
     * placements doesn't count.
     */
    private static boolean configured(String pkgName) {
        SdkAppConfig config = DBManager.getInstance().getSdkAppConfigByPkgName(pkgName, "");
        return config != null && config.getPidList() != null && !config.getPidList().isEmpty();
    }

    /**
     * pidList is the config's list string, e.g. "[1000000001]"; the config is saved under an empty
     * second id, the same one the lookups use.
     */
    private static void configure(String pkgName, String pidList) {
        SdkAppConfig config = new SdkAppConfig(new SdkAppID(pkgName, ""));
        config.setPidList(pidList);
        DBManager.getInstance().saveOrUpdateSdkAppConfigList(Arrays.asList(config));
    }

    /** A creative that every filter lets through for PLACEMENT; type 1 ones advertise the music app. */
    private static CreativeInfo creative(int id, int type) {
        // It is valid from time 1 to a day from now, has a 00:00–00:00 gray window and frequency
        // type 2, and lists every network type. Its trackers point at /track/impression/<id> and
        // /track/click/<id> on the stub server.
        return Tson.fromJson("{\"creativeIndex\":{\"creativeID\":" + id + ",\"creativeVersion\":1},\"creativeType\":" + type
                + ",\"appId\":104,\"title\":\"Ad " + id + "\",\"whitelist\":\"all\",\"blacklist\":\"\",\"grayStartTime\":\"00:00\""
                + ",\"grayEndTime\":\"00:00\",\"validStartTime\":1,\"validEndTime\":" + (System.currentTimeMillis() + 86400000L)
                + ",\"frequencyType\":2,\"network\":\"other,2g,3g,4g,wifi\",\"clickThroughUrl\":\"https://shop.example/sale\""
                + ",\"openBrowser\":\"webView\",\"impressionTracker\":\"[\\\"" + UpdateServer.BASE_URL + "/track/impression/" + id + "\\\"]\""
                + ",\"clickTracker\":\"[\\\"" + UpdateServer.BASE_URL + "/track/click/" + id + "\\\"]\"}", CreativeInfo.class);
    }

    private static void saveMusicApp() {
        // The same image entry serves as icon, screenshot and image, all fetched from the stub
        // server.
        String img = "{\"id\":0,\"url\":\"" + UpdateServer.BASE_URL + "/files/img/com.example.music-icon.png\",\"md5\":\"0\"}";
        // appId 104 and versionCode 5 are the values that creative() and the install checks
        // compare against.
        DBManager.getInstance().saveOrUpdateAppDetailList(Arrays.asList(Tson.fromJson("{\"appId\":104,\"pkgName\":\"com.example.music\""
                + ",\"versionCode\":5,\"versionName\":\"5.0\",\"title\":\"Music Player\",\"downloadUrl\":\"" + UpdateServer.BASE_URL
                + "/files/apk/com.example.music.apk\",\"md5\":\"0\",\"size\":633,\"icon\":" + img + ",\"apkScreenshotImgList\":[" + img
                + "],\"images\":[" + img + "]}", AppDetailInfo.class)), 0L);
    }

    private void install(String pkgName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.versionCode = versionCode;
        // Registers the package with the shadow package manager at the given versionCode.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Returns "" when the file is missing or unreadable, so settleUntil polls don't throw before
     * the file exists.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
