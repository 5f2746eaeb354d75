/*
 * Opens the electronic medical card web page in Xy3EleCardActivity and keeps the relative's
 * details and the register flag in preferences. saveRelativePerson and saveRegisterFlag write
 * these values. startCardApply reads them back under the same keys and passes them to the page as
 * intent extras. Any value that was never saved arrives as an empty string.
 */
package com.drarodor.cloud2.medcard;

import android.app.Activity;
import android.content.Intent;

import com.drarodor.cloud2.activity.bean.RelativePersonBean;
import com.drarodor.cloud2.activity.medicalwisdom.Xy3EleCardActivity;
import com.drarodor.cloud2.prefs.PrefsHelper;

public class EleCardLauncher {
    /**
     * True only when the stored sysCode preference is "1001010".
     */
    public static boolean isSys1001010() {
        return ServerConfig.isSys1001010();
    }

    public static void startCardApply(Activity activity, int code) {
        Intent intent = new Intent(activity, Xy3EleCardActivity.class);
        String url = ServerConfig.getEleCardIdentityUrl();
        // Each value defaults to "" when it was never saved.
        String patientId = PrefsHelper.getString("RELATIVE_PATIENTID", "");
        String name = PrefsHelper.getString("RELATIVE_USERNAME", "");
        String phone = PrefsHelper.getString("RELATIVE_PHONE", "");
        String idCardNo = PrefsHelper.getString("RELATIVE_IDCARD", "");
        String relationship = PrefsHelper.getString("RELATIVE_SHIP", "");
        // This key has a trailing space, exactly as saveRegisterFlag writes it; the two keys must
        // stay identical for the flag to be found.
        String flag = PrefsHelper.getString("isRegisterFlag ", "");
        intent.putExtra("url", url);
        intent.putExtra("title", "申领电子就诊卡");
        // Only this method sends dictPage and the relative extras; startMedicalCard sends just the
        // url and title.
        intent.putExtra("dictPage", "add");
        intent.putExtra("patientId", patientId);
        intent.putExtra("isRegisterFlag", flag);
        intent.putExtra("relationship", relationship);
        intent.putExtra("relevantPatientName", name);
        intent.putExtra("relevantPatientPhone", phone);
        intent.putExtra("relevantPatientIdCard", idCardNo);
        // Only the code -100 opens the page for a result
        if (code == -100) {
            activity.startActivityForResult(intent, code);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the same page with only the identity URL and a title and no saved relative data; a
     * code of -100 again selects startActivityForResult.
     */
    public static void startMedicalCard(Activity activity, int code) {
        Intent intent = new Intent(activity, Xy3EleCardActivity.class);
        intent.putExtra("url", ServerConfig.getEleCardIdentityUrl());
        intent.putExtra("title", "电子诊疗卡");
        if (code == -100) {
            activity.startActivityForResult(intent, code);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Overwrites the previously saved relative; p must not be null.
     */
    public static void saveRelativePerson(RelativePersonBean p) {
        PrefsHelper.putString("RELATIVE_PATIENTID", p.getPatienId());
        PrefsHelper.putString("RELATIVE_USERNAME", p.getTruename());
        PrefsHelper.putString("RELATIVE_PHONE", p.getPhone());
        PrefsHelper.putString("RELATIVE_IDCARD", p.getIdCard());
        PrefsHelper.putString("RELATIVE_SHIP", p.getRelationship());
    }

    public static void saveRegisterFlag(String flag) {
        PrefsHelper.putString("isRegisterFlag ", flag);
    }
}
