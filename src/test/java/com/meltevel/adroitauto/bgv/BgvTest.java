package com.meltevel.adroitauto.bgv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.retrofit.RetrofitClient;

import org.junit.Before;

import org.robolectric.Robolectric;

/**
 * The BGV job tests: each starts logged in, through the login screen as the user does it.
 */
public abstract class BgvTest extends JobTest {

    /**
     * Retrofit hands answers to the main thread only on Android, which it tells by java.vm.name
     * when its Platform class is first loaded; under Robolectric that is a desktop JVM, and the
     * app's callbacks (which touch views) would run on OkHttp threads. Loaded here, inside the
     * sandbox, while the name says Dalvik.
     */
    @Before
    public void retrofitOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, RetrofitClient.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Logs in on LoginActivityNew with a username and password (the device permissions the screen
     * asks for granted first) and waits until the app holds the login; the screens it started are
     * taken off Robolectric's list of started activities.
     */
    static void logIn(String username, String password) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> Pref.getIn().getUserLoginStatus(), 20000);
        // what the login opens (intro or home) is not the job under test
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }
}
