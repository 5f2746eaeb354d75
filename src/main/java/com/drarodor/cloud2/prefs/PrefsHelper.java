/*
 * Keeps app-wide key/value data behind static methods that all forward to one shared
 * PreferenceStore, and defines the string key names used with it. initialize gives that store a
 * Context and the "saveDataGrobal" name. After that, the typed get/put wrappers, the suffixed pair
 * putStringForKey/getStringForKey and the clear* methods all work on the same static prefs field,
 * so every caller in the process reads and writes the same entries. isLoggedIn works out login
 * state from two stored strings. clearLoginInfo, clearHospitalInfo and clearDeptInfo reset groups
 * of keys by writing null, or in one case an empty string, over them. The rest of the class is
 * constant key names grouped by feature, plus a nested IntentKeys class holding a separate set of
 * names.
 */
package com.drarodor.cloud2.prefs;

import android.content.Context;

import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.StringUtils;

/**
 * Every method and field is static, so the only state is the prefs field and the constants.
 */
public class PrefsHelper {
    /**
     * Built when the class loads, so it is non-null from then on unless it is reassigned. The null
     * checks in the wrappers below guard this field. Until initialize runs, the store exists but
     * has not been given a Context or a store name.
     */
    private static PreferenceStore prefs = new PreferenceStore();

    /**
     * Call this before the first read or write that needs stored data. The literal passed here is
     * the same string as the saveDataGlobal constant declared further down, so both name the same
     * store.
     */
    public static void initialize(Context context) {
        prefs.init(context, "saveDataGrobal");
    }

    /**
     * String names kept apart from the outer storage keys. No method of PrefsHelper passes any of
     * them to prefs, so they are only constants shared with other code.
     */
    public static class IntentKeys {
        public static final String showRegisterBtnKey = "isShowRegisterBtn";//是否展示挂号预约按钮
        public static final String activityTitleKey = "activityTitle";
        public static final String fromIntelligentTriageKey = "isFromIntelligentTriage";//是否来自于智能导诊
        public static final String physicalExamReportIdKey = "physicalExamReportId";
        public static final String activityNextTitleKey = "activityNextTitle";
        public static final String satisfactionQuestionnairesTypeKey = "satisfactionQuestionnairesType";
        public static final String fromWhereKey = "fromWhere";
        public static final String paymentArrearsBillIdKey = "paymentArrearsBillId";
        public static final String visitCardBeanKey = "visitCardBean";
        public static final String visitCardNumKey = "visitCardNum";
        public static final String visitCardTypeKey = "visitCardType";
        public static final String helpBeanKey = "helpBean";
        public static final String visitCardSelfFlagKey = "isVisitCardSelfFlag";
        public static final String chooseCardTypeKey = "chooseCardType";
        public static final String hospitalizationBillCardTypeKey = "hospitalizationBillCardType";
        public static final String hospitalizationBillCardNumKey = "hospitalizationBillCardNum";
        public static final String codeImageSourceKey = "codeImageSource";
        public static final String codeImageTypeKey = "codeImageType";
        public static final String examSettlementItemDetailKey = "examSettlementItemDetail";
        public static final String payWebTypeKey = "payWebType";
        /**
         * codeImageExpandKey, codeImageWidthKey and codeImageHeightKey sit beside
         * codeImageSourceKey and codeImageTypeKey as one group of codeImage names; their values
         * are the names without the Key suffix.
         */
        public static final String codeImageExpandKey = "codeImageExpand";
        public static final String codeImageWidthKey = "codeImageWidth";
        public static final String codeImageHeightKey = "codeImageHeight";
        public static final String visitCenterListTypeKey = "visitCenterListType";

    }

    /**
     * Resets identity, auth flag and the per-feature hospital selections (settlement, area report,
     * hospitalization bill) by writing over them. token is not written here. isLoggedIn also needs
     * psnId to be non-empty, and psnId gets null below, so login state follows whatever the store
     * returns for psnId afterwards.
     */
    public static void clearLoginInfo() {
        if (prefs != null) {
            prefs.putString(isLogin, null);
            prefs.putString(autologin, null);
            prefs.putString(psnId, null);
            // herenId is the only key here that gets an empty string instead of null. A later
            // getString(herenId, x) therefore depends on how the store treats an empty value
            // rather than a null one.
            prefs.putString(herenId, "");
            prefs.putString(idCard, null);
            prefs.putString(userName, null);
            prefs.putString(PrefsHelper.userAuthFlag, null);
            prefs.putString(settlementHosId, null);
            prefs.putString(settlementHosName, null);
            prefs.putString(areaReportHosId, null);
            prefs.putString(areaReportHosName, null);
            prefs.putString(areaReportHosAliasName, null);
            prefs.putString(hospitalizationBillHosId, null);
            prefs.putString(hospitalizationBillHosName, null);
            prefs.putString(hospitalizationBillHosAliasName, null);
            // Only the key made of inhosNum followed by DateUtils.getCurrentDate() is cleared. If
            // the date text were D, the key written is "inhos_num" + D, and entries saved under
            // the same prefix with any other date text stay in place.
            prefs.putString(PrefsHelper.inhosNum + DateUtils.getCurrentDate(), null);

        }
    }

