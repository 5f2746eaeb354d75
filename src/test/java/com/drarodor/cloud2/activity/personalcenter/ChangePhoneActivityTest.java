/*
 * Tests changing the bound phone: a code is requested for the new number, typed in and verified,
 * after which the backend holds the new phone and the password setting screen opens with the ids
 * that were passed in. The get-code countdown lives in the static CountDownConfig.seconds, which
 * is shared across screen instances, so it is reset before each test and a reopened screen resumes
 * it. The helpers read the code the backend kept for the new number and the first person's stored
 * phone.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.utils.CountDownConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ChangePhoneActivityTest extends AppTestBase {
    private static final String NEW_PHONE = "13900000002";

    @Before
    public void noCountdownRuns() {
        // The counter survives from one screen, and one test, to the next; 60 is the value it
        // returns to when a countdown ends.
        CountDownConfig.seconds = 60;
    }

    private static ChangePhoneActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class);
        intent.putExtra("idCard", "110101199003071234");
        intent.putExtra("psnId", "P0001");
        intent.putExtra("herenId", "H0001");
        return launch(ChangePhoneActivity.class, intent);
    }

    private static void type(ChangePhoneActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(ChangePhoneActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the verification code the backend stored for the new number, so it can be typed
     * without receiving a message.
     */
    private String keptCode() {
        return backend.data("personal").getJSONObject("codes").getString(NEW_PHONE);
    }

    private String personPhone() {
        return backend.data("personal").getJSONArray("persons").getJSONObject(0).getString("phone");
    }

    @Test
    public void sendsCodeThenVerifiesItAndKeepsTheNewPhone() {
        ChangePhoneActivity activity = open();
        assertEquals("更换绑定手机号", text(activity, R.id.tv_titlebar));
        click(activity, R.id.get_phone_code);
        assertEquals("请输入您要绑定的手机号", latestDialogMessage());
        // With no phone typed, only the dialog appears and nothing is sent.
        assertTrue(backend.received().isEmpty());

        type(activity, R.id.phone_edit, NEW_PHONE);
        click(activity, R.id.get_phone_code);
        Button getCode = activity.findViewById(R.id.get_phone_code);
        // The label reads 59 or 60 depending on whether the first tick ran during idling.
        assertTrue(getCode.getText().toString().matches("(59|60)秒"));
        assertFalse(getCode.isEnabled());

        click(activity, R.id.next_step_button);
        // Without a code, a toast refuses the step before any verify request is made.
        assertEquals("请输入你的验证码", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_verification_code, keptCode());
        click(activity, R.id.next_step_button);
        Intent next = nextStarted(activity);
        assertEquals(SettingPswByUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("110101199003071234", next.getStringExtra("idCard"));
        assertEquals("H0001", next.getStringExtra("herenId"));
        assertEquals("P0001", next.getStringExtra("psnId"));
        assertEquals(NEW_PHONE, personPhone());
    }

    @Test
    public void codeGoesEncodedTwiceAndRefusalsShowTheBackendMessage() {
        ChangePhoneActivity activity = open();
        type(activity, R.id.phone_edit, "1390000");
        click(activity, R.id.get_phone_code);
        assertRefused("请输入正确的手机号");

        type(activity, R.id.phone_edit, NEW_PHONE);
        click(activity, R.id.get_phone_code);
        // Picks a code that is certain to differ from the kept one.
        String wrong = keptCode().equals("000000") ? "000001" : "000000";
        type(activity, R.id.et_verification_code, wrong);
        click(activity, R.id.next_step_button);
        String sent = backend.received().get(backend.received().size() - 1);
        // The verify request carries the code encoded twice with CryptoUtils.encode.
        assertTrue(sent, sent.startsWith("100307 ")
                && sent.contains("\"verifyCode\":\"" + CryptoUtils.encode(CryptoUtils.encode(wrong)) + "\""));
        assertRefused("验证码错误或已失效");
        assertNull(nextStarted(activity));
        assertEquals("13800000001", personPhone());
    }

    /**
     * Refusals appear in an alert with a fixed title; dismissing it makes the next lookup find the
     * following dialog.
     */
    private static void assertRefused(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("云医院", shadowOf(dialog).getTitle().toString());
        assertEquals(message, latestDialogMessage());
        dialog.dismiss();
    }

    @Test
    public void reopenedScreenGoesOnCountingDown() {
        ChangePhoneActivity first = open();
        type(first, R.id.phone_edit, NEW_PHONE);
        click(first, R.id.get_phone_code);
        // After 20 seconds of looper time about 40 seconds remain, and the range allows for a tick
        // landing on either side.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int left = CountDownConfig.seconds;
        assertTrue(left >= 39 && left <= 40);
        // Finishing the first screen does not reset the shared counter.
        first.finish();

        ChangePhoneActivity again = open();
        idle();
        Button getCode = again.findViewById(R.id.get_phone_code);
        assertTrue(getCode.getText().toString().matches("(" + left + "|" + (left - 1) + ")秒"));
        assertFalse(getCode.isEnabled());
        // The reopened screen resumes the countdown without sending a new code request.
        assertEquals(1, backend.received().size());

        // it ends when the seconds left run out, not a whole minute after reopening
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 1));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
        // The shared counter is back at 60 once the countdown has run out.
        assertEquals(60, CountDownConfig.seconds);
    }
}
