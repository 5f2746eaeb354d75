/*
 * Each service code is bound to a lambda that reads and edits the JSON held under
 * server.data("registration"), so state is shared across calls: an accepted 100710 order lowers
 * the matched scheme's remainNum and is appended to orders, and 101803 appends the whole request
 * to preChecks, which later calls then see. Schedule dates are recomputed from LocalDate.now() on
 * every call, so a scheme with dayOffset 1 is always reported as tomorrow. An order's numNo and
 * takeCode come from counting existing orders of the same scheme; for example, two earlier orders
 * give number 3.
 */
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registration: a department's schedules by registration type (100701 appointment, 100703 today,
 * 100705 real time, 100716 appointment) or by dates (100729 schDateList), from
 * backend/registration.json. A scheme's date is its dayOffset from today. Also the user's visit
 * cards (100203) and a patient's cards (100207), submitting an order (100710: it takes a number of
 * the scheme and is kept in "orders"; an order with a fee stays unpaid, and a patient with an unpaid
 * order at the hospital gets code "2"), the patient record lookup (100236, "patients") and the
 * questionnaire answers (101803, kept in "preChecks").
 */
class RegistrationApis {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void register(BackendServer server) {
        server.register("100701", (request, s) -> schedules(s, request, null, true));
        server.register("100716", (request, s) -> schedules(s, request, null, true));
        server.register("100703", (request, s) -> schedules(s, request, null, false));
        server.register("100705", (request, s) -> schedules(s, request, null, false));
        server.register("100729", (request, s) -> {
            List<String> dates = request.getJSONArray("schDateList").toJavaList(String.class);
            return schedules(s, request, dates, true);
        });
        server.register("100203", (request, s) -> cards(s, request.getString("psnId")));
        server.register("100207", (request, s) -> cards(s, request.getString("psnId")));
        server.register("100710", RegistrationApis::submitOrder);
        server.register("100236", (request, s) -> {
            for (Object item : s.data("registration").getJSONArray("patients")) {
                JSONObject patient = (JSONObject) item;
                if (patient.getString("hosId").equals(request.getString("hosId"))
                        && patient.getString("idCard").equals(request.getString("idCard"))
                        && patient.getString("name").equals(request.getString("name"))) {
                    JSONObject data = new JSONObject();
                    data.put("patientId", patient.getString("patientId"));
                    return BackendServer.ok(data);
                }
            }
            return BackendServer.fail("-1", "");
        });
        server.register("101803", (request, s) -> {
            JSONArray answers = request.getJSONArray("lists");
            if (answers == null || answers.isEmpty()) {
                return BackendServer.fail("-1", "请填写预检分诊登记");
            }
            s.data("registration").getJSONArray("preChecks").add(request);
            return BackendServer.ok(null);
        });
    }

    /**
     * The visit cards of one person, as "cardList".
     */
    private static JSONObject cards(BackendServer server, String psnId) {
        JSONArray cardList = new JSONArray();
        for (Object item : server.data("registration").getJSONArray("cards")) {
            if (((JSONObject) item).getString("psnId").equals(psnId)) {
                cardList.add(item);
            }
        }
        JSONObject data = new JSONObject();
        data.put("cardList", cardList);
        return BackendServer.ok(data);
    }

    private static JSONObject submitOrder(JSONObject request, BackendServer server) {
        JSONObject data = server.data("registration");
        JSONObject scheme = null;
        for (Object item : data.getJSONArray("schemes")) {
            JSONObject candidate = (JSONObject) item;
            if (candidate.getString("schemeId").equals(request.getString("schId"))
                    && candidate.getString("hosId").equals(request.getString("hosId"))) {
                scheme = candidate;
            }
        }
        if (scheme == null) {
            return BackendServer.fail("-1", "号源不存在");
        }
        JSONArray orders = data.getJSONArray("orders");
        int taken = 0;
        for (Object item : orders) {
            JSONObject order = (JSONObject) item;
            if ("0".equals(order.getString("payState")) && order.getString("hosId").equals(request.getString("hosId"))
                    && order.getString("idCard").equals(request.getString("idCard"))) {
                JSONObject unpaid = new JSONObject();
                unpaid.put("unPayforExist", order.getString("orderId"));
                JSONObject answer = BackendServer.fail("2", "您尚有一笔预约单等待支付");
                answer.put("data", unpaid);
                return answer;
            }
            if (order.getString("schId").equals(scheme.getString("schemeId"))) {
                taken++;
            }
        }
        if (scheme.getIntValue("remainNum") <= 0) {
            return BackendServer.fail("-1", "该号源已约满");
        }
        scheme.put("remainNum", scheme.getIntValue("remainNum") - 1);
        JSONObject order = (JSONObject) request.clone();
        order.put("orderId", String.format("R%06d", orders.size() + 1));
        order.put("numNo", String.valueOf(taken + 1));
        order.put("takeCode", scheme.getString("schemeId") + "-" + (taken + 1));
        order.put("payState", Double.parseDouble(request.getString("fee")) > 0 ? "0" : "1");
        orders.add(order);
        JSONObject answer = new JSONObject();
        answer.put("orderId", order.getString("orderId"));
        answer.put("numNo", order.getString("numNo"));
        answer.put("takeCode", order.getString("takeCode"));
        return BackendServer.ok(answer);
    }

    /**
     * The schemes of the hospital and department (and specialty, when sent) grouped by category.
     * Without dates, future types get the days after today and the others today; isFlexible "0"
     * asks for the elastic clinic's schemes only.
     */
    private static JSONObject schedules(BackendServer server, JSONObject request, List<String> dates, boolean future) {
        JSONObject data = server.data("registration");
        String today = LocalDate.now().format(DAY);
        boolean flexible = "0".equals(request.getString("isFlexible"));
        Map<String, JSONArray> byCategory = new LinkedHashMap<String, JSONArray>();
        for (Object item : data.getJSONArray("schemes")) {
            JSONObject scheme = (JSONObject) item;
            String resDate = LocalDate.now().plusDays(scheme.getIntValue("dayOffset")).format(DAY);
            boolean dayMatches = dates != null ? dates.contains(resDate)
                    : future ? resDate.compareTo(today) > 0 : resDate.equals(today);
            if (!scheme.getString("hosId").equals(request.getString("hosId"))
                    || !scheme.getString("deptId").equals(request.getString("deptId"))
                    || (request.getString("specialtyId") != null
                    && !scheme.getString("specialtyId").equals(request.getString("specialtyId")))
                    || !dayMatches
                    || (dates == null && scheme.getBooleanValue("flexible") != flexible)) {
                continue;
            }
            JSONObject answer = (JSONObject) scheme.clone();
            answer.put("resDate", resDate);
            answer.put("categorName", data.getJSONObject("categories").getString(scheme.getString("categor")));
            byCategory.computeIfAbsent(scheme.getString("categor"), k -> new JSONArray()).add(answer);
        }
        JSONArray dataList = new JSONArray();
        for (Map.Entry<String, JSONArray> entry : byCategory.entrySet()) {
            JSONObject category = new JSONObject();
            category.put("categorCode", entry.getKey());
            category.put("categorName", data.getJSONObject("categories").getString(entry.getKey()));
            category.put("schemeList", entry.getValue());
            dataList.add(category);
        }
        JSONObject result = new JSONObject();
        result.put("dataList", dataList);
        return BackendServer.ok(result);
    }
}