    /**
     * Resets the chosen hospital along with its department, area and category. The three
     * department keys cleared here are the same ones clearDeptInfo clears, so this method covers
     * clearDeptInfo too. settlementHosId, areaReportHosId and hospitalizationBillHosId are
     * separate keys that are not touched here; clearLoginInfo resets them.
     */
    public static void clearHospitalInfo() {
        if (prefs != null) {
            prefs.putString(PrefsHelper.hosId, null);
            prefs.putString(PrefsHelper.hosName, null);
            prefs.putString(PrefsHelper.hosAliasName, null);
            prefs.putString(PrefsHelper.deptId, null);
            prefs.putString(PrefsHelper.departmentName, null);
            prefs.putString(PrefsHelper.parentDeptId, null);
            prefs.putString(PrefsHelper.areaCode, null);
            prefs.putString(PrefsHelper.areaName, null);
            prefs.putString(PrefsHelper.category, null);
        }
    }

    /**
     * A narrower reset: hosId, hosName, hosAliasName and the area keys are kept, and only the
     * department, its parent and the category are dropped.
     */
    public static void clearDeptInfo() {
        if (prefs != null) {
            prefs.putString(PrefsHelper.deptId, null);
            prefs.putString(PrefsHelper.category, null);
            prefs.putString(PrefsHelper.parentDeptId, null);
        }
    }

    /**
     * Forwards key and defaultvalue to prefs. When prefs is null the result is false no matter
     * what defaultvalue is, so a caller passing true as its default cannot tell that case from a
     * stored false.
     */
    public static boolean getBoolean(String key, boolean defaultvalue) {
        if (prefs != null)
            return prefs.getBoolean(key, defaultvalue);
        else
            return false;
    }


    /**
     * Returns what prefs.putBoolean reports. false also stands for the null-store case, so a false
     * result alone does not say which of the two happened.
     */
    public static boolean putBoolean(String key, boolean value) {
        if (prefs != null)
            return prefs.putBoolean(key, value);
        else
            return false;
    }

    /**
     * With a null store this returns 0, not defaultvalue. A caller that uses a non-zero default
     * such as -1 to spot a missing entry would get 0 in that case instead.
     */
    public static int getInt(String key, int defaultvalue) {
        if (prefs != null)
            return prefs.getInt(key, defaultvalue);
        else
            return 0;
    }


    /**
     * Same pattern as putBoolean: the store's own result, or false when prefs is null.
     */
    public static boolean putInt(String key, int value) {
        if (prefs != null)
            return prefs.putInt(key, value);
        else
            return false;
    }


    /**
     * As in getInt, a null store yields 0 rather than defaultvalue, which matters for callers
     * keeping timestamps, where 0 may look like a real stored value.
     */
    public static long getLong(String key, long defaultvalue) {
        if (prefs != null)
            return prefs.getLong(key, defaultvalue);
        else
            return 0;
    }


    /**
     * Returns the store's result for the write, or false when prefs is null.
     */
    public static boolean putLong(String key, long value) {
        if (prefs != null)
            return prefs.putLong(key, value);
        else
            return false;
    }


    /**
     * Returns null, not defaultvalue, when prefs is null, so callers that pass a non-null default
     * must still handle null.
     */
    public static String getString(String key, String defaultvalue) {
        if (prefs != null)
            return prefs.getString(key, defaultvalue);
        else
            return null;
    }


    /**
     * The clear* methods reset keys by passing null as value through prefs.putString directly.
     * What the store keeps for a null value is up to PreferenceStore.
     */
    public static boolean putString(String key, String value) {
        if (prefs != null)
            return prefs.putString(key, value);
        else
            return false;
    }


    /**
     * Saves value under key followed directly by key2, with no separator, and an empty key2
     * becomes "0". For example, key "hosId" with key2 "12" writes "hosId12", while key2 "" writes
     * "hosId0", the slot getStringForKey falls back to.
     */
    public static boolean putStringForKey(String key, String key2, String value) {
        if (StringUtils.isEmpty(key2)) {
            key2 = "0";
        }
        // The joined key is built only here and in getStringForKey. Both must keep the same
        // joining rule, or values saved with one cannot be found by the other.
        if (prefs != null)
            return prefs.putString(key + key2, value);
        else
            return false;
    }


