/*
 * Tests ExamSettlementDetailXyActivity against the server's "settlement" data. open() stores the
 * order id, pay state "0" and cost type name in prefs, launches the screen with a title extra, and
 * idles so the detail answer is shown. Orders 20001 to 20004 are used as unpaid, saved-unpaid,
 * paid and failed cases. order() reads the server's JSON so tests can check or change server-side
 * state.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.NavigationManager;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.PayHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExamSettlementDetailXyActivityTest extends AppTestBase {

    private static ExamSettlementDetailXyActivity open(long platOrderId) {
        PrefsHelper.putLong("settlementPlatOrderId", platOrderId);
        PrefsHelper.putString("settlementPayState", "0");
        PrefsHelper.putString("settlementCostTypeName", "检查费");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamSettlementDetailXyActivity.class);
        intent.putExtra("activityTitle", "检查结算");
        ExamSettlementDetailXyActivity screen = launch(ExamSettlementDetailXyActivity.class, intent);
        idle();
        return screen;
    }

    private JSONObject order(long platOrderId) {
        // Linear search by platOrderId, returning null if none matches. The returned object is the
        // server's own entry, so put() on it changes what later requests receive.
        for (Object item : backend.data("settlement").getJSONArray("orders")) {
            if (((JSONObject) item).getLongValue("platOrderId") == platOrderId) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity screen) {
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheOrderItsCostsAndTheDisclaimer() {
        // This flag shows the age row.
        PrefsHelper.putString("IF_SHOW_CLINIC_AGE1001", "1");
        ExamSettlementDetailXyActivity screen = open(20001);

        assertEquals("检查结算", text(screen, R.id.tv_titlebar));
        assertEquals("100.00", text(screen, R.id.tv_total_price));
        assertEquals("张三", text(screen, R.id.tv_pat_name));
        assertEquals("A0001(就诊卡)", text(screen, R.id.tv_card_num));
        assertEquals("34岁", text(screen, R.id.tv_age));
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_age));
        assertEquals("示例医院", text(screen, R.id.tv_hospital_name));
        assertEquals("2024-01-05 09:30:00", text(screen, R.id.tv_create_time));
        assertEquals("未支付", text(screen, R.id.tv_pay_state));
        // The unpaid state must use the red pay-state colour.
        assertEquals(screen.getResources().getColor(R.color.red_tv_pay_state),
                ((TextView) screen.findViewById(R.id.tv_pay_state)).getCurrentTextColor());
        assertEquals(View.VISIBLE, visibility(screen, R.id.btn_pay_now));
        assertEquals(View.GONE, visibility(screen, R.id.btn_cancel_pay));
        assertEquals(View.GONE, visibility(screen, R.id.delivery_type_layout));
        assertEquals("结算金额仅供参考，以医院收费票据为准。", text(screen, R.id.tv_disclaimer));

        ListView costs = screen.findViewById(R.id.lv_cost_item);
        assertEquals(2, costs.getAdapter().getCount());
        View first = costs.getAdapter().getView(0, null, costs);
        assertEquals("检验费", ((TextView) first.findViewById(R.id.tv_cost_name)).getText().toString());
        assertEquals("85.50", ((TextView) first.findViewById(R.id.tv_cost_price)).getText().toString());

        // The first cost item opens its detail page with text containing "血常规||检验科二楼". The second
        // is expected to start nothing.
        costs.performItemClick(first, 0, 0);
        Intent item = nextStarted(screen);
        assertEquals(ExamSettlementItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertTrue(item.getStringExtra("examSettlementItemDetail").contains("血常规||检验科二楼"));
        costs.performItemClick(costs.getAdapter().getView(1, null, costs), 1, 1);
        assertNull(nextStarted(screen));
    }

    @Test
    public void eachPayStateShowsItsTextAndButtons() {
        // Hospital 1002: the paid order hides the card and age rows, shows the delivery number,
        // and uses the default disclaimer string.
        PrefsHelper.putString("hosId", "1002");
        ExamSettlementDetailXyActivity paid = open(20003);
        assertEquals("已支付", text(paid, R.id.tv_pay_state));
        assertEquals(View.GONE, visibility(paid, R.id.btn_pay_now));
        assertEquals(View.GONE, visibility(paid, R.id.ll_card_num));
        assertEquals(View.GONE, visibility(paid, R.id.ll_age));
        assertEquals("110101198501011111", text(paid, R.id.tv_idcard));
        assertEquals("SF1234567890", text(paid, R.id.delivery_number_text));
        assertEquals(View.VISIBLE, visibility(paid, R.id.delivery_type_layout));
        assertEquals(paid.getString(R.string.exam_settlement_disclaimer_tip), text(paid, R.id.tv_disclaimer));

        PrefsHelper.putString("hosId", "1001");
        ExamSettlementDetailXyActivity saved = open(20002);
        assertEquals("未支付", text(saved, R.id.tv_pay_state));
        assertEquals(View.VISIBLE, visibility(saved, R.id.btn_pay_now));
        assertEquals(View.GONE, visibility(saved, R.id.btn_cancel_pay));
        assertEquals("A0001", text(saved, R.id.tv_card_num));
        assertEquals("2024-01-06", text(saved, R.id.tv_create_time));
        assertEquals("110101199003071234", text(saved, R.id.tv_idcard));

        PrefsHelper.putString("IF_SHOW_CLINIC_CANCEL1001", "1");
        // Turning on the cancel flag shows the cancel button for the same unpaid order.
        assertEquals(View.VISIBLE, visibility(open(20002), R.id.btn_cancel_pay));

        ExamSettlementDetailXyActivity failed = open(20004);
        assertEquals("支付失败", text(failed, R.id.tv_pay_state));
        assertEquals(View.GONE, visibility(failed, R.id.btn_pay_now));
        AlertDialog timeout = null;
        // Keeps the last showing dialog that is not a ProgressDialog, because the latest dialog
        // may be a loading spinner rather than the timeout alert.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) {
                timeout = (AlertDialog) dialog;
            }
        }
        assertEquals("支付超时，请重新支付", shadowOf(timeout).getMessage().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the timeout alert closes the screen with RESULT_CANCELED.
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    @Test
    public void anUnknownOrderShowsTheBackendsMessage() {
        open(29999);
        assertEquals("未找到该结算单", latestDialogMessage());
    }

    @Test
    public void payingAnUnpaidOrderUploadsTheCostInfoThenOpensWebPay() {
        PrefsHelper.putString("HRREN_PAYFOR_URL1001", "https://pay.example/clinic");
        ExamSettlementDetailXyActivity screen = open(20001);

        click(screen, R.id.btn_pay_now);
        // Paying uploads cost info with 102105, which the server answers by setting payState to
        // "3". Web pay then opens with request code 57, the order id and the hospital's pay URL.
        assertTrue(backend.received().toString().contains("102105 {"));
        assertEquals("3", order(20001).getString("payState"));
        ShadowActivity.IntentForResult pay = nextForResult(screen);
        assertEquals(57, pay.requestCode);
        assertEquals("20001", pay.intent.getStringExtra("orderId"));
        assertEquals("https://pay.example/clinic", pay.intent.getStringExtra("payUrl"));

        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled payment result must send 102102, which is the second-to-last request.
        assertTrue(backend.received().get(backend.received().size() - 2).startsWith("102102 "));

        // An OK payment result closes the screen with RESULT_OK.
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aSavedOrderPaysWithoutUploadAndRoutesByDelivery() {
        PrefsHelper.putString("HRREN_PAYFOR_URL1001", "https://pay.example/clinic");
        // sysCode 1001001 hides the navigation button and pays without the 102105 upload.
        PrefsHelper.putString("sysCode", "1001001");
        ExamSettlementDetailXyActivity direct = open(20002);
        assertEquals(View.GONE, visibility(direct, R.id.txt_submit));
        click(direct, R.id.btn_pay_now);
        assertFalse(backend.received().toString().contains("102105"));
        assertEquals(57, nextForResult(direct).requestCode);

        // sysCode 1001010 asks about delivery with typeFlag 37. The positive button goes straight
        // to pay, while the negative one opens the address page (88) and pays after result code
        // 100.
        PrefsHelper.putString("sysCode", "1001010");
        ExamSettlementDetailXyActivity screen = open(20002);
        click(screen, R.id.btn_pay_now);
        assertTrue(backend.received().toString().contains("\"typeFlag\":\"37\""));
        assertEquals("药品可快递配送到家，运费到付；也可到医院窗口取药。", latestDialogMessage());
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(57, nextForResult(screen).requestCode);

        click(screen, R.id.btn_pay_now);
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult address = nextForResult(screen);
        assertEquals(Xy3EleCardActivity.class.getName(), address.intent.getComponent().getClassName());
        assertEquals(88, address.requestCode);
        assertEquals("diliveryAddress", address.intent.getStringExtra("dictPage"));
        assertEquals("20002", address.intent.getStringExtra("platOrderId"));
        shadowOf(screen).receiveResult(address.intent, 100, null);
        assertEquals("https://pay.example/clinic", nextForResult(screen).intent.getStringExtra("payUrl"));

        // clinicType "2" skips the delivery prompt and opens the address page directly.
        order(20002).put("clinicType", "2");
        screen = open(20002);
        click(screen, R.id.btn_pay_now);
        assertEquals(88, nextForResult(screen).requestCode);
    }

    @Test
    public void thePayPlatformTakesThePaymentOnItsSystem() {
        // sysCode 1001022 pays through PayHelper with the order id, hospital id and ID card, again
        // without an upload.
        PrefsHelper.putString("sysCode", "1001022");
        ExamSettlementDetailXyActivity screen = open(20001);

        click(screen, R.id.btn_pay_now);
        assertFalse(backend.received().toString().contains("102105"));
        assertTrue(PayHelper.getLastRequest().startsWith("CLINIC_PAY 20001 1001 ?method=002&idCard=110101199003071234"));
        assertEquals(57, nextForResult(screen).requestCode);
    }

    @Test
    public void cancelPayUnsavesTheOrderAndClosesAfterThePrompt() {
        PrefsHelper.putString("IF_SHOW_CLINIC_CANCEL1001", "1");
        ExamSettlementDetailXyActivity screen = open(20002);

        // Cancelling sets the server's payState back to "0" and closes with RESULT_CANCELED after
        // the prompt.
        click(screen, R.id.btn_cancel_pay);
        assertEquals("0", order(20002).getString("payState"));
        assertEquals("已取消支付", latestDialogMessage());
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void navigationListsThePlacesAfterTheDoubleBarsAndHandsOnTheChosenOne() {
        ExamSettlementDetailXyActivity screen = open(20001);
        assertEquals(View.VISIBLE, visibility(screen, R.id.txt_submit));
        assertEquals("导航", text(screen, R.id.txt_submit));

        // The navigation dialog lists each place that follows "||" in the cost items. Choosing the
        // second hands "检验科三楼" and mode 5 to NavigationManager.
        click(screen, R.id.txt_submit);
        ListView places = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, places.getAdapter().getCount());
        assertEquals("检验科二楼", places.getAdapter().getItem(0));
        assertEquals("检验科三楼", places.getAdapter().getItem(1));
        places.performItemClick(null, 1, 1);
        assertEquals("检验科三楼", NavigationManager.getInstance().getLastPlace());
        assertEquals(5, NavigationManager.getInstance().getLastMode());

        // Order 20004 has no places, so only a toast appears.
        click(open(20004), R.id.txt_submit);
        assertEquals("暂无导航数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first ListView found depth-first under the given view, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
