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

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import stubs.backend.BackendServer;

/**
 * The README's start command: runs the app's launcher in its host here, Robolectric, against the
 * backend stand-in, with the signed-in user of the properties file -Dstart.user as its input, and
 * prints what the screen shows once it has loaded.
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
            PrefsHelper.putString("serviceUrl", backend.serviceUrl());
            for (String key : user.stringPropertyNames()) {
                PrefsHelper.putString(key, user.getProperty(key));
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println("[page] " + Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).toString().trim());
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