    /**
     * Reads the value putStringForKey saved for the same key and key2. If that entry is missing,
     * it falls back to the "0"-suffixed slot, then to defaultvalue.
     */
    public static String getStringForKey(String key, String key2, String defaultvalue) {
        // Turning an empty key2 into "0" matches putStringForKey, so a value written with an empty
        // suffix is found by a read with an empty suffix.
        if (StringUtils.isEmpty(key2)) {
            key2 = "0";
        }
        if (prefs != null) {
            // This first lookup passes null as its default, not defaultvalue, so a missing
            // suffixed entry can be told apart from a stored one and the fallback below can run.
            String value = prefs.getString(key + key2, null);
            if (value == null) {
                // Worked case: key "hosId", key2 "12". If "hosId12" is missing, "hosId0" is read
                // with defaultvalue as its default. A value saved with an empty or "0" suffix
                // therefore serves as the shared fallback for every other suffix.
                if (!key2.equals("0")) {
                    //回退到后缀为0的键
                    value = prefs.getString(key + "0", defaultvalue);
                } else {
                    // When key2 is already "0", the fallback slot is the one just read, so reading
                    // it again would only give null again; defaultvalue is returned directly.
                    value = defaultvalue;
                }
            }
            // A stored value that is present but empty is returned as it is; only null triggers
            // the fallback.
            return value;
        } else {
            // As in getString, a null store yields null, not defaultvalue.
            return null;
        }
    }

    /**
     * Counts the user as logged in only when both token and psnId read back as non-empty under
     * StringUtils.isNotEmpty. The isLogin key is not checked here. If either key is null or empty,
     * the result is false.
     */
    public static boolean isLoggedIn() {
        String token = PrefsHelper.getString(PrefsHelper.token, null);
        String pisnId = PrefsHelper.getString(PrefsHelper.psnId, null);
        if (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(pisnId))
            return true;
        else
            return false;
    }

    //---------------Key----------------30--dept informations
    public static final String doctorName = "doctorname";
    /**
     * Each constant from here on is the literal string used as a storage key. Changing a value
     * means reads no longer find data already saved under the old string, while renaming only the
     * Java field leaves stored data reachable.
     */
    public static final String departmentName = "departName";//科室名称
    /**
     * codeOne through codeFive are just the digit strings "1" to "5"; nothing in this class gives
     * them a meaning.
     */
    public static final String codeOne = "1";
    public static final String codeTwo = "2";
    public static final String codeThree = "3";
    public static final String codeFour = "4";
    public static final String codeFive = "5";
    public static final String resTime = "resTime";//建议就诊时间
    public static final String resNumber = "resNumber";//预约数
    public static final String numId = "numId";
    public static final String regFee = "regFee"; //预约挂号费
    public static final String fee = "fee";
    public static final String banner = "banner";
    public static final String turnFrom = "turnFrom";
    public static final String schemeId = "schemeId";
    public static final String resDate = "resDate";
    public static final String resTimeSign = "resTimeSign";
    /**
     * The stored key is "categor". clearHospitalInfo and clearDeptInfo both reset it through this
     * constant, so any other key meant to be cleared with the department has to be added to those
     * methods.
     */
    public static final String category = "categor";//大类
    public static final String goodAt = "goodAt";//擅长
    public static final String categorName = "categorName";//大类名称
    /**
     * extend, isSwitchAccount, isInHealth and isAccept are plain keys whose values are their own
     * names.
     */
    public static final String extend = "extend";
    public static final String isSwitchAccount = "isSwitchAccount";
    public static final String isInHealth = "isInHealth";//是否开通健康中心 yes开通，no未开通
    public static final String isAccept = "isAccept";//是否接受同意书
    //---------------Key----------------31--app informations
    public static final String appName = "app_name";
    /**
     * apkName and hospitalFullName use lower-case underscore values like appName above, unlike the
     * upper-case configuration keys further down.
     */
    public static final String apkName = "apk_name";
    public static final String hospitalFullName = "hospital_full_name";
    //应用内部配置文件，存储了相应的软件中的基本参数
    public static final String saveDataGlobal = "saveDataGrobal";
    //---------------Key----------------01--软件参数--SoftwareParams
    public static final String ifNeedEncrypt = "IF_NEED_ENCRYPT"; //是否需要加密
    /**
     * The keys in this group use upper-case underscore values, the same style as most
     * configuration keys later in the class.
     */
    public static final String interoperabilityEvaluationUrl = "INTEROPERABILITY_EVALUATION_URL"; //互操作评级链接
    public static final String pdfUrl = "PDF_URL";//PDF地址
    public static final String reportShareTime = "REPORT_SHARE_TIME";//报告分享有效时长
    public static final String registerConsultationShow = "REGISTER_CONSULTATION_SHOW";//难症急症互联网复诊


