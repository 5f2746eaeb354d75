/*
 * Checks that ServerConfig reads the stored settings on every call. Its system checks follow the
 * current sysCode, and the service url follows the "serviceUrl" setting, falling back to
 * serviceUrlPrimary when that is null. buildPartsUrl appends the hospital id or the area code
 * depending on the stored type and sysCode.
 */
package com.drarodor.cloud2.medcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;

public class ServerConfigTest extends AppTestBase {

    @Test
    public void startKeepsTheAreaSysCodeAndItsChecksFollowTheStoredCode() {
        // At the start, the area sysCode and its matching auth password are expected to be stored
        // already.
        assertEquals("1001010", PrefsHelper.getString(PrefsHelper.sysCode, ""));
        assertEquals("AUTH_PSW_1001010", PrefsHelper.getString(PrefsHelper.authPsw, ""));
        assertTrue(ServerConfig.isXy3eySys() && ServerConfig.isNewClinicFlow() && ServerConfig.isPreCheckSystem());
        assertFalse(ServerConfig.isZljySys() || ServerConfig.isH301Sys());

        // Changing only the stored sysCode flips the checks at once, so nothing is cached between
        // calls. For example, 1001017 turns the Zljy and archive-query checks on.
        PrefsHelper.putString(PrefsHelper.sysCode, "1001017");
        assertTrue(ServerConfig.isZljySys() && ServerConfig.isArchiveQuerySystem());
        assertFalse(ServerConfig.isXy3eySys());
        PrefsHelper.putString(PrefsHelper.sysCode, "1001005");
        assertTrue(ServerConfig.isConfirmStyleSystem());
    }

    @Test
    public void serviceUrlFollowsTheSettingAndHostRootCutsTheServicePath() {
        assertEquals(backend.serviceUrl(), ServerConfig.getServiceUrl());
        // The host root is the service url cut back to its "/hosws/" part.
        assertTrue(ServerConfig.getHostRoot().endsWith("/hosws/"));
        PrefsHelper.putString("serviceUrl", null);
        assertEquals(ServerConfig.serviceUrlPrimary, ServerConfig.getServiceUrl());
    }

    @Test
    public void partsUrlJoinsTheHospitalOrTheAreaCode() {
        // With the starting type, the hospital id 1001 is appended. Type "3" switches to the area
        // code, and sysCode 1001017 also switches the base to kangFuZiUrl.
        assertEquals(ServerConfig.partsUrl + "&hosId=1001", ServerConfig.buildPartsUrl());
        PrefsHelper.putString(PrefsHelper.type, "3");
        assertEquals(ServerConfig.partsUrl + "&sysCode=1001010", ServerConfig.buildPartsUrl());
        PrefsHelper.putString(PrefsHelper.sysCode, "1001017");
        assertEquals(ServerConfig.kangFuZiUrl + "&sysCode=1001017", ServerConfig.buildPartsUrl());
    }
}
