/*
 * Each service code's lambda filters the lists under server.data("reports") and mostly copies
 * chosen keys into new objects, while 101002 returns the stored report object itself. The PDF path
 * is served apart from the coded services and takes the server's lock only while looking up the
 * page by examNo; with no match it answers 404 with an empty body. pdfOf builds five numbered
 * objects, records each one's byte offset in the xref table as it appends it, and encodes the
 * result as US-ASCII, so the offsets assume one byte per character.
 */
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hospital backend's report services, from backend/reports.json: the lab list
 * (101003), a lab item's result rows (101004; a microbiology item's are its germs), a microbiology item's germs (10100401), the imaging and
 * pathology list (101001), an imaging report (101002) and its pages (10100201), the cloud image
 * pay state (101030, paid only when "payments" holds the psnId and dicomId) and its viewer URL
 * (101008), the share account (100225), and the picture-and-text report PDF of a page (GET
 * /hosws/report/pdf?examNo=...), made from the page.
 */
class ReportApis {
    static final String PDF_PATH = "/hosws/report/pdf";

    static void register(BackendServer server) {
        server.register("101003", (request, s) -> {
            JSONArray list = new JSONArray();
            for (JSONObject report : matching(s, "lab", request)) {
                JSONObject row = copy(report, "psnId", "hosId", "hosName", "repId", "actNumber", "repTime", "regTime",
                        "sendTime", "specimen", "deptName", "docName");
                JSONArray items = new JSONArray();
                for (Object item : report.getJSONArray("list")) {
                    items.add(copy((JSONObject) item, "itemNo", "repName"));
                }
                row.put("list", items);
                list.add(row);
            }
            return BackendServer.ok(new JSONObject().fluentPut("list", list));
        });
        server.register("101004", (request, s) -> {
            JSONObject report = find(s, "lab", request.getString("repId"));
            JSONObject item = labItem(report, request.getString("itemNo"));
            if (item == null) {
                return BackendServer.fail("-1", "未查询到报告详情");
            }
            JSONArray list = new JSONArray();
            for (Object result : item.getJSONArray(item.containsKey("results") ? "results" : "germs")) {
                list.add(new JSONObject((JSONObject) result).fluentPut("repName", item.getString("repName")));
            }
            JSONObject data = new JSONObject().fluentPut("specimen", report.getString("specimen")).fluentPut("list", list);
            data.put("scheme", copy(report, "repId", "hisLabTestID"));
            return BackendServer.ok(data);
        });
        server.register("10100401", (request, s) -> {
            JSONObject item = labItem(find(s, "lab", request.getString("repId")), request.getString("itemNo"));
            if (item == null || item.getJSONArray("germs") == null) {
                return BackendServer.fail("-1", "未查询到微生物报告");
            }
            return BackendServer.ok(new JSONObject().fluentPut("list", item.getJSONArray("germs")));
        });
        server.register("101001", (request, s) -> {
            String examType = request.getString("examType") == null ? "" : request.getString("examType");
            JSONArray list = new JSONArray();
            for (JSONObject report : matching(s, "imaging", request)) {
                if (examType.equals(report.getString("examType") == null ? "" : report.getString("examType"))) {
                    list.add(copy(report, "hosId", "repId", "actNumber", "itemNo", "repName", "deptName", "repTime",
                            "examDateTime"));
                }
            }
            return BackendServer.ok(new JSONObject().fluentPut("list", list));
        });
        server.register("101002", (request, s) -> {
            JSONObject report = find(s, "imaging", request.getString("repId"));
            return report == null ? BackendServer.fail("-1", "未查询到检查报告") : BackendServer.ok(report);
        });
        server.register("10100201", (request, s) -> {
            JSONObject report = find(s, "imaging", request.getString("repId"));
            if (report == null) {
                return BackendServer.fail("-1", "未查询到检查报告");
            }
            String keyRoot = s.serviceUrl().replace("services/f/", "pacs/key/");
            JSONArray pages = new JSONArray();
            for (Object item : report.getJSONArray("pages")) {
                JSONObject page = copy(report, "repId", "repName", "deptName", "repTime", "examDateTime");
                page.putAll((JSONObject) item);
                JSONArray keyPics = new JSONArray();
                for (Object name : page.getJSONArray("keyPicList")) {
                    keyPics.add(keyRoot + name);
                }
                page.put("keyPicList", keyPics);
                page.put("hospitalId", report.getString("hosId"));
                page.put("dicomId", page.getJSONArray("dicomList").isEmpty() ? "" : page.getJSONArray("dicomList").get(0));
                pages.add(page);
            }
            JSONObject answer = BackendServer.ok(pages);
            answer.put("expireTime", System.currentTimeMillis() + s.data("reports").getLongValue("shareDays") * 86400000L);
            return answer;
        });
        server.register("101030", (request, s) -> {
            if (page(s, "dicomList", request.getString("dicomId")) == null) {
                return BackendServer.fail("-1", "未查询到影像");
            }
            boolean paid = false;
            for (Object payment : s.data("reports").getJSONArray("payments")) {
                paid |= request.getString("psnId").equals(((JSONObject) payment).getString("psnId"))
                        && request.getString("dicomId").equals(((JSONObject) payment).getString("dicomId"));
            }
            JSONObject data = new JSONObject().fluentPut("paid", paid ? "1" : "0");
            return BackendServer.ok(data.fluentPut("price", s.data("reports").getString("cloudImagePrice")));
        });
        server.register("101008", (request, s) -> {
            String accNo = request.getString("accNo");
            if (page(s, "dicomList", accNo) == null) {
                return BackendServer.fail("-1", "未查询到影像");
            }
            String root = s.serviceUrl().replace("services/f/", "pacs/");
            return BackendServer.ok(new JSONObject().fluentPut("imgUrl", root + "view?accNo=" + accNo)
                    .fluentPut("downloadUrl", root + "download?accNo=" + accNo));
        });
        server.register("100225", (request, s) -> {
            JSONArray accounts = new JSONArray();
            for (Object account : s.data("reports").getJSONArray("shareAccounts")) {
                if (((JSONObject) account).getString("sysCode").equals(request.getString("sysCode"))) {
                    accounts.add(copy((JSONObject) account, "shareTargetCode", "shareId"));
                }
            }
            return accounts.isEmpty() ? BackendServer.fail("-1", "未配置分享账号")
                    : BackendServer.ok(new JSONObject().fluentPut("accountInfo", accounts));
        });
        server.serve(PDF_PATH, exchange -> pdf(exchange, server));
    }