    //---------------Key----------------02--用户信息--UserInformation
    public static final String psnId = "psnId";
    /**
     * herenId is the one login key that clearLoginInfo resets to an empty string instead of null.
     */
    public static final String herenId = "herenId";//互联网用户id（用户中心）
    public static final String patientId = "patientId";//互联网用户id
    public static final String userName = "name";
    /**
     * userName (value "name") and idCard (value "idcard") are both cleared by clearLoginInfo.
     */
    public static final String idCard = "idcard";
    public static final String xy3InhosId = "xy3_inhosid";
    public static final String phoneNumber = "phoneNumber";
    public static final String picture = "picture";
    public static final String userAuthFlag = "userAuthFlag";
    public static final String relativePsnId = "relativepsnId";//相关联的用户的Psn
    //以下为绑定就诊人信息和是否为注册标志
    public static final String relativePatientId = "RELATIVE_PATIENTID";//就诊人的诊疗卡id
    public static final String relativeUserName = "RELATIVE_USERNAME";//就诊人的姓名
    public static final String relativePhone = "RELATIVE_PHONE";//就诊人的电话
    public static final String relativeIdCard = "RELATIVE_IDCARD";//就诊人的身份证
    public static final String relativeShip = "RELATIVE_SHIP";//就诊人的关系
    public static final String isRegisterFlag = "isRegisterFlag ";
    public static final String lastSuccessIdCard = "lastSuccessIdCard";//最后一次注册成功的用户身份证
    public static final String selectAccountId = "selectAccountId";//选定的用户id
    public static final String isSureInfo = "isSureInfo";//是否确认过用户信息


    //---------------Key----------------02--app信息--deviceInformation
    public static final String deviceId = "deviceId";
    /**
     * title is a generic key name; any caller that stores under it shares the single "title"
     * entry.
     */
    public static final String title = "title";


    //---------------Key----------------03--参数信息--publicParams
    public static final String sysCode = "sysCode";
    /**
     * These shared parameters are not reset by any clear* method, so they survive logout and a
     * change of hospital.
     */
    public static final String authPsw = "authPsw";
    public static final String currentArea = "currentArea";
    public static final String type = "type";
    public static final String showAreaFlag = "showAreaFlag";//展示区域选项
    public static final String divisionCode = "divisionCode";//行政区划代码
    public static final String modifyTime = "modifyTime";//获取初始数据修改时间
    /**
     * modifyTime and modifyTimeNow are separate entries, "modifyTime" and "MODIFYTIME_NOW", so
     * updating one leaves the other unchanged.
     */
    public static final String modifyTimeNow = "MODIFYTIME_NOW";//当前的初始时间
    public static final String sysName = "sysName";


    //---------------Key----------------04--医院信息--HospitalInfo
    public static final String hosId = "hosId";
    /**
     * docId, hosDocId and docPhoto are not part of clearHospitalInfo, so they keep their values
     * when the hospital selection is cleared.
     */
    public static final String docId = "docId";
    public static final String hosDocId = "HOS_DOCID";//平台医生id
    public static final String docPhoto = "DOC_PHOTO";//平台医生照片
    public static final String hosName = "hosName";
    public static final String hosAliasName = "hosAliasName";
    public static final String parentDeptId = "parentDeptid";
    /**
     * deptId, parentDeptId and hosId are reset by clearHospitalInfo; deptId and parentDeptId are
     * also reset by clearDeptInfo.
     */
    public static final String deptId = "deptid";
    public static final String specialtyId = "specialtyId";
    public static final String registrationSpecialMode = "REGISTRATION_SPECIAL_MODE";//特殊就诊人信息录入方式(0:界面录入;1:扫描录入)
    public static final String hosDeptId = "hosDeptid";
    public static final String passwordText = "password";
    public static final String passwordForget = "password_forget";
    public static final String docFlag = "docFlag";
    /**
     * One of the two keys isLoggedIn checks. None of the clear* methods reset it.
     */
    public static final String token = "token";
    /**
     * This is the same string as passwordText, so both names read and write the single "password"
     * entry; a value saved through one is visible through the other.
     */
    public static final String loginPassword = passwordText;
    public static final String userCode = "usercode";
    public static final String hosCardId = "hosCardId";//医院诊疗卡号码
    public static final String displayWidth = "displayWidth";
    public static final String displayHeight = "displayHeight";
    /**
     * areaCode and areaName are cleared by clearHospitalInfo along with the hospital keys.
     */
    public static final String areaCode = "areaCode";
    public static final String areaName = "areaName";

    //---------------Key----------------04--体检报告信息--HospitalInfo
    public static final String areaReportHosId = "areaReportHosId";//区域检查检验医院Id
    /**
     * All six area report and hospitalization bill hospital keys in this group are cleared by
     * clearLoginInfo, not by clearHospitalInfo.
     */
    public static final String areaReportHosName = "areaReportHosName";//区域检查检验医院Name
    public static final String areaReportHosAliasName = "areaReportHosAliasName";//区域检查检验医院AliasName
    public static final String hospitalizationBillHosId = "hospitalizationBillHosId";//区域住院账单医院Id
    public static final String hospitalizationBillHosName = "hospitalizationBillHosName";//区域住院账单医院Name
    public static final String hospitalizationBillHosAliasName = "hospitalizationBillHosAliasName";//区域住院账单医院AliasName

    //---------------Key----------------05--医院配置信息--HostipalConfigure
    public static final String creditMedicalMode = "CREDIT_MEDICAL_MODE";//信用就医模式
    public static final String xy3FaraQuestionAnswer = "XY3_FARA_QUESTION_ANSER"; //校园3.0学校医院问答类别


