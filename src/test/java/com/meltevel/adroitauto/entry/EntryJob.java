package com.meltevel.adroitauto.entry;

import static org.junit.Assert.assertNotNull;

import com.meltevel.adroitauto.JobTest;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * JobTest with Retrofit answering on the main thread, as on a device: Retrofit picks its callback executor once, by
 * java.vm.name ("Dalvik" on Android), so under Robolectric's JVM it would call the app back on OkHttp threads, where
 * the app's dialogs and views fail. This has to run before anything in the JVM first uses Retrofit.
 */
public abstract class EntryJob extends JobTest {

    @Before
    public void retrofitCallsBackOnMainThread() throws Exception {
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
}
