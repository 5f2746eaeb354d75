/*
 * Shows one exam or lab settlement order and drives its payment. The order id, hospital id, pay
 * state and cost type name come from preferences. Every resume or new intent re-requests the
 * detail, which fills the patient rows, the pay-state label and buttons, and a cost list whose
 * nested entries also feed a navigation popup; a successful load then chains a disclaimer request.
 * All network calls share one callback that branches on the REQ_ code sent with each call and
 * closes the loading dialog at its end. Paying goes through the pay platform, or through an
 * upload-then-route step that ends at the web pay screen, whose result finishes or refreshes this
 * screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CostAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.common.Constants.CancelPayFlag;
import com.drarodor.cloud2.common.Constants.ClinicAgeFlag;
import com.drarodor.cloud2.common.Constants.PayChannelType;
import com.drarodor.cloud2.common.Constants.PayStateType;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.NavigationManager;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.PayHelper;
import com.drarodor.cloud2.view.NoScrollListView;
import com.drarodor.cloud2.view.ListPopupDialog;
import com.drarodor.cloud2.view.PromptDialog;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查/检验结算详情页
 */
public class ExamSettlementDetailXyActivity extends BaseActivity {
    /**
     * Request codes passed to apiRequester.request and handed back as reqType, so responseCallback
     * can tell which call answered; they are separate from the startActivityForResult codes 57 and
     * 88.
     */
    private static final int REQ_DETAIL = 1;
    private static final int REQ_DISCLAIMER = 2;// 查询结算免责声明
    private static final int REQ_UPLOAD_COST = 3;// 上传收费信息
    private static final int REQ_UPLOAD_DATA = 4;// 取消支付
    private static final int REQ_DELIVERY_QUERY = 5;// 快递配送提示查询

    private TextView totalPriceView; // 医疗费用总额
    private NoScrollListView costListView; //费用列表view
    /**
     * The same list instance is handed to costAdapter in bindViews, so the detail callback clears
     * and refills it in place and then calls notifyDataSetChanged instead of building a new
     * adapter.
     */
    private List<CostBean> costList;
    private CostAdapter costAdapter;

    /**
     * Filled, and its layout shown, only when the detail response carries a non-empty expressNo;
     * otherwise the layout is hidden.
     */
    private TextView deliveryNumberView;
    private View deliveryTypeLayout;

    // 结算详情模块
    private TextView patNameView;
    private TextView idCardView;
    private TextView ageView;
    private TextView hospitalNameView; // 医院名称view
    private TextView cardNumView;
    private LinearLayout patNameLayout;
    private LinearLayout idCardLayout;
    private LinearLayout ageLayout;
    private LinearLayout hospitalNameLayout; // 医院名称layout
    private LinearLayout cardNumLayout;
    private TextView payStateView; // 支付状态
    private TextView createTimeView; // 结算时间view

    // 其他
    private TextView disclaimerView;


    private Button payButton; // 支付按钮
    private Button cancelPayButton; // 取消支付按钮

    /**
     * Parsed from each detail response and used only to fill totalPriceView.
     */
    private double totalCost; // 总金额
    /**
     * Starts from the stored "hosId" preference and is replaced by the detail response's hosId
     * when that is non-empty, so the later per-hospital preference lookups and most requests use
     * the server's value.
     */
    private String hosId;
    /**
     * Read from preferences with default 0; sent as a number inside JSON requests and concatenated
     * into a string when opening the pay and address screens.
     */
    private long platOrderId;
    /**
     * Stored pay state sent with the detail request and the pay platform query; the state that
     * drives the buttons is read fresh from each detail response instead.
     */
    private String payState; // 支付状态
    private String costTypeName;// 项目名称
    /**
     * The default "0" sends payment straight to the web pay screen until a detail response sets
     * it; only "1" enables the delivery branch in routePayment.
     */
    private String isExpress = "0"; // 是否快递配送
    /**
     * Compared with "2" in routePayment to skip the delivery prompt and open the address page
     * directly.
     */
    private String clinicType;

    private String activityTitle;

    /**
     * Set true only for the saved-unpaid state; then a pay click calls routePayment directly,
     * skipping the cost upload that other states go through first.
     */
    private boolean cancelable = false; // 是否已保存待支付
    private final LoadingHelper loadingHelper = new LoadingHelper();

