package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Settlement orders from backend/settlement.json: the detail (102102; an item with a nested cost
 * list costs their sum, the total is the sum of the items), upload of the cost info (102105: an
 * unpaid order is saved for payment) and cancel pay (102108: an order saved for payment is unpaid
 * again). The pay state changes stay.
 */
class SettlementApis {

    static void register(BackendServer server) {
        server.register("102102", (request, s) -> {
            JSONObject order = order(s, request);
            if (order == null) {
                return BackendServer.fail("-1", "未找到该结算单");
            }
            JSONObject detail = JSON.parseObject(order.toJSONString());
            double total = 0;
            for (Object item : detail.getJSONArray("costList")) {
                JSONObject cost = (JSONObject) item;
                if (!cost.containsKey("subCost")) {
                    double sub = 0;
                    for (Object inner : cost.getJSONArray("costList")) {
                        sub += ((JSONObject) inner).getDoubleValue("subCost");
                    }
                    cost.put("subCost", sub);
                }
                total += cost.getDoubleValue("subCost");
            }
            detail.put("totalCost", total);
            return BackendServer.ok(detail);
        });
        server.register("102105", (request, s) -> {
            JSONObject order = order(s, request);
            if (order == null) {
                return BackendServer.fail("-1", "未找到该结算单");
            }
            if (!"0".equals(order.getString("payState"))) {
                return BackendServer.fail("-1", "该结算单不是未支付状态");
            }
            order.put("payState", "3");
            JSONObject data = new JSONObject();
            data.put("platOrderId", order.getLongValue("platOrderId"));
            return BackendServer.ok(data);
        });
        server.register("102108", (request, s) -> {
            JSONObject order = order(s, request);
            if (order == null || !"3".equals(order.getString("payState"))) {
                return BackendServer.fail("-1", "该结算单不能取消支付");
            }
            order.put("payState", "0");
            JSONObject answer = BackendServer.ok(null);
            answer.put("messageOut", "已取消支付");
            return answer;
        });
    }

    /**
     * The order of the request's platOrderId and hosId.
     */
    private static JSONObject order(BackendServer server, JSONObject request) {
        for (Object item : server.data("settlement").getJSONArray("orders")) {
            JSONObject order = (JSONObject) item;
            if (order.getLongValue("platOrderId") == request.getLongValue("platOrderId")
                    && order.getString("hosId").equals(request.getString("hosId"))) {
                return order;
            }
        }
        return null;
    }
}
