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
 * backend/registration.json. A scheme's date is its dayOffset from today.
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