    /**
     * Navigation labels copied from subCostTypeBeans in the same order, so a popup position
     * indexes both; rebuilt only when at least one label exists, otherwise the previous array
     * stays.
     */
    private String[] itemNames;
    /**
     * Filled from nested cost entries whose names contain "||" and cleared at the start of each
     * successful detail parse.
     */
    private List<CostBean> subCostTypeBeans; // 存放缴费项的名称，用作导航的替代子项
    /**
     * Created lazily on the first showNavigation call and then reused, so it keeps the labels
     * present at that moment.
     */
    private ListPopupDialog navigationDialog; // 导航栏弹框

    /**
     * Loads the order parameters before binding views because the click handlers and requests read
     * the fields it fills; the detail itself is requested in onResume, which the lifecycle runs
     * after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_detail_xy);

        loadIntentParams();

        if (StringUtils.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }

        bindViews();
        initNavigationButton();

        // When the pay platform is enabled it takes over the whole flow. Otherwise a saved-unpaid
        // order (cancelable) goes straight to routePayment, while any other state first uploads
        // the cost information and reaches routePayment only after that upload succeeds.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerConfig.isPayPlatformEnabled()) {
                    openPayPlatform();
                } else {
                    if (cancelable) {
                        routePayment();
                    } else {
                        uploadCostInfo();
                    }
                }
            }
        });

        // Cancelling sends the cancel-pay request; the button is visible only for saved-unpaid
        // orders whose hospital flag allows it.
        cancelPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSettlementData();
            }
        });

        /**
         * item 详情事件
         */
        costListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries with a non-empty listObject open the item detail page; the parser
                // stores the entry's full JSON there only when it has a nested costList and ""
                // otherwise, so clicks on flat entries do nothing.
                CostBean listEntity = costList.get(position);
                if (listEntity != null) {
                    String itemStr = listEntity.getListObject();
                    if (!(TextUtils.isEmpty(itemStr))) {
                        Intent intent = new Intent();
                        intent.setClass(ExamSettlementDetailXyActivity.this, ExamSettlementItemDetailActivity.class);
                        intent.putExtra("activityTitle", activityTitle);
                        intent.putExtra("examSettlementItemDetail", listEntity.getListObject());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 是否启用快递配送等扩展服务
     */
    private boolean isClinicNavEnabled() {
        // Same server switch that shows the navigation button in initNavigationButton, so delivery
        // routing and navigation are turned on together.
        return ServerConfig.isExtendedServiceEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the pay and address screens, so the
        // pay state and buttons follow the server's latest answer.
        requestSettlementDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent must be replaced because loadIntentParams reads getIntent(); without
        // it the title would still come from the first launch.
        setIntent(intent);
        loadIntentParams();
        if (StringUtils.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        requestSettlementDetail();
    }

    /**
     * 读取页面参数
     */
    private void loadIntentParams() {
        // Only the title comes from the intent extras; the order id, hospital, pay state and cost
        // type name are read from preferences, falling back to 0 or "" when absent.
        activityTitle = getIntent().getStringExtra("activityTitle");

        platOrderId = PrefsHelper.getLong("settlementPlatOrderId", 0L);// 订单号
        hosId = PrefsHelper.getString("hosId", "");
        payState = PrefsHelper.getString("settlementPayState", "");// 支付状态
        costTypeName = PrefsHelper.getString("settlementCostTypeName", "");
    }

    /**
     * 绑定页面中的view
     */
    private void bindViews() {
        // Both lists are created before the adapter is built, since the adapter keeps the costList
        // reference.
        costList = new ArrayList<CostBean>();
        subCostTypeBeans = new ArrayList<CostBean>();

        totalPriceView = findViewById(R.id.tv_total_price);
        deliveryNumberView = findViewById(R.id.delivery_number_text);
        deliveryTypeLayout = findViewById(R.id.delivery_type_layout);
        costListView = findViewById(R.id.lv_cost_item);
        costAdapter = new CostAdapter(ExamSettlementDetailXyActivity.this, costList);
        costListView.setAdapter(costAdapter);

        patNameView = findViewById(R.id.tv_pat_name);
        idCardView = findViewById(R.id.tv_idcard);
        ageView = findViewById(R.id.tv_age);
        hospitalNameView = findViewById(R.id.tv_hospital_name);
        cardNumView = findViewById(R.id.tv_card_num);

        patNameLayout = findViewById(R.id.ll_pat_name);
        idCardLayout = findViewById(R.id.ll_idcard);
        ageLayout = findViewById(R.id.ll_age);
        hospitalNameLayout = findViewById(R.id.ll_hospital_name);
        cardNumLayout = findViewById(R.id.ll_card_num);

        payStateView = findViewById(R.id.tv_pay_state);
        createTimeView = findViewById(R.id.tv_create_time);

        payButton = findViewById(R.id.btn_pay_now);
        cancelPayButton = findViewById(R.id.btn_cancel_pay);

        disclaimerView = findViewById(R.id.tv_disclaimer);
    }

    /**
     * 网页支付
     */
    private void openPayWeb() {
        // The pay URL is looked up per hospital with hosId in the key, defaulting to ""; request
        // code 57 is matched in onActivityResult.
        String payUrl = PrefsHelper.getStringForKey("HRREN_PAYFOR_URL", hosId, "");
        String orderId = platOrderId + "";
        ToPayWebActivity.startForResult(ExamSettlementDetailXyActivity.this, orderId, hosId, PayChannelType.EXAM_SETTLEMENT.getCode(), payUrl, 57);
    }

    /**
     * 支付平台支付
     */
    private void openPayPlatform() {
        // PayHelper falls back to the web pay screen through onPay; the query string carries the
        // stored id card and name, the title, order id, hosId, pay state and cost type name,
        // appended as they are.
        PayHelper payHelper = new PayHelper(this, platOrderId + "", hosId, new PayHelper.PayCallback() {
            @Override
            public void onPay() {
                openPayWeb();
            }
        });
        payHelper.startPay("CLINIC_PAY", "?method=002&idCard=" + PrefsHelper.getString("idcard", "") + "&name="
                + PrefsHelper.getString("name", "")+"&title="+activityTitle+"&platOrderIdStr=" + platOrderId + "&hosId=" + hosId + "&payState=" + payState + "&costTypeNameStr=" + costTypeName);
    }

    /**
     * 网络请求回调
     */
    private final ResponseHandler.RequestCallback responseCallback = new ResponseHandler.RequestCallback() {
        @Override
        public void onResponse(String response, final int reqType) {
            // A response that does not parse yields null, and every branch then skips its
            // handling, leaving only the loading dismissal at the end.
            JSONObject jsonObject = JsonUtils.parseObject(response);
            if (reqType == REQ_DETAIL) {
                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    // On code "0" both lists are cleared before any parsing, so a refresh never
                    // appends to old rows; they are cleared even when data is missing, which
                    // leaves the cost list empty and hidden.
                    if ("0".equals(code)) {
                        JSONObject dataObj = JsonUtils.getJSONObject(jsonObject, "data");
                        costList.clear();
                        subCostTypeBeans.clear();
                        if (dataObj != null) {
                            // 结算基本信息
                            totalCost = JsonUtils.getDouble(dataObj, "totalCost"); //总金额
                            String patName = JsonUtils.getString(dataObj, "patName");
                            String cardType = JsonUtils.getString(dataObj, "cardType");
                            String cardTypeName = JsonUtils.getString(dataObj, "cardTypeName");
                            String cardNumber = JsonUtils.getString(dataObj, "cardNumber");// 卡号
                            String idCard = JsonUtils.getString(dataObj, "idCard"); //身份证
                            String payStateValue = JsonUtils.getString(dataObj, "payState");//支付状态
                            String createTime = JsonUtils.getString(dataObj, "createTime"); //创建时间
                            // Kept in fields rather than locals because routePayment reads them
                            // later, when the user taps pay.
                            isExpress = JsonUtils.getString(dataObj, "isExpress");
                            clinicType = JsonUtils.getString(dataObj, "clinicType");
                            String expressNo = JsonUtils.getString(dataObj, "expressNo");//快递单号
                            if (!TextUtils.isEmpty(expressNo)) {
                                deliveryTypeLayout.setVisibility(View.VISIBLE);
                                deliveryNumberView.setText(expressNo);
                            } else {
                                deliveryTypeLayout.setVisibility(View.GONE);
                            }

                            // Updated before the IF_SHOW_CLINIC_AGE and IF_SHOW_CLINIC_CANCEL
                            // lookups below, which key on hosId.
                            if (StringUtils.isNotEmpty(JsonUtils.getString(dataObj, "hosId"))) {
                                hosId = JsonUtils.getString(dataObj, "hosId");
                            }
                            String hosName = JsonUtils.getString(dataObj, "hosName");
                            String age = JsonUtils.getString(dataObj, "age");// 年龄
                            totalPriceView.setText(StringUtils.formatPrice(totalCost)); //显示总金额到页面
                            bindTextRow(patName, patNameView, patNameLayout); // 姓名
                            // The card type name is appended in brackets when present: number
                            // 12345 with type name X shows "12345(X)"; an empty number hides the
                            // whole row.
                            if (StringUtils.isEmpty(cardNumber)) {
                                cardNumLayout.setVisibility(View.GONE);
                            } else {
                                cardNumLayout.setVisibility(View.VISIBLE);
                                if (StringUtils.isEmpty(cardTypeName)) {
                                    cardNumView.setText(cardNumber);
                                } else {
                                    cardNumView.setText(cardNumber + "(" + cardTypeName + ")");
                                }
                            }
                            // The age row is shown only when the per-hospital flag equals
                            // ClinicAgeFlag.SHOW's code; any other or missing flag hides it.
                            String isShowAge = PrefsHelper.getStringForKey("IF_SHOW_CLINIC_AGE", hosId, "");
                            if (isShowAge != null && isShowAge.equals(ClinicAgeFlag.SHOW.getCode())) {
                                bindTextRow(age, ageView, ageLayout); // 年龄
                            } else {
                                ageLayout.setVisibility(View.GONE);
                            }
                            bindTextRow(hosName, hospitalNameView, hospitalNameLayout); // 结算院区

                            String cardid;
                            // Falls back to the id card stored in preferences when the response
                            // has none.
                            if (TextUtils.isEmpty(idCard)) {
                                cardid = PrefsHelper.getString("idcard", "");
                            } else {
                                cardid = idCard;
                            }
                            bindTextRow(cardid, idCardView, idCardLayout);

                            if (StringUtils.isNotEmpty(createTime)) {
                                // 日期格式转换，失败时显示原值
                                String displayTime = createTime;
                                try {
                                    displayTime = DateUtils.formatDate(createTime, DateUtils.SOURCE_PATTERN, DateUtils.TARGET_PATTERN);
                                } catch (Exception e) {
                                }
                                if (TextUtils.isEmpty(displayTime)) {
                                    displayTime = createTime;
                                }
                                bindTextRow(displayTime, createTimeView, null); // 结算时间
                            }

                            // 根据支付状态显示按钮（支付、取消支付）
                            if (StringUtils.isNotEmpty(payStateValue) && payStateValue.equals(PayStateType.YES.getCode())) {
                                // 已支付
                                payStateView.setText(PayStateType.YES.getText());
                                // Paid orders hide both buttons and clear cancelable. A pay state
                                // matching none of the four codes changes neither the buttons nor
                                // cancelable, which keep their earlier values.
                                payStateView.setTextColor(getResources().getColor(R.color.gray_settlement_tv_value));
                                payButton.setVisibility(View.GONE);
                                cancelPayButton.setVisibility(View.GONE);
                                cancelable = false;
                            } else if (StringUtils.isNotEmpty(payStateValue) && payStateValue.equals(PayStateType.NOT.getCode())) {
                                // 未支付
                                payStateView.setText(PayStateType.NOT.getText());
                                payStateView.setTextColor(getResources().getColor(R.color.red_tv_pay_state));

                                // Unpaid orders show only the pay button; cancelable stays false,
                                // so a click uploads the cost info first.
                                payButton.setVisibility(View.VISIBLE);
                                cancelPayButton.setVisibility(View.GONE);
                                cancelable = false;
                            } else if (StringUtils.isNotEmpty(payStateValue) && payStateValue.equals(PayStateType.SAVED_UN_PAY.getCode())) {
                                // 已保存存待支付
                                payStateView.setText(PayStateType.NOT.getText());
                                // Saved-unpaid reuses the unpaid label and colour; the pay button
                                // stays and cancelable becomes true, so paying skips the cost
                                // upload.
                                payStateView.setTextColor(getResources().getColor(R.color.red_tv_pay_state));
                                payButton.setVisibility(View.VISIBLE);
                                // 取消支付按钮
                                String isShow = PrefsHelper.getStringForKey("IF_SHOW_CLINIC_CANCEL", hosId, "");
                                // The cancel button appears only when the per-hospital
                                // IF_SHOW_CLINIC_CANCEL flag equals CancelPayFlag.SHOW's code.
                                if (StringUtils.isNotEmpty(isShow) && isShow.equals(CancelPayFlag.SHOW.getCode())) {
                                    cancelPayButton.setVisibility(View.VISIBLE);
                                } else {
                                    cancelPayButton.setVisibility(View.GONE);
                                }
                                cancelable = true;
                            } else if (StringUtils.isNotEmpty(payStateValue) && payStateValue.equals(PayStateType.FAIL.getCode())) {
                                // 支付失败
                                payStateView.setText(PayStateType.FAIL.getText());
                                payStateView.setTextColor(getResources().getColor(R.color.gray_settlement_tv_value));
                                payButton.setVisibility(View.GONE);
                                cancelPayButton.setVisibility(View.GONE);
                                cancelable = false;
                                // Failed payment hides both buttons and shows an alert that cannot
                                // be dismissed without confirming; confirming finishes the screen
                                // with RESULT_CANCELED.
                                showExitAlert("提示", "支付超时，请重新支付", "确认");
                            }

                            /**
                             * 列表
                             */
                            JSONArray listArr = JsonUtils.getJSONArray(dataObj, "costList");
                            // Each top-level entry becomes one CostBean; null entries are skipped,
                            // so adapter positions follow costList rather than the JSON array.
                            if (listArr != null && listArr.length() > 0) {
                                for (int i = 0; i < listArr.length(); i++) {
                                    JSONObject listObj = JsonUtils.getJSONObjectAt(listArr, i);
                                    if (listObj != null) {
                                        CostBean item = new CostBean();

                                        item.setSubCostTypeCode(JsonUtils.getString(listObj, "subCostTypeCode"));
                                        item.setSubCostTypeName(JsonUtils.getString(listObj, "subCostTypeName"));
                                        item.setSubCost(JsonUtils.getDouble(listObj, "subCost"));
                                        JSONArray subArr = JsonUtils.getJSONArray(listObj, "costList");
                                        if (subArr != null && subArr.length() > 0) {
                                            // The whole entry JSON, nested costList included, is
                                            // kept for the item detail page opened on click.
                                            item.setListObject(listObj.toString());
                                            /**
                                             * 设置导航名字
                                             */
                                            for (int j = 0; j < subArr.length(); j++) {
                                                JSONObject subObj = JsonUtils.getJSONObjectAt(subArr, j);
                                                if (subObj != null) {
                                                    String subCostName = JsonUtils.getString(subObj, "subCostTypeName");

                                                    // Nested names are split on the literal "||" and the
                                                    // second part becomes a navigation label: "A||B||C"
                                                    // yields "B", while "A||" splits to one part because
                                                    // Java drops trailing empty strings, and is skipped.
                                                    if (StringUtils.isNotEmpty(subCostName) && subCostName.contains("||")) {
                                                        String[] subCostNameArr = subCostName.split("\\|\\|");
                                                        if (subCostNameArr.length > 1) {
                                                            String subName = subCostNameArr[1];
                                                            if (StringUtils.isNotEmpty(subName)) {

                                                                CostBean bean = new CostBean();
                                                                bean.setSubCostTypeName(subName);
                                                                subCostTypeBeans.add(bean);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            item.setListObject("");
                                        }

                                        costList.add(item);
                                    }
                                }
                            }
                        }
                        // Runs even when data was null, so the cleared list is redrawn empty.
                        costAdapter.notifyDataSetChanged();

                        // 是否显示费用列表
                        if (costList != null && costList.size() > 0) {
                            costListView.setVisibility(View.VISIBLE);
                        } else {
                            costListView.setVisibility(View.GONE);
                        }

                        if (subCostTypeBeans != null && subCostTypeBeans.size() > 0) {
                            int subCostSize = subCostTypeBeans.size();
                            itemNames = new String[subCostSize];
                            for (int i = 0; i < subCostSize; i++) {
                                itemNames[i] = subCostTypeBeans.get(i).getSubCostTypeName();
                            }
                        }

                        // The disclaimer is fetched only here, after a successful detail load.
                        requestDisclaimer();

                    } else if (JsonUtils.getString(jsonObject, "code").equals("501")) {
                        // Code "501" calls BaseActivity.getCaptcha in every branch; other failure
                        // codes show messageOut only when it is non-empty.
                        BaseActivity.getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            } else if (reqType == REQ_DISCLAIMER) {
                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {
                        JSONObject dataObj = JsonUtils.getJSONObject(jsonObject, "data");
                        if (dataObj != null) {
                            String content = JsonUtils.getString(dataObj, "content");
                            if (StringUtils.isNotEmpty(content)) {
                                // Server content is rendered as HTML; empty content or missing
                                // data falls back to the bundled disclaimer string.
                                disclaimerView.setText(Html.fromHtml(content));
                            } else {
                                disclaimerView.setText(getString(R.string.exam_settlement_disclaimer_tip));
                            }
                        } else {
                            disclaimerView.setText(getString(R.string.exam_settlement_disclaimer_tip));
                        }
                    } else if (JsonUtils.getString(jsonObject, "code").equals("501")) {
                        BaseActivity.getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            } else if (reqType == REQ_UPLOAD_COST) {
                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {
                        JSONObject dataObj = JsonUtils.getJSONObject(jsonObject, "data");
                        if (dataObj != null) {
                            // Continues to the routing step only when data is present; code "0"
                            // without data does nothing further.
                            routePayment();
                        }
                    } else if (JsonUtils.getString(jsonObject, "code").equals("501")) {
                        BaseActivity.getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            showAlert("提示", messageOut, "确定");
                        }
                    }
                }
            } else if (reqType == REQ_DELIVERY_QUERY) {
                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {
                        JSONObject dataObj = JsonUtils.getJSONObject(jsonObject, "data");
                        if (dataObj != null) {
                            String content = JsonUtils.getString(dataObj, "content");
                            // The server text becomes the body of the two-choice delivery dialog.
                            showDeliveryDialog(content);
                        }
                    } else if (JsonUtils.getString(jsonObject, "code").equals("501")) {
                        BaseActivity.getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            showAlert("提示", messageOut, "确定");
                        }
                    }
                }
            } else if (reqType == REQ_UPLOAD_DATA) {
                if (jsonObject != null) {
                    String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {
                        // Cancel-pay success shows the server message in a prompt; confirming
                        // finishes the screen with RESULT_CANCELED.
                        PromptDialog promptDialog = new PromptDialog(ExamSettlementDetailXyActivity.this);
                        promptDialog.setPromptListener(new PromptDialog.PromptListener() {
                            @Override
                            public void onConfirm() {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        });
                        promptDialog.show(3, messageOut);
                    } else if (JsonUtils.getString(jsonObject, "code").equals("501")) {
                        BaseActivity.getCaptcha();
                    } else {
                        if (messageOut != null && !messageOut.equals("")) {
                            showAlert("提示", messageOut, "确定");
                        }
                    }
                }
            }
            // Reached for every request type and outcome, so the loading dialog opened by each
            // request method is closed here.
            loadingHelper.dismiss();
        }
    };

    private final LoadingHelper.LoadingCallback loadingCancelListener = new LoadingHelper.LoadingCallback() {
        @Override
        public void onCancel() {
            // A user cancel of the loading dialog cancels the request through apiRequester and
            // closes the dialog.
            apiRequester.cancel();
            loadingHelper.dismiss();
        }
    };


    /**
     * 结算详情
     */
    private void requestSettlementDetail() {
        // Each request method first checks connectivity and shows a no-network dialog instead of
        // sending; a JSONException while building arguments is swallowed, and then nothing is
        // sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("platOrderId", platOrderId);
            args.put("hosId", hosId);
            args.put("payState", payState);

            loadingHelper.show(ExamSettlementDetailXyActivity.this, "获取结算详情中", loadingCancelListener);
            // Service "102102" with the stored token; the reply returns to responseCallback tagged
            // REQ_DETAIL.
            apiRequester.request("102102", args.toString(), PrefsHelper.getString("token", ""), responseCallback, REQ_DETAIL);
        } catch (JSONException e) {
        }
    }

    /**
     * 查询快递配送提示内容
     */
    private void requestDeliveryQuery() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }

        JSONObject args = new JSONObject();
        try {
            // Reads hosId from preferences rather than the field, and sends typeFlag "37" to the
            // same service code the disclaimer uses with typeFlag "0".
            args.put("sysCode", PrefsHelper.getString("sysCode", ""));
            args.put("mapType", "1");
            args.put("typeFlag", "37");
            args.put("hosId", PrefsHelper.getString("hosId", ""));
            loadingHelper.show(ExamSettlementDetailXyActivity.this, "正在查询中...", loadingCancelListener);
            apiRequester.request("10040401", args.toString(), PrefsHelper.getString("token", null), responseCallback, REQ_DELIVERY_QUERY);
        } catch (Exception e) {
        }
    }

    /**
     * 免责声明查询
     */
    private void requestDisclaimer() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("hosId", hosId);
            args.put("psnId", PrefsHelper.getString("psnId", ""));
            args.put("typeFlag", "0");

            loadingHelper.show(ExamSettlementDetailXyActivity.this, "正在查询中...", loadingCancelListener);
            // The reply is tagged REQ_DISCLAIMER and fills disclaimerView.
            apiRequester.request("10040401", args.toString(), PrefsHelper.getString("token", ""), responseCallback, REQ_DISCLAIMER);
        } catch (JSONException e) {
        }
    }

    /**
     * 快递配送提示框
     */
    private void showDeliveryDialog(String content) {
        // The positive choice opens the address page; the negative choice goes straight to web
        // pay.
        DialogUtils.showConfirm(this, "示例诊疗中心", content, "快递配送到家", "医院窗口取药", deliveryClickListener, payClickListener);
    }

    /**
     * 快递配送
     */
    private final View.OnClickListener deliveryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDeliveryAddress();
        }
    };

