/*
 * Checks that ApiRequester gives each answer to the callback together with the request id it was
 * sent with. Answers arrive only after idle(), and a request cancelled before then is never
 * answered. A request to an unreachable service reaches the callback as a null response.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ApiRequesterTest extends AppTestBase {

    @Test
    public void answersArriveWithTheirIdAndCancelledOnesNever() {
        final List<String> answers = new ArrayList<String>();
        // Records each answer as "id response", so the asserts can check which request an answer
        // belongs to.
        ResponseHandler.RequestCallback callback = new ResponseHandler.RequestCallback() {
            @Override
            public void onResponse(String response, int requestId) {
                answers.add(requestId + " " + response);
            }
        };
        ApiRequester requester = new ApiRequester();

        requester.request("100501", "{\"hosId\":\"1002\"}", "t", callback, 2);
        // Cancelling right after the request must drop its answer, so the list stays empty even
        // after idle().
        requester.cancel();
        idle();
        assertTrue(answers.isEmpty());

        requester.request("100501", "{\"hosId\":\"1002\"}", "t", callback, 3);
        // The answer is not delivered during request() itself.
        assertTrue(answers.isEmpty());
        idle();
        assertTrue(answers.get(0).startsWith("3 {") && answers.get(0).contains("分院挂号须知"));

        // Points the service at a loopback port where nothing is expected to listen, so request 4
        // fails and the callback gets null.
        PrefsHelper.putString("serviceUrl", "http://127.0.0.1:1/hosws/services/f/");
        requester.request("100501", "{}", "t", callback, 4);
        idle();
        assertEquals("4 null", answers.get(1));
        assertNull(JsonUtils.parseObject(null));
    }
}
