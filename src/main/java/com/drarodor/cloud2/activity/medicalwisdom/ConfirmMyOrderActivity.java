/*
 * Confirms a hospital registration or appointment built mostly from values kept in PrefsHelper,
 * then submits it and opens the order detail screen. Loading runs as a chain:
 * queryHospitalSettings fetches the notice, its response in orderCallback calls loadVisitCards,
 * and that response picks a default card and calls refreshOrderInfo, which fills the title, time,
 * fee, patient, card and hospital rows. Pressing submit goes through the card rule, an optional
 * pre-check questionnaire and a confirm dialog before confirmRegistration. For a day registration
 * in the archive-query system, confirmRegistration first looks up the patient archive, and only
 * then calls submitOrder. Answers from child screens come back through onActivityResult request
 * codes and update shared fields such as visitCard, useVisitCard, patientId and orderId.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.RelativePersonBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.personalcenter.RelativePersonActivity;
import com.drarodor.cloud2.activity.personalcenter.VisitCardListActivity;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.Constants.CardRequirement;
import com.drarodor.cloud2.common.Constants.PayorType;
import com.drarodor.cloud2.common.Constants.RegisterType;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.common.TimeFormatUtils;
import com.drarodor.cloud2.medcard.EleCardLauncher;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.WebViewUtils;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmMyOrderActivity extends BaseActivity implements OnClickListener {
    /**
     * Request codes are handed to the requester and passed back to the callback so one handler can
     * tell responses apart. ACTION_QUERY_PATIENT is answered through patientQueryCallback, and the
     * other codes used here through orderCallback.
     */
    private static final int ACTION_SUBMIT_ORDER = 0x0001;// 提交挂号或预约
    private static final int ACTION_LOAD_NOTICE = 0x0002;
    private static final int ACTION_LOAD_VISIT_CARDS = 0x0003;// 获取就诊卡列表
    private static final int ACTION_REFRESH_VISIT_CARD = 0x0004;// 刷新就诊卡
    private static final int ACTION_LOAD_PRE_CHECK = 0x0005; // 获取预检分诊列表
    private static final int ACTION_SUBMIT_PRE_CHECK = 0x0006; // 提交预检分诊登记
    private static final int ACTION_QUERY_PATIENT = 0x0007;// 查询就诊卡病人信息。

    private TextView departmentLabel;
    private TextView doctorLabel;
    private TextView dateLabel;
    private TextView clinicTypeLabel;

    private TextView departmentText;
    private TextView doctorText;
    private TextView clinicTypeText;
    private TextView dateText;
    private TextView patientNameText;
    private TextView idCardText;
    private TextView phoneText;
    private TextView visitCardText;
    private TextView feeText;
    private TextView hospitalText;
    private TextView feeDisplayText;
    private WebView noticeWebView;
    private Button submitButton;
    private ImageView backImage;
    private TextView orderNumberText;
    private LinearLayout orderNumberLayout;
    private LinearLayout visitCardLayout;
    private LinearLayout warmLayout;
    private TextView warmText;
    private LinearLayout hospitalLayout;
    /**
     * Set only in showTimeSlot when the day-parting flag is "0". submitOrder reads it to choose
     * appointmentNumber: "2" sends numberId, and "3" sends timePoint or falls back to numberId.
     */
    private String timeSharingType;// 方式3，需要显示时间段
    private String endTime;// 开始或结束时间
    private String startTime;
    /**
     * numberId, timeDesc and timePoint, like startTime and endTime, are read from the launching
     * intent in refreshOrderInfo, not in onCreate.
     */
    private String numberId;
    /**
     * Holds the new order's id after a successful submit, or the id of the pending unpaid order
     * when the server answers code "2". payOrderClickListener forwards it to the detail screen.
     */
    private String orderId;
    private String timeDesc;// 具体某一个时间点
    private String timePoint;
    private String hosId;
    /**
     * Recomputed on each refreshOrderInfo as regFee plus fee from prefs, shown in feeDisplayText
     * and sent to the server as a string.
     */
    private double registerFee = 0;
    /**
     * Read once, when the activity instance is created, from the "sign" pref. Title, time display,
     * confirm text and request fields all branch on it by comparing it with RegisterType codes.
     */
    private String registrationType = PrefsHelper.getString("sign", null);// 挂号类型
    private boolean registrationTypeFlag = false;
    /**
     * When it equals "0", refreshOrderInfo shows the hospital row; any other value or an empty
     * value hides it.
     */
    private String areaHosFlag; // 0:分院
    /**
     * Filled from the card-list responses or from the card picker's result, and may stay null.
     * submitOrder dereferences it whenever a card is in use or required, so those paths depend on
     * a card having been chosen.
     */
    private VisitCardBean visitCard; // 选择的就诊卡
    /**
     * Comes from the per-hospital HOS_MUST_CARD setting and is forced to MUST in the pre-check
     * system. MUST shows the card row and blocks submit while the card label is empty. MAYBE asks
     * the user through showVisitCardDialog.
     */
    private String visitCardRequirement;// 就诊卡是否显示的标识
    /**
     * Set by the two buttons of showVisitCardDialog. Together with a MUST requirement, it decides
     * whether submitOrder sends the card type and number or empty strings.
     */
    private boolean useVisitCard = false; // 是否使用就诊卡

    private RelativeLayout choosePersonLayout;
    private TextView changePersonText;
    /**
     * Starts from the stored patientId and is replaced by the archive lookup in
     * patientQueryCallback. submitOrder sends it only for a day registration in the archive-query
     * system.
     */
    private String patientId;// 查询建档信息后返回的患者id

    /**
     * A single loading dialog is shared by every request. The notice request shows it, and it
     * stays open until the visit-card response dismisses it.
     */
    private final LoadingHelper loadingDialog = new LoadingHelper();
    /**
     * Used for the submit and person-info requests. Cancelling the loading dialog cancels the
     * request held by this object.
     */
    protected ApiRequester requestManager = new ApiRequester();

    /**
     * Handles every response except the archive lookup and branches on requestCode. Most branches
     * read "code": "0" means success, "501" calls getCaptcha, and other codes show messageOut or a
     * network-retry text.
     */
    private final ResponseHandler.RequestCallback orderCallback = new ResponseHandler.RequestCallback() {

        @Override
        public void onResponse(String responseText, int requestCode) {
            // parseObject can yield null. The submit, notice, pre-check submit and pre-check list
            // branches check for that before reading fields.
            JSONObject jsonObj = JsonUtils.parseObject(responseText);
            if (requestCode == ACTION_SUBMIT_ORDER) {
                if (null != jsonObj) {
                    String status = JsonUtils.getString(jsonObj, "code");
                    // On success the "extend" pref is cleared, so the next submit sends an empty
                    // extend value, and the numNo is saved as resNumber.
                    if ("0".equals(status)) {
                        PrefsHelper.putString("extend", "");
                        StatService.onEvent(ConfirmMyOrderActivity.this, "confirmOrderSuccess", "挂号成功", 1);
                        JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                        if (null != data) {
                            orderId = JsonUtils.getString(data, "orderId");
                            String numNo = JsonUtils.getString(data, "numNo");
                            String takeCode = JsonUtils.getString(data, "takeCode");
                            String hosReturn = JsonUtils.getString(data, "hosReturn");
                            PrefsHelper.putString("resNumber", numNo);
                            // Counts successful records in prefs. A missing key reads as 0 and is
                            // stored as 1, and a stored 3 becomes 4.
                            int patientrecordsum = 1 + PrefsHelper.getInt("patientrecordsum", 0);
                            PrefsHelper.putInt("patientrecordsum", patientrecordsum);

                            // Opens the detail screen with request code 22. Its results 1 and 9
                            // are passed up in onActivityResult, which then closes this screen.
                            Intent intent = new Intent(ConfirmMyOrderActivity.this, RegistrationDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("flag", "1");
                            intent.putExtra("takeCode", takeCode);
                            intent.putExtra("hosId", PrefsHelper.getString("hosId", ""));
                            intent.putExtra("showKfzWindow", true);
                            if (StringUtils.isNotEmpty(hosReturn)) {
                                intent.putExtra("hosReturn", hosReturn);
                            }
                            // 保存预检分诊登记信息
                            if (isConsultationRequired()) {
                                String answers = PrefsHelper.getString("XY3_FARA_QUESTION_ANSER", "");
                                submitPreCheck(answers);
                            }
                            ConfirmMyOrderActivity.this.startActivityForResult(intent, 22);
                        }

                    } else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
                        StatService.onEvent(ConfirmMyOrderActivity.this, "confirmOrderFail", "挂号失败", 1);
                        getCaptcha();
                    } else if (JsonUtils.getString(jsonObj, "code").equals("2")) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                        if (null != data) {
                            orderId = JsonUtils.getString(data, "unPayforExist");
                        }
                        // The server's messageOut from data is preferred, and a fixed
                        // waiting-for-payment text is used when it is empty. The dialog cannot be
                        // cancelled, so OK is the only way out.
                        String messageTem = JsonUtils.getString(data, "messageOut");
                        if (StringUtils.isEmpty(messageTem)) {
                            messageTem = "您尚有一笔预约单等待支付";
                        }
                        new AlertDialogBuilder(ConfirmMyOrderActivity.this).builder()
                                .setTitle(PrefsHelper.getString("app_name", "")).setMessage(messageTem)
                                .setPositiveButton("确定", payOrderClickListener).setCancelable(false).show();
                    } else {
                        StatService.onEvent(ConfirmMyOrderActivity.this, "confirmOrderFail", "挂号失败", 1);
                        String messageTem = JsonUtils.getString(jsonObj, "messageOut");
                        if (StringUtils.isNotEmpty(messageTem)) {
                            alertMyDialog(messageTem);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
                // Runs for every submit response, including an unparseable one, so the "正在提交中..."
                // dialog always closes.
                loadingDialog.dismiss();

            } else if (requestCode == ACTION_LOAD_VISIT_CARDS) {
                // Every card is scanned without a break, and a card with defaultFlag "1" is taken
                // when its hosId matches this hospital or is empty. The last match wins. For
                // example, default cards [this hospital, no hospital] end with the second one
                // chosen. If nothing matches, visitCard keeps its earlier value.
                if (TextUtils.equals("0", JsonUtils.getString(jsonObj, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                    if (null != data) {
                        JSONArray cardList = JsonUtils.getJSONArray(data, "cardList");
                        if (cardList != null && cardList.length() > 0) {
                            for (int i = 0; i < cardList.length(); i++) {
                                try {
                                    JSONObject json = cardList.getJSONObject(i);
                                    String flag = JsonUtils.getString(json, "defaultFlag");
                                    String hosId = JsonUtils.getString(json, "hosId");

                                    if (null != flag && flag.equals("1")) {
                                        if (!TextUtils.isEmpty(hosId)) {
                                            if (hosId.equals(ConfirmMyOrderActivity.this.hosId)) {
                                                visitCard = new VisitCardBean(json);
                                            }
                                        } else {
                                            visitCard = new VisitCardBean(json);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
                    getCaptcha();
                } else {
                    String messageTem = JsonUtils.getString(jsonObj, "messageOut");
                    if (StringUtils.isNotEmpty(messageTem)) {
                        alertMyDialog(messageTem);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
                // Runs whatever code came back, so the page is still filled after a failed card
                // load. It also closes the loading dialog that the notice request opened.
                refreshOrderInfo();
                loadingDialog.dismiss();

            } else if (requestCode == ACTION_REFRESH_VISIT_CARD) {
                // Picks the default card for the patient just switched to. Unlike the initial
                // load, it stops at the first default card whose hosId is empty or matches. For
                // example, [default for another hospital, default for this hospital, default with
                // no hospital] stops at the second card.
                if (TextUtils.equals("0", JsonUtils.getString(jsonObj, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                    if (null != data) {
                        JSONArray cardList = JsonUtils.getJSONArray(data, "cardList");
                        if (cardList != null && cardList.length() > 0) {
                            for (int i = 0; i < cardList.length(); i++) {
                                JSONObject json = JsonUtils.getJSONObjectAt(cardList, i);
                                if (null == json) {
                                    continue;
                                }
                                String flag = JsonUtils.getString(json, "defaultFlag");
                                String hosId = JsonUtils.getString(json, "hosId"); // 就诊卡所绑定的医院ID

                                if ((null != flag) && flag.equals("1")) {

                                    if (!TextUtils.isEmpty(hosId)) {
                                        if (hosId.equals(ConfirmMyOrderActivity.this.hosId)) {
                                            visitCard = new VisitCardBean(json);
                                        } else {
                                            // A default card bound to a different hospital is
                                            // skipped, and the scan goes on to the next card.
                                            continue;
                                        }
                                    } else {
                                        visitCard = new VisitCardBean(json);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Only an empty or missing list clears the card. A list with no
                            // matching default card leaves the previously chosen card in place.
                            visitCard = null;
                        }
                    }
                } else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
                    getCaptcha();
                } else {
                    String messageTem = JsonUtils.getString(jsonObj, "messageOut");
                    alertMyDialog(messageTem);
                }
                // Only the card label is refreshed here. loadPersonInfo shows no loading dialog,
                // so there is none to dismiss.
                updateVisitCardText();
            } else if (requestCode == ACTION_LOAD_NOTICE) {
                if (jsonObj != null) {
                    if (TextUtils.equals("0", JsonUtils.getString(jsonObj, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                        if (null != data) {
                            String result = JsonUtils.getString(data, "content");
                            if (StringUtils.isNotEmpty(result)) {
                                PrefsHelper.putString("yuyueNotice", result);

                                WebSettings settings = noticeWebView.getSettings();
                                WebViewUtils.configure(noticeWebView);
                                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                if (StringUtils.isNotEmpty(result.trim())) {

                                    // A null base URL and null history URL mean the markup is
                                    // rendered as-is from the string.
                                    noticeWebView.loadDataWithBaseURL(null, result.trim(), "text/html", "utf-8", null);
                                }
                            }
                        }
                    } else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
                        getCaptcha();
                    }
                }
                // 获取就诊卡
                loadVisitCards();
            } else if (requestCode == ACTION_SUBMIT_PRE_CHECK) {
                // 保存预检分诊登记，结果不用处理
                if (jsonObj != null && !TextUtils.equals("0", JsonUtils.getString(jsonObj, "code"))) {
                    if (JsonUtils.getString(jsonObj, "code").equals("501")) {
                        getCaptcha();
                    }
                }
            } else if (requestCode == ACTION_LOAD_PRE_CHECK) {
                // 查询预检分诊列表
                if (jsonObj != null) {
                    if (TextUtils.equals("0", JsonUtils.getString(jsonObj, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                        if (data != null) {
                            String questions = JsonUtils.getString(data, "content");
                            showPreCheckDialog(questions);
                        }
                    } else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
                        getCaptcha();
                    }
                }

                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Binds the views and starts the notice request, which in turn starts the card load. Labels
     * that depend on the system type are set at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_orderinfo);

        // 处理标签 科室、挂号医生、日期、时间、号别
        departmentLabel = (TextView) findViewById(R.id.ed_department_text);
        doctorLabel = (TextView) findViewById(R.id.registration_doctor_title_text);
        dateLabel = (TextView) findViewById(R.id.et_silk_date_text);
        clinicTypeLabel = (TextView) findViewById(R.id.et_clinic_type_text);
        // 处理标签end

        feeText = (TextView) findViewById(R.id.tv_register_fee_str);
        hospitalText = (TextView) findViewById(R.id.et_hos);
        phoneText = (TextView) findViewById(R.id.et_patientPhone);
        visitCardLayout = (LinearLayout) findViewById(R.id.visiting_card_lay);
        hospitalLayout = (LinearLayout) findViewById(R.id.order_hospital);
        visitCardText = (TextView) findViewById(R.id.yuyue_visiting_card);

        patientNameText = (TextView) findViewById(R.id.et_silk_person);
        idCardText = (TextView) findViewById(R.id.et_idcard);
        departmentText = (TextView) findViewById(R.id.et_department);
        doctorText = (TextView) findViewById(R.id.et_doctor);
        dateText = (TextView) findViewById(R.id.et_silk_date);
        feeDisplayText = (TextView) findViewById(R.id.et_silk_fee);

        noticeWebView = (WebView) findViewById(R.id.notice_info);
        submitButton = (Button) findViewById(R.id.submit_btn);
        clinicTypeText = (TextView) findViewById(R.id.et_clinic_type);
        warmLayout = (LinearLayout) findViewById(R.id.ll_warm);
        warmText = (TextView) findViewById(R.id.et_warm);

        orderNumberText = (TextView) findViewById(R.id.order_number);
        orderNumberLayout = (LinearLayout) findViewById(R.id.lay_number);
        // 添加显示所预约医院名称
        hospitalText.setText(PrefsHelper.getString("hosAliasName", ""));
        visitCardLayout.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        backButton.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.img_backindex);

        // The home icon is made visible and leads back through goBack, while the title back button
        // simply finishes this screen.
        setViewVisiableBySynchronization(backImage);
        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        queryHospitalSettings(); // 查询预约须知

        submitButton.setOnClickListener(this);
        // This field is compared against card hosIds and used as the key for per-hospital
        // settings. queryHospitalSettings reads the same pref itself.
        hosId = PrefsHelper.getString("hosId", "");

        choosePersonLayout = (RelativeLayout) findViewById(R.id.ll_choose_person);
        changePersonText = (TextView) findViewById(R.id.tv_change_person);
        patientId = PrefsHelper.getString("patientId", "");
        EleCardLauncher.saveRegisterFlag("1");

        // The per-hospital IF_SHOW_RELATED value "0" makes the patient row clickable to change the
        // patient and shows its hint. Otherwise the row gets no click listener at all.
        String ifShowRelated = PrefsHelper.getStringForKey("IF_SHOW_RELATED", PrefsHelper.getString("hosId", ""), "");
        if (StringUtils.isNotEmpty(ifShowRelated) && ("0".equals(ifShowRelated))) {
            choosePersonLayout.setOnClickListener(this);
            setViewVisiableBySynchronization(changePersonText);
        } else {
            setViewGoneBySynchronization(changePersonText);

        }

        // Sets labels for the confirm-style system first, then the archive-query adjustments.
        // refreshOrderInfo later sets the title and button text again.
        updateReservationLabels();
        updateDayRegistrationView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs after the visit-card response. It decides the title and button text, reads the slot
     * details from the intent and fills every row. For example, a DAY_REGISTRATION in the
     * archive-query system whose hospital charges fees ends in the last branch with "挂号信息" and
     * "立即挂号".
     */
    private void refreshOrderInfo() {
        // 提交预约与取消预约按钮显示状态切换
        registerFee = 0;

        String hosPayor = PrefsHelper.getStringForKey("HOS_PAYOR", PrefsHelper.getString("hosId", ""), "");
        // The appointment wording is used when the hospital does not charge (HOS_PAYOR equals NO)
        // or the type is APPOINMENT. Even then, the archive-query day registration keeps the
        // registration wording.
        if ((StringUtils.isNotEmpty(hosPayor) && hosPayor.equals(PayorType.NO.getCode()))
                || (StringUtils.isNotEmpty(registrationType) && registrationType.equals(RegisterType.APPOINMENT.getCode()))) {
            // 医院不缴费的 或为预约界面点过来的
            if (ServerConfig.isConfirmStyleSystem()) {
                setTitle("预约确认");
                submitButton.setText("确认预约");
            } else if (ServerConfig.isArchiveQuerySystem() && RegisterType.DAY_REGISTRATION.getCode().equals(registrationType)) {
                setTitle("挂号信息");
                submitButton.setText("立即挂号");
            } else {
                setTitle("预约信息");
                submitButton.setText("立即预约");
            }
        } else if ((ServerConfig.isAppointmentTypeSystem() || ServerConfig.isConsultationRecordSystem()) && StringUtils.isNotEmpty(registrationType)
                && registrationType.equals(RegisterType.APPOINMENT_REGISTRATION.getCode())) {
            setTitle("预约信息");
            submitButton.setText("立即预约");
        } else {
            if (ServerConfig.isArchiveQuerySystem() && RegisterType.DAY_REGISTRATION.getCode().equals(registrationType)) {
                setTitle("挂号信息");
                submitButton.setText("立即挂号");
            } else if (ServerConfig.isConfirmStyleSystem()) {
                setTitle("挂号确认");
                submitButton.setText("确认挂号");
            } else {
                setTitle("挂号信息");
                submitButton.setText("立即挂号");
            }

        }

        // 显示就诊卡
        updateVisitCardText();
        // 显示就诊卡end

        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        numberId = getIntent().getStringExtra("numberId");
        timeDesc = getIntent().getStringExtra("timeDesc");
        timePoint = getIntent().getStringExtra("timePoint");
        String registerAmountText = PrefsHelper.getStringForKey("REGISTER_AMOUNT_DISP_CONTENT", hosId, "");
        if (StringUtils.isNotEmpty(registerAmountText)) {
            feeText.setText(registerAmountText);
        } else {
            feeText.setText("挂号金额");
        }

        // 对时间中的上下午进行区分
        if (StringUtils.isNotEmpty(registrationType)) {

            if (registrationType.equals(RegisterType.APPOINMENT_REGISTRATION.getCode())) {// 预约挂号

                String dayPartingFlag = null;
                if (ServerConfig.isConfirmStyleSystem()) {
                    dayPartingFlag = PrefsHelper.getStringForKey("DAY_PARTING_APPIONTMENT", hosId, "");
                } else {
                    dayPartingFlag = PrefsHelper.getStringForKey("DAY_PARTING_N_REGISTER", hosId, "");
                }
                showTimeSlot(dayPartingFlag);

            } else if (registrationType.equals(RegisterType.DAY_REGISTRATION.getCode())
                    || registrationType.equals(RegisterType.ELASTIC_CLINIC.getCode())) {// 当日挂号
                showTimeSlot(PrefsHelper.getStringForKey("DAY_PARTING_TODAY_REG", hosId, ""));
            } else if (registrationType.equals(RegisterType.REALTIME_REGISTRATION.getCode())) {// 实时挂号

                showTimeSlot(PrefsHelper.getStringForKey("DAY_PARTING_REAL_TIME_REG", hosId, ""));
            } else if (registrationType.equals(RegisterType.APPOINMENT.getCode())) {// 预约挂号

                showTimeSlot(PrefsHelper.getStringForKey("DAY_PARTING_N_REGISTER", hosId, ""));
            }

        }
        // 对时间中的上下午进行区分

        if (isLogin()) {
            idCardText.setText(PrefsHelper.getString("idcard", ""));
            phoneText.setText(PrefsHelper.getString("phoneNumber", ""));
            patientNameText.setText(PrefsHelper.getString("name", ""));
            RelativePersonBean personBean = new RelativePersonBean();
            personBean.setIdCard(PrefsHelper.getString("idcard", ""));
            personBean.setPatienId(PrefsHelper.getString("patientId", ""));
            personBean.setTruename(PrefsHelper.getString("name", ""));
            personBean.setPhone(PrefsHelper.getString("phoneNumber", ""));
            personBean.setRelationship("1");
            EleCardLauncher.saveRelativePerson(personBean);
        }

        departmentText.setText(PrefsHelper.getString("departName", null));
        doctorText.setText(PrefsHelper.getString("doctorname", null));
        String regFee = PrefsHelper.getString("regFee", null);
        String fee = PrefsHelper.getString("fee", "");
        // The total is the base fee plus the extra fee. For example, regFee "5" and fee "2.5" give
        // 7.5, shown as "7.5 ". Missing values count as 0.
        if (StringUtils.isNotEmpty(regFee)) {
            registerFee = Double.parseDouble(regFee);
        }
        if (StringUtils.isNotEmpty(fee.trim())) {
            registerFee = registerFee + Double.parseDouble(fee);
        }
        feeDisplayText.setText(registerFee + " ");

        // The confirm-style system shows the scheme id with the category in full-width brackets,
        // so "A1" and "专家" become "A1（专家）". Other systems show the category, or "普通门诊" when it is
        // empty.
        if (ServerConfig.isConfirmStyleSystem()) {
            // 将挂号类别加在号别后面
            String num = PrefsHelper.getString("schemeId", "");
            String name = PrefsHelper.getString("categorName", "");
            clinicTypeText.setText(num + "（" + name + "）");
        } else {
            if (StringUtils.isNotEmpty(PrefsHelper.getString("categorName", null))) {
                clinicTypeText.setText(PrefsHelper.getString("categorName", null));
            } else {
                clinicTypeText.setText("普通门诊");
            }
        }

        // relativepsnId is reset to the user's own psnId, so the relative lookup uses the user
        // until another patient is picked in the person screen.
        PrefsHelper.putString("relativepsnId", PrefsHelper.getString("psnId", ""));

        visitCardRequirement = PrefsHelper.getStringForKey("HOS_MUST_CARD", hosId, "");

        // The pre-check system ignores the hospital setting and always requires a card.
        if (ServerConfig.isPreCheckSystem()) {
            // 必须指定就诊卡
            visitCardRequirement = CardRequirement.MUST.getCode();
        }

        if ((visitCardRequirement != null) && visitCardRequirement.equals(CardRequirement.MUST.getCode())) {// 必须指定就诊卡，则展示出来
            visitCardLayout.setVisibility(View.VISIBLE);
        } else {
            visitCardLayout.setVisibility(View.GONE);
        }

        // IS_AREA_HOS is read per hospital; "0" shows the hospital-name row that onCreate filled.
        areaHosFlag = PrefsHelper.getStringForKey("IS_AREA_HOS", hosId, "");
        if (StringUtils.isNotEmpty(areaHosFlag) && areaHosFlag.equals("0")) {
            // 显示院区
            setViewVisiableBySynchronization(hospitalLayout);
        } else {
            setViewGoneBySynchronization(hospitalLayout);
        }

    }

    /**
     * 显示时间段或就诊时间
     *
     * @param dayPartingFlag
     */
    private void showTimeSlot(String dayPartingFlag) {
        // 对时间中的上下午进行区分
        String date = "";
        // resDate is split by position: characters 0-3 are the year, 4-5 the month and 6-7 the
        // day, joined with slashes. The weekday is derived from the same value.
        String idayWeek = PrefsHelper.getString("resDate", null);
        String daysOfWeak = "";
        if (!TextUtils.isEmpty(idayWeek)) {
            daysOfWeak = DateUtils.getWeekDay(idayWeek);
            String dateTem = idayWeek.substring(0, 4) + "/" + idayWeek.substring(4, 6) + "/" + idayWeek.substring(6, 8);
            date = date + dateTem;
        }

        // With flag "0", the hospital's time-sharing type chooses the format. "2" shows the time
        // point, or else start~end, plus the queue-number row. "3" shows start~end. Anything else
        // shows the weekday. For example, type "2" with start "08:00", end "08:30" and no timeDesc
        // gives date, the formatted ampm and "08:00~08:30".
        String time = PrefsHelper.getString("resTimeSign", null);
        if (StringUtils.isNotEmpty(dayPartingFlag) && "0".equals(dayPartingFlag)) {
            // timeSharingType is assigned only on this path. With any other flag it stays unset,
            // and submitOrder then sends no appointmentNumber.
            timeSharingType = PrefsHelper.getStringForKey("HOS_GH_TIME_SHARING_TYPE",
                    PrefsHelper.getString("hosId", ""), null);

            if (StringUtils.isNotEmpty(timeSharingType)) {
                if ("2".equals(timeSharingType)) {
                    if (StringUtils.isNotEmpty(timeDesc)) {
                        dateText.setText(date + "  " + TimeFormatUtils.formatTime(time) + "  " + timeDesc);// 时间选具体点
                    } else if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {
                        dateText.setText(date + "  " + TimeFormatUtils.formatTime(time) + "  " + startTime + "~" + endTime);
                    } else {
                        dateText.setText(date + "  " + TimeFormatUtils.formatTime(time) + "  " + startTime);
                    }
                    orderNumberText.setText(numberId);
                    setViewVisiableBySynchronization(orderNumberLayout);
                } else if ("3".equals(timeSharingType)) {
                    dateText.setText(date + "  " + TimeFormatUtils.formatTime(time) + "  " + startTime + "~" + endTime);
                    setViewGoneBySynchronization(orderNumberLayout);
                } else {
                    dateText.setText(date + "  " + daysOfWeak + "  " + TimeFormatUtils.formatTime(time));
                    setViewGoneBySynchronization(orderNumberLayout);
                }
            } else {// 方式1
                dateText.setText(date + "  " + daysOfWeak + "  " + TimeFormatUtils.formatTime(time));
                setViewGoneBySynchronization(orderNumberLayout);
            }
        } else if (StringUtils.isNotEmpty(dayPartingFlag) && "1".equals(dayPartingFlag)) {
            dateText.setText(date + "  " + daysOfWeak + "  " + TimeFormatUtils.formatTime(time));
            setViewGoneBySynchronization(orderNumberLayout);
        }
        // 对时间中的上下午进行区分
    }

    /**
     * 查询预约须知
     */
    private void queryHospitalSettings() {
        // Starts the load chain of notice, then cards, then refreshOrderInfo. Without a network
        // only a toast is shown, so the chain never starts.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("sysCode", PrefsHelper.getString("sysCode", ""));
            params.put("mapType", "1");
            // This uses the same service code as queryPreCheckOptions; the typeFlag value tells
            // the two queries apart.
            params.put("typeFlag", "4");
            params.put("hosId", PrefsHelper.getString("hosId", ""));
            // The loading dialog shown here is not closed by the notice branch. It stays up until
            // the visit-card response dismisses it.
            loadingDialog.show(this, "正在查询中...", loadingDismissListener);
            apiRequester.request("10040401", params.toString(), PrefsHelper.getString("token", null), orderCallback,
                    ACTION_LOAD_NOTICE);
        } catch (Exception e) {

        }
    }

    /**
     * 获取就诊卡
     */
    private void loadVisitCards() {
        // Loads the user's cards. The response branch chooses the default card for this hospital
        // and then calls refreshOrderInfo, which this early return would skip.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("psnId", PrefsHelper.getString("psnId", ""));
            params.put("sysCode", PrefsHelper.getString("sysCode", null));
            apiRequester.request("100203", params.toString(), PrefsHelper.getString("token", ""), orderCallback, ACTION_LOAD_VISIT_CARDS);
        } catch (JSONException e) {
        }
    }

    /***
     * 上传二次就诊信息
     *
     * @param questionAnswers
     */
    private void submitPreCheck(String questionAnswers) {
        // Uploads the questionnaire answers after a successful order. The chosen card number goes
        // in as patientId, the stored relative id card as idNo, and the visit date is built with
        // hyphens from resDate.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            String idCard = PrefsHelper.getString("RELATIVE_IDCARD", "");

            if (visitCard != null)
                params.put("patientId", visitCard.getCardNum());
            params.put("sysCode", PrefsHelper.getString("sysCode", null));

            params.put("clinicType", PrefsHelper.getString("schemeId", null));

            params.put("idNo", idCard);
            String daysOfWeak = "";
            String idayWeek = PrefsHelper.getString("resDate", null);
            if (!TextUtils.isEmpty(idayWeek)) {
                daysOfWeak = idayWeek.substring(0, 4) + "-" + idayWeek.substring(4, 6) + "-" + idayWeek.substring(6, 8);
            }
            params.put("visitDate", daysOfWeak);
            // The answers must parse as a JSON array. If they do not, for example when the stored
            // answers are empty, the JSONException is caught and nothing is sent.
            JSONArray jsonArray = new JSONArray(questionAnswers);
            if (jsonArray != null) {
                params.put("lists", jsonArray);
            }

            apiRequester.request("101803", params.toString(), PrefsHelper.getString("token", ""), orderCallback, ACTION_SUBMIT_PRE_CHECK);
        } catch (JSONException e) {
        }
    }

    /**
     * 确认挂号
     */
    public void confirmRegistration() {
        // A day registration in the archive-query system first looks up the patient archive by the
        // displayed id card and name, and its callback calls submitOrder. Every other case submits
        // at once. This is called from the confirm dialog, the no-card choice and card-picker
        // result 4.
        if (ServerConfig.isArchiveQuerySystem() && RegisterType.DAY_REGISTRATION.getCode().equals(registrationType)) {
            queryPatientByIdCard(idCardText.getText().toString(), patientNameText.getText().toString());
        } else {
            submitOrder();
        }
    }

    /**
     * 提交挂号
     */
    public void submitOrder() {
        // Builds the full order from prefs, the visible patient fields and the slot fields, then
        // posts it. The result comes back in the ACTION_SUBMIT_ORDER branch.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("sysCode", PrefsHelper.getString("sysCode", null));
            params.put("hosId", PrefsHelper.getString("hosId", null));
            params.put("docId", PrefsHelper.getString("docId", null));
            params.put("deptId", PrefsHelper.getString("deptid", null));
            params.put("psnId", PrefsHelper.getString("psnId", null));

            // In the archive-query system, an appointment registration sends an empty patientId
            // and a day registration sends the archived id. Other types leave the key out.
            if (ServerConfig.isArchiveQuerySystem()) {
                //如果是预约挂号，patientId为空。
                if (RegisterType.APPOINMENT_REGISTRATION.getCode().equals(registrationType)) {
                    params.put("patientId", "");
                } else {
                    if (RegisterType.DAY_REGISTRATION.getCode().equals(registrationType)) {
                        params.put("patientId", patientId);// 建档后的患者id
                    }
                }
            }

            params.put("idCard", idCardText.getText().toString());
            params.put("name", patientNameText.getText().toString());
            // The card's type and number are sent when the user chose to use a card or a card is
            // mandatory. In both cases visitCard is expected to be set; for MUST the submit click
            // checks that the card label is not empty.
            if (useVisitCard || (null != visitCardRequirement && visitCardRequirement.equals(CardRequirement.MUST.getCode()))) {
                params.put("cardType", visitCard.getCardType());
                params.put("cardNumber", visitCard.getCardNum());
            } else {
                params.put("cardType", "");
                params.put("cardNumber", "");
            }
            params.put("phone", phoneText.getText().toString());
            params.put("resDate", PrefsHelper.getString("resDate", null));
            // The raw-range system sends startTime and endTime exactly as received. Otherwise a
            // full range is sent when both ends exist, a single point goes into startTime with an
            // empty endTime, and both are sent empty when nothing is known.
            if (ServerConfig.isRawTimeRangeSystem()) {
                params.put("startTime", startTime);
                params.put("endTime", endTime);
            } else {
                if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {
                    params.put("startTime", startTime);
                    params.put("endTime", endTime);
                } else if (StringUtils.isNotEmpty(timeDesc)) {// 具体的时间点
                    params.put("startTime", timeDesc);
                    params.put("endTime", "");
                } else {
                    params.put("startTime", "");
                    params.put("endTime", "");
                }
            }

            // appointmentNumber depends on timeSharingType: "2" sends numberId, and "3" prefers
            // timePoint and falls back to numberId. Any other value adds no number.
            if (StringUtils.isNotEmpty(timeSharingType)) {

                if ("2".equals(timeSharingType)) {
                    params.put("appointmentNumber", numberId);
                } else if ("3".equals(timeSharingType)) {

                    if (StringUtils.isNotEmpty(timePoint)) {
                        params.put("appointmentNumber", timePoint);
                    } else {
                        params.put("appointmentNumber", numberId);
                    }

                }

            }
            if (RegisterType.ELASTIC_CLINIC.getCode().equals(registrationType)) {// 弹性专家号为非同源号
                params.put("isFlexible", "0");// 0表示弹性专家号（非同源号）
            } else {
                params.put("isFlexible", "1");// 1表示排班专家号（同源号）

            }
            params.put("schId", PrefsHelper.getString("schemeId", null));
            params.put("extend", PrefsHelper.getString("extend", ""));
            params.put("ampm", PrefsHelper.getString("resTimeSign", null));
            params.put("categor", PrefsHelper.getString("categor", null));
            params.put("categorName", PrefsHelper.getString("categorName", null));// 号别
            // Sent as a string, so a fee of 7.5 goes out as "7.5".
            params.put("fee", registerFee + "");
            params.put("source", "2");// 2代表Android
            params.put("hosName", PrefsHelper.getString("hosAliasName", null));
            params.put("deptName", PrefsHelper.getString("departName", null));
            params.put("docName", PrefsHelper.getString("doctorname", null));
            params.put("appImei", PrefsHelper.getString("deviceId", null));
            params.put("resType", registrationType);// 挂号类型
            // 挂号接口需要上传预检分诊登记的recordId
            if (isPreCheckRequired()) {
                params.put("recordId", PrefsHelper.getString("XY3_FARA_QUESTION_ANSER", ""));
            }

            params.put("productCode", "1");
            // Shown just before posting and closed in the submit branch. Cancelling it cancels
            // this requester.
            loadingDialog.show(this, "正在提交中...", loadingDismissListener);
            requestManager.request("100710", params.toString(), PrefsHelper.getString("token", ""), orderCallback, ACTION_SUBMIT_ORDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求就诊人信息
     */
    public void loadPersonInfo(boolean selfFlag) {
        // Reloads the chosen patient's cards after a patient change. selfFlag true sends "0" with
        // the user's psnId, and false sends "1" with relativepsnId. The response runs the card
        // refresh branch and updates only the card label.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("sysCode", PrefsHelper.getString("sysCode", ""));
            // 判断是否是本人
            params.put("selfFlag", selfFlag ? "0" : "1");
            // 如果不是本人，使用就诊人的id
            String key = selfFlag ? "psnId" : "relativepsnId";
            params.put("psnId", PrefsHelper.getString(key, ""));

            requestManager.request("100207", params.toString(), PrefsHelper.getString("token", ""), orderCallback, ACTION_REFRESH_VISIT_CARD);
        } catch (JSONException e) {
            LogUtils.e("获取数据失败" + e.getMessage());
        }
    }

    /**
     * Backing out of the loading dialog cancels requestManager's pending request and closes the
     * dialog.
     */
    private final LoadingHelper.LoadingCallback loadingDismissListener = new LoadingHelper.LoadingCallback() {

        @Override
        public void onCancel() {
            requestManager.cancel();
            loadingDialog.dismiss();

        }
    };

    /**
     * 是否需要预检分诊登记。
     *
     * @return
     */
    private boolean isConsultationRequired() {
        // True only in the pre-check system when the per-hospital REGISTER_CONSULTATION_SHOW is
        // "0". A missing key defaults to "1", so the result is false. When true, the answers are
        // uploaded after a successful order.
        return ServerConfig.isPreCheckSystem()
                && "0".equals(PrefsHelper.getStringForKey("REGISTER_CONSULTATION_SHOW", PrefsHelper
                .getString("hosId", ""), "1"));
    }

    /**
     * 是否需要上传预检分诊登记记录。
     *
     * @return 是否要求上传预检分诊登记记录
     */
    private boolean isPreCheckRequired() {
        // Same per-hospital setting but tied to the consultation-record system. It decides whether
        // submitOrder adds recordId.
        return ServerConfig.isConsultationRecordSystem()
                && "0".equals(PrefsHelper.getStringForKey("REGISTER_CONSULTATION_SHOW", PrefsHelper
                .getString("hosId", ""), "1"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes: 22 is the order detail screen, 88 the questionnaire, 18 a screen whose
        // result 7 closes this one, 6 the order list, 50 the card picker, 53 captcha entry, and 70
        // the patient picker.
        if (requestCode == 22) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == 9) {
                setResult(9);
                finish();
            }
        } else if (requestCode == 88) { // 预检分诊信息登记。
            // A questionnaire result of 100 continues the submit flow with the confirm dialog. Any
            // other result leaves the user here.
            if (resultCode == 100) {
                showConfirmDialog();
            }
        } else if (requestCode == 18) {
            if (resultCode == 7) {
                finish();
            }
        } else if (requestCode == 6) {
            // 从预约单号界面返回
            if (resultCode == 2) {
                // The returned queue details are only stored in prefs; nothing on this screen is
                // redrawn.
                PrefsHelper.putString("numId", intent.getStringExtra("numId"));
                PrefsHelper.putString("resNumber", intent.getStringExtra("resNumber"));
                PrefsHelper.putString("resTime", intent.getStringExtra("resTime"));

            }

        } else if (requestCode == 50) {// 选择就诊卡页面回调
            // RESULT_OK just shows the newly chosen card. Result 4 also submits straight away.
            if (resultCode == RESULT_OK || resultCode == 4) {
                // 回调的时候刷新页面
                visitCard = intent.getParcelableExtra("visitCardBean");
                // Only the label is redrawn. useVisitCard keeps whatever the card dialog set, and
                // for result 4 the chosen card is submitted directly.
                updateVisitCardText();
                if (resultCode == 4) {
                    confirmRegistration();
                }

            }
        } else if (requestCode == 53) {// 输入验证码回调
            if (resultCode == 1) {
                // 验证码输入正确，返回信息列表
                setResult(1);
                finish();
            }
        } else if (requestCode == 70) {
            // 更换就诊人回调
            if (resultCode == RESULT_OK) {
                // Acts only when a non-empty id card comes back that differs from the shown one.
                // The relative's patienId is stored as relativepsnId, and the name and phone rows
                // are refilled.
                Bundle data = intent.getExtras();
                String idCard = data.getString("idcard");
                String origionalIdCard = idCardText.getText().toString();

                if (!TextUtils.isEmpty(idCard)) {
                    if (!idCard.equals(origionalIdCard)) {
                        String name = data.getString("username");
                        String phone = data.getString("phone");
                        PrefsHelper.putString("relativepsnId", (data.getString("patienId"))); //选择就诊人,patientId就诊人id

                        idCardText.setText(idCard);
                        patientNameText.setText(TextUtils.isEmpty(name) ? "" : name);
                        phoneText.setText(TextUtils.isEmpty(phone) ? "" : phone);

                        // selfFlag is true when the picked id card equals the account's own, so
                        // loadPersonInfo uses psnId for the user and relativepsnId for a relative.
                        String myOldIdCard = PrefsHelper.getString("idcard", "");
                        boolean myInfo = !TextUtils.isEmpty(idCard) && idCard.equals(myOldIdCard);
                        // 当更换就诊人时，更新到服务器。
                        loadPersonInfo(myInfo);
                    }
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {

        // For submit the checks run in order. MAYBE asks about a card and hides the card row. MUST
        // with an empty card label prompts and opens the picker. The pre-check system may first
        // load the questionnaire prompt. Otherwise the confirm dialog opens. A MUST card that is
        // already chosen in the pre-check system falls through to the third check.
        switch (v.getId()) {
            case R.id.ll_choose_person:
                // 更换就诊人
                openRelativePersonList();
                break;
            case R.id.submit_btn:
                if (visitCardRequirement != null && visitCardRequirement.equals(CardRequirement.MAYBE.getCode())) {
                    showVisitCardDialog();
                    visitCardLayout.setVisibility(View.GONE);
                } else if ((visitCardRequirement != null) && visitCardRequirement.equals(CardRequirement.MUST.getCode())
                        && TextUtils.isEmpty(visitCardText.getText())) {
                    // 如果必须指定就诊卡，则如果就诊卡为空，提示用户选择
                    DialogUtils.showAlert(this, PrefsHelper.getString("app_name", ""),
                            getString(R.string.info_please_choose_visit_card), "确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Mode 1 opens the card picker, whose RESULT_OK only updates
                                    // the shown card.
                                    openVisitCardList(1);
                                }
                            });
                } else if (ServerConfig.isPreCheckSystem()) {
                    // 是否需要预检分诊登记的配置参数。
                    boolean required = "0".equals(PrefsHelper.getStringForKey("REGISTER_CONSULTATION_SHOW", PrefsHelper
                            .getString("hosId", ""), "1"));
                    if (required) {
                        queryPreCheckOptions();
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    showConfirmDialog();
                }
                break;
            case R.id.iv_backtitle:
                finish();
                break;
            case R.id.visiting_card_lay:
                openVisitCardList(1);
                break;

        }
    }

    /**
     * 说明：获取预检分诊列表
     */
    private void queryPreCheckOptions() {
        // Fetches the pre-check prompt text with typeFlag "36". The ACTION_LOAD_PRE_CHECK branch
        // shows it and closes the loading dialog.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("hosId", PrefsHelper.getString("hosId", ""));
            params.put("psnId", PrefsHelper.getString("psnId", ""));
            params.put("typeFlag", "36");
            loadingDialog.show(this, "正在查询中...", loadingDismissListener);
            apiRequester.request("10040401", params.toString(), PrefsHelper.getString("token", ""), orderCallback,
                    ACTION_LOAD_PRE_CHECK);
        } catch (JSONException e) {

        }
    }

    /**
     * 显示预检分诊确认框。
     *
     * @param text
     */
    private void showPreCheckDialog(String text) {
        // Cancel does nothing and confirm opens the questionnaire. A questionnaire result of 100
        // then brings up the confirm dialog through onActivityResult.
        DialogUtils.showConfirm(this, "门诊预检分诊登记提示", text, "取消", "确定", emptyClickListener, questionnaireClickListener);
    }

    /**
     * A no-op handler that lets the pre-check dialog's cancel button just close it.
     */
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    private final View.OnClickListener questionnaireClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openQuestionnaire();
        }
    };

    /**
     * If the per-hospital NEED_TO_PAY_ORDERS is "1", opens the unpaid order's detail with code 22,
     * which gets the same result handling as a new order. Otherwise it opens the order list and
     * closes this screen.
     */
    private final OnClickListener payOrderClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String needToPayOrdersFlag = PrefsHelper.getStringForKey("NEED_TO_PAY_ORDERS", hosId, "");
            if (StringUtils.isNotEmpty(needToPayOrdersFlag) && "1".equals(needToPayOrdersFlag)) {
                Intent intent = new Intent(ConfirmMyOrderActivity.this, RegistrationDetailActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("flag", "1");
                intent.putExtra("hosId", PrefsHelper.getString("hosId", ""));
                ConfirmMyOrderActivity.this.startActivityForResult(intent, 22);
            } else {
                // 跳转到订单列表页面。
                Intent intent = new Intent(ConfirmMyOrderActivity.this, MyRegisterSingleActivity.class);
                startActivity(intent);
                finish();
            }

        }
    };

    /**
     * 打开预检分诊登记页面
     */
    private void openQuestionnaire() {
        // Opens the questionnaire page in a web-based activity under request code 88.
        Intent intent = new Intent(this, Xy3EleCardActivity.class);
        intent.putExtra("url", ServerConfig.getQuestionnaireUrl());
        intent.putExtra("dictPage", "feiyanQuestion");
        startActivityForResult(intent, 88);
    }

    /**
     * 打开相关人列表页面
     */
    private void openRelativePersonList() {
        // Passes the shown id card so the picker knows the current patient. The choice returns
        // under code 70.
        Intent intent = new Intent(this, RelativePersonActivity.class);
        intent.putExtra("idCard", idCardText.getText().toString());
        startActivityForResult(intent, 70);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only for an APPOINMENT type with registrationTypeFlag set.
        // It then opens the order list and finishes; every other back press uses the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && RegisterType.APPOINMENT.getCode().equals(registrationType) && registrationTypeFlag) {
            // 启动“我的预约单”
            Intent intent = new Intent(ConfirmMyOrderActivity.this, MyRegisterSingleActivity.class);
            intent.putExtra("flag", "1");
            startActivityForResult(intent, 6);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first matching system check wins, so the appointment-type system never reaches the later
     * branches. In the fallback branch an empty doctor name becomes "该". In an archive-query day
     * registration, that placeholder drops the doctor line and leaves just "是否确认挂号".
     */
    private void showConfirmDialog() {
        String msg = null;
        String doctorName = "";
        if (ServerConfig.isAppointmentTypeSystem() && StringUtils.isNotEmpty(registrationType)
                && registrationType.equals(RegisterType.APPOINMENT_REGISTRATION.getCode())) {// 预约
            msg = "请核对预约信息，确认是否预约？";
        } else if (ServerConfig.isAppointmentTypeSystem() && StringUtils.isNotEmpty(registrationType)
                && registrationType.equals(RegisterType.DAY_REGISTRATION.getCode())) {// 挂号
            msg = "请核对挂号信息，确认是否挂号？";
        } else if (ServerConfig.isAppointmentTypeSystem()) {
            msg = "请核对挂号信息，确认是否挂号？";
        } else if (ServerConfig.isConsultationRecordSystem()) {
            msg = "请核对挂号信息，确认是否挂号？";
        } else if (ServerConfig.isConfirmStyleSystem()) {
            if (StringUtils.isNotEmpty(registrationType) && registrationType.equals(RegisterType.APPOINMENT_REGISTRATION.getCode())) {
                msg = "请核对挂号信息，确认是否挂号？";
            } else {
                msg = "请核对预约信息，确认是否预约？";
            }
        } else {
            doctorName = doctorText.getText().toString();
            if (StringUtils.isEmpty(doctorName)) {
                doctorName = "该";
            }

            if (ServerConfig.isArchiveQuerySystem() && RegisterType.DAY_REGISTRATION.getCode().equals(registrationType)) {
                // 当日挂号
                if ("该".equals(doctorName)) {
                    msg = "是否确认挂号";

                } else {
                    msg = "是否确认挂号" + "\n接诊医生：" + doctorName;
                }
            } else {
                msg = getString(R.string.info_is_registration_tip_start) + doctorName + getString(R.string.info_is_registration_tip_end);
            }
        }
        SpannableStringBuilder builder = null;
        // In the pay-first system a newline is appended to the message before the notice is added,
        // and the red span starts at that length. So "是否确认挂号\n" (7 characters) is colored from
        // index 7 to the end, leaving the question itself uncolored.
        if (ServerConfig.isPayFirstSystem()) {
            // 付费提示以红色显示在确认信息后面
            msg = msg + "\n";
            String fullMsg = msg + "医院采取先付费后挂号模式，付费后可能挂号失败，请尽快付费并及时查看挂号状态！";
            builder = new SpannableStringBuilder(fullMsg);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(ConfirmMyOrderActivity.this, R.color.red));
            builder.setSpan(redSpan, msg.length(), fullMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder = new SpannableStringBuilder(msg);
        }

        // "否" only closes the dialog, and "是" proceeds to confirmRegistration. The dialog cannot
        // be cancelled, so one of the two must be pressed.
        new AlertDialogBuilder(this).builder().setTitle("提示").setMessage(builder).setNegativeButton("否", new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).setPositiveButton("是", new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRegistration();
            }
        }).setCancelable(false).show();
    }

    /**
     * 显示用户是否使用就诊卡的提示框
     */
    private void showVisitCardDialog() {
        // Two systems replace the wording with insurance-card text. The choices work the same in
        // all systems.
        String strPositive = getString(R.string.info_register_has_visit_card);
        String strNegative = getString(R.string.info_register_no_visit_card);
        String strMessage = getString(R.string.info_register_is_use_visit_card);
        // 使用医保卡的提示语句
        if (ServerConfig.isConsultationRecordSystem() || ServerConfig.isInsuranceCardSystem()) {
            strPositive = "有医保卡";
            strNegative = "不使用";
            strMessage = "请确认是否使用医保卡挂号";
        }
        new AlertDialogBuilder(ConfirmMyOrderActivity.this).builder().setTitle("提示").setMessage(strMessage)
                .setNegativeButton(strNegative, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining a card submits directly, except in the pre-check system, where it
                // opens the medical-card flow through goToLogin instead of submitting.
                useVisitCard = false;// 不使用就诊卡
                if (ServerConfig.isPreCheckSystem()) {
                    goToLogin();
                } else {
                    confirmRegistration();
                }

            }
        }).setPositiveButton(strPositive, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting opens the picker in mode 2. A result of 4 from it submits immediately
                // with the chosen card.
                useVisitCard = true;// 使用就诊卡
                openVisitCardList(2);
            }
        }).setCancelable(false).show();

    }

    /**
     * 打开就诊卡列表
     */
    private void openVisitCardList(int chooseVisitCard) {
        // Both the shown patient's id card and the account's id card must be present.
        // isVisitCardSelfFlag tells the picker whether the patient is the user.
        String patientIdCard = idCardText.getText().toString();
        String selfIdCard = PrefsHelper.getString("idcard", "");
        if (!TextUtils.isEmpty(patientIdCard) && !TextUtils.isEmpty(selfIdCard)) {
            Intent intent = new Intent(ConfirmMyOrderActivity.this, VisitCardListActivity.class);
            intent.putExtra("isVisitCardSelfFlag", selfIdCard.equals(patientIdCard));
            intent.putExtra("chooseCardType", chooseVisitCard);
            startActivityForResult(intent, 50);
        } else {
            alertMyDialog("请先选择就诊人");
        }

    }

    /**
     * 显示当前选择的就诊卡到就诊卡标签后面。
     */
    private void updateVisitCardText() {
        // The label is empty when there is no card or it has no number; the MUST check in onClick
        // relies on that. Otherwise it reads as type name plus number, for example
        // "typeName(123)".
        if ((this.visitCard == null) || TextUtils.isEmpty(this.visitCard.getCardNum())) {
            visitCardText.setText("");
        } else {
            visitCardText.setText(this.visitCard.getCardTypeName() + "(" + this.visitCard.getCardNum() + ")");
        }

    }

    /**
     * 说明：更新预约或挂号的标签
     */
    private void updateReservationLabels() {
        // Switches the labels to the confirm-style wording. refreshOrderInfo later sets the title
        // and button again by the same system check.
        if (ServerConfig.isConfirmStyleSystem()) {
            departmentLabel.setText("就诊科室");
            dateLabel.setText("就诊时间");
            clinicTypeLabel.setText(getResources().getString(R.string.haobie));
            setTitle("挂号确认");
            submitButton.setText("确认挂号");
        }
    }

    /**
     * 更新当日挂号标签
     */
    private void updateDayRegistrationView() {
        // The archive-query system shows the per-hospital reminder text. A day registration hides
        // it again and uses the same-day time and doctor labels.
        if (ServerConfig.isArchiveQuerySystem()) {
            setViewVisiableBySynchronization(warmLayout);
            warmText.setText(PrefsHelper.getStringForKey("RESERVATION_INTER_CONTENT", hosId, ""));
            if (RegisterType.DAY_REGISTRATION.getCode().equals(registrationType)) {
                dateLabel.setText(getResources().getString(R.string.zljy_day_regist_time));// 当日挂号时间标签
                doctorLabel.setText(getResources().getString(R.string.registration_doctor_title));// 当日挂号医生标签
                warmLayout.setVisibility(View.GONE);
            }
        }
    }

    private void goToLogin() {
        // Called from the no-card choice in the pre-check system instead of submitting the order.
        EleCardLauncher.startMedicalCard(ConfirmMyOrderActivity.this, -100);
    }

    /**
     * 查询建档信息
     */
    private void queryPatientByIdCard(String idCard, String name) {
        // Looks up the patient archive for a day registration. Its own callback stores the
        // returned patientId and then calls submitOrder.
        if (!NetworkUtils.isNetworkAvailable(this)) { // 如果网络不可用
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject params = new JSONObject();
        try {

            params.put("hosId", hosId);// 医院hosid
            params.put("sysCode", PrefsHelper.getString("sysCode", null));
            params.put("idCard", idCard);
            params.put("name", name);
            loadingDialog.show(this, "查询中...", loadingDismissListener);
            apiRequester.request("100236", params.toString(), PrefsHelper.getString("token", ""), patientQueryCallback,
                    ACTION_QUERY_PATIENT);
        } catch (JSONException e) {

        }

    }

    /**
     * Only ACTION_QUERY_PATIENT is handled. An unparseable response just closes the loading dialog
     * and goes no further.
     */
    private final ResponseHandler.RequestCallback patientQueryCallback = new ResponseHandler.RequestCallback() {
        @Override
        public void onResponse(String responseText, int requestCode) {
            JSONObject jsonObj = JsonUtils.parseObject(responseText);
            // Closed first whatever the outcome, so that the submit that follows a found record
            // keeps its own loading dialog.
            loadingDialog.dismiss();
            if (requestCode == ACTION_QUERY_PATIENT) {
                if (jsonObj != null) {
                    if (TextUtils.equals("0", JsonUtils.getString(jsonObj, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");
                        if (data != null) {
                            // The archived id replaces any earlier one, and submitOrder sends it
                            // for the day registration.
                            patientId = JsonUtils.getString(data, "patientId");
                            submitOrder();
                        }
                    } else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
                        getCaptcha();
                    } else {
                        String messageTem = JsonUtils.getString(jsonObj, "messageOut");
                        // An empty messageOut is taken to mean the patient has no archive, so a
                        // fixed prompt to register at the hospital is shown.
                        if (null == messageTem || messageTem.equals("")) {
                            DialogUtils.showMessage(ConfirmMyOrderActivity.this, "您还未在医院建档，请去医院窗口建档！");
                        } else {
                            alertMyDialog(messageTem);
                        }
                    }
                }
            }
        }

    };

}
