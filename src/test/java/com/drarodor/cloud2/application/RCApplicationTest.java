/*
 * Checks that stopping an activity shows the leaving-the-app warning toast only when preferences
 * hold no login, running a full setup, pause and stop cycle of one screen each time.
 */
package com.drarodor.cloud2.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.activity.medicalwisdom.RegistrationDetailActivity;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RCApplicationTest extends AppTestBase {

    @Test
    public void leavingTheAppWarnsOnlyWhenNobodyIsSignedIn() {
        Robolectric.buildActivity(RegistrationDetailActivity.class).setup().pause().stop();
        assertNull(ShadowToast.getLatestToast());

        // Clearing the login info is the only change between the silent stop and the warning one.
        PrefsHelper.clearLoginInfo();
        Robolectric.buildActivity(RegistrationDetailActivity.class).setup().pause().stop();
        assertEquals("您当前已离开云医院，请谨慎操作，保管好您的账号、密码等信息", ShadowToast.getTextOfLatestToast());
    }
}
