/*
 * Reads a properties file, seeds prefs with the server URLs and with every key that is neither
 * "screen" nor "extra.*", and builds an intent for the named activity or the launcher. It then
 * launches that activity under Robolectric. It keeps idling the main looper until the server's
 * request count stops growing, and finally prints the visible view tree depth-first.
 */
package com.drarodor.cloud2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import stubs.backend.BackendServer;

/**
 * The README's start command: runs a screen of the app in its host here, Robolectric, against the
 * backend stand-in, with the properties file -Dstart.user as its input, and prints what the screen
 * shows once it has loaded. The file's "screen" names the activity class (default: the launcher),
 * each "extra.NAME" an intent extra; all other keys are the signed-in user's prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            Properties user = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(
                    System.getProperty("start.user", "start-user.properties")), StandardCharsets.UTF_8)) {
                user.load(in);
            }
            // These are written before the file's keys, so a "serviceUrl" or "inpatientUrl" entry
            // in the file overrides them.
            PrefsHelper.putString("serviceUrl", backend.serviceUrl());
            PrefsHelper.putString("inpatientUrl", backend.inpatientUrl());
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = user.getProperty("screen") == null
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, user.getProperty("screen"));
            for (String key : user.stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    // For example, "extra.orderId=R1" becomes the extra "orderId" with value "R1".
                    // Every extra is passed as a String.
                    intent.putExtra(key.substring("extra.".length()), user.getProperty(key));
                } else if (!key.equals("screen")) {
                    PrefsHelper.putString(key, user.getProperty(key));
                }
            }
            // The activity class comes from the intent's component. asSubclass throws
            // ClassCastException if the named class is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Starting at -1 forces at least one pass. Each pass records the count, sleeps 500 ms
            // and idles the looper. For example, counts 0 then 2 then 2 stop after the second
            // pass, once half a second passed with no new request.
            int answered = -1;
            while (answered != backend.received().size()) {
                answered = backend.received().size();
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print(screen.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView prints its last URL and its last loaded HTML reduced to text. Although WebView
        // is a ViewGroup, its children are never walked.
        if (view instanceof WebView) {
            ShadowWebView page = shadowOf((WebView) view);
            if (page.getLastLoadedUrl() != null) {
                System.out.println("[page url] " + page.getLastLoadedUrl());
            }
            if (page.getLastLoadDataWithBaseURL() != null) {
                System.out.println("[page] " + Html.fromHtml(page.getLastLoadDataWithBaseURL().data).toString().trim());
            }
        } else if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
