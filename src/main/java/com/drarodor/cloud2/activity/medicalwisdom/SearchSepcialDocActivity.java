/*
 * Searches doctors by name through a remote API and shows the results in a list. The search box is
 * prefilled from the caller's "key" extra, and both the search button and the Enter key run the
 * same non-empty check before calling searchDoctor. searchDoctor checks the network, builds the
 * JSON request, shows a cancellable loading dialog and sends the request tagged with requestCode.
 * The response callback then saves the returned data into DoctorListCache, asks for a captcha, or
 * clears the search cache file, and refreshes the adapter. Tapping a row stores that doctor's
 * identifiers in PrefsHelper before the detail screen opens.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.DoctorAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.FileUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.LoadingHelper.LoadingCallback;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler.RequestCallback;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.DoctorListCache;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSepcialDocActivity extends BaseActivity {
    private ListView doctorListView = null;// 专家医生列表
    private DoctorAdapter doctorAdapter = null;// 专家医生适配器
    private LoadingHelper loadingHelper = new LoadingHelper();
    /**
     * The same instance sends the search and is cancelled from loadingCallback, so cancelling the
     * dialog aborts the request that is in flight.
     */
    protected ApiRequester apiRequester = new ApiRequester();
    /**
     * Tags every search request; the response callback parses only responses that carry this value
     * back.
     */
    private int requestCode = 1;
    private EditText searchEdit = null;// 搜索框
    private Button searchButton = null;// 搜索按钮
    private FrameLayout searchLayout = null;// 搜索界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_special_doctor);
        setTitle("搜索专家医生列表");
        ActivityCollector.addActivity(this);
        doctorAdapter = new DoctorAdapter(this);
        doctorListView = (ListView) findViewById(R.id.list2);// 专家列表
        searchEdit = (EditText) findViewById(R.id.et_special_name);// 搜索输入框
        searchButton = (Button) findViewById(R.id.btn_search);// 查询按钮
        searchLayout = (FrameLayout) findViewById(R.id.ll_search);// 搜索界面

        searchLayout.setVisibility(View.VISIBLE);// 显示搜索界面

        // Prefills the query from the caller so the user can search again or edit it.
        searchEdit.setText(getIntent().getStringExtra("key"));// 给搜索输入框赋值

        doctorListView.setAdapter(doctorAdapter);// 把适配器对象赋值给专家列表
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 为专家列表设置监听器

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The doctor is taken from the row view's tag, not looked up by position, so a row
                // without a tag opens nothing.
                DoctorBean doctorBean = (DoctorBean) view.getTag();
                if (doctorBean != null) {
                    Intent intent = new Intent(SearchSepcialDocActivity.this, SpecialDoctorInfoActivity.class);
                    PrefsHelper.putString("doctorname", doctorBean.getDocName());
                    PrefsHelper.putString("docId", doctorBean.getDocId());
                    // Specialty and parent department ids are written only in the specialty system
                    // with REGISTRATION_SPECIAL_MODE "0", which is also the default when unset.
                    // Otherwise the values stored by an earlier selection stay in prefs.
                    if (ServerConfig.isSpecialtySystem()
                            && "0".equals(PrefsHelper.getString("REGISTRATION_SPECIAL_MODE", "0"))) {
                        PrefsHelper.putString("specialtyId", doctorBean.getSpecialtyId());
                        PrefsHelper.putString("parentDeptid", doctorBean.getMasterDeptId());
                    }
                    PrefsHelper.putString("deptid", doctorBean.getDeptId());
                    PrefsHelper.putString("departName", doctorBean.getDeptName());
                    startActivityForResult(intent, 25);
                }
            }
        });
        searchButton.setOnClickListener(searchClickListener);// 为查询按钮设置监听器
        searchEdit.setOnKeyListener(new View.OnKeyListener() { // 输入框的回车键监听

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // One search per press: the key's release is not a second Enter.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 隐藏键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            SearchSepcialDocActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String docName = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(docName)) {
                        searchDoctor(docName);
                    } else {
                        alertMyDialog("请输入医生名字!");
                    }
                }

                // Returning false leaves the key event to the EditText's own handling even after a
                // search has started.
                return false;
            }
        });
    }

    // 查询按钮点击监听器
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Uses the same empty-text check as the Enter key, so both paths either search or show
            // the same prompt.
            String docName = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(docName)) {
                searchDoctor(docName);
            } else {
                alertMyDialog("请输入医生名字!");
            }
        }
    };

    // 搜索医生
    private void searchDoctor(String docName) {
        // When offline, neither the request nor the loading dialog is started.
        if (!NetworkUtils.isNetworkAvailable(this)) {// 网络不可用
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("sysCode", PrefsHelper.getString("sysCode", ""));
            requestJson.put("searchStr", docName);
            requestJson.put("divisionCode", PrefsHelper.getString("divisionCode", ""));
            // Always asks for the first page of 20 results, sent as strings, so a query returns no
            // more than one page.
            requestJson.put("page", "1");
            requestJson.put("pageSize", "20");
            requestJson.put("type", PrefsHelper.getString("type", ""));
            // The dialog is shown before the request is sent so that its cancel callback can reach
            // the pending request.
            loadingHelper.show(this, "正在查询中...", loadingCallback);
            apiRequester.request("100508", requestJson.toString(),
                    PrefsHelper.getString("token", ""), responseCallback, requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 将取消事件传递给ApiRequester
    private LoadingCallback loadingCallback = new LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancels the network call first, then closes the dialog, since a cancelled request
            // may not produce a response that would dismiss it.
            apiRequester.cancel();
            loadingHelper.dismiss();
        }
    };
    // 专家医生返回结果解析
    private RequestCallback responseCallback = new RequestCallback() {

        @Override
        public void onResponse(String result, int requestCode) {
            // The parsed object may be null; msg is read before the null check and is used only on
            // the branches that clear the cache.
            JSONObject jsonObject = JsonUtils.parseObject(result);
            if (requestCode == SearchSepcialDocActivity.this.requestCode) {// 查找专家返回结果
                String msg = JsonUtils.getString(jsonObject, "messageOut");// 提示信息
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {// 正常返回查询到的专家列表
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");// 返回数据jsonObject
                        // Only the presence of "list" is checked, but the whole data object is
                        // saved to the cache.
                        if (JsonUtils.getJSONArray(data, "list") != null) {// 专家医生列表
                            DoctorListCache.saveDoctorList(data);
                            doctorAdapter.notifyDataSetChanged();
                        } else {// 没有对应的选项
                            // A successful reply without a list empties the cached results so that
                            // stale doctors from an earlier search disappear.
                            clearSearchCache();
                            doctorAdapter.notifyDataSetChanged();// 做了清除缓存操作
                            if (!TextUtils.isEmpty(msg)) {
                                alertMyDialog(msg);
                            }
                        }
                    } else if (JsonUtils.getString(jsonObject, "code").equals("501")) {
                        // Code "501" leaves the list and cache unchanged and asks for a captcha
                        // instead.
                        getCaptcha();
                    } else {// 没有对应的选项
                        clearSearchCache();
                        doctorAdapter.notifyDataSetChanged();// 做了清除缓存操作
                        if (!TextUtils.isEmpty(msg)) {
                            alertMyDialog(msg);
                        }
                    }
                }

            }
            // Runs for every response, including unparseable ones and other request codes, so the
            // dialog never stays open after a reply.
            loadingHelper.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list when the cache holds a "docList" array, for example after returning
        // from the detail screen.
        if (JsonUtils.getJSONArray(DoctorListCache.getDoctorList(), "docList") != null) {// 专家医生列表
            doctorAdapter.notifyDataSetChanged();
        }
        String docName = searchEdit.getText().toString();
        // Moves the cursor to the end of the restored query, for example after "abc" it sits at
        // position 3.
        if (StringUtils.hasText(docName)) {
            // 设置光标
            searchEdit.setSelection(docName.length());
        }
    }

    /**
     * 清除搜索缓存
     */
    private void clearSearchCache() {
        // The search results file lives in the cache directory; it is deleted and then rewritten
        // with null, so a later read finds the file but no list.
        String path = DoctorListCache.getCachePath() + "searchDoc.dat";
        FileUtils.deleteFile(path, true);
        DoctorListCache.writeFile(path, null);
    }

}
