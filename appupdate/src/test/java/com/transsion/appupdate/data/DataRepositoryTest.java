/*
 * Checks how DataRepository.loadShowList splits stored download tasks into an updates section and
 * a recommended section, using the versions the package manager reports. Every task carries the
 * same version arguments. Only the installed version and the apkType of each package decide where,
 * if anywhere, it appears in the list.
 */
package com.transsion.appupdate.data;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.InfoItem;
import com.transsion.appupdate.entity.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    @Test
    public void updatesStayOnlyOverAnOlderInstallAndRecommendationsOnlyUntilInstalledAtTheirVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDownloadTaskManager manager = AppDownloadTaskManager.getInstance(app);
        // Deletes tasks left in the shared download store by earlier work, so only the tasks
        // inserted below are listed.
        for (AppDownLoadTask task : manager.getAllTask(new AppDownLoadTask())) manager.deleteDownload(task);
        installed("older", 1);
        installed("current", 4);
        installed("recommendedOlder", 1);
        installed("recommendedCurrent", 4);
        task(manager, "older", 1);
        task(manager, "current", 1);
        task(manager, "absent", 1);
        // apkType 5 with no install; the test expects this task after both sections.
        task(manager, "newPhone", 5);
        task(manager, "recommendedOlder", 2);
        task(manager, "recommendedCurrent", 2);
        task(manager, "recommendedAbsent", 2);

        AtomicReference<ArrayList<ListItem>> shown = new AtomicReference<>();
        DataRepository.getInstance(app).loadShowList(shown::set);
        // loadShowList answers asynchronously, so the looper is settled until the callback has
        // stored the list.
        assertTrue(settleUntil(() -> shown.get() != null));

        List<String> rows = new ArrayList<>();
        for (ListItem item : shown.get()) {
            rows.add(item instanceof InfoItem
                    ? (((InfoItem) item).showUpdate ? "updates " : "recommended ") + ((InfoItem) item).count
                    : ((AppItem) item).pkgName);
        }
        // Updates keep only "older" (installed at 1, below 4): "current" is already at 4 and
        // "absent" is not installed. Recommended keeps recommendedAbsent and recommendedOlder,
        // newest first, and drops recommendedCurrent. Its count of 3 matches the three rows after
        // it.
        assertEquals(List.of("updates 1", "older", "recommended 3", "recommendedAbsent", "recommendedOlder", "newPhone"), rows);
    }

    private static void installed(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void task(AppDownloadTaskManager manager, String pkg, int apkType) throws InterruptedException {
        // The "4" and 4 arguments are the same for every task, so only the package name and
        // apkType differ between rows.
        manager.insertDownload(new AppDownLoadTask("http://apps.example/" + pkg + ".apk", "", 100, "/tmp/" + pkg + ".apk",
                DownloadState.INITIAL, pkg, null, pkg, 1, true, "4", 4, apkType, "", null));
        // The pause gives each insert a time distinct from the one before.
        Thread.sleep(2); // the list is ordered newest first
    }
}