    //---------------Key----------------06--医院配置值--HostipalConfigure--
    public static final String code1008 = "1008";
    /**
     * Like the code0000 group below, code1008 through code1033 each hold their own number as text,
     * and no method here interprets them.
     */
    public static final String code1009 = "1009";
    public static final String code1010 = "1010";
    public static final String code1011 = "1011";
    public static final String code1012 = "1012";
    public static final String code1013 = "1013";
    public static final String code1014 = "1014";
    public static final String code1015 = "1015";
    public static final String code1016 = "1016";
    public static final String code1017 = "1017";
    public static final String code1018 = "1018";
    public static final String code1019 = "1019";
    public static final String code1020 = "1020";
    public static final String code1021 = "1021";
    public static final String code1022 = "1022";
    public static final String code1023 = "1023";
    public static final String code1024 = "1024";
    public static final String code1025 = "1025";
    public static final String code1026 = "1026";
    public static final String code1027 = "1027";
    public static final String code1030 = "1030";
    public static final String code1028 = "1028";
    public static final String code1029 = "1029";
    public static final String code1031 = "1031";
    public static final String code1032 = "1032";
    public static final String code1033 = "1033";
    /**
     * turnFlag sits with the code constants but is an ordinary named key.
     */
    public static final String turnFlag = "turnFlag";

    //---------------Key----------------32--markKey-----------
    public static final String cardNumber = "cardNumber";//用于在卡列表中获取其中的卡号
    /**
     * These list and info keys are not cleared by any method in this class.
     */
    public static final String reportList = "reportList";//体检报告列表
    public static final String pacsList = "pacsList";//体检检验列表
    public static final String pacsInfo = "pacsInfo";//体检检验信息
    public static final String reportListInfo = "reportListInfo";
    public static final String reportListInfoDetail = "reportListInfo";
    public static final String contractSignListInfo = "contractSignListInfo";//家庭医生签约列表信息
    public static final String shipList = "shipList";
    public static final String reportInfo = "reportInfo";
    public static final String checkInspectId = "checkInspectid";
    public static final String checkListInfo = "checklistinfo";
    public static final String checkListNewInfo = "checklistnewinfo";
    public static final String reportAndNumberHospitalId = "reportAndNumberhospitalId";//挂号与检验报告所用到的存贮的医院id
    public static final String healthReportList = "healthReportList";//健康档案体检报告列表
    public static final String healthPacsList = "healthPacsList";//健康档案体检检验列表

    //---------------Key----------------33--时间间隔-----------
    public static final String queueTime = "QUEUE_TIME";

    //---------------Key----------------18--返回code-----------
    public static final String code0000 = "0000";
    /**
     * Return-code strings. Since they are String constants, they are compared with equals rather
     * than ==.
     */
    public static final String code0001 = "0001";
    public static final String code0002 = "0002";
    public static final String code0004 = "0004";
    public static final String code0005 = "0005";
    public static final String code0006 = "0006";
    public static final String code1005 = "1005";
    public static final String code1006 = "1006";
    public static final String code1007 = "1007";
    /**
     * configCacheTime is a named key kept in the same block as the return codes.
     */
    public static final String configCacheTime = "configCacheTime";
    //---------------Key----------------45-----自助缴费----------------------
    public static final String settlementPayState = "settlementPayState";//当前缴费状态
    /**
     * Of the settlement keys, only settlementHosName and settlementHosId are cleared by
     * clearLoginInfo; the others keep their values after logout.
     */
    public static final String settlementCostTypeName = "settlementCostTypeName";//费用类型名称
    public static final String settlementPaySeq = "settlementPaySeq";//流水号
    public static final String settlementTradeType = "settlementTradeType";//点击的项目的状态-仅在使用缴费和退费时适用
    public static final String settlementHosName = "settlementHosName";//医院的名称
    public static final String settlementDetailBarcodeMaskShow = "settlementDetailBarcodeMaskShow";//二维码遮罩显示
    public static final String settlementClinicPayType = "settlementClinicPayType";//非诊类缴费项目
    public static final String settlementName = "settlementName";//缴费人姓名
    public static final String settlementIdCard = "settlementIdCard";//缴费人身份证

    //---------------Key----------------45-----医院界面----------------------
    public static final String isInMainActivity = "isInMainActivity";//用于判断是否在主界面
    /**
     * autoHomeXml and autoHomeVersion are separate entries, so writing one does not update the
     * other.
     */
    public static final String autoHomeXml = "autoHomeXml";//存储的xml
    public static final String autoHomeVersion = "autoHomeVersion";//存储的xml版本号码

