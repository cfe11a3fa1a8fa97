// Part of the backend stand-in (see BackendServer): the paths of voice and video calls.
package backend;

import org.json.JSONObject;

class CallRoutes {
    CallRoutes(BackendServer server) {
        Store store = server.store();
        // After a call the call screen reports the seconds the order has used in all and its Agora seconds;
        // the next call starts from them. Either side of the call may report: the larger count stays.
        server.route("/app/orderSmart/updateOrder", p -> {
            JSONObject order = store.first("orders", "id", Store.require(p, "id"));
            if (order == null || !"1".equals(order.optString("status"))) {
                throw new BackendServer.ApiError(4, "订单不存在或未支付");
            }
            for (String key : new String[]{"actualDuration", "agoraDuration"}) {
                String seconds = Store.require(p, key);
                if (!seconds.matches("\\d{1,9}")) {
                    throw new BackendServer.ApiError(1, "时长格式错误");
                }
                order.put(key, String.valueOf(Math.max(Integer.parseInt(seconds), order.optInt(key, 0))));
            }
            return "";
        });
    }
}
