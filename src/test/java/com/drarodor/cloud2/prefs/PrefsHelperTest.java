/*
 * Checks PrefsHelper's suffixed keys and its clearing methods. getStringForKey reads the suffixed
 * value, then the shared slot stored under the empty suffix, then the default. clearLoginInfo
 * signs out and blanks herenId but keeps the token and the hospital. clearDeptInfo and
 * clearHospitalInfo remove only their own ids.
 */
package com.drarodor.cloud2.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarodor.cloud2.AppTestBase;

import org.junit.Test;

public class PrefsHelperTest extends AppTestBase {

    @Test
    public void suffixedKeysFallBackToTheSharedSlotThenTheDefault() {
        assertEquals("d", PrefsHelper.getStringForKey("HOS_MUST_CARD", "12", "d"));
        // An empty suffix writes the shared slot, stored under the key with "0" appended, as the
        // next assert shows.
        PrefsHelper.putStringForKey("HOS_MUST_CARD", "", "3");
        assertEquals("3", PrefsHelper.getString("HOS_MUST_CARD0", null));
        assertEquals("3", PrefsHelper.getStringForKey("HOS_MUST_CARD", "12", "d"));
        // An empty string stored under suffix "12" counts as a value, so it is returned instead of
        // the shared "3" or the default "d".
        PrefsHelper.putStringForKey("HOS_MUST_CARD", "12", "");
        assertEquals("", PrefsHelper.getStringForKey("HOS_MUST_CARD", "12", "d"));
        // A null suffix reads the shared slot directly.
        assertEquals("3", PrefsHelper.getStringForKey("HOS_MUST_CARD", null, "d"));
    }

    @Test
    public void clearingTheLoginSignsOutAndKeepsTheHospital() {
        assertTrue(PrefsHelper.isLoggedIn());
        PrefsHelper.clearLoginInfo();
        assertFalse(PrefsHelper.isLoggedIn());
        // The signed-out user's herenId is blanked to "" rather than removed, while the token
        // stays.
        assertEquals("", PrefsHelper.getString(PrefsHelper.herenId, null));
        assertEquals("token-P0001", PrefsHelper.getString(PrefsHelper.token, null));
        assertEquals("1001", PrefsHelper.getString(PrefsHelper.hosId, null));

        PrefsHelper.putString(PrefsHelper.deptId, "0101");
        PrefsHelper.putString(PrefsHelper.departmentName, "内科");
        // Only deptId is removed; the department name stays stored.
        PrefsHelper.clearDeptInfo();
        assertNull(PrefsHelper.getString(PrefsHelper.deptId, null));
        assertEquals("内科", PrefsHelper.getString(PrefsHelper.departmentName, null));
        PrefsHelper.clearHospitalInfo();
        assertNull(PrefsHelper.getString(PrefsHelper.hosId, null));
    }
}
