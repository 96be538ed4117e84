/*
 * Sets up, inside one Robolectric sandbox, the phone around Jupiter. installHostApps registers the
 * listed apps in the shadow package manager. startMainApp installs MAIN_APP with its file provider
 * and hands TmsService's binder to later binds. syncMainApp runs the main app's creative sync and
 * image cache until two creatives are cached. Tests call fresh() before and after, because the
 * main app's static singletons outlive each sandbox's Application; startMainApp has to run before
 * syncMainApp or any Jupiter bind, since it registers what they reach. settleUntil is the shared
 * wait, advancing the main looper's clock and real time together.
 */
package com.transsion.appupdate.jupiter.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.media.CreativeMedia;
import com.transsion.appupdate.service.ImageCacheJobService;
import com.transsion.appupdate.tmsServer.TmsService;
import com.transsion.appupdate.utils.TmsFileProvider;
import com.transsion.core.CoreUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone's part around Jupiter: the apps it lists are installed (with their launcher entrance,
 * icon and name), and the main app com.transsion.appupdate runs next to it: its own creative sync
 * and image cache jobs fill it from the update-server stand-in, then its TmsService answers
 * Jupiter's binds and its file provider Jupiter's content resolver, as the binder and the system's
 * provider lookup would. Both apps share this one Robolectric process: the main app's code gets a
 * context named for its own package (its file provider's authority follows the package name)
 * while it syncs; its data lands in the sandbox's files and databases.
 */
public class MainAppHost {

    /**
     * The service component, the provider authority and the package name the sync context reports
     * are all built from this package name.
     */
    public static final String MAIN_APP = "com.transsion.appupdate";
    public static final ComponentName TMS_SERVICE = new ComponentName(MAIN_APP, MAIN_APP + ".tmsServer.TmsService");
    /** The apps of Jupiter's include_packages: package, entrance activity, name the launcher shows. */
    public static final String[][] HOST_APPS = {
            {"com.transsion.phonemaster", "com.transsion.phonemaster.MainActivity", "Phone Helper"},
            {"com.transsion.weathers", "com.transsion.weathers.MainActivity", "Weather Today"}};

    /**
     * Jupiter's own Application in the current sandbox; each sandbox has a new one, so a
     * MainAppHost serves only the test that made it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main app's singletons outlive a sandbox's Application: the next one opens its own database and files. */
    public static void fresh() {
        // DBManager holds its open database in mDB, which is closed before the singleton is
        // dropped so the old sandbox's handle isn't left open; a null instance, where nothing was
        // opened yet, is skipped.
        DBManager used = ReflectionHelpers.getStaticField(DBManager.class, "sInstance");
        if (used != null) ((SQLiteDatabase) ReflectionHelpers.getField(used, "mDB")).close();
        ReflectionHelpers.setStaticField(DBManager.class, "sInstance", null);
        // The cached config is dropped as well, and FileProvider's static cache of path strategies
        // per authority is emptied, since those strategies point at the previous sandbox's
        // directories.
        ReflectionHelpers.setStaticField(ConfigInfoManager.class, "configInfo", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Installs the listed apps with a launcher entrance, an icon and a name. */
    public void installHostApps() {
        // Packages go into Robolectric's shadow package manager, which Jupiter's package, label,
        // icon and launcher queries read.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The first listed app gets this icon color, and every later one gets the color set at the
        // end of the loop, so the two icons differ.
        int color = 0xFF1E88E5;
        for (String[] host : HOST_APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = host[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = host[0];
            // nonLocalizedLabel is the name getApplicationLabel returns; for the first entry it is
            // the label JupiterActivityTest expects on screen.
            info.applicationInfo.nonLocalizedLabel = host[2];
            pm.installPackage(info);
            ComponentName entrance = new ComponentName(host[0], host[1]);
            // The activity has to exist before a filter can be added to it; the MAIN/LAUNCHER
            // filter is what makes it turn up in launcher-intent queries.
            pm.addActivityIfNotPresent(entrance);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(entrance, launcher);
            pm.setApplicationIcon(host[0], new ColorDrawable(color));
            color = 0xFF43A047;
        }
    }

    /**
     * Installs the main app with its file provider (authority, path meta-data from the main app's
     * own resources) and its TmsService: Jupiter's binds to TmsService reach the returned binder.
     */
    public IBinder startMainApp() throws Exception {
        // Registers the root path with 2,097,152 blocks, 1,048,576 of them free and available, so
        // StatFs queries made by the main app find free space.
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        ProviderInfo provider = new ProviderInfo();
        provider.name = TmsFileProvider.class.getName();
        provider.packageName = MAIN_APP;
        // The authority is MAIN_APP plus ".fileprovider": it follows the package name, and
        // Jupiter's content resolver looks it up.
        provider.authority = MAIN_APP + ".fileprovider";
        provider.grantUriPermissions = true;
        provider.metaData = new Bundle();
        // The paths meta-data is a resource ID from the main app's R, so it resolves only against
        // the main app's resources registered below.
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", com.transsion.appupdate.R.xml.file_paths);
        PackageInfo main = new PackageInfo();
        main.packageName = MAIN_APP;
        main.applicationInfo = new ApplicationInfo();
        main.applicationInfo.packageName = MAIN_APP;
        // Sharing the ApplicationInfo ties the provider to MAIN_APP rather than to Jupiter.
        provider.applicationInfo = main.applicationInfo;
        main.providers = new ProviderInfo[] {provider};
        shadowOf(app.getPackageManager()).installPackage(main);
        AssetManager assets = new AssetManager();
        // The path resolves against the working directory, so the run needs the main app's built
        // resources at ../appupdate/target/resources.ap_ beside this module.
        assets.addAssetPath(new File("../appupdate/target/resources.ap_").getAbsolutePath());
        // getResourcesForApplication(MAIN_APP) now returns these resources, and the provider's
        // file_paths XML is read from them.
        ShadowPackageManager.resources.put(MAIN_APP, new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        // Creating the provider with this ProviderInfo registers it under its authority, so
        // content resolver calls in this process reach it.
        Robolectric.buildContentProvider(TmsFileProvider.class).create(provider);

        Intent bind = new Intent().setComponent(TMS_SERVICE);
        // The service is created and bound once, here; its binder is then returned for every later
        // bind to TMS_SERVICE instead of the service being bound anew.
        IBinder binder = Robolectric.buildService(TmsService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(TMS_SERVICE, binder);
        return binder;
    }

    /**
     * The main app's jobs, as the phone runs them when due: the creative sync (which also fetches
     * the configs of the TMS callers it has recorded) and the image cache, until the creatives'
     * images are cached. Its code gets the main app's own context meanwhile.
     */
    public void syncMainApp() throws Exception {
        // A wrapper over Jupiter's Application that reports MAIN_APP as its package;
        // getApplicationContext returns the wrapper itself, because a plain ContextWrapper would
        // hand back Jupiter's Application and its package name.
        Context mainApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return MAIN_APP;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // The main app's code takes its context from CoreUtil, so the wrapper is installed for the
        // sync; the finally block puts Jupiter's Application back even when the sync throws.
        CoreUtil.init(mainApp);
        try {
            // Creatives come from UpdateServer, which JupiterServiceTest starts before calling
            // this. The first wait's result isn't checked, so a sync that stores other than two
            // indexes shows up only as the exception below.
            CreativeMedia.getInstance().syncData(null);
            settleUntil(() -> DBManager.getInstance().getAllCachedCreativeIndex() != null
                    && DBManager.getInstance().getAllCachedCreativeIndex().size() == 2);
            // The image cache job is started directly with null parameters; its work is awaited by
            // the second settleUntil.
            Robolectric.buildService(ImageCacheJobService.class).create().get().onStartJob(null);
            if (!settleUntil(() -> DBManager.getInstance().getAllCachedCreativeInfo(0) != null
                    && DBManager.getInstance().getAllCachedCreativeInfo(0).size() == 2)) {
                throw new IllegalStateException("the main app cached no creatives");
            }
        } finally {
            CoreUtil.init(app);
        }
    }

    /**
     * Lets time pass on the phone until done holds (15 s at most): the main looper runs with the
     * clock, background threads work.
     */
    public static boolean settleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; each round sleeps 50 ms and advances the looper 50 ms,
        // so at most 300 rounds, 15 s of looper time, fit in.
        long end = System.currentTimeMillis() + 15000;
        boolean held;
        // done is checked before any waiting, so a condition that already holds returns true at
        // once; otherwise the value returned comes from the last check, made after the final idle.
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return held;
    }
}
