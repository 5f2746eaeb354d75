/*
 * Shows a lab report: header fields come from the launching intent, then a detail request and,
 * once its reply arrives, a hint request go through one shared callback. loadIntentExtras fills
 * the title, number and formatted time, and starts the detail call only when both repId and hosId
 * are present. The callback maps the detail list into the shared reports list behind the
 * RecyclerView adapter, then always calls requestHint, whose non-empty HTML content reveals the
 * hint panel. Both requests share one loading dialog; cancelling it closes the dialog and aborts
 * the pending request. initViews must run before initAdapter and loadIntentExtras, since both use
 * the views it looks up.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.ReportItemAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GermReportDetailsItem;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeishengwuReportActivity extends BaseActivity {

    /**
     * Request ids passed to apiRequester and echoed back to onResponse, which uses them to tell
     * the hint reply from the detail reply.
     */
    private static final int REQ_HINT = 1; // 查询就诊信息提示请求
    private static final int REQ_REPORT_ITEMS = 2; // 请求报告详情

    private RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter; it is changed in place and the adapter notified, so this
     * same instance must be kept rather than replaced.
     */
    private ArrayList<GermReportDetailsItem> reports;
    private ReportItemAdapter adapter;

    private TextView reportNumText;
    private TextView reportTitleText;
    private TextView reportTimeText;

    private LinearLayout checkHintLayout;
    private TextView hintContentText;

    private final LoadingHelper progressDialog = new LoadingHelper();
    /**
     * Dismisses the loading dialog first on every reply. For both ids, code "0" is success, "501"
     * calls getCaptcha, and any other code shows messageOut when it is non-empty.
     */
    private final ResponseHandler.RequestCallback requestCallback = new ResponseHandler.RequestCallback() {
        @Override
        public void onResponse(String response, int requestId) {
            JSONObject responseObj = JsonUtils.parseObject(response);
            progressDialog.dismiss();
            if (requestId == REQ_HINT) {
                // A hint reply that cannot be parsed is ignored.
                if (responseObj != null) {
                    if ("0".equals(JsonUtils.getString(responseObj, "code"))) {
                        JSONObject dataObject = JsonUtils.getJSONObject(responseObj, "data");
                        if (dataObject != null) {
                            String content = JsonUtils.getString(dataObject, "content");
                            if (StringUtils.isNotEmpty(content)) {
                                // The hint panel is only shown here, so it keeps its layout
                                // default when content is empty or the request fails.
                                setViewVisiableBySynchronization(checkHintLayout);
                                hintContentText.setText(Html.fromHtml(content));
                            }
                        }
                    } else {
                        if (JsonUtils.getString(responseObj, "code").equals("501")){
                            getCaptcha();
                        }else {
                            String message = JsonUtils.getString(responseObj, "messageOut");
                            if (message != null && !message.equals("")) {
                                alertMyDialog(message);
                            }
                        }
                    }
                }
            } else if (requestId == REQ_REPORT_ITEMS) {
                if ("0".equals(JsonUtils.getString(responseObj, "code"))) {
                    // The body is parsed again with fastjson so the list can be mapped straight
                    // into GermReportDetailsItem objects through its typed parseArray.
                    com.alibaba.fastjson.JSONObject object = JsonParser.getJSONObject("data", JsonParser.parseObject(response));
                    if (object != null) {
                        JSONArray array = JsonParser.getJSONArray("list", object);
                        if (array != null) {
                            ArrayList<GermReportDetailsItem> items = JsonParser.parseArray(array.toJSONString(), GermReportDetailsItem.class);
                            // A missing data or list node leaves the previous items on screen;
                            // only an empty or null parsed list clears them.
                            showReportItems(items);
                        }
                    }
                } else {
                    if (JsonUtils.getString(responseObj, "code").equals("501")){
                        getCaptcha();
                    }else {
                        String message = JsonUtils.getString(responseObj, "messageOut");
                        if (message != null && !message.equals("")) {
                            alertMyDialog(message);
                        }
                    }
                }
                // Runs after every detail reply, success or not, so the hint is only requested
                // once the detail reply has arrived.
                requestHint();
            }
        }
    };
    /**
     * Called when the user cancels the loading dialog; aborts whichever request is in flight
     * through apiRequester and closes the dialog.
     */
    private final LoadingHelper.LoadingCallback dismissCallback = new LoadingHelper.LoadingCallback() {
        @Override
        public void onCancel() {
            apiRequester.cancel();
            progressDialog.dismiss();
        }
    };

    /**
     * Binds this layout's own title bar views; the back button just finishes the activity.
     */
    @Override
    public void setTitle(String title) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(title);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weishengwu_report);

        setTitle("检验报告");

        initViews();
        initAdapter();
        loadIntentExtras();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        reports = new ArrayList<>();
        adapter = new ReportItemAdapter(reports, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 单据详情
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // 基本信息
        reportNumText = (TextView) findViewById(R.id.report_num_text); // 报告编号
        reportTitleText = (TextView) findViewById(R.id.report_title_text); // 报告标题
        reportTimeText = (TextView) findViewById(R.id.report_time_text); // 报告时间

        // 就检提示
        checkHintLayout = (LinearLayout) findViewById(R.id.ll_check_hint);
        hintContentText = (TextView) findViewById(R.id.tv_hint_content);
    }

    /**
     * 展示检验单据明细
     */
    private void showReportItems(ArrayList<GermReportDetailsItem> items) {
        // Null and empty lists both clear the table, so a report with no items shows an empty list
        // instead of earlier rows.
        if (items == null || items.size() == 0) {
            reports.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        reports.clear();
        reports.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载传入参数
     */
    private void loadIntentExtras() {
        String repId = getIntent().getStringExtra("repId");
        String hosId = getIntent().getStringExtra("hosId");
        String actNumber = getIntent().getStringExtra("actNumber");
        // actNumber and itemNo default to "" so the detail request always carries these keys.
        if (TextUtils.isEmpty(actNumber)) {
            actNumber = "";
        }
        String itemNo = getIntent().getStringExtra("itemNo"); // 报告单标识
        String repName = getIntent().getStringExtra("repName"); // 单据名称
        String repTime = getIntent().getStringExtra("repTime"); // 单据时间

        if (TextUtils.isEmpty(itemNo)) {
            itemNo = "";
        }

        // 显示基本信息
        reportTitleText.setText(TextUtils.isEmpty(repName) ? "" : repName);
        reportNumText.setText(TextUtils.isEmpty(repId) ? "" : repId);

        //格式化时间
        String showDate= null;
        try{
            // Values that are empty, contain - or /, or whose length is not 8, 10, 12 or 14 are
            // parsed as epoch milliseconds; the rest are read as digits starting with year, month
            // and day, e.g. "12345678901234" gives "1234/56/78".
            if(TextUtils.isEmpty(repTime)||repTime.contains("-")||repTime.contains("/")
                    ||(!(repTime.length()==14)&&!(repTime.length()==12)
                    &&!(repTime.length()==8)&&!(repTime.length()==10))){

                showDate = DateUtils.formatDate(Long.parseLong(repTime),"yyyy/MM/dd");
            }else{
                showDate = repTime.substring(0,4)+"/"+repTime.substring(4,6)+"/"+repTime.substring(6,8);
            }
        }catch(Exception e){

        }
        // Any parse exception is swallowed and leaves showDate null, so the raw repTime is shown;
        // e.g. an empty value throws in parseLong and ends up displayed as "".
        if(TextUtils.isEmpty(showDate)){
            showDate = repTime;
        }
        reportTimeText.setText(TextUtils.isEmpty(showDate) ? "" : showDate);

        // Without repId or hosId the header is still filled but no request is made, so neither the
        // details nor the hint are loaded.
        if (TextUtils.isEmpty(repId) || TextUtils.isEmpty(hosId))
            return;
        requestReportItems(repId, hosId, actNumber, itemNo);
    }

    /**
     * 请求检验报告明细
     */
    private void requestReportItems(String repId, String hosId, String actNumber, String itemNo) {
        try {
            JSONObject j = new JSONObject();
            // org.json drops a key put with a null value, so appImei is left out when no deviceId
            // is stored.
            j.put("appImei", PrefsHelper.getString("deviceId", null));
            j.put("actNumber", actNumber);
            j.put("patName", PrefsHelper.getString("name", ""));
            j.put("hosId", hosId);
            j.put("repId", repId);
            j.put("itemNo", itemNo);
            j.put("sysCode", PrefsHelper.getString("sysCode", ""));
            // The dialog is shown before the request so its cancel callback can abort it.
            progressDialog.show(this, "正在查询中...", dismissCallback);
            // Device id, patient name, sysCode and token come from stored preferences; the report
            // keys come from the intent.
            apiRequester.request("10100401", j.toString(), PrefsHelper.getString("token", ""), requestCallback,
                    REQ_REPORT_ITEMS);
        } catch (JSONException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen when a returning activity reports requestCode 18 with resultCode 7;
        // super is not called.
        if (requestCode == 18 && resultCode == 7) {
            this.finish();
        }
    }

    /**
     * 请求就检提示
     */
    private void requestHint() {
        // Without a network only a toast is shown and the hint panel stays hidden.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject j = new JSONObject();
            // Unlike the detail request, hosId here comes from preferences, not from the intent.
            j.put("hosId", PrefsHelper.getString("hosId", ""));
            j.put("psnId", PrefsHelper.getString("psnId", ""));
            j.put("typeFlag", "7");
            progressDialog.show(this, "正在查询中...", dismissCallback);
            apiRequester.request("10040401", j.toString(), PrefsHelper.getString("token", ""), requestCallback, REQ_HINT);
        } catch (JSONException e) {
        }
    }

}