    /**
     * The reports of the asking person and hospital, of the patientId, within startDate..endDate and
     * of the barCode when the request names them.
     */
    private static List<JSONObject> matching(BackendServer s, String kind, JSONObject request) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object item : s.data("reports").getJSONArray(kind)) {
            JSONObject report = (JSONObject) item;
            String day = report.getString("repTime").substring(0, 8);
            if (report.getString("psnId").equals(request.getString("psnId"))
                    && report.getString("hosId").equals(request.getString("hosId"))
                    && (empty(request, "patientId") || request.getString("patientId").equals(report.getString("patientId")))
                    && (empty(request, "barCode") || request.getString("barCode").equals(report.getString("actNumber")))
                    && (empty(request, "startDate") || day.compareTo(request.getString("startDate")) >= 0)
                    && (empty(request, "endDate") || day.compareTo(request.getString("endDate")) <= 0)) {
                found.add(report);
            }
        }
        return found;
    }

    private static boolean empty(JSONObject request, String key) {
        return request.getString(key) == null || request.getString(key).isEmpty();
    }

    private static JSONObject find(BackendServer s, String kind, String repId) {
        for (Object item : s.data("reports").getJSONArray(kind)) {
            if (((JSONObject) item).getString("repId").equals(repId)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static JSONObject labItem(JSONObject report, String itemNo) {
        if (report != null) {
            for (Object item : report.getJSONArray("list")) {
                if (((JSONObject) item).getString("itemNo").equals(itemNo)) {
                    return (JSONObject) item;
                }
            }
        }
        return null;
    }

    /**
     * The imaging page whose key field (dicomList, or examNo) holds value.
     */
    private static JSONObject page(BackendServer s, String key, String value) {
        for (Object report : s.data("reports").getJSONArray("imaging")) {
            for (Object item : ((JSONObject) report).getJSONArray("pages")) {
                JSONObject page = (JSONObject) item;
                Object field = page.get(key);
                if (value != null && (field instanceof JSONArray ? ((JSONArray) field).contains(value) : value.equals(field))) {
                    return page;
                }
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, String... keys) {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static void pdf(HttpExchange exchange, BackendServer server) throws IOException {
        String examNo = BackendServer.query(exchange, "examNo");
        JSONObject page;
        synchronized (server) {
            page = page(server, "examNo", examNo);
        }
        byte[] out = page == null ? new byte[0] : pdfOf("Report " + examNo + " verified " + page.getString("verifyDateTime"));
        BackendServer.send(exchange, page == null ? 404 : 200, "application/pdf", out);
    }

    /**
     * A one-page PDF showing the line of text.
     */
    static byte[] pdfOf(String line) {
        String stream = "BT /F1 16 Tf 72 720 Td (" + line + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
