/*
 * Holds the app's fixed web addresses and works out, from manifest meta-data and stored
 * preferences, which hospital system the app serves. buildAreaAuthParams reads the manifest
 * meta-data and stores the app name, apk name, hospital name and an area type in PrefsHelper. It
 * returns the system code and auth password for the configured area. Each isSys check compares the
 * stored sysCode preference with a single code, and the aliases below map screen features onto
 * those checks. buildPartsUrl and getHostRoot build addresses from the stored preferences.
 */
package com.drarodor.cloud2.medcard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.prefs.PrefsHelper;

import java.util.HashMap;

public class ServerConfig {
    /**
     * All four service URLs hold the same address; getServiceUrl falls back to the primary one.
     */
    public static final String serviceUrlPrimary = "https://portal.example/hosws/services/f/";
    public static final String serviceUrlBackup = "https://portal.example/hosws/services/f/";
    public static final String serviceUrlSecondary = "https://portal.example/hosws/services/f/";
    public static final String serviceUrlTertiary = "https://portal.example/hosws/services/f/";
    /**
     * Both parts URLs and the kangFuZi URL already carry a query string, so buildPartsUrl appends
     * further parameters with '&'.
     */
    public static final String partsUrl = "https://portal.example/hosws/jsp/findParts.htm?sourceType=1";
    public static final String partsUrlAlt = "https://portal.example/hosws/jsp/findParts.htm?sourceType=1";
    public static final String kangFuZiUrl = "https://portal.example/hosws/goToKangFuZi.do?sourceType=1";
    /**
     * Both identity URLs end in "params=" with no value.
     */
    public static final String eleCardIdentityUrl = "https://wechat-one.example/wechat/weChat/patient/userIdentity.htm?params=";
    public static final String secondaryIdentityUrl = "https://wechat-two.example/ws-web/weChat/patient/userIdentity.htm?params=";
    public static final String questionnaireUrl = "https://survey.example/static/app/questionaire/#/";

