/*
 * Robolectric tests for FutureScheduleActivity, which lists a department's upcoming schemes
 * grouped by category. Each test seeds PrefsHelper with a system code, sign and department, then
 * launches the screen through open with a functionCode extra and idles the main looper. It then
 * checks the last request the backend received, whose text is a function code, a space and a JSON
 * body, along with the resulting views. Helpers read category names from the ListView adapter,
 * fetch the newest popup window, and walk the calendar grid's selectable days.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CalendarBean;
import com.drarodor.cloud2.activity.bean.ScheduleInfoExpand;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class FutureScheduleActivityTest extends AppTestBase {

    /**
     * Today's date in yyyyMMdd shifted by offset days, so expectations follow the clock; day(1) is
     * tomorrow and day(0) today.
     */
    private static String day(int offset) {
        return DateUtils.addDays(DateUtils.getCurrentDate("yyyyMMdd"), "yyyyMMdd", offset);
    }

    /**
     * The tests pair different sysCode, sign and calendar settings with different expected modes.
     * The department keys are always "0101" so requests can be matched on deptId. The trailing
     * idle lets the first request and its response land before a test asserts anything.
     */
    private FutureScheduleActivity open(String sysCode, String sign, String functionCode) {
        PrefsHelper.putString(PrefsHelper.sysCode, sysCode);
        PrefsHelper.putString("sign", sign);
        PrefsHelper.putString("deptid", "0101");
        PrefsHelper.putString("parentDeptid", "0101");
        PrefsHelper.putString("specialtyId", "0101");
        PrefsHelper.putString("departName", "内科");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FutureScheduleActivity.class);
        intent.putExtra("functionCode", functionCode);
        FutureScheduleActivity screen = launch(FutureScheduleActivity.class, intent);
        idle();
        return screen;
    }

    private String lastRequest() {
        List<String> received = backend.received();
        // received() is in request order, so the last entry is the newest; an empty list makes
        // get(-1) throw.
        return received.get(received.size() - 1);
    }

    private static List<String> categories(FutureScheduleActivity screen) {
        ListView list = screen.findViewById(R.id.future_scheme);
        List<String> names = new ArrayList<String>();
        // The adapter's count includes footer rows, so the footers are subtracted to keep the loop
        // on data rows; casting a footer to ScheduleInfoExpand would fail.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((ScheduleInfoExpand) list.getAdapter().getItem(i)).getCategorName());
        }
        return names;
    }

    /**
     * Idles first so the click that shows the popup has run, then takes the most recent
     * PopupWindow; call it only after that click.
     */
    private static View popup() {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /**
     * The days of the calendar that can be picked; tapping the one given.
     */
    private static List<String> openDays(GridView grid, String tap) {
        // Read-only days are skipped, so the result lists the selectable dates in grid order; with
        // a null tap nothing is clicked because equals(null) is false.
        List<String> open = new ArrayList<String>();
        Adapter days = grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            CalendarBean bean = (CalendarBean) days.getItem(i);
            if (!bean.isReadOnly()) {
                open.add(bean.getDateStr());
                if (bean.getDateStr().equals(tap)) {
                    days.getView(i, null, grid).performClick();
                }
            }
        }
        return open;
    }

    /**
     * Classic mode: with calendars off and an empty sysCode, the first request goes out under
     * 100701 carrying the department id and two categories show. Tapping the first scheme of the
     * first row stores resDate, schemeId and doctorname before ConfirmMyOrderActivity starts for a
     * result.
     */
    @Test
    public void classicModeListsTheDepartmentsSchemesAndATapOpensTheOrder() {
        PrefsHelper.putString("IF_SHOW_CALENDARS1001", "0");
        FutureScheduleActivity screen = open("", "1", "100701");

        assertTrue(lastRequest(), lastRequest().startsWith("100701 ") && lastRequest().contains("\"deptId\":\"0101\""));
        assertEquals("内科", text(screen, R.id.tv_titlebar));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_calendar).getVisibility());
        assertEquals(java.util.Arrays.asList("专家", "普通"), categories(screen));

        ListView list = screen.findViewById(R.id.future_scheme);
        View row = list.getAdapter().getView(0, null, list);
        ViewGroup schemes = row.findViewById(R.id.scheme_layout);
        schemes.getChildAt(0).performClick();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ConfirmMyOrderActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(day(1), PrefsHelper.getString("resDate", null));
        assertEquals("S103", PrefsHelper.getString("schemeId", null));
        assertEquals("王医生", PrefsHelper.getString("doctorname", null));

        // A result code of 9 from the order screen is passed on as this screen's own result, and
        // the screen finishes.
        shadowOf(screen).receiveResult(next.intent, 9, null);
        assertEquals(9, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * With reservation type "3", the calendar offers tomorrow and the day after but not today.
     * Confirming with rl_sure after tapping day(2) sends 100729 with schDateList holding only that
     * date, and the list narrows to 普通.
     */
    @Test
    public void theCalendarStartsTomorrowAndRequestsThePickedDates() {
        PrefsHelper.putString("IF_SHOW_CALENDARS1001", "0");
        PrefsHelper.putString("HOS_RESERVATION_TYPE_31001", "3");
        FutureScheduleActivity screen = open("", "1", "100701");

        screen.findViewById(R.id.btn_calendar).performClick();
        View calendar = popup();
        // One call both asserts the selectable days and taps day(2) inside the same loop, before
        // rl_sure is pressed.
        assertEquals(java.util.Arrays.asList(day(1), day(2)), openDays(calendar.findViewById(R.id.gv_calendar), day(2)));
        calendar.findViewById(R.id.rl_sure).performClick();
        idle();
        assertTrue(lastRequest(), lastRequest().startsWith("100729 ") && lastRequest().contains("\"schDateList\":[\"" + day(2) + "\"]"));
        assertEquals(java.util.Arrays.asList("普通"), categories(screen));
    }

    /**
     * Opens the category popup, clicks the option view with the given id and idles so the filter
     * is applied.
     */
    private static void pickCategory(FutureScheduleActivity screen, int option) {
        screen.findViewById(R.id.select_category_type_layout).performClick();
        popup().findViewById(option).performClick();
        idle();
    }

    /**
     * Week-bar mode with sysCode "1001010": the first request asks under 100729 for tomorrow
     * alone, the header shows that date as MM-dd, and the bar holds 7 days.
     */
    @Test
    public void newClinicModeRequestsTomorrowThenTheWeekBarsDayAndFiltersCategoriesLocally() {
        FutureScheduleActivity screen = open("1001010", "1", "100701");

        assertTrue(lastRequest(), lastRequest().startsWith("100729 ") && lastRequest().contains("[\"" + day(1) + "\"]"));
        assertEquals(DateUtils.formatDate(day(1), "yyyyMMdd", "MM-dd"), text(screen, R.id.selected_date_text));
        RecyclerView week = screen.findViewById(R.id.week_recycler);
        assertEquals(7, week.getAdapter().getItemCount());
        assertEquals(java.util.Arrays.asList("专家"), categories(screen));

        // Noting the request count lets the test prove that switching category filters the loaded
        // data without a new request.
        int requests = backend.received().size();
        pickCategory(screen, R.id.putong_text);
        assertEquals("普通", text(screen, R.id.category_text));
        assertEquals("无普通号门诊", text(screen, R.id.notice_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no_schedule).getVisibility());
        assertEquals(requests, backend.received().size());

        // The bar's second child is day(2); clicking it sends a request for that date only.
        week.getChildAt(1).performClick();
        idle();
        assertTrue(lastRequest(), lastRequest().contains("[\"" + day(2) + "\"]"));
        assertEquals(java.util.Arrays.asList("普通"), categories(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.future_scheme).getVisibility());

        // For a day that has only 普通, picking 专家 shows the no-expert notice, and the all option
        // restores the full list.
        pickCategory(screen, R.id.zhuanjia_text);
        assertEquals("无专家号门诊", text(screen, R.id.notice_text));
        pickCategory(screen, R.id.all_category_text);
        assertEquals(java.util.Arrays.asList("普通"), categories(screen));
    }

    /**
     * Sign "3" with 100705 puts today among the selectable days; a null tap only reads them.
     * Tapping tv_alltime sends a request with no schDateList.
     */
    @Test
    public void realTimeCalendarStartsTodayAndAllTimeRequestsWithoutDates() {
        PrefsHelper.putString("IF_SHOW_CALENDARS1001", "0");
        PrefsHelper.putString("HOS_RESERVATION_TYPE_31001", "3");
        FutureScheduleActivity screen = open("", "3", "100705");

        screen.findViewById(R.id.btn_calendar).performClick();
        View calendar = popup();
        assertEquals(java.util.Arrays.asList(day(0), day(1), day(2)), openDays(calendar.findViewById(R.id.gv_calendar), null));
        calendar.findViewById(R.id.tv_alltime).performClick();
        idle();
        assertTrue(lastRequest(), lastRequest().startsWith("100705 ") && !lastRequest().contains("schDateList"));
    }

    /**
     * With sign "5" the calendar button is gone, the request carries isFlexible "0", and the first
     * row's first scheme is S105.
     */
    @Test
    public void theElasticClinicAsksForFlexibleSchemesWithoutACalendar() {
        PrefsHelper.putString("IF_SHOW_CALENDARS1001", "0");
        FutureScheduleActivity screen = open("", "5", "100703");

        assertEquals(View.GONE, screen.findViewById(R.id.btn_calendar).getVisibility());
        assertTrue(lastRequest(), lastRequest().contains("\"isFlexible\":\"0\""));
        ListView list = screen.findViewById(R.id.future_scheme);
        assertEquals("S105", ((ScheduleInfoExpand) list.getAdapter().getItem(0)).getSchemeList().get(0).schemeId);
    }

    /**
     * The intent is built by hand because open would overwrite deptid with "0101". Department 9999
     * has no schemes, so a dialog and the notice appear and the list is hidden.
     */
    @Test
    public void anEmptyDepartmentSaysSo() {
        PrefsHelper.putString("deptid", "9999");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FutureScheduleActivity.class);
        PrefsHelper.putString(PrefsHelper.sysCode, "");
        PrefsHelper.putString("sign", "1");
        FutureScheduleActivity screen = launch(FutureScheduleActivity.class, intent.putExtra("functionCode", "100701"));
        idle();

        assertEquals("该科室下暂无排班", latestDialogMessage());
        assertEquals("当前无排班", text(screen, R.id.notice_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no_schedule).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.future_scheme).getVisibility());
    }
}
