package com.ixtenia.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's endpoints for the app's widgets area: the electronic report page that
 * web/ShowReportActivity loads, and the pay status the chat app's pay result (WXPayEntryActivity,
 * through pay/PayChooseActivity) posts for an order. The banner page NIFTYActivity opens is the
 * experts area's (/experts/banner, its links in experts.json talk to the app through the bridge
 * baicarejsbridge://CMD/CALLBACK); the report PDF is the person area's (/person/report.pdf).
 */
class WidgetsApi {
    /** uid -> order_id -> pay_status (2 paid, 0 unpaid), as the app posted it. */
    final Map<String, Map<String, Integer>> payStatus = new HashMap<String, Map<String, Integer>>();

    WidgetsApi(StubServer s) {
        s.on("/v1/gene/electronic", req -> {
            String orderId = req.param("orderid", "");
            return "<html><head><meta charset='utf-8'><title>电子报告单</title></head><body><h1>电子报告单</h1>"
                    + "<p id='order'>订单号：" + orderId + "</p></body></html>";
        });
        s.on("/v3/order/paystatus", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            synchronized (payStatus) {
                payStatus.computeIfAbsent(req.uid(), k -> new HashMap<String, Integer>())
                        .put(req.param("order_id", ""), req.intParam("pay_status", 0));
            }
            return StubServer.ok();
        });
    }
}
