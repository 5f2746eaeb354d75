/*
 * Checks that CryptoUtil.decrypt undoes encrypt exactly, Chinese text included, and that the
 * output differs from the input. Also pins two fixed results: DesKeyUtils.getDescKey("9") is
 * empty, and CryptoUtils.encode gives Base64.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.drarodor.cloud2.AppTestBase;

import org.junit.Test;

import me.pqpo.smartcropperlib.utils.DesKeyUtils;

public class CryptoUtilTest extends AppTestBase {

    @Test
    public void pageParamsDecryptBackAndCodesAreBase64() throws Exception {
        String params = "{\"psnId\":\"P0001\",\"name\":\"张三\"}";
        String encrypted = CryptoUtil.encrypt(params);
        assertNotEquals(params, encrypted);
        assertEquals(params, CryptoUtil.decrypt(encrypted));
        assertEquals("", DesKeyUtils.getDescKey("9"));
        assertEquals("MTIzNA==", CryptoUtils.encode("1234"));
    }
}
