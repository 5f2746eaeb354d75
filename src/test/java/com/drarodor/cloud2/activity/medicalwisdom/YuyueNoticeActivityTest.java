/*
 * Tests for the registration notice screen. The screen loads the hospital's notice and tip, shows
 * buttons according to the hospital's reservation type, and routes a button only after the
 * agreement is ticked. `open` launches it with a fromWhere extra that picks the route, and
 * `agreeAndClick` ticks the agreement, clicks a button and lets queued work run. Routes are
 * checked through nextStarted and the values left in PrefsHelper. Per-hospital settings use keys
 * ending in the hospital id, which is 1001 unless a test changes PrefsHelper.hosId.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class YuyueNoticeActivityTest extends AppTestBase {

    private static YuyueNoticeActivity open(String fromWhere) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YuyueNoticeActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        return launch(YuyueNoticeActivity.class, intent);
    }

    private static void agreeAndClick(YuyueNoticeActivity screen, int button) {
        // The agreement must be ticked first; clicking a button on its own only shows a prompt.
        screen.findViewById(R.id.agree_lay).performClick();
        screen.findViewById(button).performClick();
        idle();
    }

    @Test
    public void showsTheHospitalsNoticeAndTipOnceLoaded() {
        YuyueNoticeActivity screen = open(null);

        assertEquals("手机挂号", text(screen, R.id.tv_titlebar));
        assertEquals("预约挂号须知", text(screen, R.id.tv2));
        WebView notice = screen.findViewById(R.id.notice_webview);
        // The notice is loaded as HTML data with a base URL, so it is read from the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("请携带有效身份证件按时就诊"));
        assertEquals("温馨提示:就诊当日请提前30分钟到院", text(screen, R.id.txt_tips));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_tips).getVisibility());

        // A second launch sends no new request, so the notice and tip loaded the first time are
        // reused.
        int requests = backend.received().size();
        open(null);
        assertEquals(requests, backend.received().size());
    }

    @Test
    public void buttonsFollowTheReservationTypeDigits() {
        PrefsHelper.putString("HOS_RESERVATION_TYPE1001", "124");
        YuyueNoticeActivity screen = open(null);

        // With type "124", three buttons show, while real-time registration and the elastic clinic
        // stay hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.future).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_day_registration).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.real_time_registration).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.make_an_appointment).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_elastic_clinic).getVisibility());

        // A hospital that sets no type keeps the layout's buttons, also once the page comes back.
        PrefsHelper.putString(PrefsHelper.hosId, "1002");
        screen = open(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.future).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_day_registration).getVisibility());
        // make_an_appointment is hidden here, although type "124" made it visible above.
        assertEquals(View.GONE, screen.findViewById(R.id.make_an_appointment).getVisibility());
    }

    @Test
    public void aButtonGoesNowhereUntilTheAgreementIsTicked() {
        YuyueNoticeActivity screen = open(null);

        // Without the agreement the click shows the prompt and starts nothing.
        screen.findViewById(R.id.future).performClick();
        assertEquals("请先阅读并同意预约挂号须知", latestDialogMessage());
        assertNull(nextStarted(screen));

        agreeAndClick(screen, R.id.future);
        // Agreeing stores sign "1" before the screen moves on.
        assertEquals("1", PrefsHelper.getString("sign", null));
        assertEquals(SelectDeptBySingleHosActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aDepartmentRouteOpensItsScheduleListWithTheTypesFunctionCode() {
        // With REGISTER_CONSULTATION_SHOW1001 "1" and fromWhere "2", btn_now goes straight to
        // FutureScheduleActivity with function code 100703; with "0" the questionnaire comes
        // first, as tested below.
        PrefsHelper.putString("REGISTER_CONSULTATION_SHOW1001", "1");
        YuyueNoticeActivity screen = open("2");

        agreeAndClick(screen, R.id.btn_now);
        Intent next = nextStarted(screen);
        assertEquals(FutureScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100703", next.getStringExtra("functionCode"));
    }

    @Test
    public void fromWhere3QueriesSchedulesAndOpensTheDoctorScreenOnlyWhenSomeCameBack() {
        PrefsHelper.putString("deptid", "0101");
        YuyueNoticeActivity screen = open("3");

        // fromWhere "3" sends a schedule query (a request starting "100701 ") for the stored
        // deptid, and opens DoctorSchemeAndMemoOf301 with it once schedules come back. btn_now and
        // real_time_registration take the same route.
        agreeAndClick(screen, R.id.future);
        assertTrue(backend.received().get(backend.received().size() - 1).startsWith("100701 "));
        Intent doctors = nextStarted(screen);
        assertEquals(DoctorSchemeAndMemoOf301.class.getName(), doctors.getComponent().getClassName());
        assertEquals("0101", doctors.getStringExtra("deptid"));
        for (int button : new int[] {R.id.btn_now, R.id.real_time_registration}) {
            screen.findViewById(button).performClick();
            idle();
            assertEquals("0101", nextStarted(screen).getStringExtra("deptid"));
        }

        // The agreement is still ticked: the query for a department without schedules is sent.
        PrefsHelper.putString("deptid", "9999");
        screen.findViewById(R.id.future).performClick();
        idle();
        assertTrue(backend.received().get(backend.received().size() - 1).contains("\"deptId\":\"9999\""));
        // An answer without schedules starts nothing.
        assertNull(nextStarted(screen));
    }

    @Test
    public void theConsultationQuestionnaireComesFirstAndItsResultPicksTheRoute() {
        PrefsHelper.putString("REGISTER_CONSULTATION_SHOW1001", "0");
        YuyueNoticeActivity screen = open("2");

        agreeAndClick(screen, R.id.future);
        // The questionnaire opens for a result with dictPage feiyanQuestion. Result 100 continues
        // with function code 100701; result 101 sets deptid to 021806 and opens
        // FutureScheduleActivity.
        Intent questionnaire = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("feiyanQuestion", questionnaire.getStringExtra("dictPage"));

        shadowOf(screen).receiveResult(questionnaire, 100, null);
        assertEquals("100701", nextStarted(screen).getStringExtra("functionCode"));

        shadowOf(screen).receiveResult(questionnaire, 101, null);
        Intent fever = nextStarted(screen);
        assertEquals(FutureScheduleActivity.class.getName(), fever.getComponent().getClassName());
        assertEquals("021806", PrefsHelper.getString("deptid", null));
    }

    @Test
    public void leavingClearsTheDepartmentOnlyOnTheSystemThatAsksIt() {
        PrefsHelper.putString("deptid", "0101");
        // Back on the fixture's default system leaves deptid alone. On sysCode 1001013, back
        // clears deptid and finishes.
        open(null).findViewById(R.id.iv_backtitle).performClick();
        assertEquals("0101", PrefsHelper.getString("deptid", null));

        PrefsHelper.putString(PrefsHelper.sysCode, "1001013");
        YuyueNoticeActivity screen = open(null);
        screen.findViewById(R.id.iv_backtitle).performClick();
        assertNull(PrefsHelper.getString("deptid", null));
        assertTrue(screen.isFinishing());
    }
}
