/*
 * Drives the whole app on the JVM under Robolectric and reports what a user would see. start reads
 * system properties, then either hands off to background or opens a page and replays clicks, and
 * every step is followed by settle, which pumps the main looper while background threads run.
 * Opened pages live on a stack of activity controllers whose top is the current screen, so tap,
 * back and close all act on stack.peek(). Started services go through one shared map for the run.
 */
package com.transsion.appupdate.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.osupdate.util.OSFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's start: Robolectric stands in for the phone. It starts the update-server stand-in, boots
 * the Application from the manifest, opens the activity named by -Dactivity (the launcher by
 * default) with the -Dextras given (k=v,k2=v2), lets the looper and background work run, taps the
 * texts named by -Dclicks (a;b;back; #name taps the view of id name; wait only waits; >activity opens one), runs the
 * services the app starts, then prints the screen's texts and notifications and writes a PNG
 * (-Dpng). -Dinstalled=pkg:versionCode,... puts those packages on the phone first. With -Djob,
 * -Dbroadcast or -Dservice it opens no screen and runs background work instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostInstaller.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Pushed by open and popped only by close; pages under the top are stopped but not destroyed,
     * so back can restart them.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Kept for the whole run and passed to every HostJobs.services call, which is what lets a
     * service keep one instance across clicks.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        UpdateServer server = UpdateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        HostJobs.storage();
        // "a.b:12,c.d:3" installs a.b at 12 and c.d at 3; entries without a colon, including the
        // empty default, are skipped, and a version that is not a number throws.
        for (String installed : System.getProperty("installed", "").split(",")) {
            String[] pv = installed.split(":");
            if (pv.length < 2) continue;
            HostJobs.installed(pv[0], Integer.parseInt(pv[1]));
        }
        if (System.getProperty("job") != null || System.getProperty("broadcast") != null || System.getProperty("service") != null) {
            background(app);
            server.stop();
            return;
        }
        String name = System.getProperty("activity", "ui.main.AppUpdateActivity");
        if (name.contains("oslabui")) Robolectric.setupContentProvider(HostBadgeProvider.class, HostBadgeProvider.AUTHORITY);
        Intent intent = new Intent();
        // A name not starting with "com." is taken as relative to the app's package: the default
        // becomes <package>.ui.main.AppUpdateActivity.
        intent.setClassName(app, name.startsWith("com.") ? name : app.getPackageName() + "." + name);
        for (String extra : System.getProperty("extras", "").split(",")) {
            // Splitting at the first '=' keeps later ones in the value: "url=a=b" gives url "a=b".
            // Only "true" and "false" become booleans; numbers stay strings, so a page reading
            // them as int or long sees its default.
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            if ("true".equals(kv[1]) || "false".equals(kv[1])) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        open(intent);
        // Waits out the page's first loading before any click.
        settle();
        shadowOf(app).clearStartedServices(); // the boot's own work is not this start's
        // Clicks are split at ';' so a text to tap may contain commas; empty entries are skipped.
        for (String click : System.getProperty("clicks", "").split(";")) {
            if (click.isEmpty()) continue;
            if ("back".equals(click)) {
                back();
            } else if (click.startsWith(">")) { // opens that activity on top, as the phone's launcher would
                stack.peek().pause().stop();
                // ">com.x.Y" is used as written; ">ui.Z" gets the app's package prefixed.
                open(new Intent().setClassName(app, click.startsWith(">com.") ? click.substring(1) : app.getPackageName() + "." + click.substring(1)));
            } else if (!"wait".equals(click)) {
                tap(click);
            }
            settle();
            services();
            // A finishing page is closed only while one remains under it, so the first page is
            // never popped here.
            if (stack.size() > 1 && stack.peek().get().isFinishing()) {
                close(); // the page closed itself
                settle();
            }
        }
        Activity top = stack.peek().get();
        System.out.println("SCREEN " + top.getClass().getName());
        // Only the most recent dialog is looked at; its texts print before the page's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
        printTexts(top.getWindow().getDecorView());
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("NOTIFICATION " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        String png = System.getProperty("png", new File("target/screen.png").getAbsolutePath());
        View root = top.getWindow().getDecorView();
        // createBitmap throws on a zero size, so a view not yet laid out still yields a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Centres the dialog over the page: if the decor is the full xhdpi 360×640 dp screen,
            // 720×1280 px, a 600×400 dialog is drawn from (60, 440).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png);
        server.stop();
    }

    /**
     * No screen: writes the system settings -Dsettings names (user_experience=1,oobe_has_run=1),
     * puts the APKs of -Dosupdate (packages) in the OS-update folder as the system update would,
     * sends the broadcast -Dbroadcast names, starts the service -Dservice names, runs the jobs
     * -Djob names (555,357), each after the looper settles, then runs the services they started
     * and prints what was done: analytics events, notifications, broadcasts sent, pending jobs,
     * installed apps, database rows. The services the boot itself started are not run.
     */
    private void background(Application app) throws Exception {
        settle();
        shadowOf(app).clearStartedServices();
        for (String setting : System.getProperty("settings", "").split(",")) {
            String[] kv = setting.split("=", 2);
            // A pair without '=' is skipped, and a value that is not an int throws.
            if (kv.length == 2) HostJobs.setting(kv[0], Integer.parseInt(kv[1]));
        }
        for (String pkg : System.getProperty("osupdate", "").split(",")) {
            if (pkg.isEmpty()) continue;
            File folder = new File(OSFileUtil.getParentFile(app));
            folder.mkdirs();
            // Fetched over HTTP from UpdateServer, which is why the server is started before
            // background runs.
            try (InputStream apk = new URL(UpdateServer.BASE_URL + "/files/apk/" + pkg + ".apk").openStream()) {
                // Files.copy refuses a file that already exists, so naming a package twice ends
                // the run.
                Files.copy(apk, new File(folder, pkg + ".apk").toPath());
            }
        }
        String action = System.getProperty("broadcast");
        if (action != null) {
            app.sendBroadcast(new Intent(action));
            System.out.println("BROADCAST " + action);
        }
        String service = System.getProperty("service");
        // Unlike -Dactivity, the service name always gets the package prefixed.
        if (service != null) app.startService(new Intent().setClassName(app, app.getPackageName() + "." + service));
        HostJobs.services();
        for (String job : System.getProperty("job", "").split(",")) {
            if (job.isEmpty()) continue;
            // Settling before each job lets work queued by the broadcast, service or earlier job
            // finish first.
            settle();
            System.out.println("JOB " + job + (HostJobs.run(Integer.parseInt(job)) ? " ran" : " not pending"));
            HostJobs.services();
        }
        // The final settle, services, settle round lets work queued by the last job or its
        // services finish before anything is printed.
        settle();
        HostJobs.services();
        settle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Athena")) {
            // Only messages beginning "track " count; substring(6) drops that prefix, so "track X"
            // prints as "EVENT X".
            if (item.msg.startsWith("track ")) System.out.println("EVENT " + item.msg.substring(6));
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("NOTIFICATION " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The broadcast sent in above is left out so only the app's own sends print.
            if (!sent.getAction().equals(action)) System.out.println("SENT " + sent.getAction() + " to " + sent.getPackage());
        }
        for (JobInfo info : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("PENDING " + info.getId() + " " + info.getService().getShortClassName() + " in " + info.getMinLatencyMillis() + " ms");
        }
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            if (!info.packageName.equals(app.getPackageName())) System.out.println("INSTALLED " + info.packageName + " " + info.getLongVersionCode());
        }
        for (String db : app.databaseList()) {
            // databaseList also names rollback journals, which are not databases to open.
            if (db.endsWith("-journal")) continue;
            try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor tables = sql.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
                while (tables.moveToNext()) {
                    long rows = DatabaseUtils.queryNumEntries(sql, tables.getString(0));
                    if (rows > 0) System.out.println("ROWS " + db + " " + tables.getString(0) + " " + rows);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        // The component's class name is loaded directly; setup() takes the page through create,
        // start and resume and makes it visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller);
    }

    /** Runs the main looper and lets background threads work, as the phone would, for -Dseconds. */
    public static void settle() throws InterruptedException {
        // -Dseconds may be fractional: 0.5 waits 500 ms. The stop test is time alone, so every
        // settle waits its full span, capped at 15 s by settleUntil; 20 still ends after 15.
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("seconds", "4")) * 1000);
        settleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper and lets background threads work until done holds (15 s at most). */
    public static boolean settleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Each round runs what the main looper holds, then sleeps 50 ms so background threads can
        // post results; the idle after the loop catches the last of them. A false return means the
        // 15 s ran out.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private void tap(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched before the page, so its text wins over the same text
        // underneath.
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(stack.peek().get().getWindow().getDecorView(), text);
        if (view != null) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
        } else {
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem item = null;
            // With nothing on screen, the latest popup menu's items are tried; if several share
            // the title the last one is tapped.
            for (int i = 0; popup != null && i < popup.getMenu().size(); i++) {
                if (text.contentEquals(popup.getMenu().getItem(i).getTitle())) item = popup.getMenu().getItem(i);
            }
            if (item == null) throw new IllegalArgumentException("nothing on the screen says " + text);
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        System.out.println("TAP " + text);
        // Only one started activity is taken per tap: one in this app is opened on top of the
        // stack, any other is just printed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            stack.peek().pause().stop();
            open(next);
        } else if (next != null) {
            System.out.println("STARTED " + next);
        }
    }

    /** Runs the services the app started since, as the phone does: one instance a service for the whole run. */
    private void services() throws Exception {
        HostJobs.services(services);
        settle();
    }

    private void back() {
        // The page is closed whether or not onBackPressed finished it.
        stack.peek().get().onBackPressed();
        close();
    }

    private void close() {
        ActivityController<? extends Activity> top = stack.pop();
        // Result code and data are read before destroy, then handed to the page below as if it had
        // asked for them.
        int code = shadowOf(top.get()).getResultCode();
        Intent data = shadowOf(top.get()).getResultIntent();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> under = stack.peek();
        try {
            shadowOf(under.get()).receiveResult(top.getIntent(), code, data);
        } catch (RuntimeException notForResult) {
            // the page under it did not ask for a result
        }
        // Restart and resume match the pause and stop done when the closed page was opened over
        // it.
        under.restart().resume();
        System.out.println("BACK to " + under.get().getClass().getSimpleName());
    }

    private static View find(View view, String text) {
        // An invisible or gone view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is exact and case-sensitive; the search is depth-first, so the first match in
        // child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // "#ok_button" matches the view whose id resource name is ok_button; getId() > 0 skips
        // views without an id.
        if (text.startsWith("#") && view.getId() > 0 && text.equals("#" + view.getResources().getResourceEntryName(view.getId()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // Same depth-first order and visibility rule as find; empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
