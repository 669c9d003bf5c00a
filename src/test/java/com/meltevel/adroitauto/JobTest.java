package com.meltevel.adroitauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.meltevel.adroitauto.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * What every job test shares: the stand-in server on the port the app's settings name, WorkManager with
 * synchronous executors (in tests nothing else initialises it), the app's singletons dropped between tests,
 * since Robolectric keeps static fields from one test to the next, and Retrofit answering on the main thread as
 * on a device: it picks its callback executor once, by java.vm.name ("Dalvik" on Android), so on Robolectric's JVM
 * it would call the app back on OkHttp threads, where the app's dialogs and views fail.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StandInServer server;
    protected Context context;

    @Before
    public void startJob() throws Exception {
        retrofitCallsBackOnMainThread();
        dropSingletons();
        context = ApplicationProvider.getApplicationContext();
        server = StandInServer.start(8765, Files.createTempDirectory("standin").toFile());
        Configuration config = new Configuration.Builder()
                .setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor())
                .setDefaultProcessName(context.getPackageName())
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void stopJob() throws Exception {
        WorkManagerImpl.setDelegate(null);
        server.stop();
        dropSingletons();
    }

    private void retrofitCallsBackOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class<?> platform;
        try {
            platform = Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Field executor = platform.getDeclaredField("callbackExecutor");
        executor.setAccessible(true);
        assertNotNull("Retrofit was set up before this test could make it answer on the main thread", executor.get(null));
    }

    private static void dropSingletons() throws Exception {
        String[][] singletons = {
                {"com.meltevel.adroitauto.db.LocalDB", "ourInstance"},
                {"com.meltevel.adroitauto.db.Pref", "ourInstance"},
                {"com.meltevel.adroitauto.retrofit.RetrofitClient", "uniqInstance"},
                {"com.meltevel.adroitauto.retrofit.RetrofitClient", "retrofit"}};
        for (String[] s : singletons) {
            Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds: server answers and Rx/Room work arrive from other
     * threads, so the looper is idled again while they come in. Fails after the timeout.
     */
    protected static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Posts a form to the stand-in server's /api/<action>, as another device would. */
    protected void post(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/" + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }
}
