package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Hospital detail (100501) and notice texts by typeFlag (10040401), from backend/hospital.json.
 */
class NoticeApis {

    static void register(BackendServer server) {
        server.register("100501", (request, s) -> {
            JSONObject hospital = hospital(s, request.getString("hosId"));
            return hospital == null ? BackendServer.fail("-1", "未找到该医院") : BackendServer.ok(hospital);
        });
        server.register("10040401", (request, s) -> {
            String hosId = request.getString("hosId");
            String typeFlag = request.getString("typeFlag");
            for (Object item : s.data("hospital").getJSONArray("notices")) {
                JSONObject notice = (JSONObject) item;
                String noticeHos = notice.getString("hosId");
                if (notice.getString("typeFlag").equals(typeFlag)
                        && (noticeHos == null || noticeHos.equals(hosId))) {
                    JSONObject data = new JSONObject();
                    data.put("content", notice.getString("content"));
                    return BackendServer.ok(data);
                }
            }
            return BackendServer.fail("-1", "暂无提示信息");
        });
    }

    static JSONObject hospital(BackendServer server, String hosId) {
        JSONArray hospitals = server.data("hospital").getJSONArray("hospitals");
        for (Object item : hospitals) {
            if (((JSONObject) item).getString("hosId").equals(hosId)) {
                return (JSONObject) item;
            }
        }
        return null;
    }
}
