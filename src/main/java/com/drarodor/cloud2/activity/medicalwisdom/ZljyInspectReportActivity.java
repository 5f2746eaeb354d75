/*
 * Shows one examination or pathology report fetched from a server and lets the user page through
 * its entries, download the report PDF, view key images, open cloud images (gated by a payment
 * check), and share a link through the WeChat SDK. onCreate binds views and listeners, then
 * initData reads the intent extras and sends the detail request. Every server reply goes to
 * requestCallback, which branches on the request code. The detail reply fills imageArray, renders
 * the entry at imageIndex, and then starts the hint-content query. Rendering the page text
 * rebuilds dicomList from reportJson and queries the pay status, whose reply sets isPaid and the
 * cloud icon; PDF download progress arrives through the FileReaderView callbacks.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.base.CommonImgReaderActivity;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.Constants;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.CryptoUtil;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.AppConfigUtils;
import com.drarodor.cloud2.utils.PathUtils;
import com.drarodor.cloud2.utils.PermissionHelper;
import com.drarodor.cloud2.view.ListPopupDialog;
import com.drarodor.cloud2.view.fileReader.FileReaderController;
import com.drarodor.cloud2.view.fileReader.FileReaderDownloadController;
import com.drarodor.cloud2.view.fileReader.FileReaderView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查报告详情
 */
public class ZljyInspectReportActivity extends BaseActivity implements FileReaderView, IWXAPIEventHandler {

	/** 请求码-获取报告提示内容 */
	private static final int REQUEST_REPORT_LIST = 1;
	/** 请求码-查询图片地址 */
	private static final int REQUEST_IMAGE_URL = 2;
	/** 请求码-获取报告详情 */
	private static final int REQUEST_REPORT_DETAIL = 3;
	/** 请求码-查询云影像费用 */
	private static final int REQUEST_PAY_STATUS = 4;
	/** 请求码-获取微信分享参数 */
	private final int shareRequestCode = 5;
	/**
	 * Static, so it is shared by every instance of this activity. Only queryImageList uses it;
	 * every other query in this class goes through apiRequester.
	 */
	protected static ApiRequester serverRequest = new ApiRequester();
	/**
	 * Shown before each request and dismissed at the end of requestCallback.onResponse, or when
	 * the user cancels the loading dialog through loadingCallback.
	 */
	private final LoadingHelper loadingHelper = new LoadingHelper();

	private View departNameLayout;
	private View checkProjectLayout;
	private View checkFileLayout;
	private View reportTimeLayout;
	private View descriptionLayout;
	private View diagnoseLayout;
	private View suggestLayout;

	/** 报告提示内容 */
	private LinearLayout hintLayout;
	private TextView hintText;

	/******* 报告单数据 ********/
	private String patientId;
	private String examNo;
	private String hosId;
	private String repId;
	private String specialHosId;
	/**
	 * The repName extra from the launching intent. It is written into every detail entry before
	 * display and sent as repName in the share parameters.
	 */
	private String intentRepName = "";
	/**
	 * Controls three things: "1" gives the pathology title, a non-empty value hides the share
	 * layout and is added to the detail request, and the value is always appended to pdfLink.
	 */
	private String examType = "";

	private TextView rightText;
	/**
	 * Built in showReportDetail from the pdfUrl preference, examNo and examType. downloadPdf
	 * rejects it unless it starts with "http".
	 */
	private String pdfLink;

	/**
	 * Filled from the detail reply's expireTime. The share button does nothing until this is
	 * non-empty, so sharing is possible only after a detail reply with code "0".
	 */
	private String reportShareTime;

	/**
	 * 图文报告相关
	 */
	private ImageView backImg;
	private ImageView tuwenReportImg;
	private ImageView keyReportImg;
	private ImageView cloudReportImg;
	/**
	 * Price from the pay-status reply, passed on to the payment screen by goToPay.
	 */
	private String price;
	/**
	 * Changed only by updatePayState, and only when the paid flag is exactly "0" or "1"; any other
	 * flag keeps the previous value.
	 */
	private boolean isPaid = false;
	private View reportTypeLayout;
	private View reportTypeOperatorView;
	private IWXAPI wxApi;

	/**
	 * 翻页按钮
	 */
	private ImageView backImgNav;
	private ImageView nextImgNav;
	private TextView pageIndicator;

	/**
	 * 页码选择
	 */
	private String pageLabel;
	/** 影像选择器 */
	private ListPopupDialog pageSelector;
	private ListPopupDialog secondPageSelector;

	/** 文件下载信息显示及进度 */
	private View downloadView;
	private TextView fileNameText;
	private TextView sizeText;
	private TextView speedText;
	private TextView processText;
	private TextView cancelText;
	private ProgressBar fileProgressBar;

	// 当前显示的报告索引和报告列表
	private int imageIndex = 0;
	/**
	 * The "data" array of the detail reply; each element is one report entry rendered by
	 * showReportDetail.
	 */
	private JSONArray imageArray;
	/**
	 * The entry currently shown. showKeyImages, showPageSelector and loadDicomList read their
	 * lists from it, so they always reflect the current page.
	 */
	private JSONObject reportJson;

	private String pdfUrl;
	// 存放路径
	private String pdfSaveDir;
	private String reportName;
	private String description;

	private String userName;
	private String patientPhone;
	/** 第一页的影像id */
	private String firstDicomId;
	/** 影像id列表 */
	private List<String> dicomList;

