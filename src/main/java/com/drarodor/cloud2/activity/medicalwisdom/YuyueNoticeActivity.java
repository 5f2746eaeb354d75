/*
 * Shows a hospital's registration notice page, where a tick toggle must be set before any
 * registration-type button goes on. On create it shows or hides the buttons from a per-hospital
 * type string. It then loads hospital detail from CacheManager or the network; the detail's
 * protocol HTML fills the WebView, and the tip request follows. With fromWhere "3", a button posts
 * a schedule query whose success opens the doctor schedule page. Otherwise it stores its type
 * under "sign" and calls goRegister, which may go through a questionnaire that comes back through
 * onActivityResult. All requests share one ApiRequester, one LoadingHelper and one
 * responseCallback that branches on request id.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.common.Constants;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.WebViewUtils;
import com.drarodor.cloud2.utils.IntentRouter;
import com.drarodor.cloud2.utils.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueNoticeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title depends on the server flavour: the isH301Sys branch and all others get
		// different wording.
		setContentView(R.layout.yuyuenotice);
		if (ServerConfig.isH301Sys()) {
			this.setTitle("预约挂号");
		} else {
			this.setTitle("手机挂号");
		}
		// bindViews must run first, because updateButtonLabels, the listeners below and onResume
		// all use the view fields, which stay null until bound.
		this.bindViews();
		this.updateButtonLabels();

		// fromWhere picks the click path: "3" queries the schedule directly, and any other value
		// is handed to buildRegisterIntent.
		fromWhere = getIntent().getStringExtra("fromWhere");

		agreeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement state lives in the layout's tag. onResume resets it to "un_choose"
				// before the user can tap, and checkAgree reads the same tag.
				if (v.getTag().equals("un_choose")) {
					v.setTag("choose");
					agreeImage.setBackgroundResource(R.drawable.ic_agree);
				} else {
					v.setTag("un_choose");
					agreeImage.setBackgroundResource(R.drawable.ic_un_agree);
				}
			}
		});

		// Per-hospital string of digit flags, where each digit shows one control and its absence
		// hides it: "1" futureButton, "2" dayRegistrationLayout, "3" realTimeButton, "4"
		// appointmentButton, "5" elasticClinicButton. For example, "13" shows future and real-time
		// and hides the other three. An empty string leaves the layout's own visibility. The copy
		// under "signtype" lets onResume apply it again.
		String signtype = PrefsHelper.getStringForKey("HOS_RESERVATION_TYPE", hosId, "");
		PrefsHelper.putString("signtype", signtype);
		if (StringUtils.isNotEmpty(signtype)) {
			if (signtype.contains("1")) {
				setViewVisiableBySynchronization(futureButton);
			} else {
				setViewGoneBySynchronization(futureButton);
			}
			if (signtype.contains("2")) {
				setViewVisiableBySynchronization(dayRegistrationLayout);
			} else {
				setViewGoneBySynchronization(dayRegistrationLayout);
			}
			if (signtype.contains("3")) {
				setViewVisiableBySynchronization(realTimeButton);
			}else{
				setViewGoneBySynchronization(realTimeButton);
			}
			if (signtype.contains("4")) {
				setViewVisiableBySynchronization(appointmentButton);
			} else {
				setViewGoneBySynchronization(appointmentButton);
			}
			if (signtype.contains("5")) {
				setViewVisiableBySynchronization(elasticClinicButton);
			} else {
				setViewGoneBySynchronization(elasticClinicButton);
			}
		}

		// The hospital detail result goes through showHosDetail, which then starts the tip
		// request, so tips load only once detail is in hand.
		loadHosDetail();

		// 当日挂号
		nowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 百度统计事件
				StatService.onEvent(YuyueNoticeActivity.this,
						"currentRegisterButClick", "当日挂号按钮点击次数", 1);
				if (checkAgree()) {
					// Direct path: same-day code with request id REQ_REGISTER_4. The other path
					// stores the type in "sign", which buildRegisterIntent and goHotDeptRegister
					// read later.
					if ("3".equals(fromWhere)) {
						submitRegister("100703", REQ_REGISTER_4, Constants.RegisterType.DAY_REGISTRATION.getCode());
					} else {
						PrefsHelper.putString("sign",
								Constants.RegisterType.DAY_REGISTRATION.getCode());
						goRegister(fromWhere);
					}
				}
			}
		});

		// Logs no stats event. Its type is the only one for which submitRegister sends isFlexible
		// "0"; it shares request id REQ_REGISTER_3 with futureButton.
		elasticClinicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkAgree()) {
					if ("3".equals(fromWhere)) {
						submitRegister("100703", REQ_REGISTER_3, Constants.RegisterType.ELASTIC_CLINIC.getCode());
					} else {
						PrefsHelper.putString("sign",
								Constants.RegisterType.ELASTIC_CLINIC.getCode());
						goRegister(fromWhere);
					}
				}
			}
		});

		// 预约挂号
		futureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 百度统计事件
				StatService.onEvent(YuyueNoticeActivity.this,"futureRegisterButClick", "预约挂号按钮点击次数", 1);
				if (checkAgree()) {
					if ("3".equals(fromWhere)) {
						// Uses request id REQ_REGISTER_3, so the success handling is the same as
						// for the elastic clinic query.
						submitRegister("100701", REQ_REGISTER_3, Constants.RegisterType.APPOINMENT_REGISTRATION.getCode());
					} else {
						PrefsHelper.putString("sign",
								Constants.RegisterType.APPOINMENT_REGISTRATION.getCode());
						goRegister(fromWhere);
					}
				}

			}
		});
		// Uses REQ_REGISTER_5, one of the two register ids whose handler also shows the server's
		// error message.
		realTimeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 百度统计事件
				StatService.onEvent(YuyueNoticeActivity.this,"realTimeRegisterButClick", "实时挂号按钮点击次数", 1);
				if (checkAgree()) {
					if ("3".equals(fromWhere)) {
						submitRegister("100705", REQ_REGISTER_5, Constants.RegisterType.REALTIME_REGISTRATION.getCode());
					} else {
						PrefsHelper.putString("sign",
								Constants.RegisterType.REALTIME_REGISTRATION.getCode());
						goRegister(fromWhere);
					}
				}

			}
		});

		// Logs the same event name as futureButton, so the two taps count together in the
		// statistics.
		appointmentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 百度统计事件
				StatService.onEvent(YuyueNoticeActivity.this,
						"futureRegisterButClick", "预约挂号按钮点击次数", 1);

				if (checkAgree()) {
					if ("3".equals(fromWhere)) {
						submitRegister("100716", REQ_REGISTER_4, Constants.RegisterType.APPOINMENT.getCode());
					} else {
						PrefsHelper.putString("sign",
								Constants.RegisterType.APPOINMENT.getCode());
						goRegister(fromWhere);
					}
				}

			}
		});

		// The title bar back button and the hardware back key both go through exitPage.
		backButton = (Button) findViewById(R.id.iv_backtitle);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitPage();
			}

		});

		if (ServerConfig.useUserNoticeTitle()) {
			noticeTextView.setText("用户须知");
		} else {
			noticeTextView.setText("预约挂号须知");
		}
	}

	private final static int REQ_HOS_DETAIL = 2;
	/**
	 * The request ids that the buttons hand to submitRegister; responseCallback branches on them.
	 */
	private final static int REQ_REGISTER_3 = 3;
	private final static int REQ_REGISTER_4 = 4;
	private final static int REQ_REGISTER_5 = 5;
	private final static int REQ_YUYUE_NOTICE = 6;
	private final static int REQ_NOTICE_CONTENT = 7;

	/**
	 * Uses the cached "hosDetail" object first and renders it at once. Otherwise, with no network,
	 * it only shows a toast, so neither the detail nor the tips load. With network it posts
	 * function 100501 with mapType "1".
	 */
	private void loadHosDetail() {
		JSONObject data = CacheManager.getInstance().get("hosDetail");
		if (data != null) {
			showHosDetail(data);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject reqObj = new JSONObject();
		try {
			String sysCode = PrefsHelper.getString("sysCode", "");
			reqObj.put("sysCode", sysCode);
			reqObj.put("mapType", "1");
			reqObj.put("hosId", hosId);

			// The loading dialog is dismissed at the top of responseCallback, or by
			// loadingCallback if the user cancels.
			loadingHelper.show(this, "正在查询中...", loadingCallback);
			requestClient.request("100501", reqObj.toString(),
					PrefsHelper.getString("token", null),
					responseCallback, REQ_HOS_DETAIL);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}
	}

	/**
	 * Same pattern as loadHosDetail, with the cache key "yuyueNotice" and no loading dialog. It
	 * shares function 10040401 with loadNoticeContent; typeFlag "8" here versus "36" there tells
	 * them apart, and the request ids route the replies.
	 */
	private void loadYuyueNotice() {
		JSONObject data = CacheManager.getInstance().get("yuyueNotice");
		if (data != null) {
			showWarmTip(data);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject reqObj = new JSONObject();
		try {
			String sysCode = PrefsHelper.getString("sysCode", "");
			reqObj.put("sysCode", sysCode);
			reqObj.put("mapType", "1");
			reqObj.put("typeFlag", "8");
			reqObj.put("hosId", hosId);
			requestClient.request("10040401", reqObj.toString(),
					PrefsHelper.getString("token", null), responseCallback,
					REQ_YUYUE_NOTICE);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}
	}

	/**
	 * Only the exact tag "un_choose" blocks; then a dialog explains the rule and false is
	 * returned. Any other tag value counts as agreed.
	 */
	public boolean checkAgree() {
		if ("un_choose".equals(agreeLayout.getTag())) {
			alertMyDialog(getString(R.string.info_yuyue_agree_tip));
			return false;
		}
		return true;
	}
	
	/**
	 * requestCode picks which branch of responseCallback handles the reply. deptId comes from the
	 * "deptid" preference, and registerType must not be null because it is compared with equals.
	 */
	public void submitRegister(String functionCode, int requestCode,
			String registerType) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject reqObj = new JSONObject();
		try {

			reqObj.put("hosId", hosId);
			if(registerType.equals(Constants.RegisterType.ELASTIC_CLINIC.getCode())){
				reqObj.put("isFlexible", "0");
			}else{
				reqObj.put("isFlexible", "1");
			}
			reqObj.put("sysCode", PrefsHelper.getString("sysCode", null));
			reqObj.put("deptId", PrefsHelper.getString("deptid", ""));
			loadingHelper.show(this, "正在查询中...", loadingCallback);
			//functionCode="100703"是当日，“100701”是预约
			requestClient.request(functionCode, reqObj.toString(),
					PrefsHelper.getString("token", ""),
					responseCallback, requestCode);
		} catch (JSONException e) {

		}
	}

	/**
	 * The response is parsed once and the loading dialog is dismissed for every id. Each branch
	 * acts on code "0", and code "501" calls getCaptcha. A null parse result is ignored.
	 */
	ResponseHandler.RequestCallback responseCallback = new ResponseHandler.RequestCallback() {

		@Override
		public void onResponse(String responseText, int requestId) {
			JSONObject response = JsonUtils.parseObject(responseText);
			loadingHelper.dismiss();
			// Success needs data.dataList with at least one element. If the list is empty,
			// getJSONObject(0) throws JSONException, which is caught, so no page opens.
			if (requestId == REQ_REGISTER_3) {
				if (response != null) {
					if("0".equals(JsonUtils.getString(response, "code"))){
						JSONObject data = JsonUtils.getJSONObject(response, "data");
						if (data != null) {
							JSONArray jsonArray = JsonUtils.getJSONArray(data, "dataList");
							try {
								jsonArray.getJSONObject(0);
								Intent intent;
								// The 301 flavour opens DoctorSchemeAndMemoOf301, and any other
								// flavour uses the class chosen by IntentRouter.
								if (ServerConfig.isH301Sys()) {
									intent = new Intent(YuyueNoticeActivity.this,DoctorSchemeAndMemoOf301.class);
								} else {
									intent = IntentRouter.getDoctorSchemeIntent(YuyueNoticeActivity.this);
								}
								intent.putExtra("deptid", PrefsHelper.getString("deptid", ""));
								intent.putExtra("docId", getIntent().getStringExtra("docId"));
								intent.putExtra("docName", getIntent().getStringExtra("docName"));
								// "pltHosId" is filled from the incoming "schId" extra, not from
								// hosId.
								intent.putExtra("pltHosId", getIntent().getStringExtra("schId"));
								intent.putExtra("categor", getIntent().getStringExtra("categor"));
								intent.putExtra("flag", "1");
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else if((JsonUtils.getString(response, "code").equals("501"))){
						getCaptcha();
					}

				}
			}
			if (requestId == REQ_YUYUE_NOTICE) {
				if (response != null) {
					if("0".equals(JsonUtils.getString(response, "code"))){
						JSONObject data = JsonUtils.getJSONObject(response, "data");
						// The data is cached before display, so later visits to loadYuyueNotice
						// skip the network.
						CacheManager.getInstance().put(data, "yuyueNotice");
						showWarmTip(data);
					}
					else if((JsonUtils.getString(response, "code").equals("501"))){
						getCaptcha();
					}
					
				}
			}
			// Reply to loadNoticeContent. The content text becomes the body of the pre-check
			// dialog, whose confirm button opens the questionnaire.
			if (requestId == REQ_NOTICE_CONTENT) {
				if (response != null) {
					if("0".equals(JsonUtils.getString(response, "code"))){
						JSONObject data = JsonUtils.getJSONObject(response, "data");
						if (data != null) {
							String content = JsonUtils
									.getString(data, "content");
							showPreCheckDialog(content);
						}
					}
					else if((JsonUtils.getString(response, "code").equals("501"))){
						getCaptcha();
					}
					
				}
				loadingHelper.dismiss();
			}
			// Here only hospital detail and REQ_REGISTER_5 show messageOut for other codes, with a
			// fixed fallback text when it is empty. On any failure showHosDetail is not called, so
			// the tip request never starts.
			if (requestId == REQ_HOS_DETAIL) {
				if (response != null) {
					if("0".equals(JsonUtils.getString(response, "code"))){
						JSONObject data = JsonUtils.getJSONObject(response, "data");
						CacheManager.getInstance().put(data, "hosDetail");
						showHosDetail(data);
					}
					else if((JsonUtils.getString(response, "code").equals("501"))){
						getCaptcha();
					}
					else{
						String errmsg = JsonUtils.getString(response, "messageOut");
						if (StringUtils.isNotEmpty(errmsg)) {
							alertMyDialog(errmsg);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}

				}
				
			}
			// Same navigation as REQ_REGISTER_3, plus the error dialog for codes other than "0"
			// and "501".
			if (requestId == REQ_REGISTER_5) {
				if (response != null) {
					if("0".equals(JsonUtils.getString(response, "code"))){
						JSONObject data = JsonUtils.getJSONObject(response, "data");
						if (data != null) {
							JSONArray jsonArray = JsonUtils.getJSONArray(data, "dataList");
							try {
								jsonArray.getJSONObject(0);
								Intent intent;
								if (ServerConfig.isH301Sys()) {
									intent = new Intent(YuyueNoticeActivity.this,DoctorSchemeAndMemoOf301.class);
								} else {
									intent = IntentRouter.getDoctorSchemeIntent(YuyueNoticeActivity.this);
								}
								intent.putExtra("deptid", PrefsHelper.getString("deptid", ""));
								intent.putExtra("docId", getIntent().getStringExtra("docId"));
								intent.putExtra("docName", getIntent().getStringExtra("docName"));
								intent.putExtra("pltHosId", getIntent().getStringExtra("schId"));
								intent.putExtra("categor", getIntent().getStringExtra("categor"));
								intent.putExtra("flag", "1");
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					else if((JsonUtils.getString(response, "code").equals("501"))){
						getCaptcha();
					}
					else{
						String errmsg = JsonUtils.getString(response, "messageOut");
						if (StringUtils.isNotEmpty(errmsg)) {
							alertMyDialog(errmsg);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}
				}
			}

			// Same navigation as REQ_REGISTER_3. Other codes are dropped with no message.
			if (requestId == REQ_REGISTER_4) {
				if (response != null) {
					if("0".equals(JsonUtils.getString(response, "code"))){
						JSONObject data = JsonUtils.getJSONObject(response, "data");
						if (data != null) {
							JSONArray jsonArray = JsonUtils.getJSONArray(data, "dataList");
							try {
								jsonArray.getJSONObject(0);
								Intent intent;
								if (ServerConfig.isH301Sys()) {
									intent = new Intent(YuyueNoticeActivity.this,DoctorSchemeAndMemoOf301.class);
								} else {
									intent = IntentRouter.getDoctorSchemeIntent(YuyueNoticeActivity.this);
								}
								intent.putExtra("deptid", PrefsHelper.getString("deptid", ""));
								intent.putExtra("docId", getIntent().getStringExtra("docId"));
								intent.putExtra("docName", getIntent().getStringExtra("docName"));
								intent.putExtra("pltHosId", getIntent().getStringExtra("schId"));
								intent.putExtra("categor", getIntent().getStringExtra("categor"));
								intent.putExtra("flag", "1");
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					else if((JsonUtils.getString(response, "code").equals("501"))){
						getCaptcha();
					}
					
				}
			}
		}
	};
	/**
	 * Cancelling the loading dialog also cancels the shared request client.
	 */
	private final LoadingHelper.LoadingCallback loadingCallback = new LoadingHelper.LoadingCallback() {

		@Override
		public void onCancel() {
			requestClient.cancel();
			loadingHelper.dismiss();
		}
	};
	/**
	 * Given as the cancel action of the pre-check dialog, so cancel runs no code of its own here.
	 */
	private final OnClickListener emptyClickListener = new OnClickListener() {

		public void onClick(View v) {
		}
	};

	/**
	 * Builds the same questionnaire intent as openQuestionnaire. The result comes back to
	 * onActivityResult under PRECHECK_QUESTION_CODE.
	 */
	private final OnClickListener confirmClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intentForQuestionnaire = new Intent(YuyueNoticeActivity.this,Xy3EleCardActivity.class);
			String url = ServerConfig.getQuestionnaireUrl() + "?hosId="+ hosId + "&sysCode=" + PrefsHelper.getString("sysCode", "");
			intentForQuestionnaire.putExtra("url", url);
			intentForQuestionnaire.putExtra("title", "就诊流行病学调查表");
			intentForQuestionnaire.putExtra("dictPage", "feiyanQuestion");
			startActivityForResult(intentForQuestionnaire,PRECHECK_QUESTION_CODE);
			}
	};
	
	/**
	 * True only when consultation is enabled in ServerConfig and the per-hospital flag
	 * "REGISTER_CONSULTATION_SHOW" is "0". If the flag was never stored, the default "1" makes it
	 * false. The key is the "hosId" preference read now, not the hosId field.
	 */
	private boolean needsConsultation() {
		return (ServerConfig.isConsultationEnabled() && "0".equals(PrefsHelper.getStringForKey("REGISTER_CONSULTATION_SHOW", PrefsHelper.getString("hosId",""), "1")));
	}

	/**
	 * When a questionnaire is needed, the register intent is built later in onActivityResult,
	 * after the questionnaire returns 100.
	 */
	private void goRegister(String fromWhere) {
		if (needsConsultation()) {
			openQuestionnaire();
		} else {
			Intent intent = buildRegisterIntent(fromWhere);
			startActivity(intent);
		}
	}
	private void loadNoticeContent(){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		try {
			JSONObject requestParams = new JSONObject();
			requestParams.put("hosId", PrefsHelper.getString("hosId", ""));
			requestParams.put("psnId",PrefsHelper.getString("psnId", ""));
			requestParams.put("typeFlag","36");
			loadingHelper.show(this, "正在查询中...", loadingCallback);
			requestClient.request("10040401", requestParams.toString(),PrefsHelper.getString("token", ""), responseCallback, REQ_NOTICE_CONTENT);
		} catch (JSONException e) {
		}
	}
	/**
	 * An empty fromWhere clears the stored dept and opens dept selection. Any other value defaults
	 * to the doctor schedule class and adds extras for its source. Example: fromWhere "area" with
	 * sign equal to the ELASTIC_CLINIC code switches to the dept doctor list with functionCode
	 * "100703".
	 */
	private Intent buildRegisterIntent(String fromWhere) {
		Intent intent = new Intent();
		Class<?> clazz = null;
		if (TextUtils.isEmpty(fromWhere)) {
			PrefsHelper.putString("deptid", null);
			PrefsHelper.putString("departName", null);
			if (ServerConfig.isH301Sys()) {
				clazz = SelectDeptBy301HosActivity.class;
			} else {
				clazz = SelectDeptBySingleHosActivity.class;
			}
		} else {
			if (ServerConfig.isH301Sys()) {
				clazz = DoctorSchemeAndMemoOf301.class;
			} else {
				clazz = IntentRouter.getDoctorSchemeClass();
			}

			if ("doctor".equals(fromWhere)) {
				intent.putExtra("docId", getIntent().getStringExtra("docId"));
				intent.putExtra("docName", getIntent().getStringExtra("docName"));
				intent.putExtra("fromWhere", "collectionPage");
			} else if ("specialDoc".equals(fromWhere)) {
				intent.putExtra("docId", getIntent().getStringExtra("docId"));
				intent.putExtra("docName", getIntent().getStringExtra("docName"));
				intent.putExtra("hosDeptId",getIntent().getStringExtra("hosDeptId"));
				intent.putExtra("fromWhere", "collectionPage");
			} else if ("1".equals(fromWhere)) {
				intent.putExtra("docId", getIntent().getStringExtra("docId"));
				intent.putExtra("docName", getIntent().getStringExtra("docName"));
			} else if ("2".equals(fromWhere) || fromWhere.equals("area")
					|| fromWhere.equals("12")) {
				// "sign" was stored by the button click just before goRegister, so it is set on
				// this path.
				String sign = PrefsHelper.getString("sign", null);
				clazz = IntentRouter.getDeptDoctorsClass();
				if (sign.equals(Constants.RegisterType.APPOINMENT_REGISTRATION
						.getCode())) {
					intent.putExtra("functionCode", "100701");
				}
				if (sign.equals(Constants.RegisterType.DAY_REGISTRATION.getCode())) {
					intent.putExtra("functionCode", "100703");
				}
				if(sign.equals(Constants.RegisterType.ELASTIC_CLINIC.getCode())){
					intent.putExtra("functionCode", "100703");
				}
				if(sign.equals(Constants.RegisterType.REALTIME_REGISTRATION.getCode())){
					intent.putExtra("functionCode", "100705");
				}
				if(sign.equals(Constants.RegisterType.APPOINMENT.getCode())){
					intent.putExtra("functionCode", "100716");
				}
			} else if ("searchDocAndDept".equals(fromWhere)) {
				intent.putExtra("fromWhere", "searchDocAndDept");
				String docPic = getIntent().getStringExtra("docPhoto");
				if(!TextUtils.isEmpty(docPic)){
					intent.putExtra("docPhoto", docPic);
				}
			}
		}
		// Each branch above sets clazz, so it is never null here.
		intent.setClass(this, clazz);
		return intent;
	}

	/**
	 * Shared by openQuestionnaire and confirmClickListener; onActivityResult matches on it.
	 */
	private static final int PRECHECK_QUESTION_CODE = 88;

	private void showPreCheckDialog(String content) {
		DialogUtils.showConfirm(this, "门诊预检分诊登记提示", content, "取消","确定", emptyClickListener, confirmClickListener);
	}

	/**
	 * The URL is the configured base plus query text. For example, hosId "H1" and sysCode "S" give
	 * base + "?hosId=H1&sysCode=S".
	 */
	private void openQuestionnaire() {
		Intent intent = new Intent(this, Xy3EleCardActivity.class);
		String url = ServerConfig.getQuestionnaireUrl() + "?hosId="
				+ hosId + "&sysCode=" + PrefsHelper.getString("sysCode", "");
		intent.putExtra("url", url);
		intent.putExtra("title", "就诊流行病学调查表");
		intent.putExtra("dictPage", "feiyanQuestion");
		this.startActivityForResult(intent, PRECHECK_QUESTION_CODE);
	}

	private Button nowButton = null;
	private Button elasticClinicButton = null;
	private Button futureButton = null;
	private Button realTimeButton = null;
	private Button appointmentButton = null;// make an appointment
	private LinearLayout dayRegistrationLayout;
	/**
	 * Set once in onCreate from the launching intent, and read again by exitPage and
	 * onActivityResult.
	 */
	private String fromWhere = null;
	private LinearLayout agreeLayout;
	private ImageView agreeImage = null;
	private TextView tipsText = null;
	private WebView noticeWebView = null;
	private String orderProtocol = "";
	final private LoadingHelper loadingHelper = new LoadingHelper();
	/**
	 * Read from preferences once, when the activity object is created; later changes to the
	 * preference do not reach this field.
	 */
	private String hosId = PrefsHelper.getString("hosId", "");
	protected ApiRequester requestClient = new ApiRequester();

	/**
	 * Turns JavaScript on before WebViewUtils.configure. showHosDetail later changes the layout
	 * algorithm of these same settings.
	 */
	private void bindViews() {
		nowButton = (Button) findViewById(R.id.btn_now);
		futureButton = (Button) findViewById(R.id.future);
		realTimeButton = (Button) findViewById(R.id.real_time_registration);
		appointmentButton = (Button) findViewById(R.id.make_an_appointment);// make an appointment
		dayRegistrationLayout = (LinearLayout) findViewById(R.id.ll_day_registration);
		elasticClinicButton = (Button) findViewById(R.id.btn_elastic_clinic);
		agreeImage = (ImageView) findViewById(R.id.iv_agree);
		agreeLayout = (LinearLayout) findViewById(R.id.agree_lay);
		tipsText = (TextView) findViewById(R.id.txt_tips);
		noticeWebView = (WebView) findViewById(R.id.notice_webview);
		final WebSettings webSettings = noticeWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		WebViewUtils.configure(noticeWebView);
		noticeTextView = (TextView) findViewById(R.id.tv2);
	}

	private void showHosDetail(JSONObject data) {
		if (data != null) {
			// Reads the response key "orderProtocl", exactly as the server names it.
			orderProtocol = JsonUtils.getString(data, "orderProtocl");

			if (StringUtils.isNotEmpty(orderProtocol)) {
				final WebSettings webSettings = noticeWebView.getSettings();
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				if (StringUtils.isNotEmpty(orderProtocol)) {
					// A null base URL loads the protocol HTML as plain data, in UTF-8.
					noticeWebView.loadDataWithBaseURL(null, orderProtocol, MIME_HTML, ENCODING_UTF8, null);
				}
			}
		}
		// Runs even when data is null, so the tips still load whether the detail came from cache
		// or network.
		loadYuyueNotice();
	}

	private void showWarmTip(JSONObject data) {
		if (data != null) {
			String content = JsonUtils.getString(data, "content");
			if (StringUtils.isNotEmpty(content)) {
				// String concatenation turns the Spanned from Html.fromHtml into plain text, so
				// the tip shows without markup styling.
				tipsText.setText("温馨提示:" + Html.fromHtml(content));
				setViewVisiableBySynchronization(tipsText);
			} else {
				setViewGoneBySynchronization(tipsText);
			}
		}
	}

	/**
	 * Only the 301 flavour renames these two buttons; all other flavours keep the layout text.
	 */
	private void updateButtonLabels() {
		if (ServerConfig.isH301Sys()) {
			futureButton.setText("挂号");
			appointmentButton.setText("预约(针对北京医保)");
		}
	}

	static final String MIME_HTML = "text/html";
	static final String ENCODING_UTF8 = "utf-8";

	/**
	 * Each time the page returns to the foreground, the agreement toggle is cleared so the user
	 * must tick it again. Button visibility is applied again from the "signtype" copy saved in
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		agreeLayout.setTag("un_choose");
		agreeImage.setBackgroundResource(R.drawable.ic_un_agree);
		String signtype = PrefsHelper.getString("signtype", null);
		if (StringUtils.isNotEmpty(signtype)) {
			if (signtype.contains("2")) {
				setViewVisiableBySynchronization(dayRegistrationLayout);
			} else {
				setViewGoneBySynchronization(dayRegistrationLayout);
			}
			if (signtype.contains("1")) {
				setViewVisiableBySynchronization(futureButton);
			} else {
				setViewGoneBySynchronization(futureButton);
			}
			if (signtype.contains("3")) {
				setViewVisiableBySynchronization(realTimeButton);
			}else{
				setViewGoneBySynchronization(realTimeButton);
			}
			if (signtype.contains("4")) {
				setViewVisiableBySynchronization(appointmentButton);
			} else {
				setViewGoneBySynchronization(appointmentButton);
			}
			if (signtype.contains("5")) {
				setViewVisiableBySynchronization(elasticClinicButton);
			} else {
				setViewGoneBySynchronization(elasticClinicButton);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Request 46 with result 1 clears the stored sign and closes this page. Any other result
		// leaves the page open.
		if (requestCode == 46) {
			if (resultCode == 1) {
				PrefsHelper.putString("sign", null);
				this.finish();
			}
		} else if (requestCode == PRECHECK_QUESTION_CODE) {
			// After the questionnaire, result 100 goes on to the normal register target, and 101
			// goes to goHotDeptRegister; other results do nothing.
			if (resultCode == 100) {
				Intent intent = buildRegisterIntent(fromWhere);
				this.startActivity(intent);
			} else if (resultCode == 101) {
				goHotDeptRegister();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the fixed dept values before opening the dept doctor list, and picks functionCode
	 * from "sign" as buildRegisterIntent does. The elastic clinic sign is also rewritten to the
	 * day registration code.
	 */
	private void goHotDeptRegister() {
		PrefsHelper.putString("parentDeptid", "021806");
		PrefsHelper.putString("departName", "发热门诊");
		PrefsHelper.putString("specialtyId", "021806");
		PrefsHelper.putString("deptid", "021806");
		String sign = PrefsHelper.getString("sign", null);
		Intent intent = IntentRouter.getDeptDoctorsIntent(this);
		if (Constants.RegisterType.APPOINMENT_REGISTRATION.getCode().equals(sign)) {
			intent.putExtra("functionCode", "100701");
		}
		if (Constants.RegisterType.DAY_REGISTRATION.getCode().equals(sign)) {
			intent.putExtra("functionCode", "100703");
		}
		if(Constants.RegisterType.ELASTIC_CLINIC.getCode().equals(sign)){
			PrefsHelper.putString("sign", Constants.RegisterType.DAY_REGISTRATION.getCode());
			intent.putExtra("functionCode", "100703");
		}
		if(Constants.RegisterType.REALTIME_REGISTRATION.getCode().equals(sign)){
			intent.putExtra("functionCode", "100705");
		}
		if(Constants.RegisterType.APPOINMENT.getCode().equals(sign)){
			intent.putExtra("functionCode", "100716");
		}
		startActivityForResult(intent, 54);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event calls exitPage; super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 返回键
			exitPage();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void exitPage() {
		// Stored dept info is cleared on exit only when ServerConfig asks for it and the user did
		// not come from "specialDoc".
		if (ServerConfig.shouldClearDeptOnExit() && !"specialDoc".equals(fromWhere)) {
			PrefsHelper.clearDeptInfo();
		}
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Bound in bindViews; onCreate sets the notice heading on it.
	 */
	private TextView noticeTextView;
}
