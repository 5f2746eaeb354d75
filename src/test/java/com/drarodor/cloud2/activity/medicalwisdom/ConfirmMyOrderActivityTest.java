/*
 * Drives ConfirmMyOrderActivity against BackendServer. open() writes the prefs that choosing
 * scheme S103 leaves behind and launches the screen. Each test then varies hospital flags, keyed
 * with the hospital id 1001 set in AppTestBase, along with sysCode and the "sign" pref. The tests
 * check titles, dialog messages and the requests sent. Requests are matched as text in
 * backend.received(), where each starts with a service code and a space followed by JSON fields.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.personalcenter.RelativePersonActivity;
import com.drarodor.cloud2.activity.personalcenter.VisitCardListActivity;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ConfirmMyOrderActivityTest extends AppTestBase {

    /**
     * Gives a date relative to the day of the run in yyyyMMdd, so day(1) is always tomorrow and
     * the expected text never goes stale.
     */
    private static String day(int offset) {
        return DateUtils.addDays(DateUtils.getCurrentDate("yyyyMMdd"), "yyyyMMdd", offset);
    }

    /**
     * The prefs a tap on scheme S103 (王医生, tomorrow morning, 专家, 20 + 2) leaves, then the screen.
     */
    private ConfirmMyOrderActivity open(String sysCode, String sign) {
        PrefsHelper.putString(PrefsHelper.sysCode, sysCode);
        PrefsHelper.putString("sign", sign);
        PrefsHelper.putString("deptid", "0101");
        PrefsHelper.putString("departName", "内科");
        PrefsHelper.putString("resDate", day(1));
        PrefsHelper.putString("resTimeSign", "1");
        PrefsHelper.putString("schemeId", "S103");
        PrefsHelper.putString("categor", "2");
        PrefsHelper.putString("categorName", "专家");
        PrefsHelper.putString("regFee", "20");
        PrefsHelper.putString("fee", "2");
        PrefsHelper.putString("docId", "D01");
        PrefsHelper.putString("doctorname", "王医生");
        ConfirmMyOrderActivity screen = launch(ConfirmMyOrderActivity.class);
        // Idles so the start-up request 100203 and its answer have been handled before the test
        // reads the screen.
        idle();
        return screen;
    }

    private String lastRequest() {
        List<String> received = backend.received();
        // Throws if no request has been received yet.
        return received.get(received.size() - 1);
    }

    private static void submitAndConfirm(ConfirmMyOrderActivity screen) {
        screen.findViewById(R.id.submit_btn).performClick();
        // clickLatestDialog idles, so the order request and its answer are complete when this
        // returns.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static String startedClass(Activity screen, int requestCode) {
        // Fails unless the activity was started with the given request code, then returns its
        // class name.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent.getComponent().getClassName();
    }

    @Test
    public void showsTheChosenScheduleAndSubmitsTheOrder() {
        PrefsHelper.putString("DAY_PARTING_N_REGISTER1001", "1");
        PrefsHelper.putString("extend", "E1");
        ConfirmMyOrderActivity screen = open("", "1");

        WebView notice = screen.findViewById(R.id.notice_info);
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("请按预约时段到院"));
        assertTrue(lastRequest(), lastRequest().startsWith("100203 "));
        assertEquals("挂号信息", text(screen, R.id.tv_titlebar));
        assertEquals("立即挂号", text(screen, R.id.submit_btn));
        assertEquals("内科", text(screen, R.id.et_department));
        assertEquals("王医生", text(screen, R.id.et_doctor));
        String date = DateUtils.formatDate(day(1), "yyyyMMdd", "yyyy/MM/dd");
        assertEquals(date + "  " + DateUtils.getWeekDay(day(1)) + "  上午", text(screen, R.id.et_silk_date));
        // The shown fee is regFee 20 plus fee 2, expected as "22.0 " with a trailing space.
        assertEquals("22.0 ", text(screen, R.id.et_silk_fee));
        assertEquals("专家", text(screen, R.id.et_clinic_type));
        assertEquals("张三", text(screen, R.id.et_silk_person));
        assertEquals("110101199003071234", text(screen, R.id.et_idcard));
        assertEquals("13800000001", text(screen, R.id.et_patientPhone));

        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("您确定要挂王医生的号吗？", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The order request 100710 must carry the scheme id, the summed fee and the "extend" pref.
        assertTrue(lastRequest(), lastRequest().startsWith("100710 ") && lastRequest().contains("\"schId\":\"S103\"")
                && lastRequest().contains("\"fee\":\"22.0\"") && lastRequest().contains("\"extend\":\"E1\""));
        Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R000001", detail.getStringExtra("orderId"));
        assertEquals("S103-1", detail.getStringExtra("takeCode"));
        // After a successful order, the patient record count is stored as 1 and "extend" is
        // cleared to "".
        assertEquals(1, PrefsHelper.getInt("patientrecordsum", 0));
        assertEquals("", PrefsHelper.getString("extend", null));
    }

    @Test
    public void theConfirmStyleSystemNamesTheClinicBySchemeAndANonPayingHospitalAsksToBook() {
        // sysCode 1001003 changes the title, the button text and the clinic-type label to
        // "scheme（category）".
        ConfirmMyOrderActivity screen = open("1001003", "1");
        assertEquals("挂号确认", text(screen, R.id.tv_titlebar));
        assertEquals("确认挂号", text(screen, R.id.submit_btn));
        assertEquals("就诊科室", text(screen, R.id.ed_department_text));
        assertEquals("S103（专家）", text(screen, R.id.et_clinic_type));

        // Setting the pay flag to "0" and reopening switches the wording from 挂号 to 预约.
        PrefsHelper.putString("HOS_PAYOR1001", "0");
        screen = open("1001003", "1");
        assertEquals("预约确认", text(screen, R.id.tv_titlebar));
        assertEquals("确认预约", text(screen, R.id.submit_btn));
    }

    @Test
    public void aFailureShowsItsMessageAndAnUnpaidOrderOffersToOpenIt() {
        PrefsHelper.putString("NEED_TO_PAY_ORDERS1001", "1");
        ConfirmMyOrderActivity screen = open("", "1");
        // The scheme pref is changed after the screen opens, so the request uses the value present
        // at submit time. The server answers S102 as fully booked.
        PrefsHelper.putString("schemeId", "S102");
        submitAndConfirm(screen);
        assertEquals("该号源已约满", latestDialogMessage());

        PrefsHelper.putString("schemeId", "S103");
        submitAndConfirm(screen);
        // Consumes the detail screen opened by the S103 success, so the next
        // getNextStartedActivityForResult returns the one that follows S104.
        shadowOf(screen).getNextStartedActivityForResult();
        PrefsHelper.putString("schemeId", "S104");
        submitAndConfirm(screen);
        // With NEED_TO_PAY_ORDERS1001 on, the S104 answer is shown as an unpaid order, and its
        // positive button opens that order's detail.
        assertEquals("您尚有一笔预约单等待支付", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R000001", detail.getStringExtra("orderId"));
    }

    @Test
    public void aMandatoryCardIsThisHospitalsDefaultAndFollowsAChangedPatient() {
        // Flag "1" shows the card row filled with the hospital's default card, and hides the
        // related-person flag.
        PrefsHelper.putString("HOS_MUST_CARD1001", "1");
        PrefsHelper.putString("IF_SHOW_RELATED1001", "0");
        ConfirmMyOrderActivity screen = open("", "1");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.visiting_card_lay).getVisibility());
        assertEquals("医保卡(YB100102)", text(screen, R.id.yuyue_visiting_card));

        screen.findViewById(R.id.ll_choose_person).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RelativePersonActivity.class.getName(), pick.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("idcard", "110101200001011234").putExtra("username", "李四")
                .putExtra("phone", "13800000002").putExtra("patienId", "P0002");
        // Simulates the person picker returning 李四. The screen is expected to request that
        // person's cards with 100207 and show the card it gets.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, chosen);
        idle();
        assertTrue(lastRequest(), lastRequest().startsWith("100207 ") && lastRequest().contains("\"psnId\":\"P0002\"")
                && lastRequest().contains("\"selfFlag\":\"1\""));
        assertEquals("李四", text(screen, R.id.et_silk_person));
        assertEquals("就诊卡(JZ200001)", text(screen, R.id.yuyue_visiting_card));

        // Reuses the same result with patient P0003, who is expected to have no card. The row
        // empties, and submitting asks for a card and opens the card list with request code 50.
        chosen.putExtra("idcard", "110101200101011234").putExtra("patienId", "P0003");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, chosen);
        idle();
        assertEquals("", text(screen, R.id.yuyue_visiting_card));
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择就诊卡", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(VisitCardListActivity.class.getName(), startedClass(screen, 50));
    }

    @Test
    public void aMaybeCardIsAskedForAtSubmit() {
        // Flag "3" hides the card row and asks at submit time. The card list opens with
        // chooseCardType 2, and result code 4 with a card submits 100710 carrying that card.
        PrefsHelper.putString("HOS_MUST_CARD1001", "3");
        ConfirmMyOrderActivity screen = open("", "5");
        assertEquals(View.GONE, screen.findViewById(R.id.visiting_card_lay).getVisibility());

        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("是否使用就诊卡挂号？", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent cards = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(2, cards.getIntExtra("chooseCardType", 0));
        VisitCardBean card = new VisitCardBean();
        card.setCardType("1");
        card.setCardNum("JZ100101");
        shadowOf(screen).receiveResult(cards, 4, new Intent().putExtra("visitCardBean", card));
        idle();
        assertTrue(lastRequest(), lastRequest().startsWith("100710 ") && lastRequest().contains("\"cardNumber\":\"JZ100101\"")
                && lastRequest().contains("\"isFlexible\":\"0\""));
    }

    @Test
    public void theArchiveQuerySystemsDayRegistrationLooksUpThePatientRecordFirst() {
        // sysCode 1001017 with sign "2" for today changes the date label and keeps the notice
        // shown.
        PrefsHelper.putString("resDate", day(0));
        ConfirmMyOrderActivity screen = open("1001017", "2");
        assertEquals("挂号时间", text(screen, R.id.et_silk_date_text));
        assertTrue(screen.findViewById(R.id.notice_info).isShown());

        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("是否确认挂号\n接诊医生：王医生", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        List<String> received = backend.received();
        // The patient record lookup 100236 must come just before the order, which carries the
        // patientId "PA000123" from the lookup.
        assertTrue(received.get(received.size() - 2).startsWith("100236 "));
        assertTrue(lastRequest(), lastRequest().startsWith("100710 ") && lastRequest().contains("\"patientId\":\"PA000123\""));

        // A user named 王五 is expected to have no record, so the screen shows the registration
        // prompt instead of ordering.
        PrefsHelper.putString(PrefsHelper.userName, "王五");
        screen = open("1001017", "2");
        submitAndConfirm(screen);
        assertEquals("您还未在医院建档，请去医院窗口建档！", latestDialogMessage());

        // While the order that follows a found record runs, its loading dialog stays up.
        PrefsHelper.putString(PrefsHelper.userName, "张三");
        screen = open("1001017", "2");
        // Queues requests instead of running them. Running only the first one (the lookup) and
        // idling leaves the order queued, and the loading dialog must still be showing.
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        submitAndConfirm(screen);
        requests.remove(0).run();
        idle();
        assertEquals(1, requests.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnsetRegistrationTypeIsSentAsScheduledAndBackStillWorks() {
        ConfirmMyOrderActivity screen = open("", null);
        submitAndConfirm(screen);
        assertTrue(lastRequest(), lastRequest().startsWith("100710 ") && lastRequest().contains("\"isFlexible\":\"1\""));
        // The back key must be handled (true) after an order sent with no "sign" set.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void anUnreadableNoticeAnswerStillFillsTheOrder() {
        // Replaces this path's handler with a 200 response carrying an HTML body. The screen must
        // still fill its fields and leave no dialog showing.
        byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
        backend.serve("/hosws/services/f/10040401", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        ConfirmMyOrderActivity screen = open("", "1");
        assertTrue(lastRequest(), lastRequest().startsWith("100203 "));
        assertEquals("王医生", text(screen, R.id.et_doctor));
        assertEquals("22.0 ", text(screen, R.id.et_silk_fee));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePreCheckSystemOffersTheQuestionnaireFirstAndSendsItsAnswersAfterTheOrder() {
        // With consultation flag "0" and sysCode 1001010, submitting first sends 10040401 with
        // typeFlag 36, then offers the questionnaire page.
        PrefsHelper.putString("REGISTER_CONSULTATION_SHOW1001", "0");
        ConfirmMyOrderActivity screen = open("1001010", "1");

        screen.findViewById(R.id.submit_btn).performClick();
        idle();
        assertTrue(lastRequest(), lastRequest().startsWith("10040401 ") && lastRequest().contains("\"typeFlag\":\"36\""));
        assertEquals("就诊前请先完成门诊预检分诊登记，是否现在填写？", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent questionnaire = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("feiyanQuestion", questionnaire.getStringExtra("dictPage"));

        // Answers are stored as a JSON array pref before result code 100 returns. Confirming then
        // sends 101803 with the card's patientId and the answer.
        PrefsHelper.putString("XY3_FARA_QUESTION_ANSER", "[{\"question\":\"发热\",\"answer\":\"否\"}]");
        shadowOf(screen).receiveResult(questionnaire, 100, null);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastRequest(), lastRequest().startsWith("101803 ") && lastRequest().contains("\"patientId\":\"YB100102\"")
                && lastRequest().contains("\"answer\":\"否\""));
    }
}