    /**
     * 打开收货地址
     */
    private void openDeliveryAddress() {
        // Opened with request code 88; result code 100 in onActivityResult continues to web pay,
        // any other result refreshes the detail.
        Intent intent = new Intent(ExamSettlementDetailXyActivity.this, Xy3EleCardActivity.class);
        String url = ServerConfig.getEleCardIdentityUrl();
        String patientId = PrefsHelper.getString("RELATIVE_PATIENTID", "");
        intent.putExtra("url", url);
        intent.putExtra("dictPage", "diliveryAddress");
        intent.putExtra("patientId", patientId);
        intent.putExtra("platOrderId", platOrderId + "");
        intent.putExtra("hosId", PrefsHelper.getString("hosId", ""));
        startActivityForResult(intent, 88);
    }

    /**
     * 医院窗口支取、直接缴费
     */
    private final View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openPayWeb();
        }
    };

    /**
     * 去支付
     */
    private void routePayment() {
        // Decision table: extended services off gives web pay; isExpress "0" or any value other
        // than "1" gives web pay; "1" with clinicType "2" opens the address page; "1" with another
        // clinicType queries the delivery prompt, whose answer shows the two-choice dialog.
        if (isClinicNavEnabled()) {
            if ("0".equals(isExpress)) {
                openPayWeb();
            } else if ("1".equals(isExpress)) {
                if ("2".equals(clinicType)) {
                    openDeliveryAddress();
                } else {
                    requestDeliveryQuery();
                }
            } else {
                openPayWeb();
            }
        } else {
            openPayWeb();
        }
    }

    /**
     * 上传结算信息
     */
    private void uploadCostInfo() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("hosId", hosId);
            args.put("cardId", PrefsHelper.getString("idcard", ""));
            args.put("platOrderId", platOrderId);
            loadingHelper.show(ExamSettlementDetailXyActivity.this, "上传收费信息中...", loadingCancelListener);
            // Service "102105"; on success with data the callback calls routePayment, so the order
            // is upload first, then routing.
            apiRequester.request("102105", args.toString(), PrefsHelper.getString("token", ""), responseCallback, REQ_UPLOAD_COST);
        } catch (JSONException e) {
        }
    }

    /**
     * 取消支付
     */
    private void uploadSettlementData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("hosId", hosId);
            args.put("platOrderId", platOrderId);
            loadingHelper.show(ExamSettlementDetailXyActivity.this, "数据上传中...", loadingCancelListener);
            // Service "102108"; on success the screen closes once the user confirms the prompt.
            apiRequester.request("102108", args.toString(), PrefsHelper.getString("token", ""), responseCallback, REQ_UPLOAD_DATA);
        } catch (JSONException e) {
        }
    }

    /**
     * 提示弹框
     */
    private void showAlert(String title, String messageOut, String sureTxt) {
        // Nothing is shown for a null message; the dialog cannot be cancelled and its button only
        // closes it.
        if (messageOut != null) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(ExamSettlementDetailXyActivity.this);
            builder.builder().setTitle(title).setMessage(messageOut).setPositiveButton(sureTxt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * Like showAlert, but confirming ends this screen with RESULT_CANCELED.
     */
    private void showExitAlert(String title, String messageOut, String sureTxt) {
        if (messageOut != null) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(ExamSettlementDetailXyActivity.this);
            builder.builder().setTitle(title).setMessage(messageOut).setPositiveButton(sureTxt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * 是否显示条目的内容
     */
    private void bindTextRow(String value, TextView valueView, LinearLayout layout) {
        // A null or empty value clears the text and hides the row; layout may be null, as for the
        // create time, in which case only the text changes.
        if (StringUtils.isNotEmpty(value)) {
            valueView.setText(value);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            valueView.setText("");
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 57 is the web pay screen: RESULT_OK passes success to the caller and closes,
        // RESULT_CANCELED re-requests the detail, and other result codes are ignored.
        if (requestCode == 57) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                requestSettlementDetail();
            }
        } else if (requestCode == 88) {
            // 从地址页面回来
            if (resultCode == 100) {
                openPayWeb();
            } else {
                requestSettlementDetail();
            }
        }
    }

    /**
     * 打开底部导航
     */
    public void showNavigation() {
        // initNavigationDialog returns without creating the dialog when there are no labels; the
        // navigation button calls this only after checking that subCostTypeBeans is non-empty.
        if (navigationDialog == null) {
            initNavigationDialog();
        }
        navigationDialog.show();
    }

    private void initNavigationDialog() {
        if (itemNames == null || itemNames.length == 0) {
            return;
        }
        navigationDialog = new ListPopupDialog(this);
        Resources resources = getResources();
        navigationDialog.init();
        navigationDialog.setItems(itemNames);

        // Three item colours are passed, all the same value.
        navigationDialog.setItemColors(new int[]{
                resources.getColor(R.color.black_tv_payment_arrears),
                resources.getColor(R.color.black_tv_payment_arrears),
                resources.getColor(R.color.black_tv_payment_arrears)});

        navigationDialog.setHighlightColor(resources.getColor(R.color.blue));
        navigationDialog.setOnItemClickListener(new ListPopupDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The label is looked up by position in subCostTypeBeans, whose order itemNames
                // copies, and its name goes to NavigationManager before the popup closes.
                CostBean listEntity = subCostTypeBeans.get(position);
                NavigationManager.getInstance().navigate(ExamSettlementDetailXyActivity.this, listEntity.getSubCostTypeName(), 5);
                navigationDialog.dismiss();
            }
        });
    }

    /**
     * 导航按钮
     */
    private void initNavigationButton() {
        // The navigation button exists only with extended services on; it reuses the inherited
        // submitView with new text, and is hidden otherwise.
        if (ServerConfig.isExtendedServiceEnabled()) {
            submitView = findViewById(R.id.txt_submit);
            submitView.setText("导航");
            setViewVisiableBySynchronization(submitView);
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // LOLLIPOP_MR1 is API 22, so devices below Android 5.1 get a toast instead of
                    // navigation.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        ExamSettlementDetailXyActivity.this.showToast("室内导航仅支持Android 5.1及以上系统");
                    } else {
                        // Checks subCostTypeBeans, the list itemNames is built from, to decide
                        // between the popup and a no-data toast.
                        if (subCostTypeBeans.size() > 0) {
                            showNavigation();
                        } else {
                            ExamSettlementDetailXyActivity.this.showToast("暂无导航数据");
                        }
                    }
                }
            });
        } else {
            setViewGoneBySynchronization(submitView);
        }
    }
}
