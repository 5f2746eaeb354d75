package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

/**
 * Personal centre and expert search of the hospital backend stand-in, from backend/personal.json:
 * 100220 makes a verification code for a phone and keeps it under "codes"; 100307 decodes the
 * code (sent Base64-encoded twice), compares it with the one kept for the new phone and on
 * success keeps that phone for the person; 100508 lists the doctors whose name contains the
 * search text, each with its department.
 */
class PersonalApis {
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
