/*
 * Base for the Robolectric screen tests. Before each test it starts a BackendServer and makes
 * paused-looper AsyncTasks run inline. It also resets CacheManager's singleton and writes the
 * server URLs plus a signed-in patient's prefs, and after each test it stops the server. The
 * helpers launch an activity through its full start-up, idle the main looper, and read started
 * intents, the latest alert dialog and TextView text.
 */
package com.drarodor.cloud2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.backend.BackendServer;

/**
 * Starts the backend stand-in, points the app at it and signs a user in. Requests run at once on
 * the calling thread; their answers arrive when the main looper is idled (idle()).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackendAndSignIn() throws Exception {
        backend = BackendServer.start();
        // Runnable::run makes doInBackground execute immediately on the calling thread. Results
        // posted back to the main looper still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sets the private static "instance" to null by reflection, so cached state from an
        // earlier test cannot carry into this one.
        java.lang.reflect.Field cache = CacheManager.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // Points the app at this test's server, whose URLs differ from run to run.
        PrefsHelper.putString("serviceUrl", backend.serviceUrl());
        PrefsHelper.putString("inpatientUrl", backend.inpatientUrl());
        PrefsHelper.putString(PrefsHelper.psnId, "P0001");
        PrefsHelper.putString(PrefsHelper.token, "token-P0001");
        PrefsHelper.putString(PrefsHelper.userName, "张三");
        PrefsHelper.putString(PrefsHelper.idCard, "110101199003071234");
        PrefsHelper.putString(PrefsHelper.phoneNumber, "13800000001");
        PrefsHelper.putString(PrefsHelper.hosId, "1001");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views and start-up requests exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static void clickLatestDialog(int whichButton) {
        // Idles after the click so that any request the button started and its answer are handled
        // before the caller checks anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
