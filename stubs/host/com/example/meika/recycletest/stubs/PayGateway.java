// Stand-in for the WeChat/Alipay payment gateway at ZhifuWeb ("/zhifu/"), a billing stand-in (no real
// payment): nativeapi.php / qrcode.php return a pay code for the order (dd) and amount (j);
// orderquery.php answers unpaid. Nothing in stubs/ marks an order paid: only test code may add an
// order number to `paid`.
package com.example.meika.recycletest.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayGateway {
    /** Order numbers a test has marked paid. */
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Pay codes given out: order number -> amount in fen. */
    public final Map<String, Integer> orders = new ConcurrentHashMap<>();
    /** While above 0, each pay-code request gets the gateway's error reply and counts it down. */
    public volatile int faults;
    /** While set, order queries get an error page (no JSON) instead of the order's state. */
    public volatile boolean queryErrors;
    private final OperatorServer server;

    PayGateway(OperatorServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = OperatorServer.fields(ex);
        boolean wx = path.startsWith("/zhifu/weixinpay/");
        String reply = null;
        if (path.endsWith("/nativeapi.php") || path.endsWith("/qrcode.php")) {
            reply = code(wx, f.getOrDefault("dd", ""), f.get("j"));
        } else if (path.endsWith("/orderquery.php")) {
            reply = queryErrors ? "<html><body>Service Unavailable</body></html>" : query(wx, f.getOrDefault("out_trade_no", ""), f.get("zdid"));
        }
        OperatorServer.send(ex, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }

    private String code(boolean wx, String dd, String j) {
        int fen;
        try {
            fen = new BigDecimal(j).movePointRight(2).intValueExact();
        } catch (RuntimeException e) {
            fen = 0;
        }
        if (dd.isEmpty() || fen <= 0 || faults > 0) {
            faults = Math.max(faults - 1, 0);
            return wx ? "<xml><return_code>FAIL</return_code><err_code>INVALID_REQUEST</err_code></xml>" : "订单参数错误";
        }
        orders.put(dd, fen);
        return (wx ? "wx" : "ali") + dd + "f" + fen;
    }

    /** The order's state; a paid order on a terminal with a prize draw carries jp. */
    private String query(boolean wx, String no, String zdid) {
        JsonObject r = new JsonObject();
        r.addProperty("out_trade_no", no);
        if (paid.contains(no)) {
            r.addProperty("trade_status", wx ? "SUCCESS" : "TRADE_SUCCESS");
            r.addProperty("total_fee", orders.getOrDefault(no, 0));
            JsonObject t = server.terminal(zdid);
            JsonObject info = t == null ? null : t.getAsJsonArray("info").get(0).getAsJsonObject();
            if (info != null && !info.get("choujiangbh").getAsString().isEmpty()) {
                JsonObject jp = new JsonObject();
                jp.addProperty("had", 0);
                jp.add("jp", t.getAsJsonArray("choujiangresmain").get(0).getAsJsonObject().get("mingcheng"));
                jp.add("bh", info.get("choujiangbh"));
                r.add("jp", jp);
            }
        } else {
            r.addProperty("trade_status", orders.containsKey(no) ? (wx ? "NOTPAY" : "WAIT_BUYER_PAY") : (wx ? "ORDERNOTEXIST" : "TRADE_NOT_EXIST"));
        }
        return r.toString();
    }
}