    //---------------Key----------------46-----就诊记录--医院推送的部分消息的配置----------------------
    public static final String schemeDisplayType = "SCHEME_DISPLAY_TYPE";//转诊预约下面的调班转诊时使用
    /**
     * The upper-case keys in this block sit next to hospital push-message settings and are not
     * reset by any clear* method.
     */
    public static final String schedulingIsNullMsg = "SCHEDULING_IS_NULL_MSG";
    public static final String hosMustCard = "HOS_MUST_CARD";//诊疗卡补卡成功显示的二维码
    public static final String ifHospitalInfo = "IF_HOSPITAL_INFO";//IF_HOSPITAL_INFO
    public static final String hosGhTimeSharingType = "HOS_GH_TIME_SHARING_TYPE";//是否进行当天挂号分时段预约展示
    public static final String dayPartingTodayReg = "DAY_PARTING_TODAY_REG";//挂号分时段中-当日挂号
    public static final String dayPartingNRegister = "DAY_PARTING_N_REGISTER";//挂号分时段中-挂号
    public static final String dayPartingRealTimeReg = "DAY_PARTING_REAL_TIME_REG";//挂号分时段中-实时挂号
    public static final String dayPartingAppointment = "DAY_PARTING_APPIONTMENT";//挂号分时段中-预约
    public static final String ifTreatmentNo = "IF_TREATMENT_NO";//用来判断是否需要区分挂号里面住院病区的那些字段从哪拿
    public static final String treatmentContent = "TREATMENT_CONTENT";//用来判断二维码列表的那些字段从哪拿
    public static final String ifBindDevice = "IF_BIND_DEVICE";//门诊缴费绑定，用户登录时，会根据该字段判断是否需要弹出 “请先绑定门诊卡账户，再进行该操作”
    public static final String hosReservationType = "HOS_RESERVATION_TYPE";//1为分时段 0为分时
    public static final String hrrenPayforUrl = "HRREN_PAYFOR_URL";
    //更新app的url
    public static final String updateUrl = "updateUrl";
    /**
     * updateUrl, exitTime and isForceUpdate are independent keys with no link between them in this
     * class.
     */
    public static final String exitTime = "exitTime";
    public static final String isForceUpdate = "isForceUpdate";//是否需要强制更新

    public static final String sign = "sign";//缴费app生成的sign值
    /**
     * signType's stored key is the lower-case "signtype".
     */
    public static final String signType = "signtype";//生成sign的类型
    //就诊记录使用,用来关联用户-体检
    public static final String doctorTitle = "doctorTitle";
    /**
     * The visit_patient_* values use lower-case underscore keys, unlike the RELATIVE_* patient
     * keys above.
     */
    public static final String visitPatientCard = "visit_patient_card";
    public static final String visitPatientName = "visit_patient_name";
    public static final String visitPatientPhone = "visit_patient_phone";
    public static final String visitPatientCardId = "visit_patient_card_id";
    public static final String patientRecordSum = "patientrecordsum";

    //就诊记录使用,用来关联用户-
    public static final String searchDeptText = "search_dept_txt";
    /**
     * Search text keys mix two styles, underscore values such as "search_dept_txt" and camel-case
     * values such as "searchExpectNameText".
     */
    public static final String doctorSex = "doctor_sex";
    public static final String searchHosText = "search_hos_txt";
    public static final String searchExpectNameText = "searchExpectNameText";
    public static final String searchPhysicalExaminationNameText = "searchPhysicalExaminationNameText";
    public static final String yuyueNotice = "yuyueNotice";//预约提示

    public static final String ifSpeedDial = "ifSpeedDial";//是否有极速拨号功能
    public static final String ifHosInfo = "ifHosInfo";//用于判断极速拨号中是否有医院信息
    //自助缴费字段
    public static final String settlementVisitNo = "settlementVisitNo";
    /**
     * settlementVisitNo, settlementAppointmentNumber and settlementResDate are not cleared by
     * clearLoginInfo.
     */
    public static final String settlementAppointmentNumber = "settlementAppointmentNumber";
    public static final String settlementResDate = "settlementResDate";
    //自助缴费
    public static final String settlementTransactNo = "settlementTransactNo";
    //自助核酸报告和报告查看
    public static final String settlementHosPatientId = "settlementHosPatientId";
    /**
     * Cleared by clearLoginInfo together with settlementHosName.
     */
    public static final String settlementHosId = "settlementHosId";
    public static final String settlementPlatOrderId = "settlementPlatOrderId";
    /**
     * payMode is stored under "PAY_MODE".
     */
    public static final String payMode = "PAY_MODE";

    public static final String listHomePage = "listHomePage";

    public static final String hospitalTabDis = "HOSPITAL_TAB_DIS";//用来判断是医院显示还是区域显示

    //---------------小程序
    public static final String ifMediShow = "IF_MEDI_SHOW";//判断按钮显示
    /**
     * ifMediShow, clinicMode, ifRealCost and ifMediCardShow are separate configuration entries.
     */
    public static final String clinicMode = "CLINIC_MODE";//判断门诊缴费和医嘱按钮是否需要区分平台类型 WX-微信 ALL-全部 APP-APP
    public static final String ifRealCost = "IF_REAL_COST";
    //--根据这个字段显示医嘱单和预约缴费
    public static final String ifMediCardShow = "IF_MEDI_CARD_SHOW";

