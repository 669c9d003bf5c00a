package com.meltevel.adroitauto;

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
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * What every job test shares: the stand-in server on the port the app's settings name, WorkManager with
 * synchronous executors (in tests nothing else initialises it), and the app's singletons dropped between tests,
 * since Robolectric keeps static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StandInServer server;
    protected Context context;

    @Before
    public void startJob() throws Exception {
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

    private static void dropSingletons() throws Exception {
        String[][] singletons = {
                {"com.meltevel.adroitauto.db.LocalDB", "ourInstance"},
                {"com.meltevel.adroitauto.db.Pref", "ourInstance"},
                {"com.meltevel.adroitauto.retrofit.RetrofitClient", "uniqInstance"}};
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
}
