/*
 * Runs as a single Robolectric test that prints a tagged line for each step, such as ENTRANCE,
 * SCREEN, TEXT, COUNTDOWN, EVENT or TRACKERS. The steps depend on their order: the main app must
 * be running and its TmsService binder obtained before Jupiter asks for a creative, and the main
 * app must sync after Jupiter's first, refused request before the second one can succeed. Waits go
 * through settleUntil conditions, and the ad's countdown moves only as end() idles the main
 * looper. The dialog and activity paths share write() and end(), differing only in how the ad's
 * root view and its closed state are found.
 */
package com.transsion.appupdate.jupiter.host;

import static com.transsion.appupdate.jupiter.host.MainAppHost.settleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tms.common.ITmsAidl;
import com.android.tms.common.ITmsCreativesCallback;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.jupiter.R;
import com.transsion.appupdate.jupiter.activity.JupiterActivity;
import com.transsion.appupdate.jupiter.aidl.IJupiterService;
import com.transsion.appupdate.jupiter.model.JupiterContract.Entrance;
import com.transsion.appupdate.jupiter.service.JupiterService;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.common.bean.CreativeListAidl;
import com.transsion.json.Tson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jupiter's start: Robolectric stands in for the phone, with the main app beside Jupiter
 * (MainAppHost). It lists Jupiter's entrances, then tells Jupiter's service that the entrance of
 * -Dpackage (default the first listed app) starts, as the system does, and follows the ad dialog
 * that shows; with -Dopen=activity it opens JupiterActivity instead, with the creative TmsService
 * gives for that entrance as "data" and the package as "package_name". It prints the ad's texts,
 * writes a PNG (-Dpng), then lets the ad end as -Dend says: timeout (default), skip or click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JupiterStart {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Started first and stopped in finally, so the tracker hits checked at the end can reach
        // it and a failure does not leave it running.
        UpdateServer server = UpdateServer.start();
        try {
            MainAppHost.fresh();
            MainAppHost host = new MainAppHost();
            host.installHostApps();
            // The main app's TmsService binder, used directly by creative() in activity mode.
            ITmsAidl tms = ITmsAidl.Stub.asInterface(host.startMainApp());
            // the user takes part in the user-experience programme, so the ad's analytics are kept
            Settings.Global.putInt(app.getContentResolver(), "os_supreme_user_experience", 1);
            printEntrances();

            // HOST_APPS rows are {package, entrance class}; an unlisted package keeps itself as
            // the entrance name, and with duplicates the last row wins.
            String pkg = System.getProperty("package", MainAppHost.HOST_APPS[0][0]);
            String entrance = pkg;
            for (String[] listed : MainAppHost.HOST_APPS) {
                if (listed[0].equals(pkg)) entrance = listed[1];
            }
            // The second listed app uses placement 1000000002, every other package 1000000001.
            String placement = pkg.equals(MainAppHost.HOST_APPS[1][0]) ? "1000000002" : "1000000001";
            boolean activity = "activity".equals(System.getProperty("open", "dialog"));
            // The service is created and bound in this process, so asInterface gives the local
            // stub and startActivity runs as a plain call rather than through IPC.
            IJupiterService jupiter = IJupiterService.Stub.asInterface(
                    Robolectric.buildService(JupiterService.class).create().get().onBind(new Intent(app, JupiterService.class)));

            // Jupiter's first request: the main app does not know it yet, refuses, and records it,
            // so its next sync fetches Jupiter's config.
            if (activity) {
                // Its result is discarded; the request only has to reach the main app.
                creative(tms, placement);
            } else {
                jupiter.startActivity(pkg, entrance, 0, false);
                System.out.println("STARTED ENTRANCE " + pkg + "/" + entrance);
            }
            // Waits until the main app's database holds an SDK config row for Jupiter's package,
            // the record the refused request leaves.
            settleUntil(() -> DBManager.getInstance().getSdkAppConfigByPkgName(app.getPackageName(), "") != null);
            host.syncMainApp();
            System.out.println("SYNCED the main app");

            if (activity) {
                // Asked again after the sync, the creative now comes back and becomes the screen's
                // data.
                Intent intent = new Intent(app, JupiterActivity.class)
                        .putExtra("data", creative(tms, placement)).putExtra("package_name", pkg);
                Activity screen = Robolectric.buildActivity(JupiterActivity.class, intent).setup().get();
                System.out.println("SCREEN " + screen.getClass().getName() + " for " + pkg);
                // Either the ad layout is inflated or the activity gave up and is finishing.
                settleUntil(() -> screen.findViewById(R.id.apk_title) != null || screen.isFinishing());
                View ad = screen.getWindow().getDecorView();
                write(ad);
                end(ad, screen::isFinishing);
            } else {
                jupiter.startActivity(pkg, entrance, 0, false);
                System.out.println("STARTED ENTRANCE " + pkg + "/" + entrance);
                // The second start must produce a showing dialog with the ad layout; otherwise the
                // check below fails the run.
                settleUntil(() -> {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.apk_title) != null;
                });
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no ad dialog showed");
                System.out.println("SCREEN " + dialog.getClass().getName() + " for " + pkg);
                View ad = dialog.getWindow().getDecorView();
                write(ad);
                end(ad, () -> !dialog.isShowing());
            }
            // Firebase's logging is read from Robolectric's log; substring(9) drops "logEvent" and
            // the character after it.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Firebase")) {
                if (item.msg.startsWith("logEvent")) System.out.println("EVENT " + item.msg.substring(9));
            }
            // A click run waits for two tracker hits on the server, the other endings for one.
            int hits = "click".equals(System.getProperty("end")) ? 2 : 1;
            settleUntil(() -> server.trackerHits().size() >= hits);
            System.out.println("TRACKERS " + server.trackerHits());
        } finally {
            server.stop();
        }
    }

    /** The entrances Jupiter's provider lists (its database fills from the installed launcher entrances). */
    private void printEntrances() throws InterruptedException {
        List<String> rows = new ArrayList<>();
        settleUntil(() -> {
            // Cleared on each attempt so rows from an earlier, partial read are not kept when the
            // condition is checked again.
            rows.clear();
            try (Cursor c = app.getContentResolver().query(Entrance.CONTENT_URI, null, null, null, null)) {
                while (c.moveToNext()) {
                    rows.add(c.getString(c.getColumnIndex(Entrance.PACKAGE_NAME)) + "/" + c.getString(c.getColumnIndex(Entrance.CLASS_NAME)));
                }
            }
            return !rows.isEmpty();
        });
        for (String row : rows) System.out.println("ENTRANCE " + row);
    }

    /** The creative TmsService gives Jupiter for a placement, as JSON. */
    private static String creative(ITmsAidl tms, String placement) throws Exception {
        // Stays null until a callback arrives; onFail sets it to an empty string so the wait also
        // ends on refusal, and that empty string is what a refused request returns.
        String[] answer = new String[1];
        tms.getCreativeList(RuntimeEnvironment.getApplication().getPackageName() + "|com.jupiter.tornado", placement, 0, 1,
                new ITmsCreativesCallback.Stub() {
                    @Override
                    public void onSuccess(String response) {
                        // Keeps only the first creative and reserializes it, the same JSON form
                        // JupiterService hands to its dialog.
                        answer[0] = Tson.toJson(Tson.fromJson(response, CreativeListAidl.class).getCreatives().get(0));
                    }

                    @Override
                    public void onFail(String response) {
                        answer[0] = "";
                        System.out.println("REFUSED " + response);
                    }
                });
        settleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Ends the ad as -Dend says (a tap on skip or on its title, or nothing) and lets time pass until it closes. */
    private void end(View ad, BooleanSupplier closed) throws InterruptedException {
        String how = System.getProperty("end", "timeout");
        // Timing uses SystemClock, which advances only as the main looper is idled below.
        long from = SystemClock.uptimeMillis();
        if ("skip".equals(how)) {
            ad.findViewById(R.id.skip).performClick();
            System.out.println("TAP skip");
        } else if ("click".equals(how)) {
            ad.findViewById(R.id.apk_title).performClick();
            System.out.println("TAP " + ((TextView) ad.findViewById(R.id.apk_title)).getText());
            Intent[] page = new Intent[1];
            // A tap on the title should start a page; its "item_info" AppItem, if present, names
            // the package it carries.
            settleUntil(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
            AppItem item = page[0] == null ? null : page[0].getParcelableExtra("item_info");
            System.out.println("STARTED " + (page[0] == null ? null : page[0].getComponent().getClassName()
                    + (item == null ? "" : " for " + item.pkgName)));
        }
        String shown = "";
        // Idles the main looper 250 ms at a time for at most 30000 ms of clock time, printing the
        // count_down text only when it changes; a countdown that ticks each second prints about
        // once per four steps.
        while (!closed.getAsBoolean() && SystemClock.uptimeMillis() - from < 30000) {
            String left = String.valueOf(((TextView) ad.findViewById(R.id.count_down)).getText());
            if (!left.equals(shown)) System.out.println("COUNTDOWN " + (shown = left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        System.out.println((closed.getAsBoolean() ? "CLOSED" : "STILL SHOWING") + " after " + (SystemClock.uptimeMillis() - from) + " ms");
    }

    private static void write(View root) throws Exception {
        printTexts(root);
        String png = System.getProperty("png", new File("target/jupiter.png").getAbsolutePath());
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png);
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree; the rest print
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