    /**
     * The name key and the code key are stored independently, so callers must write both for them
     * to stay consistent.
     */
    public static final String queryInhospitalIdName = "QUERY_INHOSPITAL_ID_NAME";//查询住院病历id标识名：如，bedCode
    public static final String queryInhospitalIdCode = "QUERY_INHOSPITAL_ID_CODE";//查询住院病历id标识code：如，bedCode

    //---------------平台维护提醒内容
    public static final String clinicQrNotice = "CLINIC_QR_NOTICE";
    //---------------预约挂号改版-需要配置
    public static final String cancelTimePerDay = "CANCEL_TIME_PER_DAY";
    /**
     * These configuration keys are not cleared by any method in this class.
     */
    public static final String ifBackOrderType = "IF_BACK_ORDER_TYPE";
    public static final String registerAmountDispContent = "REGISTER_AMOUNT_DISP_CONTENT";
    public static final String needToPayOrders = "NEED_TO_PAY_ORDERS";
    public static final String ifOnlineBack = "IF_ONLINE_BACK";
    public static final String ifShowClinicAge = "IF_SHOW_CLINIC_AGE";//根据平台配置判断是否需要隐藏年龄
    //---------------预约挂号改版
    public static final String backOrderDeadline = "BACK_ORDER_DEADLINE";
    public static final String ifShowCalendars = "IF_SHOW_CALENDARS";
    public static final String hosReservationType3 = "HOS_RESERVATION_TYPE_3";
    public static final String physicalNotice = "PHYSICAL_NOTICE";
    public static final String noticeContent = "NOTICE_CONTENT";

    public static final String followUpQuestionType = "FOLLOW_UP_QUESTION_TYPE";
    public static final String followUpIfShowTransactNo = "FOLLOW_UP_IF_SHOW_TRANSACTNO";
    public static final String ifMessagePushOpen = "IF_MESSAGE_PUSH_OPEN";//是否开启信息推送

    public static final String ifShowClinicCancel = "IF_SHOW_CLINIC_CANCEL";
    //---------------预约挂号改版主页css改版
    public static final String ifOpenHealth = "IF_OPEN_HEALTH";
    /**
     * Feature switches such as ifCollect are independent entries with their own upper-case keys.
     */
    public static final String ifCollect = "IF_COLLECT";//是否有收藏功能
    public static final String ifLeaveCommentsOpen = "IF_LEAVE_COMMENTS_OPEN";
    public static final String ifSatisfactoryAssessOpen = "IF_SATISFACTORIFY_ASSESS_OPEN";
    public static final String isAreaHos = "IS_AREA_HOS";
    public static final String ifShowInvitation = "IF_SHOW_INVITATION";
    public static final String docIntroUrl = "DOC_INTRO_URL";//医生名片使用
    public static final String companyPhone = "CONPANY_PHONE";
    public static final String hospitalPhone = "HOSPITAL_PHONE";
    public static final String clinicTrainUrl = "CLINIC_TRAIN_URL";
    public static final String newsCenterUrl = "NEWS_CENTER_URL";//新闻中心
    //---------------门诊诊疗卡诊疗卡名片
    public static final String hosCardIdCardShow = "HOS_CARD_IDCARD_SHOW";
    /**
     * The HOS_CARD_* keys form one group of upper-case keys, each a separate entry.
     */
    public static final String hosCardCheckNumShow = "HOS_CARD_CHECKNUM_SHOW";
    public static final String hosCardTitleTips = "HOS_CARD_TITLE_TIPS";
    public static final String hosCardCardShow = "HOS_CARD_CARD_SHOW";
    public static final String hosCardDateShow = "HOS_CARD_DATE_SHOW";
    public static final String hosCardNameEdit = "HOS_CARD_NAME_EDIT";
    public static final String hosCardIdCardEdit = "HOS_CARD_IDCARD_EDIT";
    public static final String hosCardTipsShow = "HOS_CARD_TIPS_SHOW";
    public static final String hosCardDaysNum = "HOS_CARD_DAYS_NUM";

    public static final String ifShowGhNumber = "IF_SHOW_GH_NUMBER";//是否显示诊疗卡号
    public static final String ifShowQueuing = "IF_SHOW_QUEUING";//是否显示叫号
    public static final String queueType = "QUEUE_TYPE";//叫号类型
    public static final String ifShowExaming = "IF_SHOW_EXAMING";//是否显示正在检查
    public static final String hosPayor = "HOS_PAYOR";
    public static final String hosCheckCardType = "HOS_CHECK_CARD_TYPE";
    public static final String reportCardName = "REPORT_CARD_NAME";
    /**
     * timeout is stored under the lower-case "timeout".
     */
    public static final String timeout = "timeout";