	private TextView departNameText;
	private TextView checkProjectText;
	private TextView checkFileText;
	private TextView checkTimeText;
	private TextView reportTimeText;
	private TextView reportIdText;
	private TextView doctorText;
	private TextView descriptionText;
	private TextView diagnoseText;
	private TextView suggestText;
	private LinearLayout djTimeLayout;
	private View reportIdLayout;
	private View doctorLayout;

	private FileReaderController fileReaderController;
	private String studyPk = "";

	private String dicomId;
	private String hospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// bindViews must run before bindClickListeners and initData, because both use the view
		// fields it assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zljy_inspect_report);
		bindViews();
		bindClickListeners();
		initData();

		rightText.setVisibility(View.VISIBLE);
		rightText.setText("微信分享");
	}

	/** 事件绑定区域 */
	private void bindClickListeners() {

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// reportShareTime is empty until a detail reply arrives, so taps made before then
				// are ignored.
				if (TextUtils.isEmpty(reportShareTime)) {
					return;
				}
				shareReport();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel is hidden first, so it disappears even when no controller exists yet.
				hideDownloadView();
				if (fileReaderController != null) {
					fileReaderController.cancelDownload();
				}
			}
		});

		// 绑定事件
		backImgNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrevImage();
			}
		});
		nextImgNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextImage();
			}
		});

		tuwenReportImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadPdf();
			}
		});

		keyReportImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyImages();
			}
		});

		cloudReportImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty when no detail has been rendered or the current entry has no dicomList.
				if (dicomList == null || dicomList.size() == 0) {
					Toast.makeText(ZljyInspectReportActivity.this, "该影像还未成功上传至云端", Toast.LENGTH_SHORT).show();
					return;
				}
				// 判断是否需要支付
				if (needPayForVideo()) {
					// 判断支付状态
					if (isPaid) {
						// 已经支付
						openCloudImage();
					} else {
						// 未支付，显示是否需要支付
						String appName = AppConfigUtils.getConfig("app_name", ZljyInspectReportActivity.this);
						DialogUtils.showConfirm(ZljyInspectReportActivity.this, appName, "云影像需付费查看，是否前往支付", "取消", "去支付",
								cancelListener, payListener);
					}
				} else {
					// 不需要支付
					openCloudImage();
				}
			}
		});
	}

	/** 微信分享 */
	private void shareReport() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		// Asks the server for sharing accounts. The shareRequestCode branch of requestCallback
		// picks the app id and sends the link.
		JSONObject bodyContent = new JSONObject();
		try {
			bodyContent.put("shareSource", "3");
			bodyContent.put("sysCode", PrefsHelper.getString("sysCode", ""));

			loadingHelper.show(this, "正在获取数据...", loadingCallback);
			apiRequester.request("100225", bodyContent.toString(), PrefsHelper.getString("token", ""), requestCallback,
					shareRequestCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void goToPay() {
		if (dicomList == null || dicomList.size() == 0)
			return;
		// Request code 79 must match the check in onActivityResult, which re-queries the pay
		// status after a successful return.
		ToPayWebActivity.start(ZljyInspectReportActivity.this, firstDicomId, patientId, price,
				Constants.PayChannelType.CLOUDREPORT.getCode(), PrefsHelper.getStringForKey("HRREN_PAYFOR_URL", "", ""),
				79);
	}

	/** 显示关键图片 */
	public void showKeyImages() {
		if (reportJson == null) {
			Toast.makeText(this, "该影像还未成功上传至云端", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each keyPicList item is added to the list as an image URL and handed to
		// CommonImgReaderActivity under "imgUrlList".
		JSONArray keyJsonArray = JsonUtils.getJSONArray(reportJson, "keyPicList");
		if (keyJsonArray == null || keyJsonArray.length() == 0) {
			Toast.makeText(this, "该影像还未成功上传至云端", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> imgList = new ArrayList<String>();
		int keyLen = keyJsonArray.length();
		for (int i = 0; i < keyLen; i++) {
			imgList.add((String) JsonUtils.getItem(keyJsonArray, i));
		}

		if (imgList == null || imgList.size() == 0) {
			Toast.makeText(this, "该影像还未成功上传至云端", Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("imgUrlList", imgList);
		Intent intent = new Intent(this, CommonImgReaderActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void downloadPdf() {
		if (TextUtils.isEmpty(pdfLink)) {
			return;
		}
		// The file is named after the current entry's examNo; for example examNo E1 saves as <save
		// dir>/E1.pdf.
		String savePath = pdfSaveDir + File.separator + examNo + ".pdf";
		// pdfLink always contains the query part, so an empty pdfUrl preference yields
		// "?examNo=...", which fails the "http" test and shows the not-uploaded toast.
		if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(pdfLink) || !pdfLink.startsWith("http")) {
			Toast.makeText(this, "该图文报告还未成功上传至云端", Toast.LENGTH_SHORT).show();
			return;
		}

		fileReaderController.download(pdfLink, savePath, reportName, null);
	}

	private boolean needPayForVideo() {
		// "0" means payment is required. "1", any other value, and the default "1" used when the
		// preference is unset all mean free viewing.
		String isPay = PrefsHelper.getString("VIDEO_IF_NEED_PAY", "1");
		if ("0".equals(isPay)) {
			return true;
		} else if ("1".equals(isPay)) {
			return false;
		}
		return false;
	}

	private void showNextImage() {
		// Runs only with two or more entries. For example, with 3 entries imgAmount is 2; from
		// index 1 the index becomes 2, the next arrow hides, and the back arrow shows.
		if (imageArray != null && imageArray.length() > 1) {
			int imgAmount = imageArray.length() - 1;
			if (imageIndex < imgAmount) {// 最后一张不允许继续移动
				imageIndex++;
			}
			if (imageIndex == imgAmount) {
				nextImgNav.setVisibility(View.GONE);
			}
			if (imageIndex > 0) {
				backImgNav.setVisibility(View.VISIBLE);
			}
			showImageAt(imageIndex);
			updatePageText();
		}
	}

	private void showPrevImage() {
		if (imageArray != null && imageArray.length() > 1) {
			int imgAmount = imageArray.length() - 1;
			// Mirrors showNextImage. With 3 entries, index 1 becomes 0, the next arrow shows, and
			// the back arrow hides; at index 0 it stays 0.
			if (imageIndex >= 1 && imageIndex <= imgAmount) {// 第一张不允许继续移动
				imageIndex--;
			}
			if (imageIndex < imgAmount) {
				nextImgNav.setVisibility(View.VISIBLE);
			}
			if (imageIndex == 0) {
				backImgNav.setVisibility(View.GONE);
			}
			showImageAt(imageIndex);
			updatePageText();
		}
	}

	private void updateImageNav() {
		// Both arrows start hidden, and only the next arrow is shown for two or more entries,
		// which assumes the first entry is displayed.
		nextImgNav.setVisibility(View.GONE);
		backImgNav.setVisibility(View.GONE);
		if (imageArray != null) {
			int len = imageArray.length();
			if (len == 1 || len == 0) {
				nextImgNav.setVisibility(View.GONE);
				backImgNav.setVisibility(View.GONE);
			} else if (len > 1) {
				nextImgNav.setVisibility(View.VISIBLE);
			}
			// Also runs for an empty array, where updatePageText returns without touching the
			// indicator.
			updatePageText();
		}
	}

	/** 打开云影像 */
	public void openCloudImage() {
		// showPageSelector either queries a single page directly and leaves pageSelector null, or
		// builds the dialog. The null check therefore covers both the single-page case and the
		// error cases.
		showPageSelector();
		if (pageSelector == null) {
			return;
		}
		pageSelector.show();
	}

	/** 绑定控件 */
	private void bindViews() {
		backImg = (ImageView) findViewById(R.id.img_backindex);
		rightText = (TextView) findViewById(R.id.right_text);

		downloadView = findViewById(R.id.download_view);
		fileNameText = (TextView) findViewById(R.id.file_name_text);
		sizeText = (TextView) findViewById(R.id.size_text);
		speedText = (TextView) findViewById(R.id.speed_text);
		processText = (TextView) findViewById(R.id.process_text);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		fileProgressBar = (ProgressBar) findViewById(R.id.file_processbar);

		backImgNav = (ImageView) findViewById(R.id.back_img);
		nextImgNav = (ImageView) findViewById(R.id.next_img);
		tuwenReportImg = (ImageView) findViewById(R.id.tuwen_report_img);
		keyReportImg = (ImageView) findViewById(R.id.key_report_img);
		cloudReportImg = (ImageView) findViewById(R.id.cloud_report_img);
		reportTypeLayout = findViewById(R.id.report_type_layout);
		reportTypeOperatorView = findViewById(R.id.report_type_operator_view);

		specialHosId = getIntent().getStringExtra("specialHosId");

		/*** 报告单相关 ***/
		reportIdText = (TextView) findViewById(R.id.tv_report_id);
		pageIndicator = (TextView) findViewById(R.id.report_page_text);
		departNameText = (TextView) findViewById(R.id.tv_depart_name);
		checkProjectText = (TextView) findViewById(R.id.tv_check_project);
		checkFileText = (TextView) findViewById(R.id.tv_check_file);
		checkTimeText = (TextView) findViewById(R.id.tv_check_time);
		djTimeLayout = (LinearLayout) findViewById(R.id.ll_dj_time);

		doctorLayout = findViewById(R.id.doctor_layout);
		suggestLayout = findViewById(R.id.tv_report_suggest_layout);
		diagnoseLayout = findViewById(R.id.tv_report_diagnose_layout);
		descriptionLayout = findViewById(R.id.tv_report_description_layout);
		reportTimeLayout = findViewById(R.id.tv_report_time_layout);
		checkFileLayout = findViewById(R.id.tv_check_file_layout);
		checkProjectLayout = findViewById(R.id.tv_check_project_layout);
		departNameLayout = findViewById(R.id.tv_depart_name_layout);
		reportIdLayout = findViewById(R.id.tv_report_id_layout);

		doctorText = (TextView) findViewById(R.id.tv_report_doctor);
		reportTimeText = (TextView) findViewById(R.id.tv_report_time);
		descriptionText = (TextView) findViewById(R.id.tv_report_description);
		diagnoseText = (TextView) findViewById(R.id.tv_report_diagnose);
		suggestText = (TextView) findViewById(R.id.tv_report_suggest);

		hintText = (TextView) findViewById(R.id.tv_hint_content);
		hintLayout = (LinearLayout) findViewById(R.id.ll_hint_report);

	}

	/** 影像选项选择器初始化 */
	private void showPageSelector() {
		// Reset first so that a dialog from an earlier entry is never shown when this run fails or
		// finds one page.
		pageSelector = null;
		if (reportJson == null) {
			alertMyDialog("该影像还未成功上传至云端");
			return;
		}
		JSONArray imageIdArray = JsonUtils.getJSONArray(reportJson, "dicomList");
		if (imageIdArray == null || imageIdArray.length() == 0) {
			alertMyDialog("该影像还未成功上传至云端");
			return;
		}
		final List<String> imageIdList = new ArrayList<String>();
		int imgCount = imageIdArray.length();
		final String[] imgLabelArray = new String[imgCount];
		for (int i = 0; i < imgCount; i++) {
			imageIdList.add((String) JsonUtils.getItem(imageIdArray, i));
			// Labels are one-based, so id i gets "第(i+1)页".
			imgLabelArray[i] = "第" + (i + 1) + "页";
		}

		// 若只有一页图片则直接打开
		if (imageIdArray.length() == 1) {
			// A single page skips the dialog and queries its image URL at once, with the label
			// fixed to "1/1".
			final String dicomId = imageIdList.get(0);
			pageLabel = "1/1";
			queryImageUrl(dicomId);
			return;
		}

		pageSelector = new ListPopupDialog(this);
		Resources resources = getResources();
		pageSelector.init();
		pageSelector.setItems(imgLabelArray);
		pageSelector.setItemColors(new int[] { resources.getColor(R.color.black_tv_payment_arrears),
				resources.getColor(R.color.black_tv_payment_arrears), resources.getColor(R.color.black_tv_payment_arrears) });
		pageSelector.setHighlightColor(resources.getColor(R.color.blue));
		pageSelector.setOnItemClickListener(new ListPopupDialog.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				final String dicomId = imageIdList.get(position);
				// The label is the one-based position over the page count; for example, position 1
				// of 3 gives "2/3".
				pageLabel = (position + 1) + "/" + imgLabelArray.length;
				queryImageUrl(dicomId);
				pageSelector.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		patientId = getIntent().getStringExtra("patientId");
		pdfSaveDir = PathUtils.getSaveDir();
		pdfUrl = PrefsHelper.getString("PDF_URL", "");
		userName = getIntent().getStringExtra("userName");
		patientPhone = getIntent().getStringExtra("str_phone");
		repId = getIntent().getStringExtra("repId");
		hosId = getIntent().getStringExtra("hosId");
		String actNumber = getIntent().getStringExtra("actNumber");
		// Missing extras become empty strings, so the detail request always carries both fields.
		if (TextUtils.isEmpty(actNumber)) {
			actNumber = "";
		}
		String itemNo = getIntent().getStringExtra("itemNo");
		intentRepName = getIntent().getStringExtra("repName");
		if (TextUtils.isEmpty(itemNo)) {
			itemNo = "";
		}

		examType = getIntent().getStringExtra("examType");
		if (StringUtils.isNotEmpty(examType) && "1".equals(examType)) {
			setTitle("病理报告");
		} else {
			setTitle("检查报告");
		}
		// The share layout is shown only on the Zljy system and only when no examType was passed.
		if (ServerConfig.isZljySys()) {
			if (StringUtils.isNotEmpty(examType)) {
				setViewGoneBySynchronization(shareLayout);
			} else {
				setViewVisiableBySynchronization(shareLayout);
			}
		} else {
			setViewGoneBySynchronization(shareLayout);
		}

		// Nothing is requested, and the screen stays empty, when repId or hosId is missing.
		queryReportData(repId, hosId, actNumber, itemNo);

		// 实现文件下载相关类
		fileReaderController = new FileReaderDownloadController(this, this);

		// Starts the download controller one second later on the UI thread; the null check guards
		// the delayed run.
		descriptionLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fileReaderController != null) {
					fileReaderController.start();
				}
			}
		}, 1000);
	}

	/** 更新页码显示 */
	private void updatePageText() {
		if (imageArray == null || imageArray.length() == 0) {
			return;
		}
		pageIndicator.setVisibility(View.VISIBLE);
		// One-based page text; for example, index 0 of 2 entries gives "1/2".
		String pageText = (imageIndex + 1) + "/" + imageArray.length();
		pageIndicator.setText(pageText);
		// Every page change therefore sends a new pay-status request for the entry just shown.
		dicomList = loadDicomList();
		queryPayStatus(dicomList);
	}

	/** 获取影像id列表,每次获取的时候重新获取一次列表 */
	private List<String> loadDicomList() {
		// Returns an empty list, never null, so callers can test size alone.
		List<String> list = new ArrayList<String>();
		if (reportJson == null) {
			return list;
		}
		JSONArray imageIdArray = JsonUtils.getJSONArray(reportJson, "dicomList");
		if (imageIdArray == null || imageIdArray.length() == 0) {
			return list;
		}
		int imgCount = imageIdArray.length();
		for (int i = 0; i < imgCount; i++) {
			String id = (String) JsonUtils.getItem(imageIdArray, i);
			list.add(id);
		}
		return list;
	}

	/** 查询支付状态 */
	private void queryPayStatus(List<String> dicomList) {
		// Without images, or when viewing is free, no request is sent and the plain cloud icon is
		// shown.
		if (dicomList == null || dicomList.size() == 0) {
			// 图片为空,不能查询支付情况
			setCloudReportImage(R.drawable.zljy_report_cloud_img);
			return;
		}
		// 判断是否需要支付
		if (!needPayForVideo()) {
			setCloudReportImage(R.drawable.zljy_report_cloud_img);
			return;
		}

		// Only the first image id is sent; the pay status of this one id stands for the whole
		// entry.
		firstDicomId = dicomList.get(0);
		try {
			JSONObject bodyContent = new JSONObject();
			bodyContent.put("psnId", PrefsHelper.getString("psnId", null));
			bodyContent.put("hosId", getIntent().getStringExtra("hosId"));

			bodyContent.put("patientId", patientId);
			bodyContent.put("dicomId", firstDicomId);
			bodyContent.put("sysCode", PrefsHelper.getString("sysCode", ""));

			loadingHelper.show(this, "正在查询中...", loadingCallback);
			apiRequester.request("101030", bodyContent.toString(), PrefsHelper.getString("token", ""), requestCallback,
					REQUEST_PAY_STATUS);
		} catch (JSONException e) {
			// do nothing
		}
	}

	// 获取检查报告详情
	private void queryReportData(String repId, String hosId, String actNumber, String itemNo) {

		// Both ids are required; nothing is sent otherwise.
		if (TextUtils.isEmpty(repId) || TextUtils.isEmpty(hosId)) {
			return;
		}

		try {
			JSONObject bodyContent = new JSONObject();
			bodyContent.put("appImei", PrefsHelper.getString("deviceId", null));
			bodyContent.put("actNumber", actNumber);
			bodyContent.put("patName", PrefsHelper.getString("name", ""));
			bodyContent.put("hosId", hosId);
			bodyContent.put("repId", repId);
			bodyContent.put("cardNo", PrefsHelper.getString("idcard", ""));
			bodyContent.put("sysCode", PrefsHelper.getString("sysCode", ""));
			// examType is sent only when present, so ordinary reports omit the key.
			if (StringUtils.isNotEmpty(examType)) {
				bodyContent.put("examType", examType);
			}

			loadingHelper.show(this, "正在查询中...", loadingCallback);
			apiRequester.request("10100201", bodyContent.toString(), PrefsHelper.getString("token", ""), requestCallback,
					REQUEST_REPORT_DETAIL);
		} catch (JSONException e) {
			// do nothing
		}
	}

	// 显示结果
	private void showReportDetail(JSONObject infoDetial) {
		if (infoDetial == null) {
			return;
		}

		try {
			// Forces repName to the intent value before it is read below; with org.json, a null
			// value removes the key.
			infoDetial.put("repName", intentRepName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stored before rendering, so key images, cloud pages and pay status all follow the entry
		// now shown.
		this.reportJson = infoDetial;
		String departName = JsonUtils.getString(infoDetial, "deptName");
		String checkProjectName = JsonUtils.getString(infoDetial, "repName");
		reportName = checkProjectName;
		if (TextUtils.isEmpty(checkProjectName)) {
			String repName = getIntent().getStringExtra("repName");
			if (!TextUtils.isEmpty(repName)) {
				checkProjectName = repName;
			}
		}
		String repId = JsonUtils.getString(infoDetial, "repId");
		String hisExamId = JsonUtils.getString(infoDetial, "hisExamID");

		String regTime = JsonUtils.getString(infoDetial, "regTime");
		description = JsonUtils.getString(infoDetial, "description");
		String diagnose = JsonUtils.getString(infoDetial, "diagnosis");
		String suggest = JsonUtils.getString(infoDetial, "suggest");
		String reportTime = JsonUtils.getString(infoDetial, "repTime");
		String checkFileName = JsonUtils.getString(infoDetial, "part");
		String doctorName = JsonUtils.getString(infoDetial, "verifier");
		String verifyDateTime = JsonUtils.getString(infoDetial, "verifyDateTime");
		String examDateTime = JsonUtils.getString(infoDetial, "examDateTime");

		hospitalId = JsonUtils.getString(infoDetial, "hospitalId");
		dicomId = JsonUtils.getString(infoDetial, "dicomId");

		examNo = JsonUtils.getString(infoDetial, "examNo");
		// For example, a base B, examNo E1 and examType 1 give B?examNo=E1&examType=1.
		pdfLink = pdfUrl + "?examNo=" + examNo + "&examType=" + examType;

		JSONArray imgList = JsonUtils.getJSONArray(infoDetial, "imgList");
		if (imgList != null && imgList.length() > 0) {
			try {
				// Only the first imgList item is read; errors there are logged and rendering
				// continues.
				studyPk = JsonUtils.getString(imgList.getJSONObject(0), "studyPk");
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}
		}

		// Each page shows the rows it fills: a row hidden (or a doctor shown) for another page is reset.
		for (View row : new View[] { reportIdLayout, departNameLayout, checkProjectLayout, checkFileLayout,
				descriptionLayout, diagnoseLayout, suggestLayout, reportTimeLayout }) {
			row.setVisibility(View.VISIBLE);
		}
		doctorLayout.setVisibility(View.GONE);

		// ServerConfig.useHisExamId picks which id fills the report-number row: hisExamID or
		// repId.
		if (ServerConfig.useHisExamId()) {
			// 显示第三方检验单号
			if (StringUtils.isNotEmpty(hisExamId)) {
				reportIdText.setText(hisExamId);
			} else {
				reportIdLayout.setVisibility(View.GONE);
			}
		} else {
			// 检验单号
			if (StringUtils.isNotEmpty(repId)) {
				reportIdText.setText(repId);
			} else {
				reportIdLayout.setVisibility(View.GONE);
			}
		}

		// 科别
		if (!TextUtils.isEmpty(departName)) {
			departNameText.setText(departName);
		} else {
			departNameLayout.setVisibility(View.GONE);
		}

		// 检查项目
		if (!TextUtils.isEmpty(checkProjectName)) {
			checkProjectText.setText(checkProjectName);
		} else {
			checkProjectLayout.setVisibility(View.GONE);
		}

		// 检查部位
		if (!TextUtils.isEmpty(checkFileName)) {
			checkFileText.setText(checkFileName);
		} else {
			checkFileLayout.setVisibility(View.GONE);
		}

		// 描述
		if (!TextUtils.isEmpty(description)) {
			descriptionText.setText(description);
		} else {
			descriptionLayout.setVisibility(View.GONE);
		}

		// 诊断
		if (!TextUtils.isEmpty(diagnose)) {
			diagnoseText.setText(diagnose);
		} else {
			diagnoseLayout.setVisibility(View.GONE);
		}
		// 建议
		if (!TextUtils.isEmpty(suggest)) {
			suggestText.setText(suggest);
		} else {
			suggestLayout.setVisibility(View.GONE);
		}

		// 检查时间
		if (StringUtils.isNotEmpty(examDateTime)) {
			// The exam-time row uses the sync helpers while the other rows set visibility
			// directly.
			setViewVisiableBySynchronization(djTimeLayout);
			checkTimeText.setText(DateUtils.formatDate(examDateTime));
		} else {
			setViewGoneBySynchronization(djTimeLayout);
		}

		if (!TextUtils.isEmpty(verifyDateTime)) {
			reportTimeText.setText(DateUtils.formatDate(verifyDateTime));
		} else {
			reportTimeLayout.setVisibility(View.GONE);
		}
		// 审核医生
		if (!TextUtils.isEmpty(doctorName)) {
			doctorLayout.setVisibility(View.VISIBLE);
			doctorText.setText(doctorName);
		}
	}

	// 获取图片url
	private void queryImageUrl(String accNo) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}

		try {
			JSONObject bodyContent = new JSONObject();
			// The image id selected in showPageSelector is sent as accNo; the REQUEST_IMAGE_URL
			// branch opens the viewer or shows "未查询到影像！".
			bodyContent.put("accNo", accNo);

			loadingHelper.show(this, "正在查询中...", loadingCallback);
			apiRequester.request("101008", bodyContent.toString(), PrefsHelper.getString("token", ""), requestCallback,
					REQUEST_IMAGE_URL);
		} catch (JSONException e) {
			// do nothing
		}
	}

	// 获取报告提示内容
	private void queryImageList() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}

		try {
			JSONObject bodyContent = new JSONObject();
			// hosId and psnId come from preferences, not from the intent. typeFlag "6" selects the
			// hint content, which appears in hintLayout only when non-empty.
			bodyContent.put("hosId", PrefsHelper.getString("hosId", ""));
			bodyContent.put("psnId", PrefsHelper.getString("psnId", ""));
			bodyContent.put("typeFlag", "6");

			loadingHelper.show(this, "正在查询中...", loadingCallback);
			serverRequest.request("10040401", bodyContent.toString(), PrefsHelper.getString("token", ""), requestCallback,
					REQUEST_REPORT_LIST);
		} catch (JSONException e) {
			// do nothing
		}
	}

	/*********************************************************************/

	private String buildShareTitle() {
		// The validity period defaults to 7 days; for example, user A gives "A的检查报告(有效期7天)".
		String validDays = PrefsHelper.getString("REPORT_SHARE_TIME", "7");
		return userName + "的检查报告(有效期" + validDays + "天)";
	}

	private String buildShareDesc() {
		// Returns the share link rather than a description: the secondary identity URL followed by
		// the encrypted parameters.
		String shareUrl = ServerConfig.getSecondaryIdentityUrl();
		return buildShareUrl(shareUrl);

	}

	private String buildShareUrl(String url) {
		// Without a base URL the link is empty, and no parameters are built.
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		String param = buildShareParams();

		String linkurl = url + param;
		LogUtils.log("linkurl" + "=" + linkurl);
		return linkurl;
	}

	private String buildShareParams() {
		String psnId = PrefsHelper.getString("psnId", "");
		String sysCode = PrefsHelper.getString("sysCode", "");
		String idcard = PrefsHelper.getString("idcard", "");
		String phoneNumber = PrefsHelper.getString("phoneNumber", "");
		String psnName = PrefsHelper.getString("name", "");
		String herenId = PrefsHelper.getString("herenId", "");

		String reportJumpUrl = "/microReport/goExamineDetail.htm?";

		LogUtils.log("报告子url" + "=" + reportJumpUrl);

		// Collects the account, patient and report fields; the relative page path travels inside
		// the JSON as "url".
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("psnId", psnId);
			jObject.put("sysCode", sysCode);
			jObject.put("idCard", idcard);
			jObject.put("mobile", phoneNumber);
			jObject.put("name", psnName);
			jObject.put("herenId", herenId);
			jObject.put("reportShareTime", reportShareTime);
			jObject.put("url", reportJumpUrl);
			jObject.put("hosId", hosId);
			jObject.put("patientId", patientId);
			jObject.put("patientPhone", patientPhone);
			jObject.put("patientName", userName);
			jObject.put("patientIdCard", idcard);
			jObject.put("repId", repId);
			jObject.put("examType", examType);
			jObject.put("repName", intentRepName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonParams = jObject.toString();
		LogUtils.log("jsonParams=" + jsonParams);
		String encryptedData = "";

		// If encryption throws, the result is ""; if only URL-encoding throws, the unencoded
		// ciphertext is returned.
		try {
			encryptedData = CryptoUtil.encrypt(jsonParams);
			encryptedData = URLEncoder.encode(encryptedData, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	/**
	 * 微信注册
	 */
	private void registerWechat(String appId) {

		// Creates the API for the app id from the share reply, registers it, and passes the
		// launching intent to this activity as the event handler.
		wxApi = WXAPIFactory.createWXAPI(ZljyInspectReportActivity.this, appId, true);
		wxApi.registerApp(appId);
		wxApi.handleIntent(getIntent(), this);

	}

	// 微信分享：实现分享链接功能
	public void shareWebpage(String appId, String linkTitle, String linkurl, String content) {

		try {
			registerWechat(appId);
			// The API object is created and registered again, then sends a webpage message to a
			// chat session.
			wxApi = WXAPIFactory.createWXAPI(ZljyInspectReportActivity.this, appId, true);
			wxApi.handleIntent(getIntent(), this);
			wxApi.registerApp(appId);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = linkurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = linkTitle;
			msg.description = content;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String buildTransaction(final String type) {
		// The transaction is the type followed by the current milliseconds, for example "webpage"
		// plus the time; without a type it is the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 79 is the request code goToPay passes to the payment screen; only a RESULT_OK return
		// refreshes the pay status.
		if (requestCode == 79 && resultCode == RESULT_OK) {
			// 支付界面返回
			queryPayStatus(dicomList);
		}
	}

	/** 更新支付状态 */
	private void updatePayState(String paid, String price) {
		if (TextUtils.isEmpty(paid)) {
			setCloudReportImage(R.drawable.zljy_report_cloud_img);
		}
		// Flags other than "0" and "1" leave isPaid as it was, and the icon below is always drawn
		// from isPaid.
		if ("0".equals(paid)) {
			isPaid = false;
		} else if ("1".equals(paid)) {
			isPaid = true;
		}

		if (isPaid) {
			setCloudReportImage(R.drawable.zljy_report_cloud_payed);
		} else {
			setCloudReportImage(R.drawable.zljy_report_cloud_unpay);
		}
	}

	private void setCloudReportImage(int res) {
		if (cloudReportImg != null) {
			cloudReportImg.setImageResource(res);
		}
	}

	/** 显示指定位置的报告 */
	private void showImageAt(int index) {
		// showReportDetail ignores a null entry, so an index without an object changes nothing.
		if (imageArray == null || imageArray.length() == 0) {
			return;
		}
		showReportDetail(JsonUtils.getJSONObjectAt(imageArray, index));
	}

	/****************** FileReaderView接口实现 ***************/

	@Override
	public void showDownloadView() {
		// The FileReaderView methods here are driven by the download controller. Each one guards
		// against views that are not bound.
		if (downloadView != null) {
			downloadView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideDownloadView() {
		if (downloadView != null) {
			downloadView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setFileName(String name) {
		if (name == null || fileNameText == null) {
			return;
		}
		fileNameText.setText(name);
	}

	@Override
	public void setFileSize(String size) {
		if (size == null || sizeText == null) {
			return;
		}
		sizeText.setText(size);
	}

	@Override
	public void setProcess(String process) {
		if (process == null || processText == null) {
			return;
		}
		processText.setText(process);
	}

	@Override
	public void setSpeed(String speed) {
		if (speed == null || speedText == null) {
			return;
		}
		speedText.setText(speed);
	}

	@Override
	public ProgressBar getProgressBar() {
		return fileProgressBar;
	}

	@Override
	public void requestPermissions(String[] permissions, PermissionHelper.PermissionCallback callback) {
		requestRunPermission(permissions, callback);
	}

	@Override
	public void showLoading() {
		// Reuses the same loading helper as the server queries; cancelling it runs
		// loadingCallback.
		if (loadingHelper != null)
			loadingHelper.show(this, "正在加载中...", loadingCallback);
	}

	@Override
	public void hideLoading() {
		if (loadingHelper != null)
			loadingHelper.dismiss();
	}

	@Override
	public void onDownloadError(String message) {
	}

	@Override
	public void onDownloadCancel() {
	}

	@Override
	public void onDownloadComplete() {
	}

	/** 响应回调 */
	private final ResponseHandler.RequestCallback requestCallback = new ResponseHandler.RequestCallback() {
		@Override
		public void onResponse(String response, int requestCode) {
			// A reply that does not parse leaves jsonObj null; each branch then skips its
			// handling, and the loading is still dismissed at the end.
			JSONObject jsonObj = JsonUtils.parseObject(response);

			if (requestCode == REQUEST_REPORT_LIST) {
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {// 报告提示内容
						JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");

						if (data != null) {
							String content = JsonUtils.getString(data, "content");

							if (StringUtils.isNotEmpty(content)) {
								setViewVisiableBySynchronization(hintLayout);
								hintText.setText(Html.fromHtml(content));
							}

						}

					} else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
						// Code "501" calls getCaptcha instead of showing a message.
						getCaptcha();
					} else {
						String messageOutString = JsonUtils.getString(jsonObj, "messageOut");
						if (messageOutString != null && !messageOutString.equals("")) {
							alertMyDialog(messageOutString);
						}
					}
				}
			} else if (requestCode == REQUEST_IMAGE_URL) {
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {
						JSONObject jsonObject = JsonUtils.getJSONObject(jsonObj, "data");

						if (jsonObject != null) {
							String imageUrl = JsonUtils.getString(jsonObject, "imgUrl");
							String downloadUrl = JsonUtils.getString(jsonObject, "downloadUrl");
							if (StringUtils.isNotEmpty(imageUrl) && imageUrl.startsWith("http")) {
								Intent intent = new Intent(ZljyInspectReportActivity.this, ZljyCheckImageActivity.class);
								intent.putExtra("link_url", imageUrl);
								intent.putExtra("downloadUrl", downloadUrl);
								intent.putExtra("patName", userName + "的云影像" + "-" + pageLabel);
								intent.putExtra("content", description);
								intent.putExtra("link_title", "查看影像");
								startActivity(intent);
							} else {
								DialogUtils.showAlert(ZljyInspectReportActivity.this, "提示", "未查询到影像！", "关闭");
							}
						} else {
							DialogUtils.showAlert(ZljyInspectReportActivity.this, "提示", "未查询到影像！", "关闭");
						}
					} else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
						getCaptcha();
					} else {
						DialogUtils.showAlert(ZljyInspectReportActivity.this, "提示", "未查询到影像！", "关闭");
					}
				}
			} else if (requestCode == REQUEST_REPORT_DETAIL) {// 检验单详请
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {// 检查报告
						JSONArray imgList = JsonUtils.getJSONArray(jsonObj, "data");

						// The expiry is stored as text, and its presence is what enables the share
						// button.
						reportShareTime = "" + JsonUtils.getLong(jsonObj, "expireTime");
						imageArray = imgList;
						if (imageArray != null && imageArray.length() != 0) {
							// Renders the entry at the current imageIndex, then refreshes the
							// arrows and the page text.
							showImageAt(imageIndex);
						}
						// 更新导航
						updateImageNav();

					} else {
						String messageOut = JsonUtils.getString(jsonObj, "messageOut");
						if (!TextUtils.isEmpty(messageOut)) {
							alertMyDialog(messageOut);
						}
					}
				}
				// 报告提示内容查询
				queryImageList();
			} else if (requestCode == REQUEST_REPORT_DETAIL) {// 检查报告
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {// 检查报告
						JSONArray imgList = JsonUtils.getJSONArray(jsonObj, "data");

						imageArray = imgList;
						if (imageArray != null && imageArray.length() != 0) {
							showImageAt(imageIndex);
						}
						// 更新导航
						updateImageNav();

					} else {
						String messageOut = JsonUtils.getString(jsonObj, "messageOut");
						if (!TextUtils.isEmpty(messageOut)) {
							alertMyDialog(messageOut);
						}
					}
				}
				// 报告提示内容查询
				queryImageList();
			} else if (requestCode == REQUEST_PAY_STATUS) {
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {
						JSONObject data = JsonUtils.getJSONObject(jsonObj, "data");

						// The paid flag and price go to updatePayState, and the price is kept for
						// goToPay.
						String paid = JsonUtils.getString(data, "paid");
						String price = JsonUtils.getString(data, "price");
						ZljyInspectReportActivity.this.price = price;
						updatePayState(paid, price);
					} else {
						String messageOut = JsonUtils.getString(jsonObj, "messageOut");
						if (!TextUtils.isEmpty(messageOut)) {
							alertMyDialog(messageOut);
						}
					}
				}
			} else if (requestCode == shareRequestCode) {
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {

						String appId = "";
						String userNameTitle = "";
						String url = "";
						String desc = reportName;
						JSONObject shareData = JsonUtils.getJSONObject(jsonObj, "data");
						if (shareData != null) {
							JSONArray shareList = JsonUtils.getJSONArray(shareData, "accountInfo");
							if (shareList != null && shareList.length() > 0) {
								try {
									// The last accountInfo entry whose shareTargetCode is "0"
									// supplies the app id; for example, entries with codes "1" (id
									// a) and "0" (id b) give b.
									for (int i = 0; i < shareList.length(); i++) {
										JSONObject shareInfo = shareList.getJSONObject(i);
										String shareType = JsonUtils.getString(shareInfo, "shareTargetCode");
										String shareId = JsonUtils.getString(shareInfo, "shareId");
										if (StringUtils.isNotEmpty(shareType) && shareType.equals("0")) {
											appId = shareId;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							registerWechat(appId);
							// 微信分享
							userNameTitle = buildShareTitle();
							url = buildShareDesc();
							// The message text is the report description, replacing the report
							// name set as the default above.
							desc = description;
							shareWebpage(appId, userNameTitle, url, desc);
						} else {
							alertMyDialog("暂无数据！");
						}
					} else if (JsonUtils.getString(jsonObj, "code").equals("501")) {
						getCaptcha();
					} else {
						String message = JsonUtils.getString(jsonObj, "messageOut");
						if (StringUtils.isNotEmpty(message)) {
							alertMyDialog(message);
						}
					}
				}
			}

			// Runs for every request code, which closes the loading dialog opened by that request.
			loadingHelper.dismiss();
		}

	};

	/** 取消 */
	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/** 支付 */
	private final View.OnClickListener payListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 前往支付
			goToPay();
		}
	};

	/** 加载取消回调 */
	private final LoadingHelper.LoadingCallback loadingCallback = new LoadingHelper.LoadingCallback() {
		@Override
		public void onCancel() {
			// Cancels the pending apiRequester call and closes the dialog.
			apiRequester.cancel();
			loadingHelper.dismiss();
		}
	};

	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

}
