/*
 * Tests for the microbiology report screen. `open` launches it with the report's ids, an item
 * number and a time, then runs queued work, so both the report request and the hint request are
 * answered before any assertion. The first test reads the header, the germ rows and the hint, and
 * checks the order and content of the two requests sent. The second gives a time in milliseconds
 * and item number "2", which yields no rows and an error message.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class WeishengwuReportActivityTest extends AppTestBase {

    /**
     * Only itemNo and repTime vary; every other extra is fixed for all tests.
     */
    private WeishengwuReportActivity open(String itemNo, String repTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeishengwuReportActivity.class)
                .putExtra("repId", "L1002").putExtra("hosId", "1001").putExtra("actNumber", "A1002")
                .putExtra("itemNo", itemNo).putExtra("repName", "尿培养+药敏").putExtra("repTime", repTime);
        WeishengwuReportActivity activity = launch(WeishengwuReportActivity.class, intent);
        idle();
        return activity;
    }

    @Test
    public void showsTheReportHeadItsGermRowsThenTheHint() {
        WeishengwuReportActivity activity = open("1", "20240305101500");

        assertEquals("检验报告", text(activity, R.id.tv_titlebar));
        assertEquals("L1002", text(activity, R.id.report_num_text));
        assertEquals("尿培养+药敏", text(activity, R.id.report_title_text));
        // "20240305101500" is shown as 2024/03/05: year, month and day from its first eight
        // digits.
        assertEquals("2024/03/05", text(activity, R.id.report_time_text));
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so it is measured at 1080 pixels
        // wide and laid out before findViewHolderForAdapterPosition can return row 1.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("左氧氟沙星", text(second, R.id.anti_name));
        assertEquals("S", text(second, R.id.germ_sensitivity));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_check_hint).getVisibility());
        assertEquals("药敏结果请结合临床，遵医嘱用药", text(activity, R.id.tv_hint_content));
        // The report request goes first and carries the item number; the hint request follows with
        // typeFlag 7.
        List<String> sent = backend.received();
        assertTrue(sent.get(0).startsWith("10100401 ") && sent.get(0).contains("\"itemNo\":\"1\""));
        assertTrue(sent.get(1).startsWith("10040401 ") && sent.get(1).contains("\"typeFlag\":\"7\""));
    }

    @Test
    public void aMillisecondTimeIsShownAsItsDateAndAFailureShowsTheMessage() {
        // 2024-03-05 12:00 UTC: the same day in every time zone from UTC-11 to UTC+11.
        WeishengwuReportActivity activity = open("2", "1709640000000");

        assertEquals("2024/03/05", text(activity, R.id.report_time_text));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The hint's loading dialog opens after the message, so the message is looked up among all.
        boolean shown = false;
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. `shown` is
        // or-ed over all dialogs, so their order does not matter.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && "未查询到微生物报告".equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        assertTrue(shown);
    }

    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
