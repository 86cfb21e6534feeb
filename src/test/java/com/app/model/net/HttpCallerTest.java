/*
 * Robolectric tests of the HTTP layer against a StubServer that is started before each test and
 * stopped after it. Requests go through the controllers or HTTPCaller, and replies come on
 * OkHttp's thread. await therefore idles the main looper until the DataCallback built by into has
 * fired, then returns its value. The tests cover device activation, update-reply parsing, null on
 * a failed request, dropped null-valued parameters, and that a failed download leaves no
 * connection in use.
 */
package com.app.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UpdateP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import stub.server.StubServer;

/** The HTTP layer against the server stand-in: common fields, parsing, error reasons, failures. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // baseUrl carries whatever address the server took into the app's config.
        server = StubServer.start(0);
        AppConfig config = new AppConfig();
        config.urls = new String[]{server.baseUrl()};
        config.api_version = "1.0";
        RuntimeData.getInstance().init(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the callback has been called (the reply comes on OkHttp's thread). */
    static <T> T await(AtomicReference<T> result, boolean[] called) throws InterruptedException {
        // Polls every 10 ms for up to 10 s; the assert fails the test if the callback never ran,
        // instead of returning a stale value.
        long end = System.currentTimeMillis() + 10000;
        while (!called[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("callback was not called", called[0]);
        return result.get();
    }

    /**
     * The AtomicReference and the one-element array let the anonymous callback hand its result to
     * the test thread.
     */
    static <T> DataCallback<T> into(final AtomicReference<T> result, final boolean[] called) {
        return new DataCallback<T>() {
            @Override
            public void dataCallback(T obj) {
                result.set(obj);
                called[0] = true;
            }
        };
    }

    @Test
    public void activationSendsTheCommonFieldsAndMarksTheDevice() throws Exception {
        AtomicReference<GeneralResultP> result = new AtomicReference<>();
        boolean[] called = {false};
        // The device starts unactivated, so the later true shows that this request set it.
        assertFalse(RuntimeData.getInstance().isAct());
        MainController.getUserController().fetchGeneralResult(into(result, called));
        assertTrue(await(result, called).isErrorNone());
        assertEquals(1, server.state().devices.size());
        assertTrue(RuntimeData.getInstance().isAct());
    }

    @Test
    public void updateCheckParsesTheNewerVersionOrHandsOnTheReason() throws Exception {
        AtomicReference<UpdateP> result = new AtomicReference<>();
        boolean[] called = {false};
        MainController.getUpdateController().checkUpdate(into(result, called));
        // With no version published, the reply is still error-free but has an empty file_url and
        // carries the reason text.
        UpdateP none = await(result, called);
        assertTrue(none.isErrorNone());
        assertEquals("", none.file_url);
        assertEquals("当前已是最新版本", none.getError_reason());

        // Publishing version 99 makes the next check return it; called is reset so that await
        // waits for the second reply.
        server.state().publishVersion(99, "9.9", "新的功能", false, new byte[]{1, 2, 3});
        called[0] = false;
        MainController.getUpdateController().checkUpdate(into(result, called));
        UpdateP update = await(result, called);
        assertTrue(update.isErrorNone());
        assertEquals("9.9", update.version_name);
        assertEquals("新的功能", update.feature);
        assertNotNull(update.file_url);
    }

    @Test
    public void aFailedRequestGivesNull() throws Exception {
        server.stop();
        // Starts non-null, so reading null back proves the callback was given null.
        AtomicReference<UpdateP> result = new AtomicReference<>(new UpdateP());
        boolean[] called = {false};
        MainController.getUpdateController().checkUpdate(into(result, called));
        assertNull(await(result, called));
    }

    @Test
    public void aPutLeavesOutPairsWithoutAValue() throws Exception {
        AtomicReference<GeneralResultP> result = new AtomicReference<>();
        boolean[] called = {false};
        List<NameValuePair> params = new ArrayList<>();
        // A pair with a null value; the request still succeeds and activates the device, so the
        // pair was left out.
        params.add(new NameValuePair("nickname", (String) null));
        HTTPCaller.Instance().put(GeneralResultP.class, null, RuntimeData.getInstance().getURL("/api/devices/active"), null, params,
                into(result, called));
        assertTrue(await(result, called).isErrorNone());
        assertEquals(1, server.state().devices.size());
    }

    @Test
    public void aFailedDownloadReleasesItsConnection() throws Exception {
        boolean[] called = {false};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.apk");
        // The file is missing, so the server answers 404; called turns true only when the failure
        // carries that status.
        HTTPCaller.Instance().downloadFile(server.baseUrl() + "/api/missing.apk", new DownloadFileHandler(file, false) {
            @Override
            public void onFailure(int statusCode, byte[] bytes) {
                called[0] = statusCode == 404;
            }

            @Override
            public void onFinish(File file) {
            }
        });
        await(new AtomicReference<>(), called);
        // Reaches HTTPCaller's private client by reflection to get its pool, then waits up to 5 s
        // for every connection to be idle.
        ConnectionPool pool = ((OkHttpClient) ReflectionHelpers.getField(HTTPCaller.Instance(), "client")).connectionPool();
        long end = System.currentTimeMillis() + 5000;
        while (pool.idleConnectionCount() != pool.connectionCount() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("connections still in use", pool.connectionCount(), pool.idleConnectionCount());
    }
}
