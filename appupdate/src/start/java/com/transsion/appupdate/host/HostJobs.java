/*
 * Supplies the phone-side behaviour a Robolectric test needs around the app: fresh static state,
 * storage, installed packages, a calling uid and settings. It also drives the jobs, started
 * services and bindings that the app only recorded. Every method works on RuntimeEnvironment's
 * application, so all must be called inside a test after Robolectric has created it. Call
 * newProcess before anything rebuilds the app's singletons, since it drops whatever they hold.
 * run, services and bind turn what the app queued on that application into calls on real service
 * instances.
 */
package com.transsion.appupdate.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's part that Robolectric leaves out: its JobScheduler records schedules and its
 * startService and bindService record intents, but nothing runs them. run starts a pending job's
 * service as the system would, services runs the app's own services it was asked to start, and
 * bind makes the app's binding to its own service reach that service's binder. The rest set up
 * the phone a run finds: a new process, storage, packages already installed, system settings.
 */
public class HostJobs {

    /**
     * A new process, as the phone gives each start: Robolectric keeps one class loader for all the
     * tests, so the app's singletons (and the file provider's roots) would carry the last test's
     * database, config, binding and files folder. Drops them; they are built again on first use.
     */
    public static void newProcess() throws Exception {
        // FileProvider keeps its parsed roots by authority in this static map. Clearing it makes
        // the next lookup read the roots again for this process's files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Each name is resolved under com.transsion.appupdate, and Class.forName throws if a class
        // is renamed or removed, so this list has to follow the code.
        for (String name : new String[]{"database.DBManager", "download.db.DownloadDao", "download.AppDownloadTaskManager",
                "download.CoreDownloadTaskManager", "data.DataRepository", "utils.CoreServiceTools", "manager.ConfigInfoManager",
                "manager.PhoneInfoManager", "media.MediaManager", "media.ConfigMedia", "media.CreativeMedia", "media.AppUpdateMedia",
                "media.OsLabAppUpdateMedia", "media.CmdMedia", "http.HttpTool", "http.RemindHttp"}) {
            for (Field field : Class.forName("com.transsion.appupdate." + name).getDeclaredFields()) {
                // Only static, non-final, object-typed fields are nulled. Finals cannot be set
                // this way and primitives cannot take null, so counters and flags in these classes
                // keep their values.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The phone's storage, which Robolectric's StatFs reports empty: 8 GB, half of it free.
     */
    public static void storage() {
        // Registers stats for "/" as 2,097,152 blocks, with 1,048,576 free and 1,048,576
        // available, so free space reads as exactly half the total.
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
    }

    /**
     * A package already on the phone, at versionCode.
     */
    public static void installed(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        // applicationInfo is filled with the same package name, so code that reads it from this
        // PackageInfo does not get null.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Another app on the phone under its own uid; the binder calls that follow come from that app,
     * as the system's binder reports a client's uid to the service it calls.
     */
    public static void caller(String name, int uid) {
        // The caller is installed at version 1, so a version check on it finds an old but present
        // package.
        installed(name, 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, name);
        // Later Binder.getCallingUid calls report uid, which the line above maps back to name.
        ShadowBinder.setCallingUid(uid);
    }

    /**
     * A system setting as the phone's settings app writes it; the user experience programme's
     * switch (user_experience) is also the system property persist.sys.user_experience.
     */
    public static void setting(String name, int value) {
        Application app = RuntimeEnvironment.getApplication();
        // Only user_experience is mirrored to the property: a value of 1 gives "true" and any
        // other value gives "false".
        if ("user_experience".equals(name)) ShadowSystemProperties.override("persist.sys.user_experience", String.valueOf(value == 1));
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    /**
     * Takes job jobId off the scheduler's pending list, creates its service and calls onStartJob
     * with the job's extras. False when no such job is pending.
     */
    public static boolean run(int jobId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        JobInfo info = scheduler.getPendingJob(jobId);
        if (info == null) return false;
        // The job is cancelled before it runs, so a second run(jobId) returns false unless the app
        // schedules the job again.
        scheduler.cancel(jobId);
        // The service class is loaded by name from the job's component and created through
        // onCreate. The cast means it must be a JobService.
        JobService service = (JobService) Robolectric.buildService(
                Class.forName(info.getService().getClassName()).asSubclass(Service.class)).create().get();
        Constructor<?> constructor = null; // the system's, which takes the most
        // On a tie the first constructor found is kept, since only a strictly larger parameter
        // count replaces it.
        for (Constructor<?> each : JobParameters.class.getConstructors()) {
            if (constructor == null || each.getParameterCount() > constructor.getParameterCount()) constructor = each;
        }
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        // Parameters of other types stay null. Each int gets 0 and each boolean false, so the
        // unboxing in newInstance succeeds.
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) args[i] = 0;
            if (types[i] == boolean.class) args[i] = false;
            if (types[i] == PersistableBundle.class) args[i] = info.getExtras();
            if (types[i] == Bundle.class) args[i] = info.getTransientExtras();
        }
        // This needs the chosen constructor to have at least one int parameter. With none, indexOf
        // gives -1 and the store throws.
        args[Arrays.asList(types).indexOf(int.class)] = jobId; // the first int is the job's id
        // The return value of onStartJob is not used, and the service instance is left created
        // after the call.
        service.onStartJob((JobParameters) constructor.newInstance(args));
        return true;
    }

    /**
     * Starts, in order, the app's own services it asked to start, each service once and then
     * handed every intent for it, as the system does (IntentServices work on their own thread);
     * those the app does not hold (other packages' services) are passed over.
     */
    public static void services() {
        // Uses a fresh map each time, so every call creates its services anew and startIds begin
        // at 1.
        services(new HashMap<>());
    }

    /**
     * As services(), keeping the services in running, by class name, from one call to the next.
     */
    static void services(Map<String, ServiceController<? extends Service>> running) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // startId begins at the number of services already held and rises by one per intent. With
        // two services held, the next intents get 3, then 4.
        int startId = running.size();
        // The queue is read until it is empty, so intents that a service queues while starting are
        // handled in this same call, in the order queued.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            try {
                // An implicit intent, one with no component, takes the same path as a class that
                // is not on the classpath: it is printed and skipped.
                if (component == null) throw new ClassNotFoundException(intent.toString());
                ServiceController<? extends Service> service = running.get(component.getClassName());
                if (service == null) {
                    // Each class name is built and created once; later intents for it reach the
                    // same instance's onStartCommand.
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                    running.put(component.getClassName(), service);
                }
                System.out.println("SERVICE " + component.getShortClassName());
                // flags is 0 and startId is unique within this call.
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException notOurs) {
                System.out.println("SERVICE " + intent + " (not on this phone)");
            }
        }
    }

    /**
     * Creates the app's service cls and hands its onBind binder to the app's later bindService
     * calls for it, as the system does for a bound service.
     */
    public static void bind(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        // A new instance is created on each call, and its binder replaces any registered before
        // for an equal intent.
        Service service = Robolectric.buildService(cls, intent).create().get();
        // The binder is registered against an explicit intent to cls, so it reaches bindService
        // calls made with an intent like this one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }
}
