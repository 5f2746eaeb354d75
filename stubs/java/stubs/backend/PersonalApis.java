package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

/**
 * Personal centre and expert search of the hospital backend stand-in, from backend/personal.json:
 * 100220 makes a verification code for a phone and keeps it under "codes"; 100307 decodes the
 * code (sent Base64-encoded twice), compares it with the one kept for the new phone and on
 * success keeps that phone for the person; 100508 lists the doctors whose name contains the
 * search text, each with its department. GET /Fyqd/Index?sfzh=... is the inpatient page of an id
 * card, from backend/inpatient.json: each stay with its cost items and their total.
 */
class PersonalApis {
    static final String INPATIENT_PATH = "/Fyqd/Index";
    private static final Random RANDOM = new Random();

    static void register(BackendServer server) {
        server.register("100220", (request, s) -> {
            String phone = request.getString("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return BackendServer.fail("-1", "请输入正确的手机号");
            }
            s.data("personal").getJSONObject("codes").put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return BackendServer.ok(null);
        });
        server.register("100307", (request, s) -> {
            String phone = request.getString("newMobile");
            JSONObject codes = s.data("personal").getJSONObject("codes");
            String kept = phone == null ? null : codes.getString(phone);
            if (kept == null || !kept.equals(decode(decode(request.getString("verifyCode"))))) {
                return BackendServer.fail("-1", "验证码错误或已失效");
            }
            JSONObject person = find(s, "persons", "psnId", request.getString("psnId"));
            if (person == null) {
                return BackendServer.fail("-1", "未找到该用户");
            }
            codes.remove(phone);
            person.put("phone", phone);
            return BackendServer.ok(person);
        });
        server.register("100508", (request, s) -> {
            String text = request.getString("searchStr");
            JSONArray list = new JSONArray();
            for (Object item : s.data("personal").getJSONArray("doctors")) {
                JSONObject doctor = (JSONObject) item;
                if (text != null && doctor.getString("docName").contains(text)) {
                    JSONObject row = new JSONObject(doctor);
                    JSONObject dept = find(s, "departments", "deptId", doctor.getString("deptId"));
                    row.put("deptName", dept.getString("deptName"));
                    row.put("masterDeptId", dept.getString("masterDeptId"));
                    list.add(row);
                }
            }
            if (list.isEmpty()) {
                return BackendServer.fail("-1", "没有找到名字含“" + text + "”的医生");
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return BackendServer.ok(data);
        });
        server.serve(INPATIENT_PATH, exchange -> inpatient(exchange, server));
    }

    private static void inpatient(HttpExchange exchange, BackendServer server) throws IOException {
        String idCard = BackendServer.query(exchange, "sfzh");
        JSONObject patient;
        synchronized (server) {
            patient = idCard == null ? null : server.data("inpatient").getJSONObject("patients").getJSONObject(idCard);
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>住院信息</title></head><body>");
        if (patient == null) {
            html.append("<p>未查询到该身份证号的住院信息</p>");
        } else {
            html.append("<h1>").append(patient.getString("name")).append("的住院信息</h1>");
            for (Object item : patient.getJSONArray("stays")) {
                JSONObject stay = (JSONObject) item;
                String outDate = stay.getString("outDate");
                html.append("<h2>住院号 ").append(stay.getString("admissionNo")).append(" ").append(stay.getString("deptName"))
                        .append(" ").append(stay.getString("bedNo")).append("床</h2><p>入院 ").append(stay.getString("inDate"))
                        .append(outDate.isEmpty() ? " 在院" : " 出院 " + outDate).append("</p><table>");
                BigDecimal total = BigDecimal.ZERO;
                for (Object cost : stay.getJSONArray("items")) {
                    String amount = ((JSONObject) cost).getString("amount");
                    html.append("<tr><td>").append(((JSONObject) cost).getString("itemName")).append("</td><td>").append(amount)
                            .append("</td></tr>");
                    total = total.add(new BigDecimal(amount));
                }
                html.append("<tr><td>合计</td><td>").append(total).append("</td></tr></table>");
            }
        }
        html.append("</body></html>");
        BackendServer.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static JSONObject find(BackendServer server, String array, String key, String value) {
        for (Object item : server.data("personal").getJSONArray(array)) {
            if (((JSONObject) item).getString(key).equals(value)) {
                return (JSONObject) item;
            }
        }
        return null;
    }
}