    //------------医院平台推送消息intent数据--------
    public static final String checkOuted = "CHECK_OUTED";
    /**
     * checkOuted and hasShowZljyReportNotice are upper-case keys outside the clear* methods.
     */
    public static final String hasShowZljyReportNotice = "HAS_SHOW_ZLJY_REPORT_NOTICE";
    //-------------互联网复诊视频问诊部分----
    public static final String videoIfNeedPay = "VIDEO_IF_NEED_PAY";//互联网复诊视频问诊部分是否需要开关
    /**
     * The video consultation keys here are independent entries.
     */
    public static final String orderValidTime = "ORDER_VALID_TIME";//视频通话等待时间，超过这个时间自动挂断
    public static final String ifShowRelated = "IF_SHOW_RELATED";//用这个字段判断预约挂号界面是否显示3个检索，加载中 不需要显示
    public static final String ifHosShow = "IF_HOS_SHOW";
    public static final String barcodeType = "BARCODE_TYPE";//就诊人二维码类型
    public static final String allClinicBarcodeType = "ALL_CLINIC_BARCODE_TYPE";//代表所有的二维码类型
    public static final String medicalReminderType = "MEDICAL_REMINDER_TYPE";
    public static final String clinicBarcodeType = "CLINIC_BARCODE_TYPE";//就诊人二维码类型
    public static final String firstClinicBarcodeTip = "FIRST_CLINIC_BARCODE_TIP";
    public static final String ifHistoryPaymentShow = "IF_HISTORY_PAYMENT_SHOW";//用于判断是否需要展示往期记录
    public static final String whereFrom = "whereFrom";
    public static final String ifMedicareSms = "IF_MEDICARE_SMS";//门诊移动医保提醒是否显示短信提示功能
    public static final String medicareMode = "MEDICARE_MODE";//medicareMode 1:线下移动医保模式    2:移动医保链接模式
    public static final String ifShowDoctorCard = "IF_SHOW_DOCTOR_CARD";//医生名片是否显示 yes显示 no不显示

    public static final String hospitalGuideType = "HOSPITAL_GUIDE_TYPE";//医院导诊类型
    /**
     * outpatientReportDistance is a separate entry from the report keys above.
     */
    public static final String outpatientReportDistance = "OUTPATIENT_REPORT_DISTANCE";//单位是米，存储取报告距离范围
    public static final String hosCardBarcodeType = "HOS_CARD_BARCODE_TYPE";//诊金显示条码
    public static final String ifClinicPartPay = "IF_CLINIC_PART_PAY";//院内缴费是否需要区分全部缴费和部分缴费

    public static final String ifShowInhospitalCalendar = "IF_SHOW_INHOSPITAL_CALENDAR";//账单是否需要显示日历筛选
    public static final String ifCheckRelatedReport = "IF_CHECK_RELATED_REPORT";//检验检查是否带出报告
    public static final String reservationInterContent = "RESERVATION_INTER_CONTENT";//预约连接打开内容：外链，简单页面
    /**
     * cardLimitNum is read and written like any other key; nothing in this class enforces the
     * limit.
     */
    public static final String cardLimitNum = "CARD_LIMIT_NUM";//就诊卡限制绑定数量

    public static final String ifEleCardPay = "IF_ELE_CARD_PAY";//电子卡是否支持支付
    public static final String chargeMinLimitMoney = "CHARGE_MIN_LIMIT_MONEY";//电子卡充值限额
    /**
     * clearLoginInfo uses this as a prefix with the current date appended, not as a whole key, so
     * the entry stored under "inhos_num" itself is not cleared there.
     */
    public static final String inhosNum = "inhos_num";
    public static final String checkOutBuildingType = "CHECK_OUT_BUILDING_TYPE";// 出闸门楼类型
    public static final String checkOutBuildingString = "CHECK_OUT_BUILDING_STRING";// 出闸门楼String


    /**
     * xy3ProblemFirstIn is stored under an upper-case key.
     */
    public static final String xy3ProblemFirstIn = "XY3_PROBLEM_FIRST_IN";


    public static final String connTime = "connTime";
    /**
     * connTime and isHttps are plain keys with their own names as values.
     */
    public static final String isHttps = "isHttps";
    //---------------Key----------------47-----登陆成功----------------------
    public static final String isLogin = "isLogin";//判断是否登录成功
    /**
     * isFirstLogin and isFirst are not cleared by clearLoginInfo, while the isLogin key declared
     * just above them is.
     */
    public static final String isFirstLogin = "isFirstLogin";//判断是否第一次登录
    public static final String isFirst = "isFirst";//判断是否第一次进入
    //立即叫号设置第一次刷新
    public static final String isFirstRefreshCallNum = "ISFIRST_REFRESH_CALL_NUM";
    /**
     * Cleared by clearLoginInfo along with isLogin.
     */
    public static final String autologin = "autologin";
    /**
     * signLoginSuccess's stored key is "signLoginSucess", which differs from the field name, so a
     * reader must use this constant rather than the field name.
     */
    public static final String signLoginSuccess = "signLoginSucess";


}
