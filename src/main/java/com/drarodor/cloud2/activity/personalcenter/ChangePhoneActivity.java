/*
 * Binds a new phone number to the account in two server steps. The get-code button sends the new
 * number with psnId; on success a countdown disables the button. The next button sends the entered
 * code, encoded twice by CryptoUtils, together with identity values from the launching intent, and
 * success opens SettingPswByUserInfoActivity. Remaining countdown seconds live in the static
 * CountDownConfig.seconds, so a re-created screen resumes the countdown instead of re-enabling the
 * button.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.AppConfigUtils;
import com.drarodor.cloud2.utils.CountDownConfig;
import com.drarodor.cloud2.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {

	/**
	 * Tags handed back as reqType so responseCallback can tell which request answered.
	 */
	private static int GET_CODE_REQUEST = 103;
	private static int RESEND_REQUEST = 104;
	private static int VERIFY_REQUEST = 105;

	private Button nextButton;
	private EditText verifyCodeEdit;
    private Button getCodeButton;
	private EditText phoneEdit;
	private String newPhone;
	private CountDownTimer countDownTimer;
	/**
	 * Read from the launching intent; each is null if its extra is missing.
	 */
	private String idCard,psnId,herenId;

	private String encryptedCode;

	private final ApiRequester requestManager = new ApiRequester();
	private final LoadingHelper loadingDialog = new LoadingHelper();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.change_phone_activity);
		setTitle("更换绑定手机号");
		bindViews();
		bindListeners();
		loadIntentData();
	}

	private void loadIntentData(){
		idCard=getIdCard();
		psnId=getPsnId();
		herenId=getHerenId();
		// 倒计时未结束时继续倒计时
		if(CountDownConfig.seconds!=60){
			startCountDown();
		}
	}

	private void bindListeners(){
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field because both requests send it. Only emptiness is checked here.
				newPhone=phoneEdit.getText().toString().trim();
				if(TextUtils.isEmpty(newPhone)){
					alertMyDialog("请输入您要绑定的手机号");
				}else{
					sendPhoneCode();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the phone number, the code is not trimmed.
				String code=verifyCodeEdit.getText().toString();
				if(TextUtils.isEmpty(code)){
					ToastUtils.show(ChangePhoneActivity.this, "请输入你的验证码");
				}else{
					submitVerifyCode(code);
				}
			}
		});

	}

	private void bindViews() {
		getCodeButton = (Button) findViewById(R.id.get_phone_code);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verification_code);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		nextButton = (Button) findViewById(R.id.next_step_button);
	}

	/**
	 * Returns "" only when there is no intent; a missing extra yields null.
	 */
	private String getIdCard(){
		Intent intent= getIntent();
		if(intent!=null){
			return intent.getStringExtra("idCard");
		}
		return "";
	}

	private String getPsnId(){
		Intent intent= getIntent();
		if(intent!=null){
			return intent.getStringExtra("psnId");
		}
		return "";
	}

	private String getHerenId(){
		Intent intent= getIntent();
		if(intent!=null){
			return intent.getStringExtra("herenId");
		}
		return "";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void sendPhoneCode() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, getString(R.string.no_network));
			return;
		}
		JSONObject json = new JSONObject();

		try {
			// The token default here is null, while AddRelationPersonActivity uses an empty
			// string.
			json.put("sysCode", PrefsHelper.getString("sysCode", ""));
			json.put("phone", newPhone);
			json.put("psnId", psnId);
			json.put("userType", "1");
			loadingDialog.show(this, "验证码获取中...", loadingCallback);
			requestManager.request("100220", json.toString(), PrefsHelper.getString("token", null), responseCallback,
					GET_CODE_REQUEST);

		} catch (JSONException e) {

		}

	}

	private void submitVerifyCode(String verifyCode) {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, getString(R.string.no_network));
			return;
		}
		JSONObject request = new JSONObject();
		try {
			request.put("sysCode", PrefsHelper.getString("sysCode", ""));
			request.put("psnId", psnId);
			request.put("herenId", herenId);
			request.put("idCard", idCard);
			// 验证码经过两次编码后提交
			encryptedCode = CryptoUtils.encode(verifyCode);
			encryptedCode =CryptoUtils.encode(encryptedCode);

			request.put("verifyCode", encryptedCode);
			request.put("newMobile",newPhone);
			loadingDialog.show(this, "加载中...", loadingCallback);
			requestManager.request("100307", request.toString(), PrefsHelper.getString("token",
					null), responseCallback, VERIFY_REQUEST);
		} catch (JSONException e) {

		}

	}

	private void startCountDown() {

		// The old timer is cancelled so that two timers never update the button at once.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		getCodeButton.setBackgroundColor(Color.parseColor("#CBCBCB"));
		nextButton.setBackgroundResource(R.drawable.login_btn_green_select);
		// 每隔1秒更新一次UI
		countDownTimer = new CountDownTimer(CountDownConfig.seconds * 1000, 1000) {
			@Override
			public void onTick(final long millisUntilFinished) {
				if (getCodeButton != null) {
					getCodeButton.setText(millisUntilFinished / 1000 + "秒");
					getCodeButton.setEnabled(false);
				}

				CountDownConfig.seconds = (int) (millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {

				if (getCodeButton != null) {
					getCodeButton.setBackgroundResource(R.drawable.nomor_selector);
					getCodeButton.setEnabled(true);
					getCodeButton.setText("获取验证码");
				}
				// Resetting to 60 marks the countdown idle for the check in loadIntentData.
				CountDownConfig.seconds = 60;
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the timer is cancelled. CountDownConfig.seconds keeps its last value so the next
		// instance resumes from it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * 服务端返回结果响应处理
	 */
	ResponseHandler.RequestCallback responseCallback = new ResponseHandler.RequestCallback() {

		@Override
		public void onResponse(final String response, final int reqType) {

			JSONObject result = JsonUtils.parseObject(response);
			loadingDialog.dismiss();
			// Extracted for both request types but only null-checked on verify success; none of
			// its contents are used.
			JSONObject data = JsonUtils.getJSONObject(result, "data");
			if (reqType == GET_CODE_REQUEST) {
				if ("0".equals(JsonUtils.getString(result, "code"))) {
					startCountDown();
				}else {
					String message = JsonUtils.getString(result, "messageOut");
					String appName = AppConfigUtils.getConfig("app_name", ChangePhoneActivity.this);
					DialogUtils.showAlert(ChangePhoneActivity.this, appName, message, "确认",
							new View.OnClickListener() {
								@Override
								public void onClick(final View view) {
								}
							});
				}
			}else if (reqType == VERIFY_REQUEST) {
				// Opens the password screen without finishing this one, so Back returns here.
				if ("0".equals(JsonUtils.getString(result, "code"))) {

					if(data!=null) {
						Intent intent=new Intent(ChangePhoneActivity.this,SettingPswByUserInfoActivity.class);
						intent.putExtra("idCard",idCard);
						intent.putExtra("herenId",herenId);
						intent.putExtra("psnId",psnId);
						startActivity(intent);
					}
				} else {
					String message = JsonUtils.getString(result, "messageOut");
					String appName = AppConfigUtils.getConfig("app_name", ChangePhoneActivity.this);
					DialogUtils.showAlert(ChangePhoneActivity.this, appName, message, "确认",
							new View.OnClickListener() {
								@Override
								public void onClick(final View view) {
								}
							});
				}
			}


		}
	};

	/**
	 * 静默loading的取消后执行的动作
	 */
	LoadingHelper.LoadingCallback loadingCallback = new LoadingHelper.LoadingCallback() {

		@Override
		public void onCancel() {
			// Aborts the pending request before closing the loading dialog.
			requestManager.cancel();

			loadingDialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {

		}

	};

}
