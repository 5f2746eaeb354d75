/*
 * Tests for InspectAndCheckActivity, a report screen with an imaging list, a lab list and, for one
 * system code, a pathology tab. open launches it with firstload and patient extras and idles so
 * the list requests finish. Responses are read back from JsonCache under pacsList, reportList,
 * pacsInfo and reportInfo. groups flattens a cached list so one assertion checks both grouping and
 * order. sent filters recorded requests by function code, and clickChild clicks a child row by its
 * group and child index.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.prefs.JsonCache;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class InspectAndCheckActivityTest extends AppTestBase {

    private InspectAndCheckActivity open(String firstLoad) {
        return open(firstLoad, null);
    }

    private InspectAndCheckActivity open(String firstLoad, String patientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InspectAndCheckActivity.class)
                .putExtra("firstload", firstLoad).putExtra("str_userName", "张三").putExtra("str_idCard", "110101199003071234")
                .putExtra("patientId", patientId);
        InspectAndCheckActivity activity = launch(InspectAndCheckActivity.class, intent);
        idle();
        return activity;
    }

    /** The cached groups as "date:repId/repName,repId/repName". */
    private static String groups(String key) throws Exception {
        // Groups are joined by a space and the items within one group by a comma. For example, two
        // dates with one report each give "20240310:E2001/胸部CT平扫 20240302:E2002/腹部彩超".
        JSONArray list = JsonCache.get(key).getJSONArray("list");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject group = list.getJSONObject(i);
            text.append(i == 0 ? "" : " ").append(group.getString("repDate")).append(':');
            JSONArray sublist = group.getJSONArray("sublist");
            for (int j = 0; j < sublist.length(); j++) {
                JSONObject item = sublist.getJSONObject(j);
                text.append(j == 0 ? "" : ",").append(item.getString("repId")).append('/').append(item.getString("repName"));
            }
        }
        return text.toString();
    }

    private static void clickChild(InspectAndCheckActivity activity, int listId, int group, int child) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(listId);
        // performItemClick needs a flat position. getFlatListPosition maps the packed group and
        // child to one, which only works while that group is expanded.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }

    private List<String> sent(String code) {
        List<String> sent = backend.received();
        // Keeps only the lines whose code prefix matches, in order, so get(0) is the first request
        // sent under that code.
        sent.removeIf(line -> !line.startsWith(code + " "));
        return sent;
    }

    /**
     * By default the imaging tab opens and request 101001 carries no examType. Groups are ordered
     * newest report date first and all are expanded. Clicking E2002 sends 101002 with its repId,
     * caches the reply as pacsInfo and opens InspectReportActivity with repName.
     */
    @Test
    public void opensOnTheImagingTabWithReportsGroupedByReportDateNewestFirst() throws Exception {
        InspectAndCheckActivity activity = open(null);

        assertEquals("我的报告", text(activity, R.id.tv_titlebar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inspect_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.check_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_pathology).getVisibility());
        assertFalse(sent("101001").get(0).contains("examType"));
        assertEquals("20240310:E2001/胸部CT平扫 20240302:E2002/腹部彩超", groups("pacsList"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.inspect_list);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

        clickChild(activity, R.id.inspect_list, 1, 0);
        assertTrue(sent("101002").get(0).contains("\"repId\":\"E2002\""));
        assertEquals("超声科", JsonCache.get("pacsInfo").getString("deptName"));
        Intent next = nextStarted(activity);
        assertEquals(InspectReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("腹部彩超", next.getStringExtra("repName"));
    }

    /**
     * With "examine" the lab tab opens and no imaging request is sent. The first group holds two
     * items that share repId L1001. Clicking the second sends 101004 with itemNo "3" and caches
     * reportInfo, which combines the item's ids and time with the response's item name.
     */
    @Test
    public void examineOpensTheLabTabAndALabItemOpensItsDetail() throws Exception {
        InspectAndCheckActivity activity = open("examine");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.inspect_list).getVisibility());
        assertTrue(sent("101001").isEmpty());
        assertEquals("20240312:L1001/血常规,L1001/肝功能 20240305:L1002/尿培养+药敏", groups("reportList"));

        clickChild(activity, R.id.check_list, 0, 1);
        assertTrue(sent("101004").get(0).contains("\"itemNo\":\"3\""));
        JSONObject info = JsonCache.get("reportInfo");
        assertEquals("L1001", info.getString("repId"));
        assertEquals("HIS-L1001", info.getString("hisLabTestID"));
        assertEquals("20240312093000", info.getString("repTime"));
        assertEquals("谷丙转氨酶", info.getString("itemName"));
        Intent next = nextStarted(activity);
        assertEquals(CheckReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("肝功能", next.getStringExtra("repName"));

        // Off the Zljy system the microbiology item goes through the same detail request.
        clickChild(activity, R.id.check_list, 1, 0);
        assertEquals(CheckReportActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * When the hide setting is "1", the screen shows only the lab list with its own title and no
     * tab chooser, sending one 101003 request and none under 101001.
     */
    @Test
    public void theHideSettingShowsOnlyTheLabList() {
        PrefsHelper.putStringForKey("IF_SHOW_EXAMING", "", "1");
        InspectAndCheckActivity activity = open(null);

        assertEquals("检验报告", text(activity, R.id.tv_titlebar));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_choose_report_type).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_list).getVisibility());
        assertTrue(sent("101001").isEmpty());
        assertEquals(1, sent("101003").size());
    }

    /**
     * Person P0009 has no reports, so nodata shows, and its background changes per tab:
     * no_check_report on imaging and no_testreport on lab.
     */
    @Test
    public void noReportsShowTheNoReportImageOfTheTab() {
        PrefsHelper.putString(PrefsHelper.psnId, "P0009");
        InspectAndCheckActivity activity = open(null);
        View noData = activity.findViewById(R.id.nodata);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.inspect_list).getVisibility());
        assertEquals(R.drawable.no_check_report, shadowOf(noData.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.my_check).performClick();
        idle();
        assertEquals(R.drawable.no_testreport, shadowOf(noData.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.check_list).getVisibility());
    }

    @Test
    public void aPatientOfTheAccountSeesOnlyTheirOwnReportsAndOneWithNoneTheNoReportImage() throws Exception {
        // A patientId is sent with the request, and only that patient's reports appear: PA0002 has
        // one imaging and one lab group, and PA0003 has none.
        InspectAndCheckActivity activity = open(null, "PA0002");
        assertTrue(sent("101001").get(0).contains("\"patientId\":\"PA0002\""));
        assertEquals("20240302:E2002/腹部彩超", groups("pacsList"));
        activity.findViewById(R.id.my_check).performClick();
        idle();
        assertEquals("20240305:L1002/尿培养+药敏", groups("reportList"));

        activity = open(null, "PA0003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.inspect_list).getVisibility());
    }

    /**
     * Under sysCode 1001017, imaging is grouped by exam date, so both reports fall under 20240309
     * together. A click opens ZljyInspectReportActivity with repId and an empty examType and sends
     * no 101002 request.
     */
    @Test
    public void theZljySystemGroupsByExamDateShowsPathologyAndOpensItsOwnReportScreens() throws Exception {
        PrefsHelper.putString(PrefsHelper.sysCode, "1001017");
        InspectAndCheckActivity activity = open(null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_pathology).getVisibility());
        assertEquals("20240309:E2001/胸部CT平扫,E2002/腹部彩超", groups("pacsList"));
        clickChild(activity, R.id.inspect_list, 0, 1);
        Intent next = nextStarted(activity);
        assertEquals(ZljyInspectReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E2002", next.getStringExtra("repId"));
        assertEquals("", next.getStringExtra("examType"));
        assertTrue(sent("101002").isEmpty());

        activity.findViewById(R.id.my_pathology).performClick();
        idle();
        // The pathology tab is the second 101001 request, sent with examType "1", which is then
        // passed on to the report screen.
        assertTrue(sent("101001").get(1).contains("\"examType\":\"1\""));
        assertEquals("20240306:P3001/胃镜活检病理", groups("pacsList"));
        clickChild(activity, R.id.inspect_list, 0, 0);
        assertEquals("1", nextStarted(activity).getStringExtra("examType"));

        activity.findViewById(R.id.my_check).performClick();
        idle();
        // A microbiology item opens WeishengwuReportActivity with repId and repTime directly,
        // sending no 101004 and leaving reportInfo uncached.
        clickChild(activity, R.id.check_list, 1, 0);
        next = nextStarted(activity);
        assertEquals(WeishengwuReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L1002", next.getStringExtra("repId"));
        assertEquals("20240305101500", next.getStringExtra("repTime"));
        assertTrue(sent("101004").isEmpty());
        assertNull(JsonCache.get("reportInfo"));
    }
}
