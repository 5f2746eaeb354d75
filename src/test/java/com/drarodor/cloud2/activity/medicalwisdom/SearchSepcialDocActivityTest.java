/*
 * Robolectric tests for the doctor-search screen. `open` launches it with a "key" extra, `search`
 * also clicks the search button, and `rows` turns the list back into one string, so each test
 * compares plain text. Tapping a row is checked through the values written to PrefsHelper and
 * through the activity started for a result. All tests share the preferences and fake backend from
 * AppTestBase. A fresh `open("")` shows what the last search left in the list: both its rows after
 * a match, and nothing after a miss.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class SearchSepcialDocActivityTest extends AppTestBase {

    /**
     * Only puts the key into the intent and launches; no search runs, so the list shows whatever
     * the screen starts with.
     */
    private static SearchSepcialDocActivity open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSepcialDocActivity.class);
        intent.putExtra("key", key);
        return launch(SearchSepcialDocActivity.class, intent);
    }

    private static SearchSepcialDocActivity search(String key) {
        SearchSepcialDocActivity activity = open(key);
        activity.findViewById(R.id.btn_search).performClick();
        // The search answer arrives through queued work, so without idle the list would still be
        // empty when the test reads it.
        idle();
        return activity;
    }

    /** The rows as "name/department". */
    private static String rows(SearchSepcialDocActivity activity) {
        // Builds each row from the adapter instead of reading laid-out children, so no layout pass
        // is needed. An empty adapter gives "". Two doctors give "王建国/心血管内科 李建华/神经内科" once the
        // trailing space is trimmed.
        ListView list = activity.findViewById(R.id.list2);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_doctor_name)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.tv_doctor_dept)).getText()).append(' ');
        }
        return rows.toString().trim();
    }

    private static void tapRow(SearchSepcialDocActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list2);
        // Passes a freshly built row view and uses the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void searchesByNameAndOpensTheTappedDoctor() {
        SearchSepcialDocActivity activity = search("建");
        // The "key" extra is copied into the name field before the search, and both names holding
        // 建 come back in this order.
        assertEquals("建", ((EditText) activity.findViewById(R.id.et_special_name)).getText().toString());
        assertEquals("王建国/心血管内科 李建华/神经内科", rows(activity));

        // Tapping the second row stores that doctor's name, ids and department, then starts
        // SpecialDoctorInfoActivity with request code 25.
        tapRow(activity, 1);
        assertEquals("李建华", PrefsHelper.getString("doctorname", ""));
        assertEquals("DOC002", PrefsHelper.getString("docId", ""));
        assertEquals("D02", PrefsHelper.getString("deptid", ""));
        assertEquals("神经内科", PrefsHelper.getString("departName", ""));
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpecialDoctorInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(25, opened.requestCode);

        // A new launch with an empty key shows the result cached by the last search.
        assertEquals("王建国/心血管内科 李建华/神经内科", rows(open("")));
    }

    @Test
    public void noMatchClearsTheCachedListAndShowsTheMessage() {
        // The first search fills the cache, so the miss that follows can show the cache being
        // emptied.
        search("王");
        SearchSepcialDocActivity activity = search("赵");
        assertEquals("没有找到名字含“赵”的医生", latestDialogMessage());
        assertEquals("", rows(activity));
        assertEquals("", rows(open("")));
    }

    @Test
    public void enterKeySearchesAndAnEmptyNameIsRefused() {
        SearchSepcialDocActivity activity = open("");
        EditText edit = activity.findViewById(R.id.et_special_name);
        // Enter on the empty field shows the prompt and sends nothing to the backend.
        shadowOf(activity).setCurrentFocus(edit);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("请输入医生名字!", latestDialogMessage());
        assertTrue(backend.received().isEmpty());

        edit.setText("芳");
        // Enter is sent as both down and up, yet only one request is recorded.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("王芳/骨科", rows(activity));
        assertEquals(1, backend.received().size());
    }

    @Test
    public void specialtyIdsAreKeptOnlyOnTheSpecialtySystemInMode0() {
        // With REGISTRATION_SPECIAL_MODE "1" no specialty id is stored. With the mode cleared and
        // sysCode 1001001 no parent department is stored. Only with sysCode 1001010 does tapping
        // the second row keep S03 and M02 next to deptid D03.
        SearchSepcialDocActivity activity = search("王");
        PrefsHelper.putString("REGISTRATION_SPECIAL_MODE", "1");
        tapRow(activity, 0);
        assertEquals("", PrefsHelper.getString("specialtyId", ""));

        PrefsHelper.putString("REGISTRATION_SPECIAL_MODE", null);
        PrefsHelper.putString("sysCode", "1001001");
        tapRow(activity, 0);
        assertEquals("", PrefsHelper.getString("parentDeptid", ""));

        PrefsHelper.putString("sysCode", "1001010");
        tapRow(activity, 1);
        assertEquals("S03", PrefsHelper.getString("specialtyId", ""));
        assertEquals("M02", PrefsHelper.getString("parentDeptid", ""));
        assertEquals("D03", PrefsHelper.getString("deptid", ""));
    }
}
