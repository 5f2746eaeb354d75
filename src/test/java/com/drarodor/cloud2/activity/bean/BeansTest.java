/*
 * Checks three bean behaviours. A VisitCardBean built from JSON must come back from a Parcel
 * unchanged, and a yyyyMMdd clinic date must yield "MM/dd" plus the Chinese weekday. Department
 * lists given to DeptInfoOf301Hodler must also be readable from the "deptCache" CacheStore.
 */
package com.drarodor.cloud2.activity.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.utils.CacheStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class BeansTest extends AppTestBase {

    @Test
    public void aVisitCardReadFromJsonSurvivesAParcel() throws Exception {
        VisitCardBean card = new VisitCardBean(new JSONObject(
                "{\"id\":7,\"cardNumber\":\"C100\",\"cardType\":\"1\",\"defaultFlag\":\"1\",\"hosId\":\"1001\",\"commonFlag\":\"0\"}"));
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first value written.
        parcel.setDataPosition(0);
        VisitCardBean copy = VisitCardBean.CREATOR.createFromParcel(parcel);

        assertEquals(card.toString(), copy.toString());
        assertEquals("C100", copy.getCardNum());
        assertEquals(7, copy.getId());
    }

    @Test
    public void aClinicDateShowsMonthDayAndWeekday() {
        ClinicSelectDateBean date = new ClinicSelectDateBean();
        // 17 March 2018 was a Saturday, hence "星期六".
        date.setCompletDate("20180317");
        assertEquals("03/17", date.getDate());
        assertEquals("星期六", date.getWeek());
    }

    @Test
    public void cachedDepartmentsAreReadBackAfterARestart() {
        ArrayList<OneLevelDeptInfoOf301> depts = new ArrayList<OneLevelDeptInfoOf301>();
        depts.add(new OneLevelDeptInfoOf301());
        DeptInfoOf301Hodler.getInstance().setDeptInfoOf301(depts);
        ArrayList<DeptInfoOf301> second = new ArrayList<DeptInfoOf301>();
        second.add(new DeptInfoOf301());
        // The second-level list added at index 0 is expected to attach to the first one-level
        // entry, which is why its deptlist size is 1 below.
        DeptInfoOf301Hodler.getInstance().addDeptInfo(second, 0);

        Object stored = CacheStore.open(RuntimeEnvironment.getApplication(), "deptCache").get("301");
        assertEquals(1, ((ArrayList<OneLevelDeptInfoOf301>) stored).get(0).getDeptlist().size());
        // A missing key in another store is expected to read back as null.
        assertEquals(null, CacheStore.open(RuntimeEnvironment.getApplication(), "checkout").get("none"));
    }
}
