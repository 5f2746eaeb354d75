/*
 * Drives the inspection report screen under Robolectric, with the system code set before each
 * test, and opens it through an intent carrying the report id, hospital, report name, exam type
 * and patient data. The helpers launch the screen and idle the main looper, read view visibility
 * and text, click and idle again, and read back which drawable resource the cloud image icon was
 * created from. Tests cover the first page, paging through three pages, the pathology and
 * alternate-system variants, paying for cloud images, WeChat sharing with an encrypted link, and
 * downloading the picture report PDF. The sent helper searches the request lines the backend
 * recorded for one that begins with a given code followed by a space.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.CommonImgReaderActivity;
import com.drarodor.cloud2.common.CryptoUtil;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.PathUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;

public class ZljyInspectReportActivityTest extends AppTestBase {

    /**
     * Runs before every test, so each starts on system code 1001017; the pathology test switches
     * to 1001018 partway through to reach the other branch.
     */
    @Before
    public void zljySystem() {
        PrefsHelper.putString(PrefsHelper.sysCode, "1001017");
    }

    /**
     * Hospital, user name and patient id are fixed, so tests vary only the report id, name and
     * exam type; idling after launch lets the report reply be applied before any assertion reads
     * the views.
     */
    private static ZljyInspectReportActivity open(String repId, String repName, String examType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZljyInspectReportActivity.class)
                .putExtra("repId", repId).putExtra("hosId", "1001").putExtra("repName", repName)
                .putExtra("examType", examType).putExtra("userName", "张三").putExtra("patientId", "PAT01");
        ZljyInspectReportActivity activity = launch(ZljyInspectReportActivity.class, intent);
        idle();
        return activity;
    }

    /**
     * The chest CT report with an empty exam type, which the tests treat as a plain inspection
     * report spread over three pages.
     */
    private static ZljyInspectReportActivity openChestCt() {
        return open("E2001", "胸部CT平扫", "");
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * ImageView exposes no resource id for its drawable, so Robolectric's record of the resource
     * each drawable was created from is used to tell the free, unpaid and paid icons apart.
     */
    private static int cloudIcon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.cloud_report_img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Matching the code plus a space keeps a code that is only a prefix of a longer one from
     * counting; recorded lines have the form code, space, JSON body, as the exact match in the
     * relation test shows.
     */
    private boolean sent(String code) {
        return backend.received().stream().anyMatch(line -> line.startsWith(code + " "));
    }

    @Test
    public void showsTheFirstPageWithItsFilledRowsThenTheHint() {
        ZljyInspectReportActivity activity = openChestCt();

        assertEquals("检查报告", text(activity, R.id.tv_titlebar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.share_layout));
        assertEquals("微信分享", text(activity, R.id.right_text));
        assertEquals("1/3", text(activity, R.id.report_page_text));
        assertEquals("E2001", text(activity, R.id.tv_report_id));
        assertEquals("放射科", text(activity, R.id.tv_depart_name));
        assertEquals("胸部CT平扫", text(activity, R.id.tv_check_project));
        assertEquals("胸部", text(activity, R.id.tv_check_file));
        assertEquals("2024-03-09 14:30:00", text(activity, R.id.tv_check_time));
        assertEquals("2024-03-10 16:00:00", text(activity, R.id.tv_report_time));
        assertEquals("王医生", text(activity, R.id.tv_report_doctor));
        assertEquals("胸部CT平扫未见明显异常。", text(activity, R.id.tv_report_diagnose));
        // The first page has no suggestion, so its row is hidden rather than shown empty; page two
        // shows it.
        assertEquals(View.GONE, visibility(activity, R.id.tv_report_suggest_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_hint_report));
        assertEquals("检查报告仅供参考，请以医生诊断为准", text(activity, R.id.tv_hint_content));
        // Cloud images are free unless the setting says otherwise: no pay state is asked.
        assertEquals(R.drawable.zljy_report_cloud_img, cloudIcon(activity));
        assertFalse(sent("101030"));
    }

    @Test
    public void theArrowsMoveWithinThePagesAndEachPageShowsItsOwnRowsAndKeyImages() {
        // On page one the back arrow is hidden, and clicking it anyway leaves the page at 1/3, so
        // paging never goes below the first page.
        ZljyInspectReportActivity activity = openChestCt();
        assertEquals(View.GONE, visibility(activity, R.id.back_img));
        assertEquals(View.VISIBLE, visibility(activity, R.id.next_img));
        click(activity, R.id.back_img);
        assertEquals("1/3", text(activity, R.id.report_page_text));

        // Page one has two key images, so the reader receives both URLs, and the second ends with
        // the report id and index 2.
        click(activity, R.id.key_report_img);
        Intent reader = nextStarted(activity);
        assertEquals(CommonImgReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getStringArrayListExtra("imgUrlList").size());
        assertTrue(reader.getStringArrayListExtra("imgUrlList").get(1).endsWith("/hosws/pacs/key/E2001-2.jpg"));

        click(activity, R.id.next_img);
        assertEquals("2/3", text(activity, R.id.report_page_text));
        assertEquals(View.VISIBLE, visibility(activity, R.id.back_img));
        assertEquals(View.VISIBLE, visibility(activity, R.id.next_img));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_report_suggest_layout));
        assertEquals("一年后复查", text(activity, R.id.tv_report_suggest));
        assertEquals(View.GONE, visibility(activity, R.id.doctor_layout));
        assertEquals(View.GONE, visibility(activity, R.id.tv_report_time_layout));
        // Page two has no key images, so the click shows a toast instead of starting the reader.
        click(activity, R.id.key_report_img);
        assertEquals("该影像还未成功上传至云端", ShadowToast.getTextOfLatestToast());

        // The second click happens on page 3 with the next arrow already hidden, and the page must
        // stay at 3/3.
        click(activity, R.id.next_img);
        click(activity, R.id.next_img);
        assertEquals("3/3", text(activity, R.id.report_page_text));
        assertEquals(View.GONE, visibility(activity, R.id.next_img));
        click(activity, R.id.back_img);
        click(activity, R.id.back_img);
        assertEquals("1/3", text(activity, R.id.report_page_text));
        assertEquals(View.GONE, visibility(activity, R.id.back_img));
    }

    @Test
    public void pathologyAndTheHisExamIdSystemHideTheShareButton() {
        // Exam type 1 turns the screen into a pathology report, with a different title, no share
        // button and a single page.
        ZljyInspectReportActivity activity = open("P3001", "胃镜活检病理", "1");
        assertEquals("病理报告", text(activity, R.id.tv_titlebar));
        assertEquals(View.GONE, visibility(activity, R.id.share_layout));
        assertEquals("慢性浅表性胃炎。", text(activity, R.id.tv_report_diagnose));
        assertEquals("1/1", text(activity, R.id.report_page_text));
        assertEquals(View.GONE, visibility(activity, R.id.next_img));

        // Changing the system code before reopening selects the variant that shows the
        // HIS-prefixed exam id and also hides sharing.
        PrefsHelper.putString(PrefsHelper.sysCode, "1001018");
        activity = openChestCt();
        assertEquals("HIS-E2001", text(activity, R.id.tv_report_id));
        assertEquals(View.GONE, visibility(activity, R.id.share_layout));
    }

    @Test
    public void paidCloudImagesListTheirPagesAndOpenTheImageOfThePageChosen() {
        // Setting this preference to 0 makes cloud images paid, so the unpaid icon shows from the
        // start.
        PrefsHelper.putString("VIDEO_IF_NEED_PAY", "0");
        ZljyInspectReportActivity activity = openChestCt();
        assertEquals(R.drawable.zljy_report_cloud_unpay, cloudIcon(activity));

        // While unpaid, a click asks whether to go and pay, and the positive button starts the
        // payment page for a result with the page's dicom id and price.
        click(activity, R.id.cloud_report_img);
        assertEquals("云影像需付费查看，是否前往支付", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ToPayWebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("D2001", pay.getStringExtra("dicomId"));
        assertEquals("20.00", pay.getStringExtra("price"));

        // Back from payment without one recorded: still unpaid.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, null);
        idle();
        assertEquals(R.drawable.zljy_report_cloud_unpay, cloudIcon(activity));
        // Only after a payment for the signed-in person's dicom id is recorded does the next
        // result switch the icon to paid, so the pay state is read again on each result and
        // RESULT_OK alone does not change it.
        backend.data("reports").getJSONArray("payments").add(new JSONObject().fluentPut("psnId", "P0001").fluentPut("dicomId", "D2001"));
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, null);
        idle();
        assertEquals(R.drawable.zljy_report_cloud_payed, cloudIcon(activity));

        // Once paid, a click lists the page's cloud images in a dialog; picking the second opens
        // the image viewer on its accession number, with its position 2/2 in the title.
        click(activity, R.id.cloud_report_img);
        ListView pages = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pages.getCount());
        pages.performItemClick(null, 1, 1);
        idle();
        Intent image = nextStarted(activity);
        assertEquals(ZljyCheckImageActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("link_url").endsWith("/hosws/pacs/view?accNo=D2002"));
        assertEquals("张三的云影像-2/2", image.getStringExtra("patName"));

        // The last page has no cloud images: the plain icon, and nothing to open.
        click(activity, R.id.next_img);
        click(activity, R.id.next_img);
        assertEquals(R.drawable.zljy_report_cloud_img, cloudIcon(activity));
        click(activity, R.id.cloud_report_img);
        assertEquals("该影像还未成功上传至云端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareSendsTheEncryptedReportLinkWithTheShareAccount() throws Exception {
        // The WeChat factory keeps static lists of registered app ids and sent requests, so they
        // are cleared to keep entries from earlier tests out of the counts.
        WXAPIFactory.REGISTERED.clear();
        WXAPIFactory.SENT.clear();
        ZljyInspectReportActivity activity = openChestCt();
        click(activity, R.id.right_text);

        // Sharing first reports the share to the backend with share source 3, then registers an
        // app id built from the system code and sends exactly one session message.
        assertTrue(backend.received().stream().anyMatch(l -> l.startsWith("100225 ") && l.contains("\"shareSource\":\"3\"")));
        assertEquals("wx-1001017", WXAPIFactory.REGISTERED.get(0));
        assertEquals(1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("张三的检查报告(有效期7天)", req.message.title);
        assertEquals("双肺纹理清晰，未见明显实变影。", req.message.description);
        // The link is the secondary identity URL followed by URL-encoded ciphertext: strip the
        // prefix, URL-decode, then decrypt to get the JSON share parameters.
        String link = req.message.mediaObject.webpageUrl;
        assertTrue(link.startsWith(ServerConfig.getSecondaryIdentityUrl()));
        String params = CryptoUtil.decrypt(URLDecoder.decode(link.substring(ServerConfig.getSecondaryIdentityUrl().length()), "UTF-8"));
        JSONObject shared = JSONObject.parseObject(params);
        assertEquals("E2001", shared.getString("repId"));
        assertEquals("P0001", shared.getString("psnId"));
        assertEquals("/microReport/goExamineDetail.htm?", shared.getString("url"));
        // Only that the share time lies after now is checked, not the exact seven-day span named
        // in the title.
        assertTrue(shared.getLongValue("reportShareTime") > System.currentTimeMillis());
    }

    @Test
    public void thePictureReportPdfIsDownloadedIntoTheSaveDirAndCancelStopsADownload() throws Exception {
        // Points the PDF URL at the backend's report/pdf path, which is derived by replacing the
        // services/f/ part of its service URL.
        PrefsHelper.putString("PDF_URL", backend.serviceUrl().replace("services/f/", "report/pdf"));
        ZljyInspectReportActivity activity = openChestCt();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        click(activity, R.id.tuwen_report_img);
        // The file takes the page's exam number plus .pdf and lands in the save directory; its
        // bytes must start with the PDF header and contain that number.
        File pdf = new File(PathUtils.getSaveDir(), "EX2001.pdf");
        byte[] content = Files.readAllBytes(pdf.toPath());
        assertTrue(new String(content, "US-ASCII").startsWith("%PDF-1.4") && new String(content, "US-ASCII").contains("EX2001"));
        assertEquals("胸部CT平扫", text(activity, R.id.file_name_text));
        // The size label is the byte count followed by B, so it must match the exact length
        // written.
        assertEquals(content.length + "B", text(activity, R.id.size_text));
        assertEquals("100%", text(activity, R.id.process_text));
        assertTrue(text(activity, R.id.speed_text).endsWith("B/s"));
        assertEquals(View.GONE, visibility(activity, R.id.download_view));

        click(activity, R.id.next_img);
        // No idle follows this click, so the download view is caught while still showing; cancel
        // then hides it and leaves neither the PDF nor its .part file behind.
        activity.findViewById(R.id.tuwen_report_img).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.download_view));
        click(activity, R.id.cancel_text);
        assertEquals(View.GONE, visibility(activity, R.id.download_view));
        assertFalse(new File(PathUtils.getSaveDir(), "EX2002.pdf").exists());
        assertFalse(new File(PathUtils.getSaveDir(), "EX2002.pdf.part").exists());
    }
}
