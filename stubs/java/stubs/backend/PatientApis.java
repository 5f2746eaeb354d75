package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Terms by type (100103, for example RELATIONSHIP) and adding a patient to the user's account
 * (100217), from backend/patients.json. An added patient is kept; the same id card twice under
 * one account is refused.
 */
class PatientApis {

    static void register(BackendServer server) {
        server.register("100103", (request, s) -> {
            JSONArray terms = new JSONArray();
            for (Object item : s.data("patients").getJSONArray("terms")) {
                JSONObject term = (JSONObject) item;
                if (term.getString("type").equals(request.getString("code"))) {
                    terms.add(term);
                }
            }
            JSONObject data = new JSONObject();
            data.put("terms", terms);
            return BackendServer.ok(data);
        });
        server.register("100217", (request, s) -> {
            JSONArray patients = s.data("patients").getJSONArray("patients");
            String psnId = request.getString("psnId");
            for (Object item : patients) {
                JSONObject patient = (JSONObject) item;
                if (patient.getString("psnId").equals(psnId)
                        && patient.getString("idCard").equalsIgnoreCase(request.getString("idCard"))) {
                    return BackendServer.fail("-1", "该就诊人已存在");
                }
            }
            JSONObject patient = new JSONObject();
            patient.put("psnId", psnId);
            patient.put("patienId", "PA" + String.format("%04d", patients.size() + 1));
            patient.put("relationship", request.getString("relationship"));
            patient.put("name", request.getString("name"));
            patient.put("idCard", request.getString("idCard"));
            patient.put("phone", request.getString("mobile"));
            patients.add(patient);
            return BackendServer.ok(patient);
        });
    }
}
