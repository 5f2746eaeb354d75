/*
 * Lists a patient's medical reports in two expandable lists, the check list and the inspect list,
 * and opens a detail screen when a row is tapped. Tab clicks and onCreate call requestCheckList or
 * requestInspectList, which send a request through the shared ApiRequester with a request id. The
 * single requestCallback routes each reply by that id: list replies are grouped by date, sorted,
 * stored in JsonCache and shown through the adapters, while detail replies are stored in JsonCache
 * before a report activity is started. Fields such as examType, itemRepName, repId, regTime,
 * repTime and reportName carry values from a tap to the matching reply, so the request that sets
 * them must come before the reply that reads them.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CheckListAdapter;
import com.drarodor.cloud2.adapter.InspectListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.JSONCompareOfReport;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.Constants;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.JsonCache;
import com.drarodor.cloud2.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectAndCheckActivity extends BaseActivity {

    /**
     * Row holding the three tab selectors; onCreate hides it when the per-hospital preference says
     * examination reports are hidden, so only the check list is reachable then.
     */
    private LinearLayout typeLayout;
    private TextView inspectTab, checkTab, pathologyTab;
    private ImageView noDataImage;
    private ExpandableListView inspectList, checkList;
    /**
     * Intent extra that picks the starting tab: "examine" opens the check list, any other value or
     * null opens the inspect list.
     */
    private String firstLoad;
    /**
     * cardNumber and reportNumber both feed the barCode request parameter, with cardNumber winning
     * whenever it is non-empty.
     */
    private String cardNumber;
    private String reportNumber;
    private String idCard;
    private String timeStart;
    private String timeEnd;
    private String userName;
    private String patientId;
    private String phone;
    /**
     * Saved by requestReportDetail from the tapped row and read back when the REQ_REPORT_DETAIL
     * reply arrives, because the reply is handled in requestCallback rather than where the row was
     * known.
     */
    private String regTime, repTime, repId, reportName;
    /**
     * Text colors for the selected tab and the unselected tabs, loaded once in onCreate and reused
     * by every tab click.
     */
    private int selectedColor, normalColor;

    //for loading
    private final LoadingHelper loadingHelper = new LoadingHelper();
    /**
     * One requester serves all four request kinds; loadingCallback cancels through this same
     * instance, so cancelling affects whichever request it is running.
     */
    protected ApiRequester apiRequest = new ApiRequester();

    /**
     * Both adapters are created once in initViews and only told to refresh with
     * notifyDataSetChanged after new data is put into JsonCache.
     */
    private InspectListAdapter inspectAdapter = null;
    private CheckListAdapter checkAdapter = null;
    /**
     * Passed with each request and handed back as requestId, so the single requestCallback can
     * tell which reply it is handling.
     */
    private static final int REQ_CHECK_LIST = 1,    REQ_INSPECT_LIST = 2,
                            REQ_REPORT_DETAIL = 3,    REQ_PACS_INFO = 4;

    /**
     * PACS报告详情时的检查类型
     */
    private String examType = "";
    /**
     * Set from the tapped inspect row in the child click listener and read later by
     * openPacsReport, after the REQ_PACS_INFO reply.
     */
    private String itemRepName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_and_inspect);
        selectedColor = getResources().getColor(R.color.white);
        normalColor = getResources().getColor(R.color.titlebar_bg);
        // Views must be bound before the branch below, since each branch changes their visibility
        // and colors right away.
        initViews();

        // Every extra may be absent and then stays null; the request builders test the optional
        // ones with StringUtils.isNotEmpty before adding them.
        firstLoad = this.getIntent().getStringExtra("firstload");
        cardNumber = this.getIntent().getStringExtra("str_cardNum");
        reportNumber = this.getIntent().getStringExtra("str_reportNum");
        idCard = this.getIntent().getStringExtra("str_idCard");
        timeStart = this.getIntent().getStringExtra("str_timeStart");
        timeEnd = this.getIntent().getStringExtra("str_timeEnd");
        userName = this.getIntent().getStringExtra("str_userName");
        patientId = this.getIntent().getStringExtra("patientId");
        phone = this.getIntent().getStringExtra("str_phone");

        // This local examType holds a per-hospital preference read with the stored hosId and is
        // separate from the field examType, which only the last branch resets.
        String examType = PrefsHelper.getStringForKey("IF_SHOW_EXAMING", PrefsHelper.getString("hosId", ""), "");
        // When the preference equals the HIDE value, the screen shows only the check list with the
        // tab row hidden and requests that list, whatever firstLoad says.
        if(StringUtils.isNotEmpty(examType) && examType.equals(Constants.ExamingDisplay.HIDE.getValue())){
            this.setTitle("检验报告");
            typeLayout.setVisibility(View.GONE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.VISIBLE);
            requestCheckList();
        } else if(StringUtils.isNotEmpty(firstLoad) && firstLoad.equals("examine")){
            this.setTitle("我的报告");
            typeLayout.setVisibility(View.VISIBLE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.VISIBLE);
            checkTab.setBackgroundResource(R.drawable.tab_choosed);
            checkTab.setTextColor(selectedColor);
            inspectTab.setBackgroundResource(R.drawable.tab_default);
            inspectTab.setTextColor(normalColor);
            pathologyTab.setTextColor(normalColor);
            pathologyTab.setBackgroundResource(R.drawable.tab_default);
            requestCheckList();
        } else {
            this.setTitle("我的报告");
            typeLayout.setVisibility(View.VISIBLE);
            checkList.setVisibility(View.GONE);
            inspectList.setVisibility(View.VISIBLE);
            inspectTab.setTextColor(selectedColor);
            inspectTab.setBackgroundResource(R.drawable.tab_choosed);
            checkTab.setTextColor(normalColor);
            checkTab.setBackgroundResource(R.drawable.tab_default);
            pathologyTab.setTextColor(normalColor);
            pathologyTab.setBackgroundResource(R.drawable.tab_default);
            // Clearing the field means the inspect request goes out without an examType parameter,
            // the same state the inspect tab sets.
            this.examType = "";
            requestInspectList();
        }
        // Listeners are attached after the first request has been issued; the check list's child
        // listener is attached later, in showCheckList.
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initListeners() {
        // Returning true consumes the group click, so a tap on a date header never collapses it;
        // groups stay open as expandAll left them.
        checkList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 二级菜单不能展开
                return true;
            }
        });
        inspectList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 二级菜单不能展开
                return true;
            }
        });
        // Handles a tap on a report under the inspect and pathology tabs, which share inspectList.
        inspectList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child is looked up in the grouped and sorted data that showInspectList
                // stored under "pacsList": the group index picks a date group and the child index
                // picks a report in its "sublist".
                JSONObject pacsObj = JsonUtils.getJSONObjectAt(getChildList(groupPosition, "pacsList"), childPosition);

                // deviceId defaults to null here, whereas the list requests default it to an empty
                // string.
                String deviceId = PrefsHelper.getString("deviceId", null);
                String actNumber = JsonUtils.getString(pacsObj, "actNumber");
                String hosId = PrefsHelper.getString("hosId", "");
                String repId = JsonUtils.getString(pacsObj, "repId");
                itemRepName = JsonUtils.getString(pacsObj, "repName");
                String itemNo = JsonUtils.getString(pacsObj, "itemNo");

                // When ServerConfig.isZljySys() is true the report activity is opened directly
                // with the row's fields, no request is sent, and the network is not checked.
                if (ServerConfig.isZljySys()) {
                    Intent intent = new Intent();
                    intent.setClass(InspectAndCheckActivity.this, ZljyInspectReportActivity.class);
                    intent.putExtra("repName", TextUtils.isEmpty(itemRepName) ? "" : itemRepName);
                    intent.putExtra("examType", examType);
                    intent.putExtra("itemNo", itemNo);

                    intent.putExtra("hosId", hosId);
                    intent.putExtra("repId", repId);
                    intent.putExtra("actNumber", actNumber);
                    intent.putExtra("userName", userName);
                    intent.putExtra("str_phone", phone);
                    intent.putExtra("patientId", patientId);
                    startActivity(intent);
                } else if(!NetworkUtils.isNetworkAvailable(InspectAndCheckActivity.this)){
                    alertMyDialog(getString(R.string.no_network));
                } else
                    try {
                        JSONObject params = new JSONObject();
                        params.put("appImei", deviceId);
                        params.put("actNumber", actNumber);
                        params.put("patName", userName);
                        params.put("hosId", hosId);
                        params.put("repId", repId);
                        params.put("cardNo", idCard);
                        params.put("patientId", patientId);

                        // The field examType is "1" after the pathology tab and empty after the
                        // inspect tab, so only pathology taps add it to the request.
                        if (StringUtils.isNotEmpty(InspectAndCheckActivity.this.examType)) {
                            params.put("examType", InspectAndCheckActivity.this.examType);
                        }

                        params.put("sysCode", PrefsHelper.getString("sysCode", ""));
                        // The loading dialog opens before the request so requestCallback can
                        // always dismiss it when the REQ_PACS_INFO reply arrives.
                        loadingHelper.show(InspectAndCheckActivity.this, "正在查询中...", loadingCallback);
                        apiRequest.request("101002", params.toString(), PrefsHelper.getString("token", ""), requestCallback, REQ_PACS_INFO);
                    } catch (JSONException ignored) {
                    }
                // The click is always reported as consumed, whichever branch ran.
                return true;
            }
        });
        // Each tab click sets the visible list and tab colors, then refetches; the request method
        // hides both lists again until the reply decides what to show.
        inspectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkList.setVisibility(View.GONE);
                inspectList.setVisibility(View.VISIBLE);
                inspectTab.setTextColor(selectedColor);
                inspectTab.setBackgroundResource(R.drawable.tab_choosed);
                checkTab.setTextColor(normalColor);
                checkTab.setBackgroundResource(R.drawable.tab_default);
                pathologyTab.setBackgroundResource(R.drawable.tab_default);
                pathologyTab.setTextColor(normalColor);
                // Clearing examType separates plain inspect results from pathology results, which
                // share the same list and request code.
                examType = "";

                requestInspectList();
            }
        });
        // The check tab leaves examType unchanged, because the check list request never sends it.
        checkTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.VISIBLE);
                checkTab.setBackgroundResource(R.drawable.tab_choosed);
                checkTab.setTextColor(selectedColor);
                inspectTab.setBackgroundResource(R.drawable.tab_default);
                inspectTab.setTextColor(normalColor);
                pathologyTab.setBackgroundResource(R.drawable.tab_default);
                pathologyTab.setTextColor(normalColor);
                requestCheckList();
            }
        });

        // Pathology reuses inspectList and requestInspectList, and differs from the inspect tab
        // only by setting examType to "1", which the request then sends.
        pathologyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inspectList.setVisibility(View.VISIBLE);
                checkList.setVisibility(View.GONE);
                pathologyTab.setBackgroundResource(R.drawable.tab_choosed);
                pathologyTab.setTextColor(selectedColor);
                inspectTab.setBackgroundResource(R.drawable.tab_default);
                inspectTab.setTextColor(normalColor);
                checkTab.setBackgroundResource(R.drawable.tab_default);
                checkTab.setTextColor(normalColor);
                examType = "1";
                requestInspectList();
            }
        });
    }

    //展开所有项目
    private void expandAll(ExpandableListAdapter adapter, ExpandableListView listView) {
        // Expands every group so all children are visible, since group clicks are consumed and
        // cannot expand anything; it is called right after the adapter is refreshed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * 一级列表
     */
    private JSONArray getGroupList(String firstKey) {
        // Reads the grouped structure cached under firstKey and returns its "list" array of date
        // groups.
        JSONObject firstListObj = JsonCache.get(firstKey);
        return JsonUtils.getJSONArray(firstListObj, "list");
    }

    private JSONArray getChildList(int groupPosition, String firstKey) {
        // Returns the "sublist" of the group at groupPosition, or null when nothing is cached
        // under firstKey yet.
        if (getGroupList(firstKey) != null) {
            JSONObject secListObj = JsonUtils.getJSONObjectAt(getGroupList(firstKey), groupPosition);
            return JsonUtils.getJSONArray(secListObj, "sublist");
        }
        return null;
    }

    private void initViews() {
        checkList = (ExpandableListView) findViewById(R.id.check_list);
        inspectList = (ExpandableListView) findViewById(R.id.inspect_list);

        // Each adapter is bound to its own list view; which list is visible is decided elsewhere
        // by setting visibility.
        inspectAdapter = new InspectListAdapter(this);
        checkAdapter = new CheckListAdapter(this);
        checkList.setAdapter(checkAdapter);
        inspectList.setAdapter(inspectAdapter);

        noDataImage = (ImageView) findViewById(R.id.nodata);
        inspectTab = (TextView) findViewById(R.id.my_inspect);
        checkTab = (TextView) findViewById(R.id.my_check);
        pathologyTab = (TextView) findViewById(R.id.my_pathology);
        // The pathology tab is shown only when ServerConfig.isZljySys() is true, and hidden
        // otherwise.
        if (ServerConfig.isZljySys()) {
            setViewVisiableBySynchronization(pathologyTab);
        } else {
            setViewGoneBySynchronization(pathologyTab);
        }
        typeLayout = (LinearLayout) findViewById(R.id.ll_choose_report_type);
    }

    //PACS跳转
    private void openPacsReport() {
        // Opens the report screen after the REQ_PACS_INFO reply has stored its data under
        // "pacsInfo"; it passes only the report name and the current examType, so the opened
        // screen depends on that cache entry.
        Intent intent = new Intent();
        if (ServerConfig.isZljySys()) {
            intent.setClass(InspectAndCheckActivity.this, ZljyInspectReportActivity.class);
        }else {
            intent.setClass(InspectAndCheckActivity.this, InspectReportActivity.class);
        }
        intent.putExtra("repName", TextUtils.isEmpty(itemRepName) ? "" : itemRepName);     /*PACS检查单大项名称*/
        intent.putExtra("examType", examType);
        startActivity(intent);
    }

    /**
     * Requests the check reports for this patient and hides the lists and the empty image
     * meanwhile; showCheckList or the error path in requestCallback makes one of them visible
     * again.
     */
    private void requestCheckList() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            alertMyDialog(getString(R.string.no_network));
        } else {
            noDataImage.setVisibility(View.GONE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);

            try {
                JSONObject params = new JSONObject();
                params.put("psnId", PrefsHelper.getString("psnId", ""));
                params.put("patientId", patientId);
                // Page 1 with a page size of "1000" fetches everything in one reply; no other page
                // is ever requested.
                params.put("page", "1");
                params.put("pageSize", "1000");
                params.put("appImei", PrefsHelper.getString("deviceId", ""));
                params.put("hosId", PrefsHelper.getString("hosId", ""));
                params.put("patName", userName);

                if(StringUtils.isNotEmpty(idCard)){
                    params.put("cardNo", idCard);
                }

                // barCode is taken from cardNumber when set, else from reportNumber, and is left
                // out when both are empty.
                if (StringUtils.isNotEmpty(cardNumber)) {
                    params.put("barCode", cardNumber);
                } else if (StringUtils.isNotEmpty(reportNumber)) {
                    params.put("barCode", reportNumber);
                }
                // Dates are sent only as a pair; if either bound is missing, both go out as empty
                // strings rather than being omitted.
                if (StringUtils.isNotEmpty(timeStart) && StringUtils.isNotEmpty(timeEnd)) {
                    params.put("startDate", timeStart);
                    params.put("endDate", timeEnd);
                } else {
                    params.put("startDate", "");
                    params.put("endDate", "");
                }

                loadingHelper.show(this, "正在查询中...", loadingCallback);
                apiRequest.request("101003", params.toString(), PrefsHelper.getString("token", ""), requestCallback, REQ_CHECK_LIST);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Serves both the inspect and the pathology tab; the two differ only by the examType parameter
     * taken from the field.
     */
    private void requestInspectList() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            alertMyDialog(getString(R.string.no_network));
        } else{
            noDataImage.setVisibility(View.GONE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);
            try {
                JSONObject params = new JSONObject();
                params.put("psnId", PrefsHelper.getString("psnId", ""));
                params.put("page", "1");
                params.put("pageSize", "1000");
                params.put("appImei", PrefsHelper.getString("deviceId", ""));
                params.put("hosId", PrefsHelper.getString("hosId", ""));
                params.put("patName", userName);
                // An empty examType is left out of the request instead of being sent as an empty
                // string.
                if (StringUtils.isNotEmpty(examType)) {
                    params.put("examType", examType);
                }
                if (StringUtils.isNotEmpty(idCard)) {
                    params.put("cardNo", idCard);
                }
                if (StringUtils.isNotEmpty(cardNumber)) {
                    params.put("barCode", cardNumber);
                } else if (StringUtils.isNotEmpty(reportNumber)) {
                    params.put("barCode", reportNumber);
                }
                if (StringUtils.isNotEmpty(timeStart) && StringUtils.isNotEmpty(timeEnd)) {
                    params.put("startDate", timeStart);
                    params.put("endDate", timeEnd);
                } else {
                    params.put("startDate", "");
                    params.put("endDate", "");
                }
                params.put("patientId", patientId);
                loadingHelper.show(this, "正在查询中...", loadingCallback);
                apiRequest.request("101001", params.toString(), PrefsHelper.getString("token", ""), requestCallback, REQ_INSPECT_LIST);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Requests the detail of one tapped check item; a null item sends nothing and opens no loading
     * dialog.
     */
    private void requestReportDetail(JSONObject item) {
        if(null == item){
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("appImei", PrefsHelper.getString("deviceId", null));
            params.put("actNumber", JsonUtils.getString(item, "actNumber"));
            params.put("repId", JsonUtils.getString(item, "repId"));
            // repId is kept in a field as a fallback for when the detail reply's scheme carries no
            // usable repId.
            repId = JsonUtils.getString(item, "repId");
            params.put("cardNo", idCard);
            params.put("itemNo", JsonUtils.getString(item, "itemNo"));
            params.put("hosId", PrefsHelper.getString("hosId", ""));
            params.put("sysCode", PrefsHelper.getString("sysCode", ""));
            params.put("patName", userName);
            // reportName becomes the "repName" extra of CheckReportActivity once the reply
            // arrives.
            reportName = JsonUtils.getString(item, "repName");

            if (StringUtils.isNotEmpty(cardNumber)) {
                params.put("barCode", cardNumber);
            } else if (StringUtils.isNotEmpty(reportNumber)) {
                params.put("barCode", reportNumber);
            }
            regTime = JsonUtils.getString(item, "regTime"); /*获取报告详情时，传回检查详情页，勿删*/
            repTime = JsonUtils.getString(item, "repTime");

            params.put("patientId", patientId);

            loadingHelper.show(this, "正在查询中...", loadingCallback);
            apiRequest.request("101004", params.toString(), PrefsHelper.getString("token", ""), requestCallback, REQ_REPORT_DETAIL);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The json argument is not read; only body, the reply's "data" object, decides what is shown.
     */
    private void showInspectList(JSONObject json, JSONObject body) {
        if (body != null) {
            JSONArray list = JsonUtils.getJSONArray(body, "list");
            if(list != null && list.length() > 0){
                noDataImage.setVisibility(View.GONE);
                inspectList.setVisibility(View.VISIBLE);
                checkList.setVisibility(View.GONE);
                // The raw report list is first grouped by date, then the groups are sorted, and
                // the result is cached under "pacsList" before the adapter refreshes, so the
                // inspect child click listener reads the same structure.
                JsonCache.putObject(
                        sortReports(groupInspectByDate(body)),
                        "pacsList");
                inspectAdapter.notifyDataSetChanged();
            } else{
                // An empty or missing list and a missing body both end in the same empty image,
                // with both lists hidden.
                noDataImage.setBackgroundResource(R.drawable.no_check_report);
                noDataImage.setVisibility(View.VISIBLE);
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.GONE);
            }
        } else {
            noDataImage.setBackgroundResource(R.drawable.no_check_report);
            noDataImage.setVisibility(View.VISIBLE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as showInspectList, but it uses per-item grouping, caches under "reportList" and
     * uses a different empty image.
     */
    private void showCheckList(JSONObject json, JSONObject body) {
        if (body != null) {
            JSONArray list = JsonUtils.getJSONArray(body, "list");
            if(list != null && list.length() > 0){
                noDataImage.setVisibility(View.GONE);
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.VISIBLE);
                JsonCache.putObject(
                        sortReports(groupCheckByDate(body)),
                        "reportList");
                checkAdapter.notifyDataSetChanged();
                // A new child listener replaces the previous one on each successful load; it is
                // attached only once data exists.
                checkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // The row object comes from the adapter here, not from JsonCache as in the
                        // inspect list listener, and is cast to JSONObject.
                        JSONObject itemObj = (JSONObject) checkAdapter.getChild(groupPosition, childPosition);
                        //跳转到详情界面
                        if(NetworkUtils.isNetworkAvailable(InspectAndCheckActivity.this)){
                            String itemNo = JsonUtils.getString(itemObj, "itemNo");
                            // An item whose itemNo is "1" opens WeishengwuReportActivity directly
                            // with its fields when ServerConfig.isZljySys() is true; every other
                            // item goes through requestReportDetail and the REQ_REPORT_DETAIL
                            // reply.
                            if("1".equals(itemNo) && ServerConfig.isZljySys()) {
                                Intent intent = new Intent(InspectAndCheckActivity.this, WeishengwuReportActivity.class);
                                intent.putExtra("repTime", JsonUtils.getString(itemObj, "repTime"));
                                intent.putExtra("hosId", PrefsHelper.getString("hosId", ""));
                                intent.putExtra("repId", JsonUtils.getString(itemObj, "repId"));
                                intent.putExtra("actNumber", JsonUtils.getString(itemObj, "actNumber"));
                                intent.putExtra("itemNo", itemNo);
                                intent.putExtra("repName", JsonUtils.getString(itemObj, "repName"));
                                startActivity(intent);
                            }else{
                                requestReportDetail(itemObj);
                            }
                        }else{
                            alertMyDialog(getString(R.string.no_network));
                        }
                        // Returning false leaves the click not consumed, unlike the inspect list
                        // listener.
                        return false;
                    }
                });
            } else{
                noDataImage.setBackgroundResource(R.drawable.no_testreport);
                noDataImage.setVisibility(View.VISIBLE);
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.GONE);
            }
        } else {
            noDataImage.setBackgroundResource(R.drawable.no_testreport);
            noDataImage.setVisibility(View.VISIBLE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each group in a JSONCompareOfReport and orders them with Collections.sort, so the
     * order comes from that class's natural ordering; the result holds only the sorted "list".
     */
    private JSONObject sortReports(JSONObject body) {
        JSONObject sorted = new JSONObject();
        List<JSONObject> sortedList = new ArrayList<JSONObject>();
        List<JSONCompareOfReport> beans = new ArrayList<JSONCompareOfReport>();

        // Callers pass the output of a grouping method, which is only produced after the reply
        // list was found non-empty.
        JSONArray pacsList = JsonUtils.getJSONArray(body, "list");

        for(int i = 0; i < pacsList.length(); i ++){
            JSONCompareOfReport bean = new JSONCompareOfReport();
            try {
                bean.setJson(pacsList.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            beans.add(bean);
        }

        // Sorting is needed because the groups come out of a HashSet, whose iteration order
        // follows no date order.
        Collections.sort(beans);

        for (JSONCompareOfReport bean : beans){
            sortedList.add(bean.getJson());
        }
        try {
            // The sorted objects are wrapped in a new array under "list", the only key the result
            // carries.
            sorted.put("list", new JSONArray(sortedList));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return sorted;
    }

    /**
     * 按报告日期区分一级列表
     */
    private JSONObject groupCheckByDate(JSONObject body) {
        // Builds one group per report date, with each report's own "list" entries flattened into
        // the group's "sublist"; an empty or missing list gives an object with no "list" key.
        JSONObject result = new JSONObject();
        JSONArray groupJSONArray = new JSONArray();
        Set<String> repDateSet = new HashSet<String>();
        // details groups list
        JSONArray detailsList = JsonUtils.getJSONArray(body, "list");
        if (detailsList != null && detailsList.length() > 0) {
            for (int i = 0; i < detailsList.length(); i++) {
                // The group key is the first eight characters of repTime; for example
                // "12345678901" gives "12345678", while a null value or one shorter than eight
                // characters falls into the group keyed "".
                String repDate = JsonUtils.getString(JsonUtils.getJSONObjectAt(detailsList, i), "repTime");
                String repTime = "";
                if (repDate != null && repDate.length() >= 8) {
                    repTime = repDate.substring(0, 8);
                }
                // The set drops duplicate keys, so reports sharing a date prefix end up in one
                // group.
                if (!repDateSet.contains(repTime)) {
                    repDateSet.add(repTime);
                }
            }
            LogUtils.log("报告日期列表:", repDateSet.toString());
            try {
                // For every distinct key the whole list is scanned again, so the work grows with
                // groups times reports.
                for (String dateString : repDateSet) {

                    JSONObject groupJSONObject = new JSONObject();
                    // put the key
                    groupJSONObject.put("repDate", dateString);
                    // get the children list
                    JSONArray childJSONArray = new JSONArray();
                    for (int i = 0; i < detailsList.length(); i++) {
                        JSONObject child = JsonUtils.getJSONObjectAt(detailsList, i);
                        String repDate = JsonUtils.getString(child, "repTime");
                        String repTime = "";
                        if (repDate != null && repDate.length() >= 8) {
                            repTime = repDate.substring(0, 8);
                        }
                        // Only the nested "list" entries of a matching report become children; a
                        // report with no entries adds nothing to its group.
                        JSONArray secList = JsonUtils.getJSONArray(child, "list");
                        if (dateString.equals(repTime)) {// 如果是同组的数据
                            if (secList != null && secList.length() > 0) {
                                for (int j = 0; j < secList.length(); j++) {
                                    JSONObject tempObject = JsonUtils.getJSONObjectAt(secList, j);
                                    if (null != tempObject) {
                                        // Each entry is given its parent report's fields, so a
                                        // tapped child row carries repId, actNumber, regTime,
                                        // repTime and hosId for requestReportDetail and the
                                        // Weishengwu branch, next to its own itemNo.
                                        tempObject.put("repId", JsonUtils.getString(child, "repId"));
                                        tempObject.put("specimen", JsonUtils.getString(child, "specimen"));
                                        tempObject.put("regTime", JsonUtils.getString(child, "regTime"));
                                        tempObject.put("repTime", JsonUtils.getString(child, "repTime"));
                                        tempObject.put("actNumber", JsonUtils.getString(child, "actNumber"));
                                        tempObject.put("sendTime", JsonUtils.getString(child, "sendTime"));
                                        tempObject.put("deptName", JsonUtils.getString(child, "deptName"));
                                        tempObject.put("docName", JsonUtils.getString(child, "docName"));
                                        tempObject.put("hosId", JsonUtils.getString(child, "hosId"));
                                        tempObject.put("hosName", JsonUtils.getString(child, "hosName"));
                                    }
                                    childJSONArray.put(childJSONArray.length(), tempObject);
                                }
                            }
                        }
                    }
                    groupJSONObject.put("sublist", childJSONArray);
                    groupJSONArray.put(groupJSONArray.length(), groupJSONObject);
                }
                result.put("list", groupJSONArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 按报告日期区分一级列表
     */
    private JSONObject groupInspectByDate(JSONObject body) {
        // Groups whole reports by date without flattening: each report object itself becomes a
        // child in its group's "sublist".
        JSONObject result = new JSONObject();
        JSONArray groupJSONArray = new JSONArray();
        Set<String> repDateSet = new HashSet<String>();
        // details groups list
        JSONArray detailsList = JsonUtils.getJSONArray(body, "list");
        try {
            for (int i = 0; i < detailsList.length(); i++) {
                JSONObject item = JsonUtils.getJSONObjectAt(detailsList, i);
                String repDate = "";
                // The date comes from examDateTime when ServerConfig.isZljySys() is true,
                // otherwise from repTime.
                if (ServerConfig.isZljySys()) {
                    repDate = JsonUtils.getString(item, "examDateTime");
                } else {
                    repDate = JsonUtils.getString(item, "repTime");
                }
                // Only values longer than eight characters are cut to eight; shorter ones are used
                // whole as the key, unlike groupCheckByDate, which turns them into "".
                if (repDate != null && repDate.length() > 8) {
                    repDate = repDate.substring(0, 8);
                }
                if (!repDateSet.contains(repDate)) {
                    repDateSet.add(repDate);
                }
            }
            LogUtils.log("报告日期列表:", repDateSet.toString());
            for (String dateString : repDateSet) {
                JSONObject groupJSONObject = new JSONObject();
                JSONArray childJSONArray = new JSONArray();
                // put the key
                groupJSONObject.put("repDate", dateString);
                // get the children list

                for (int j = 0; j < detailsList.length(); j++) {
                    JSONObject child = JsonUtils.getJSONObjectAt(detailsList, j);
                    String repDate = "";
                    if (ServerConfig.isZljySys()) {
                        repDate = JsonUtils.getString(child, "examDateTime");
                    } else {
                        repDate = JsonUtils.getString(child, "repTime");
                    }
                    if (repDate != null && repDate.length() > 8) {
                        repDate = repDate.substring(0, 8);
                    }
                    if (dateString.equals(repDate)) {// 如果是同组的数据
                        // Children keep the reply's order within a group; only the groups are
                        // reordered later by sortReports.
                        childJSONArray.put(childJSONArray.length(), child);
                    }
                }
                groupJSONObject.put("sublist", childJSONArray);
                groupJSONArray.put(groupJSONArray.length(), groupJSONObject);
            }
            result.put("list", groupJSONArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cancelling the loading dialog cancels the request and closes the dialog; requestCallback
     * also dismisses it whenever a reply is handled.
     */
    private final LoadingHelper.LoadingCallback loadingCallback = new LoadingHelper.LoadingCallback() {
        @Override
        public void onCancel() {
            apiRequest.cancel();
            loadingHelper.dismiss();
        }
    };

    /**
     * Handles every reply, choosing the branch by the requestId that was passed to
     * apiRequest.request.
     */
    private final ResponseHandler.RequestCallback requestCallback = new ResponseHandler.RequestCallback() {
        @Override
        public void onResponse(String responseStr, int requestId) {
            // When parsing yields null, each branch skips all work and only the dialog is
            // dismissed.
            JSONObject json = JsonUtils.parseObject(responseStr);

            if (requestId == REQ_CHECK_LIST) {
                if (json != null) {
                    // Only a code of "0" counts as success; a code of "501" calls getCaptcha(),
                    // and any other code shows the empty image for this list.
                    boolean hasContent = "0".equals(JsonUtils.getString(json, "code"));
                    if (hasContent) {
                        JSONObject body = JsonUtils.getJSONObject(json, "data");
                        showCheckList(json, body);
                        // expandAll runs after showCheckList so the groups just cached are all
                        // opened.
                        expandAll(checkAdapter, checkList);
                    } else {
                        if (JsonUtils.getString(json, "code").equals("501")) {
                            getCaptcha();
                        } else {
                            noDataImage.setBackgroundResource(R.drawable.no_testreport);
                            noDataImage.setVisibility(View.VISIBLE);
                            inspectList.setVisibility(View.GONE);
                            checkList.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (requestId == REQ_INSPECT_LIST) {
                if (json != null) {
                    boolean hasContent = "0".equals(JsonUtils.getString(json, "code"));
                    if (hasContent) {
                        JSONObject body = JsonUtils.getJSONObject(json, "data");
                        showInspectList(json, body);
                        expandAll(inspectAdapter, inspectList);
                    } else {
                        if (JsonUtils.getString(json, "code").equals("501")) {
                            getCaptcha();
                        } else {
                            noDataImage.setBackgroundResource(R.drawable.no_check_report);
                            noDataImage.setVisibility(View.VISIBLE);
                            inspectList.setVisibility(View.GONE);
                            checkList.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (requestId == REQ_REPORT_DETAIL) {
                if (json != null) {
                    boolean isContent = "0".equals(JsonUtils.getString(json, "code"));
                    if (isContent) {
                        // Builds the "reportInfo" cache entry from the first detail item and the
                        // "scheme" object, then opens CheckReportActivity whether or not details
                        // were found.
                        JSONObject body = JsonUtils.getJSONObject(json, "data");   /*取出data*/
                        JSONArray detailsList = JsonUtils.getJSONArray(body, "list");
                        JSONObject scheme = JsonUtils.getJSONObject(body, "scheme");


                        if ( detailsList != null && detailsList.length() > 0) {
                            try {
                                JSONObject reportLabItem = detailsList.getJSONObject(0);
                                String repId = JsonUtils.getString(scheme, "repId");
                                String hisLabTestId = JsonUtils.getString( scheme , "hisLabTestID" );
                                String repName = JsonUtils.getString(reportLabItem, "repName");   /*报告名*/
                                String specimen = JsonUtils.getString(body, "specimen");      /*样本信息*/
                                JSONObject jsonObject = JsonUtils.getJSONObjectAt(detailsList, 0);
                                try {
                                    // The scheme's repId is used unless it is null, empty or the
                                    // literal text "null"; then the repId saved from the tapped
                                    // row is used, for example a scheme repId of "null" falls back
                                    // to the field.
                                    if (null != repId && StringUtils.isNotEmpty(repId)&& !repId.equals("null")) {
                                        jsonObject.put("repId", repId);
                                    } else {
                                        jsonObject.put("repId", InspectAndCheckActivity.this.repId);
                                    }
                                    // regTime and repTime come from the tapped row, saved by
                                    // requestReportDetail, not from this reply.
                                    jsonObject.put("regTime", regTime);
                                    jsonObject.put("repTime", repTime);
                                    jsonObject.put("repName", repName);
                                    jsonObject.put("specimen", specimen);
                                    jsonObject.put( "hisLabTestID" , hisLabTestId );
                               } catch ( JSONException e) {
                                    e.printStackTrace();
                                }
                                JsonCache.putObject(jsonObject, "reportInfo");

                            } catch ( JSONException e) {
                                e.printStackTrace();
                                // If reading the first item fails, an empty object is cached so
                                // the next screen does not read a stale "reportInfo" entry.
                                JsonCache.putObject(new JSONObject(), "reportInfo");
                            }
                        } else {
                            JsonCache.putObject(new JSONObject(), "reportInfo");
                        }

                        // The report name passed here was saved when the row was tapped; the
                        // detail itself travels through JsonCache.
                        Intent intent = new Intent(InspectAndCheckActivity.this, CheckReportActivity.class);
                        intent.putExtra("repName", reportName);
                        startActivity(intent);
                    } else {
                        if (JsonUtils.getString(json, "code").equals("501")) {
                            getCaptcha();
                        } else {
                            alertMyDialog("暂无详情数据！");
                        }
                    }
                }
            } else if (requestId == REQ_PACS_INFO) {
                if (json != null) {
                    boolean hasContent = "0".equals(JsonUtils.getString(json, "code"));
                    if (hasContent) {
                        JSONObject data = JsonUtils.getJSONObject(json, "data");
                        // With a success code but no "data", nothing is cached and no screen
                        // opens; the dialog is still dismissed below.
                        if (data != null) {
                            JsonCache.putObject(data, "pacsInfo");
                            // openPacsReport must run after the cache write, since the opened
                            // screen gets only the name and examType as extras.
                            openPacsReport();
                        }
                    } else if (JsonUtils.getString(json, "code").equals("501")) {
                        getCaptcha();
                    } else {
                        alertMyDialog("暂无详情数据！");
                    }
                }
            }
            // Runs for every requestId and every outcome, so each request shown with the loading
            // dialog gets it dismissed here.
            loadingHelper.dismiss();
        }
    };
}
