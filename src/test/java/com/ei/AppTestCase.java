package com.ei;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.ei.crypto.KeyProvider;
import com.ei.location.EILocationProvider;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric: each test gets a fresh SelfcareApplication,
 * and may start the backend stand-in on 127.0.0.1 with the app's root-URL setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;

    /**
     * On a device the process has a default uncaught-exception handler, which ACRA chains to once it has reported a
     * crash; without one, ACRA's own handling fails and reports again without end. Set before the first application.
     */
    @BeforeClass
    public static void setUpDefaultCrashHandler() {
        // A handler that is already set is kept.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    /** Starts the backend stand-in on a free port and points the app's root URL at it. */
    protected BackendServer startBackend() {
        // Port 0 lets the system choose a free port.
        backend = BackendServer.start(0);
        SelfcarePreferences.setOverrideRootUrl(backend.getRootUrl());
        return backend;
    }

    /** Runs the main looper until the condition holds, while background calls go on; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in 10 s");
                }
                // Idling runs the work posted to the main thread, so callbacks from background
                // calls are delivered. The sleep gives those threads time to run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // This runs the work posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a fragment of the given class alone in a new SMMInvisibleMenuActivity and gives it once it is added. */
    protected static <T extends Fragment> T show(Class<T> type) {
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup().get();
        activity.addOrReplaceSingleFragment(type, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no fragment is found under the class name as its tag.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    @After
    public void tearDownApp() throws Exception {
        // backend is null in tests that never started it.
        if (backend != null) {
            backend.stop();
        }
        // The application sets Picasso's process-wide singleton and the preferences once per process, the key
        // provider keeps the key derived from the first storage, the location provider keeps the location manager of
        // the first context it was given, and the file provider keeps the folders it found; each test has a new
        // application, with new storage and services.
        clearStatic(Picasso.class, "singleton");
        clearStatic(SelfcarePreferences.class, "spidsterPreferences");
        KeyProvider.clearCache();
        EILocationProvider.instance = null;
        // FileProvider keeps its static cache in a private field, so it is cleared by reflection.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
