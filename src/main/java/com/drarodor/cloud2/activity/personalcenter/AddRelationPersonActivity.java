/*
 * Collects a new patient-relation record (relationship, name, ID card, phone), checks it locally
 * and posts it to the server through ApiRequester. The relationship choices come from a server
 * term list kept in the static terms list. The first tap on the relationship field fetches that
 * list, and later taps reuse it. Picking a row in the bottom dialog stores its code in
 * relationshipCode. Both requests share one responseCallback, which branches on the request-type
 * tag, and the save response's patient fields are kept in instance fields so the follow-up
 * dialog's buttons can pass them on to EleCardLauncher or RelaPersonInfoActivity.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.RelativePersonBean;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.common.ValidateUtils;
import com.drarodor.cloud2.medcard.EleCardLauncher;
import com.drarodor.cloud2.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRelationPersonActivity extends BaseActivity {

    /**
     * Request-type tags passed to requestManager.request and handed back as reqType, so
     * responseCallback can tell a save response from a term-list response.
     */
    private static final int SAVE_REQUEST_TYPE = 1;


    private static final int TERMS_REQUEST_TYPE = 3;


    private TextView relationView;


    private EditText nameEdit;


    private EditText idCardEdit;


    private EditText phoneEdit;


    private Button saveButton;

    /**
     * Code of the chosen relationship. It stays null until a row in the relation dialog is tapped,
     * and the save button refuses to submit while it is empty.
     */
    private String relationshipCode;

    /**
     * Recreated on every showRelationDialog call and closed by the footer's cancel entry or by a
     * row tap.
     */
    public Dialog relationDialog;


    /**
     * Static, so the fetched terms outlive this activity instance and later instances skip the
     * network load. Entries are appended in the order the server returns them.
     */
    public static List<TermBean> terms = new ArrayList<TermBean>();


    /**
     * These patient fields are set from the save response's data object before the follow-up
     * dialog appears, then read by confirmBindClickListener and viewInfoClickListener.
     */
    private String relationship;

    private String patientName;

    private String patientIdCard;

    private String patientPhone;

    private String patientId;

    private final LoadingHelper loadingDialog = new LoadingHelper();

    protected ApiRequester requestManager = new ApiRequester();


    /**
     * Looks up the title bar views itself, so it has to run after setContentView. The back button
     * just finishes the activity.
     */
    @Override
    public void setTitle(final String title) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_relation_person);
        setTitle("添加就诊人");
        relationView = (TextView) findViewById(R.id.tv_ship);
        nameEdit = (EditText) findViewById(R.id.username);
        idCardEdit = (EditText) findViewById(R.id.tv_idcard);
        phoneEdit = (EditText) findViewById(R.id.tv_phonenumber);
        saveButton = (Button) findViewById(R.id.btn_save_person);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                // Checks run in a fixed order and only the first failure is shown. For example, an
                // empty name with no relationship chosen reports only the missing relationship.
                // After trimming, the ID card must be 15 or 18 characters and the phone exactly
                // 11, so a 17-character ID card fails at the length check.
                if(StringUtils.isEmpty(relationshipCode)){
                    alertMyDialog("请选择关系");
                }else if(!StringUtils.isNotEmpty(name)){
                    alertMyDialog("请输入真实姓名");
                }else if(!ValidateUtils.isValidName(name.trim())){
                    alertMyDialog("请输入有效的姓名");
                }else if(!StringUtils.isNotEmpty(idCard)){
                    alertMyDialog("请输入有效的身份证号");
                }else if(!StringUtils.isNotEmpty(phone)){
                    alertMyDialog("请输入有效的手机号码");
                }else if(idCard.length()!=18&&idCard.length()!=15){
                    alertMyDialog("请输入有效的身份证号");
                }else if(phone.length()!=11){
                    alertMyDialog("请输入有效的手机号码");
                }else{
                    submitPerson(name, idCard, phone, relationshipCode);
                }
            }
        });
        relationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty cache, the fetch's response opens the dialog. Otherwise the dialog
                // opens at once from the cached terms.
                if(terms.size()==0){
                    loadRelationTerms();
                }else{
                    showRelationDialog();
                }
            }
        });
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 提交就诊人信息
     *
     */
    private void submitPerson(String name,String idCard,String phone,String shipCode) {
        // The logged-in psnId and the session token come from PrefsHelper with empty-string
        // defaults. The loading dialog is shown before the request so its cancel callback can
        // abort it.
        JSONObject request = new JSONObject();

        try {
            request.put("psnId", PrefsHelper.getString("psnId", ""));
            request.put("name", name);
            request.put("idCard", idCard);
            request.put("mobile", phone);
            request.put("relationship", shipCode);
            request.put("sysCode", "100101");
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        loadingDialog.show(this, "数据添加中...", loadingCallback);
        requestManager.request("100217", request.toString(),
                PrefsHelper.getString("token", ""), responseCallback, SAVE_REQUEST_TYPE);
    }

    /**
     * Hands control to EleCardLauncher.startCardApply and does not finish this activity.
     */
    private void returnToList() {
        EleCardLauncher.startCardApply(this, -100);
    }


    /**
     * 加载关系term
     */
    private void loadRelationTerms(){
        // When offline, no request is made and no dialog is shown; the user only sees the alert.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject request = new JSONObject();
            // Asks for the RELATIONSHIP term group. The result arrives in responseCallback under
            // TERMS_REQUEST_TYPE.
            request.put("code", "RELATIONSHIP");
            loadingDialog.show(this, "数据加载中...", loadingCallback);
            requestManager.request("100103", request.toString(), PrefsHelper.getString("token", ""),
                    responseCallback, TERMS_REQUEST_TYPE);
        } catch (JSONException e) {
        }
    }

    private void showRelationDialog(){
        //1.准备布局弹窗内部视图
        View listView = getLayoutInflater().inflate(
                R.layout.dialog_category_seleted, null);
        ListView catelistListView = (ListView) listView.findViewById(
                R.id.lv_ship);
        // A fresh adapter reads the shared static terms list directly, so whatever the list holds
        // at this moment becomes the rows. The footer carries the cancel entry.
        termAdapter = new TermAdapter(this);
        catelistListView.setAdapter(termAdapter);
        View footer= getLayoutInflater().inflate(R.layout.layout_footer_ship, null);
        catelistListView.addFooterView(footer);
        termAdapter.notifyDataSetChanged();

        LinearLayout cancel=(LinearLayout) footer.findViewById(R.id.ll_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                relationDialog.cancel();
            }
        });


        // 2.创建Dialog
        relationDialog = new Dialog(this,
                R.style.transparentFrameWindowStyle);
        relationDialog.setContentView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 3.设置窗口属性
        Window window = relationDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is made full width, and y is set to the display height to push it toward the
        // bottom edge. onWindowAttributesChanged then applies the edited attributes.
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        relationDialog.onWindowAttributesChanged(lp);

        // 点击弹窗外部可关闭
        relationDialog.setCanceledOnTouchOutside(true);

        // 4.显示Dialog
        relationDialog.show();
    }

    private TermAdapter termAdapter;
    /**
     * Each row shows a term's meaning. Tapping a row writes the meaning into relationView and the
     * code into relationshipCode, then closes the dialog.
     */
    class TermAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        class ViewHolder{
            TextView nameView;
        }


        public TermAdapter(Context context){
            this.inflater= LayoutInflater.from(context);
            this.context=context;

        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the ListView never asks getTerm for a row
            // that does not exist.
            if(terms!=null&&terms.size()>0){
                return terms.size();
            }
            return 0;
        }

        public TermBean getTerm(int pos){
            if(terms!=null&&terms.size()>0){
                return terms.get(pos);
            }
            return null;
        }


        @Override
        public Object getItem(int position) {
            return getTerm(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused. The text view is looked up once per inflated row and cached in
            // its tag.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.card_item_layout, null);
                ViewHolder vh=new ViewHolder();
                vh.nameView=(TextView) convertView.findViewById(R.id.card_name);
                convertView.setTag(vh);
            }
            ViewHolder vh=(ViewHolder) convertView.getTag();
            final TermBean term=getTerm(position);
            vh.nameView.setText(term.getMeaning());
            // The listener is replaced on every bind, so a recycled row selects the term at its
            // current position rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relationView.setText(term.getMeaning());
                    relationshipCode=term.getCode();
                    relationDialog.cancel();

                }
            });

            return convertView;
        }

    }

    /**
     * 服务端返回结果响应处理
     */
    private final ResponseHandler.RequestCallback responseCallback = new ResponseHandler.RequestCallback() {

        @Override
        public void onResponse(final String response, final int reqType) {
            // Dismissed before parsing, so the loading dialog closes for both request types and
            // for failed responses.
            loadingDialog.dismiss();

            JSONObject result = JsonUtils.parseObject(response);
            if (reqType == SAVE_REQUEST_TYPE) {
            // On success, the fields of the data object are stored; the server's id key is spelled
            // patienId. The id is also saved to prefs under relativepsnId.
            if ("0".equals(JsonUtils.getString(result, "code"))) {
                JSONObject data = JsonUtils.getJSONObject(result, "data");
                if (data != null) {
                    String psnId = JsonUtils.getString(data, "patienId");
                    relationship = JsonUtils.getString(data, "relationship");

                    patientName=JsonUtils.getString(data, "name");
                    patientIdCard=JsonUtils.getString(data, "idCard");
                    patientPhone=JsonUtils.getString(data, "phone");
                    patientId=JsonUtils.getString(data, "patienId");
                    PrefsHelper.putString("relativepsnId", psnId);

                    // mustCard is read under HOS_MUST_CARD for the current hosId, defaulting to
                    // "0". If isSys1001010 is true, the bind dialog is always offered. Otherwise
                    // only "1" or "3" prompt for binding, and any other value, including the
                    // default "0", just closes the screen.
                    String mustCard=PrefsHelper.getStringForKey("HOS_MUST_CARD",PrefsHelper.getString("hosId",""),"0");
                    if(EleCardLauncher.isSys1001010()) {
                        DialogUtils.showConfirm(AddRelationPersonActivity.this,
                                "提示 ",
                                "添加就诊人成功，手机挂号/门诊缴费等操作需要关联医院卡号，是否现在去绑定",
                                "申领电子就诊卡",
                                "绑定就诊卡",
                                confirmBindClickListener,
                                viewInfoClickListener);
                    }else {
                        if("1".equals(mustCard)||"3".equals(mustCard)) {
                            DialogUtils.showConfirm(AddRelationPersonActivity.this,
                                    "提示 ",
                                    "添加就诊人成功，手机挂号/门诊缴费等操作需要关联医院卡号，是否现在去绑定",
                                    "下次再说",
                                    "去绑定",
                                    backClickListener,
                                    viewInfoClickListener);
                        }else{
                            finish();
                        }
                    }

                }
            } else {
                // An alert appears only when the server sends a non-empty messageOut; otherwise a
                // failed save gives no feedback.
                String msg = JsonUtils.getString(result, "messageOut");
                if (StringUtils.isNotEmpty(msg)) {
                    DialogUtils.showAlert(AddRelationPersonActivity.this,
                            "提示", msg, "确定");
                }

            }
        } else if (reqType == TERMS_REQUEST_TYPE) {
            // Each term is built from its meaning and code and appended to the static list. The
            // dialog opens whenever data is present, even with an empty array, leaving only the
            // cancel footer.
            if(result!=null){
                if ("0".equals(JsonUtils.getString(result, "code"))) {
                    JSONObject data= JsonUtils.getJSONObject(result, "data");
                    if(data!= null){
                        JSONArray array=JsonUtils.getJSONArray(data, "terms");
                        if(array!=null&&array.length()>0){
                            int length=array.length();
                            for(int i=0;i<length;i++){
                                JSONObject termObj=JsonUtils.getJSONObjectAt(array, i);
                                TermBean term=new TermBean();
                                term.setMeaning(JsonUtils.getString(termObj, "meaning"));
                                term.setCode(JsonUtils.getString(termObj, "code"));

                                terms.add(term);
                            }
                        }
                        showRelationDialog();
                    }
                } else if (JsonUtils.getString(result, "code").equals("501")) {
                    getCaptcha();
                }
            }
        }

        }
    };

    /**
     * 静默loading的取消后执行的动作
     */
    private final LoadingHelper.LoadingCallback loadingCallback = new LoadingHelper.LoadingCallback() {

        // Cancelling the loading dialog also calls requestManager.cancel on the pending request.
        @Override
        public void onCancel() {
            requestManager.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Bound to the "下次再说" button; it closes the screen without binding.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Packs the saved response fields into a RelativePersonBean and stores it through
     * EleCardLauncher.saveRelativePerson before startCardApply runs, so the card flow starts with
     * it already saved.
     */
    private final View.OnClickListener confirmBindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RelativePersonBean relativePersonBean = new RelativePersonBean();
            relativePersonBean.setRelationship(relationship);
            relativePersonBean.setTruename(patientName);
            relativePersonBean.setIdCard(patientIdCard);
            relativePersonBean.setPhone(patientPhone);
            relativePersonBean.setPatienId(patientId);
            EleCardLauncher.saveRelativePerson(relativePersonBean);
            returnToList();
        }
    };

    /**
     * Dialog 跳转
     */
    private final View.OnClickListener viewInfoClickListener = new View.OnClickListener() {
        // Sends the same five saved values as extras, then finishes so Back does not return to the
        // filled-in form.
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AddRelationPersonActivity.this, RelaPersonInfoActivity.class);
            intent.putExtra("shipCode",relationship);
            intent.putExtra("nameStr",patientName);
            intent.putExtra("idCard",patientIdCard);
            intent.putExtra("phoneNumber",patientPhone);
            intent.putExtra("patienId",patientId);
            startActivity(intent);
            finish();
        }
    };

}
