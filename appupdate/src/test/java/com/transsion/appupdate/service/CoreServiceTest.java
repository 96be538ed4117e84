/*
 * Binds CoreService in multi-process mode and talks to it through CoreServiceTools, the way the UI
 * side does. One test loads the show list through DataRepository and asks the service over AIDL
 * for lab update data. The other checks that the privacy-policy state can be agreed to but not
 * withdrawn. Setup sets the multi-process flag and binds before open, then waits for isBind so
 * that getCoreAidl is ready.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.entity.ListItem;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.appupdate.utils.CoreServiceTools;
import com.transsion.commonlib.config.CSLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void bindFromTheUiSide() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.storage();
        // The flag is static and outlives the test, so stop sets it back to false.
        CSLib.IS_MULTI_PROCESS = true;
        HostJobs.bind(CoreService.class);
        CoreServiceTools.getTools().open();
        assertTrue(settleUntil(() -> CoreServiceTools.getTools().isBind()));
    }

    @After
    public void stop() {
        CSLib.IS_MULTI_PROCESS = false;
        server.stop();
    }

    @Test
    public void theListAndTheOsLabAnswerHoldTheTasksTheServiceSynced() throws Exception {
        AtomicReference<ArrayList<ListItem>> list = new AtomicReference<>();
        // loadShowList answers through a callback, so the result is captured in an AtomicReference
        // and awaited.
        DataRepository.getInstance(app).loadShowList(list::set);
        assertTrue(settleUntil(() -> list.get() != null));
        // Only AppItem entries are compared, with package names sorted in reverse order, so
        // weather comes before music whatever order the list holds.
        assertEquals("com.example.weather com.example.music", list.get().stream().filter(item -> item instanceof AppItem)
                .map(item -> ((AppItem) item).pkgName).sorted((a, b) -> b.compareTo(a)).collect(Collectors.joining(" ")));

        List<String> answer = new ArrayList<>();
        // Both callbacks append to answer. A failure is prefixed with "failed ", so the assertion
        // message below shows what came back.
        CoreServiceTools.getTools().getCoreAidl().requestOslabAppUpdateData(new ICoreDataCallback.Stub() {
            public void onSuccess(String response) {
                answer.add(response);
            }

            public void onFail(String response) {
                answer.add("failed " + response);
            }
        });
        assertTrue(settleUntil(() -> !answer.isEmpty()));
        assertTrue(answer.get(0), answer.get(0).contains("\"pkgName\":\"com.example.lab.gestures\""));
    }

    @Test
    public void keepsTheUsersAgreementButNoWithdrawal() throws Exception {
        ICoreAidl core = CoreServiceTools.getTools().getCoreAidl();
        List<String> states = new ArrayList<>();
        ICoreDataCallback callback = new ICoreDataCallback.Stub() {
            public void onSuccess(String response) {
                states.add(response);
            }

            public void onFail(String response) {
            }
        };
        // Three reads surround two writes: false before agreeing, true after set(true), and still
        // true after set(false), which gives "[false, true, true]".
        core.getPrivacyPolicyState(callback);
        core.setPrivacyPolicyState(true);
        core.getPrivacyPolicyState(callback);
        core.setPrivacyPolicyState(false);
        core.getPrivacyPolicyState(callback);
        assertEquals("[false, true, true]", states.toString());
    }
}
