/*
 * Checks the intents that EleCardLauncher starts from a host activity. startCardApply opens the
 * e-card identity url with the title for applying in "add" mode. It carries the patient id, name
 * and register flag saved beforehand. Given request code 7, it is recorded with -1.
 * startMedicalCard keeps its request code -100 and carries only the url and title.
 */
package com.drarodor.cloud2.medcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.activity.bean.RelativePersonBean;
import com.drarodor.cloud2.activity.personalcenter.RelaPersonInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class EleCardLauncherTest extends AppTestBase {

    @Test
    public void cardApplyCarriesTheSavedPersonAndOnlyMinus100AsksForAResult() {
        RelativePersonBean person = new RelativePersonBean();
        person.setPatienId("PA0002");
        person.setTruename("李四");
        person.setPhone("13900000002");
        person.setIdCard("110101201001011234");
        person.setRelationship("4");
        // The person and register flag are saved before the launch, because startCardApply takes
        // them from the saved values rather than from its arguments.
        EleCardLauncher.saveRelativePerson(person);
        EleCardLauncher.saveRegisterFlag("1");
        RelaPersonInfoActivity host = launch(RelaPersonInfoActivity.class);

        EleCardLauncher.startCardApply(host, 7);
        // Robolectric records the next activity started by the host, together with the request
        // code it was started with.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The code 7 passed in is not used; the card apply page is started with -1.
        assertEquals(-1, started.requestCode);
        Intent card = started.intent;
        assertEquals(ServerConfig.getEleCardIdentityUrl(), card.getStringExtra("url"));
        assertEquals("申领电子就诊卡", card.getStringExtra("title"));
        assertEquals("add", card.getStringExtra("dictPage"));
        assertEquals("PA0002", card.getStringExtra("patientId"));
        assertEquals("李四", card.getStringExtra("relevantPatientName"));
        assertEquals("1", card.getStringExtra("isRegisterFlag"));

        EleCardLauncher.startMedicalCard(host, -100);
        started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(-100, started.requestCode);
        assertEquals(ServerConfig.getEleCardIdentityUrl(), started.intent.getStringExtra("url"));
        assertEquals("电子诊疗卡", started.intent.getStringExtra("title"));
        // The medical card page leaves out the card-apply extras, so these read null.
        assertNull(started.intent.getStringExtra("dictPage"));
        assertNull(started.intent.getStringExtra("patientId"));
    }
}
