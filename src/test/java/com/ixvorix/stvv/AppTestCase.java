package com.ixvorix.stvv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixvorix.stvv.stub.StubServer;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts a fresh stub server for each test and offers waiting on the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ProfileUtils.customerId = "-2";
        // The app's caches are static and outlive a test.
        StadiaCacheMain.sponsorImgFilepath = null;
        StadiaCacheMain.homescreenSponsorImgFilepath = null;
        StadiaCacheMain.homeBgTimestamp = null;
        StadiaCacheMain.homeBgFilepath = null;
        StadiaCacheMain.checkedNewVersion = false;
        StadiaCacheMain.navMenuItems.clear();
        // Material keeps the snackbar on screen in a static manager, whose timeout a reset looper loses.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // Lets ButterKnife re-enable clicks (it posts that) before the looper is reset.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens a screen as the system would; it is closed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the snackbar shown in the activity's window, or null. */
    protected static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
