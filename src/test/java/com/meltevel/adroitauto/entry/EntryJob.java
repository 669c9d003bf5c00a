package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.JobTest;

import org.junit.Before;

/**
 * JobTest with Retrofit answering on the main thread, as on a device: Retrofit picks its callback executor once, by
 * java.vm.name ("Dalvik" on Android), so under Robolectric's JVM it would call the app back on OkHttp threads.
 */
public abstract class EntryJob extends JobTest {

    @Before
    public void retrofitCallsBackOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