    /**
     * Returns a map with a sys_code and an auth_psw entry for the area_name in the manifest. As a
     * side effect it stores the app details and the area type in preferences.
     */
    public static HashMap<String, String> buildAreaAuthParams() {
        HashMap<String, String> params = new HashMap<>();
        ApplicationInfo appInfo = null;
        try {
            Context context = RCApplication.getContext();
            // GET_META_DATA is needed for the metaData bundle to be filled in.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String areaName = appInfo.metaData.getString("area_name");
        String appName = appInfo.metaData.getString("app_name");
        String apkName = appInfo.metaData.getString("apk_name");
        String hospitalFullName = appInfo.metaData.getString("hospital_full_name");
        PrefsHelper.putString("app_name", appName);
        PrefsHelper.putString("apk_name", apkName);
        PrefsHelper.putString("hospital_full_name", hospitalFullName);
        String isArea = appInfo.metaData.getString("is_area");
        // Only the exact value "yes" gives type "3"; a missing or different value gives "1", and
        // isAreaType3 reads this result back.
        if (StringUtils.isNotEmpty(isArea) && isArea.equals("yes")) {
            PrefsHelper.putString("type", "3");
        } else {
            PrefsHelper.putString("type", "1");
        }
        // The checks are separate ifs but compare distinct names, so at most one pair is written,
        // and an unknown area returns an empty map. For example, area_name "xy3ey" gives sys_code
        // "1001010", the code isSys1001010 looks for.
        if (areaName.equals("fy")) {
            params.put("sys_code", "1001003");
            params.put("auth_psw", "AUTH_PSW_1001003");
        }
        if (areaName.equals("jdz")) {
            params.put("sys_code", "1001005");
            params.put("auth_psw", "AUTH_PSW_1001005");
        }
        if (areaName.equals("ty")) {
            params.put("sys_code", "1001008");
            params.put("auth_psw", "AUTH_PSW_1001008");
        }
        if (areaName.equals("bj")) {
            params.put("sys_code", "1001002");
            params.put("auth_psw", "AUTH_PSW_1001002");
        }
        if (areaName.equals("zysy")) {
            params.put("sys_code", "1001004");
            params.put("auth_psw", "AUTH_PSW_1001004");
        }
        if (areaName.equals("h301")) {
            params.put("sys_code", "1001001");
            params.put("auth_psw", "AUTH_PSW_1001001");
        }
        if (areaName.equals("ed")) {
            params.put("sys_code", "1001007");
            params.put("auth_psw", "AUTH_PSW_1001007");
        }
        if (areaName.equals("hrtest")) {
            params.put("sys_code", "0000000");
            params.put("auth_psw", "AUTH_PSW_0000000");
        }
        if (areaName.equals("tjjy")) {
            params.put("sys_code", "1001012");
            params.put("auth_psw", "AUTH_PSW_1001012");
        }
        if (areaName.equals("xy3ey")) {
            params.put("sys_code", "1001010");
            params.put("auth_psw", "AUTH_PSW_1001010");
        }
        if (areaName.equals("lz")) {
            params.put("sys_code", "8001001");
            params.put("auth_psw", "AUTH_PSW_8001001");
        }
        if (areaName.equals("jyzd")) {
            params.put("sys_code", "1001013");
            params.put("auth_psw", "AUTH_PSW_1001013");
        }
        if (areaName.equals("hebjy")) {
            params.put("sys_code", "1001014");
            params.put("auth_psw", "AUTH_PSW_1001014");
        }
        if (areaName.equals("sy")) {
            params.put("sys_code", "1001016");
            params.put("auth_psw", "AUTH_PSW_1001016");
        }
        if (areaName.equals("tjxk")) {
            params.put("sys_code", "1001015");
            params.put("auth_psw", "AUTH_PSW_1001015");
        }
        if (areaName.equals("stcyy")) {
            params.put("sys_code", "1001018");
            params.put("auth_psw", "AUTH_PSW_1001018");
        }
        if (areaName.equals("zljy")) {
            params.put("sys_code", "1001017");
            params.put("auth_psw", "AUTH_PSW_1001017");
        }
        if (areaName.equals("hmyl")) {
            params.put("sys_code", "1001019");
            params.put("auth_psw", "AUTH_PSW_1001019");
        }
        if (areaName.equals("jkgy")) {
            params.put("sys_code", "1001020");
            params.put("auth_psw", "AUTH_PSW_1001020");
        }
        if (areaName.equals("xzj")) {
            params.put("sys_code", "1001021");
            params.put("auth_psw", "AUTH_PSW_1001021");
        }
        if (areaName.equals("jksz")) {
            params.put("sys_code", "1001022");
            params.put("auth_psw", "AUTH_PSW_1001022");
        }
        if (areaName.equals("jh")) {
            params.put("sys_code", "1001023");
            params.put("auth_psw", "AUTH_PSW_1001023");
        }
        if (areaName.equals("jkhtw")) {
            params.put("sys_code", "1001024");
            params.put("auth_psw", "AUTH_PSW_1001024");
        }
        if (areaName.equals("zhgem")) {
            params.put("sys_code", "1001028");
            params.put("auth_psw", "AUTH_PSW_1001028");
        }
        return params;
    }

    /**
     * Picks a base URL by system code, then appends one identifying parameter. For example,
     * sysCode "1001023" with type "1" and hosId "7" gives partsUrlAlt + "&hosId=7".
     */
    public static String buildPartsUrl() {
        String baseUrl;
        // The checks run in order and compare one sysCode value, so only one base URL is chosen;
        // any other code gets partsUrl.
        if (isSys1001023()) {
            baseUrl = partsUrlAlt;
        } else if (isSys1001017()) {
            baseUrl = kangFuZiUrl;
        } else {
            baseUrl = partsUrl;
        }
        // Type "3" identifies the site by sysCode and every other type by hosId; either value is
        // "" when unset.
        if (isAreaType3()) {
            baseUrl = baseUrl + "&sysCode=" + PrefsHelper.getString("sysCode", "");
        } else {
            baseUrl = baseUrl + "&hosId=" + PrefsHelper.getString("hosId", "");
        }
        return baseUrl;
    }

    public static String getHostRoot() {
        String serviceUrl = getServiceUrl();
        return serviceUrl.substring(0, serviceUrl.lastIndexOf("services/f/"));
    }

    public static String getServiceUrl() {
        // Every system uses the same service endpoint
        return PrefsHelper.getString("serviceUrl", serviceUrlPrimary);
    }

    /**
     * Only an explicit "0" counts as disabled; a missing preference defaults to "1".
     */
    private static boolean isHttpsDisabled() {
        String value = PrefsHelper.getString("isHttps", "1");
        return "0".equals(value);
    }

    /**
     * Each check reads the sysCode preference again, so a changed code takes effect at the next
     * call. An unset code reads as "" and matches no check.
     */
    public static boolean isSys1001003Or1001005() {
        return PrefsHelper.getString("sysCode", "").equals("1001003")
                || PrefsHelper.getString("sysCode", "").equals("1001005");
    }

    public static boolean isSys1001005() {
        return PrefsHelper.getString("sysCode", "").equals("1001005");
    }

    public static boolean isSys1001003() {
        return PrefsHelper.getString("sysCode", "").equals("1001003");
    }

    public static boolean isSys1001004() {
        return PrefsHelper.getString("sysCode", "").equals("1001004");
    }

    public static boolean isSys1001008() {
        return PrefsHelper.getString("sysCode", "").equals("1001008");
    }

    public static boolean isSys1001013() {
        return PrefsHelper.getString("sysCode", "").equals("1001013");
    }

    public static boolean isSys1001002() {
        return PrefsHelper.getString("sysCode", "").equals("1001002");
    }

    public static boolean isSys1001010() {
        return PrefsHelper.getString("sysCode", "").equals("1001010");
    }

    public static boolean isSys1001014() {
        return PrefsHelper.getString("sysCode", "").equals("1001014");
    }

    public static boolean isSys1001001() {
        return PrefsHelper.getString("sysCode", "").equals("1001001");
    }

    public static boolean isSys1001024() {
        return PrefsHelper.getString("sysCode", "").equals("1001024");
    }

    public static boolean isSys1001012() {
        return PrefsHelper.getString("sysCode", "").equals("1001012");
    }

    public static boolean isSys1001007() {
        return PrefsHelper.getString("sysCode", "").equals("1001007");
    }

    public static boolean isSys1001016() {
        return PrefsHelper.getString("sysCode", "").equals("1001016");
    }

    public static boolean isSys1001015() {
        return PrefsHelper.getString("sysCode", "").equals("1001015");
    }

    public static boolean isSys1001019() {
        return PrefsHelper.getString("sysCode", "").equals("1001019");
    }

    public static boolean isSys1001022() {
        return PrefsHelper.getString("sysCode", "").equals("1001022");
    }

    public static boolean isSys1001020() {
        return PrefsHelper.getString("sysCode", "").equals("1001020");
    }

    public static boolean isSys1001023() {
        return PrefsHelper.getString("sysCode", "").equals("1001023");
    }

    public static boolean isSys1001016Or1001001() {
        return isSys1001016() || isSys1001001();
    }

    public static boolean isSys1001018() {
        return PrefsHelper.getString("sysCode", "").equals("1001018");
    }

    public static boolean isSys1001017() {
        return PrefsHelper.getString("sysCode", "").equals("1001017");
    }

    /**
     * The type preference is written by buildAreaAuthParams; before that it reads "" and this
     * returns false.
     */
    public static boolean isAreaType3() {
        String type = PrefsHelper.getString("type", "");
        return (StringUtils.isNotEmpty(type) && type.equals("3"));
    }

    // The names the screens call each check by.
    public static boolean isH301Sys() {
        return isSys1001001();
    }

    /**
     * This method and the next six all return isSys1001010(), so the features they stand for
     * switch on and off together.
     */
    public static boolean isXy3eySys() {
        return isSys1001010();
    }

    public static boolean isNewClinicFlow() {
        return isSys1001010();
    }

    public static boolean isSpecialtySystem() {
        return isSys1001010();
    }

    public static boolean isPreCheckSystem() {
        return isSys1001010();
    }

    public static boolean isEncryptedParamsSystem() {
        return isSys1001010();
    }

    public static boolean isConsultationEnabled() {
        return isSys1001010();
    }

    public static boolean isExtendedServiceEnabled() {
        return isSys1001010();
    }

    /**
     * This and isArchiveQuerySystem both depend on code 1001017.
     */
    public static boolean isZljySys() {
        return isSys1001017();
    }

    public static boolean isArchiveQuerySystem() {
        return isSys1001017();
    }

    /**
     * This and isRecordIdSystem both depend on code 1001024.
     */
    public static boolean isConsultationRecordSystem() {
        return isSys1001024();
    }

    public static boolean isRecordIdSystem() {
        return isSys1001024();
    }

    /**
     * True for either of two codes, 1001003 or 1001005.
     */
    public static boolean isConfirmStyleSystem() {
        return isSys1001003Or1001005();
    }

    public static boolean isAppointmentTypeSystem() {
        return isSys1001016();
    }

    public static boolean isInsuranceCardSystem() {
        return isSys1001002();
    }

    public static boolean isPayFirstSystem() {
        return isSys1001004();
    }

    public static boolean isPayPlatformEnabled() {
        return isSys1001022();
    }

    public static boolean isRawTimeRangeSystem() {
        return isSys1001008();
    }

    public static boolean shouldClearDeptOnExit() {
        return isSys1001013();
    }

    public static boolean useUserNoticeTitle() {
        return isSys1001012();
    }

    public static boolean useHisExamId() {
        return isSys1001018();
    }

    /**
     * The map host is fixed and does not depend on sysCode.
     */
    public static String getBaiduMapApi() {
        return "https://api.map.baidu.com";
    }

    /**
     * These getters return the constants above unchanged, whatever the system code.
     */
    public static String getEleCardIdentityUrl() {
        return eleCardIdentityUrl;
    }

    public static String getSecondaryIdentityUrl() {
        return secondaryIdentityUrl;
    }

    public static String getQuestionnaireUrl() {
        return questionnaireUrl;
    }
}
