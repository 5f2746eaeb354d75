/*
 * Tests the add-patient screen: a relationship is picked from a dialog list loaded from the
 * backend, name, id card and phone are filled in, and the form is saved. The loaded relationship
 * list is held in the screen's static terms field and is reused by later picks. After a successful
 * save the screen asks whether to bind a hospital card. Which screen follows, or whether it simply
 * finishes, depends on the card register flag, the system code and the hospital's card setting.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.Xy3EleCardActivity;
import com.drarodor.cloud2.medcard.EleCardLauncher;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AddRelationPersonActivityTest extends AppTestBase {

    @Before
    public void forgetLoadedTerms() {
        // Without this, a list cached by an earlier test would skip the relationship request and
        // break the exact first-request check.
        AddRelationPersonActivity.terms.clear();
    }

    /**
     * Opens the relationship dialog and clicks the row at index; index 3 is the choice later
     * passed on as relationship code 4.
     */
    private static void pickRelation(AddRelationPersonActivity screen, int index) {
        screen.findViewById(R.id.tv_ship).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_ship);
        list.getChildAt(index).performClick();
    }

    private static void fill(AddRelationPersonActivity screen, String name, String idCard, String phone) {
        ((EditText) screen.findViewById(R.id.username)).setText(name);
        ((EditText) screen.findViewById(R.id.tv_idcard)).setText(idCard);
        ((EditText) screen.findViewById(R.id.tv_phonenumber)).setText(phone);
    }

    /**
     * Returns the latest dialog message, which carries both validation errors and the bind-card
     * prompt.
     */
    private static String save(AddRelationPersonActivity screen) {
        screen.findViewById(R.id.btn_save_person).performClick();
        idle();
        return latestDialogMessage();
    }

    /**
     * Adds a child with valid data and checks the bind-card prompt, leaving that dialog open for
     * the caller to answer.
     */
    private AddRelationPersonActivity addLiSi() {
        AddRelationPersonActivity screen = launch(AddRelationPersonActivity.class);
        pickRelation(screen, 3);
        fill(screen, "李四", "110101201001011234", "13900000002");
        assertEquals("添加就诊人成功，手机挂号/门诊缴费等操作需要关联医院卡号，是否现在去绑定", save(screen));
        return screen;
    }

    @Test
    public void anAddedPatientOnTheCardSystemCanApplyForAnElectronicCard() {
        // With the register flag set to 1, declining the card prompt starts the electronic card
        // screen instead of finishing.
        EleCardLauncher.saveRegisterFlag("1");
        AddRelationPersonActivity screen = launch(AddRelationPersonActivity.class);
        assertEquals("添加就诊人", text(screen, R.id.tv_titlebar));

        pickRelation(screen, 3);
        assertEquals("子女", text(screen, R.id.tv_ship));
        // Picking closes the dialog; the list came from one request, and the second pick reuses
        // it, as the unchanged request count shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100103 {\"code\":\"RELATIONSHIP\"}", backend.received().get(0));
        pickRelation(screen, 1);
        assertEquals("父母", text(screen, R.id.tv_ship));
        assertEquals(1, backend.received().size());

        pickRelation(screen, 3);
        fill(screen, "李四", "110101201001011234", "13900000002");
        save(screen);
        // The new patient id is stored in preferences, and the backend now holds two patients.
        assertEquals("PA0002", PrefsHelper.getString("relativepsnId", null));
        assertEquals(2, backend.data("patients").getJSONArray("patients").size());
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);

        // The card screen is started for a result with request code -100 and receives the new
        // person's data plus the register flag.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(-100, started.requestCode);
        Intent card = started.intent;
        assertEquals(Xy3EleCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("add", card.getStringExtra("dictPage"));
        assertEquals("PA0002", card.getStringExtra("patientId"));
        assertEquals("4", card.getStringExtra("relationship"));
        assertEquals("李四", card.getStringExtra("relevantPatientName"));
        assertEquals("13900000002", card.getStringExtra("relevantPatientPhone"));
        assertEquals("110101201001011234", card.getStringExtra("relevantPatientIdCard"));
        assertEquals("1", card.getStringExtra("isRegisterFlag"));
    }

    @Test
    public void bindingACardOpensTheNewPersonsInfo() {
        AddRelationPersonActivity screen = addLiSi();
        // Accepting the prompt opens the new person's info page with the same data and closes this
        // screen.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent info = nextStarted(screen);
        assertEquals(RelaPersonInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("4", info.getStringExtra("shipCode"));
        assertEquals("李四", info.getStringExtra("nameStr"));
        assertEquals("110101201001011234", info.getStringExtra("idCard"));
        assertEquals("13900000002", info.getStringExtra("phoneNumber"));
        assertEquals("PA0002", info.getStringExtra("patienId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void elsewhereTheHospitalsCardRuleDecidesWhetherToAskForACard() {
        // On system code 1001003, hospital card setting 3 makes the screen ask and declining just
        // finishes it, while setting 0 skips the prompt and finishes straight after saving.
        PrefsHelper.putString(PrefsHelper.sysCode, "1001003");
        PrefsHelper.putString("HOS_MUST_CARD1001", "3");
        AddRelationPersonActivity asked = addLiSi();
        assertFalse(asked.isFinishing());
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextStarted(asked));
        assertTrue(asked.isFinishing());

        PrefsHelper.putString("HOS_MUST_CARD1001", "0");
        AddRelationPersonActivity screen = launch(AddRelationPersonActivity.class);
        pickRelation(screen, 2);
        fill(screen, "王五", "11010119850101123X", "13700000003");
        save(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFormIsCheckedInOrderAndARefusalShowsTheBackendsMessage() {
        AddRelationPersonActivity screen = launch(AddRelationPersonActivity.class);
        assertEquals("请选择关系", save(screen));
        pickRelation(screen, 0);
        assertEquals("请输入真实姓名", save(screen));
        fill(screen, "li4", "", "");
        assertEquals("请输入有效的姓名", save(screen));
        fill(screen, "李四", "", "");
        assertEquals("请输入有效的身份证号", save(screen));
        fill(screen, "李四", "1101012010", "");
        assertEquals("请输入有效的手机号码", save(screen));
        fill(screen, "李四", "1101012010", "13900000002");
        assertEquals("请输入有效的身份证号", save(screen));
        fill(screen, "李四", "110101201001011234", "1390000");
        assertEquals("请输入有效的手机号码", save(screen));
        assertEquals(1, backend.received().size());

        // A person the backend already has is refused with the backend's message, and the screen
        // stays open.
        fill(screen, "张三", "110101199003071234", "13800000001");
        assertEquals("该就诊人已存在", save(screen));
        assertFalse(screen.isFinishing());
    }
}
