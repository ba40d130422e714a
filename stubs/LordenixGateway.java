// Stand-in for the Lordenix payment REST API, which can't be had here: a small in-memory server
// that answers the library's five calls from the requests it gets. Nobody pays it, so a payment
// stays Pending until it is refunded. Run: java -cp "$(cat target/cp.txt)" stubs/LordenixGateway.java [port] [accessKey] [secretKey]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class LordenixGateway {

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final List<JSONObject> payments = new ArrayList<>();
    static int next = 1;
    static String baseUrl, accessKey, secretKey;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        accessKey = args.length > 1 ? args[1] : "test-key";
        secretKey = args.length > 2 ? args[2] : "test-secret";
        baseUrl = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LordenixGateway::handle);
        server.start();
        System.out.println("Lordenix stand-in listening on " + baseUrl);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange, body);
        } catch (Refusal refusal) {
            code = refusal.code;
            answer = new JSONObject().put("message", refusal.getMessage());
        } catch (JSONException e) {
            code = 400;
            answer = new JSONObject().put("message", "The body is not valid JSON: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject answer(HttpExchange exchange, String body) throws Refusal {
        if (!accessKey.equals(exchange.getRequestHeaders().getFirst("x-access-key"))
                || !secretKey.equals(exchange.getRequestHeaders().getFirst("x-secret-key")))
            throw new Refusal(401, "Invalid access key or secret key.");
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (route.equals("POST /api/paymentlinks") || route.equals("POST /api/paymentqrcodes")) {
            JSONObject payment = createPayment(new JSONObject(body));
            JSONObject answer = new JSONObject(payment.toString());
            String payUrl = baseUrl + "pay/" + payment.getString("transactionId");
            return route.endsWith("links") ? answer.put("paymentLink", payUrl) : answer.put("qrCode", payUrl);
        }
        if (route.startsWith("GET /api/payments/refno/"))
            return find("referenceNo", route.substring("GET /api/payments/refno/".length()));
        if (route.startsWith("GET /api/payments/"))
            return find("transactionId", route.substring("GET /api/payments/".length()));
        if (route.equals("POST /api/refunds"))
            return refund(new JSONObject(body));
        throw new Refusal(404, "No such route: " + route + ".");
    }

    static JSONObject createPayment(JSONObject request) throws Refusal {
        BigDecimal amount = request.optBigDecimal("Amount", BigDecimal.ZERO);
        if (amount.signum() <= 0)
            throw new Refusal(400, "Amount is required and must be above 0.");
        JSONObject payment = new JSONObject()
                .put("transactionId", "TX" + next)
                .put("orderId", "ORD" + next++)
                .put("title", request.optString("Title"))
                .put("amount", amount)
                .put("referenceNo", request.optString("ReferenceNo", null))
                .put("settings", request.optJSONObject("Settings"))
                .put("refundedAmount", BigDecimal.ZERO)
                .put("status", "Pending");
        payments.add(payment);
        return payment;
    }

    static JSONObject find(String key, String value) throws Refusal {
        for (JSONObject payment : payments)
            if (value.equals(payment.opt(key)))
                return payment;
        throw new Refusal(404, "No payment has " + key + " " + value + ".");
    }

    static JSONObject refund(JSONObject request) throws Refusal {
        String orderId = request.optString("OrderId");
        JSONObject payment = find("orderId", orderId);
        BigDecimal amount = request.optBigDecimal("Amount", BigDecimal.ZERO);
        BigDecimal refunded = payment.getBigDecimal("refundedAmount");
        BigDecimal left = payment.getBigDecimal("amount").subtract(refunded);
        if (amount.signum() <= 0 || amount.compareTo(left) > 0)
            throw new Refusal(400, "The refund amount must be above 0 and at most " + left.toPlainString() + ", what is left to refund.");
        payment.put("refundedAmount", refunded.add(amount));
        payment.put("status", amount.compareTo(left) == 0 ? "Refunded" : "PartiallyRefunded");
        return new JSONObject()
                .put("refundId", "RF" + next++)
                .put("OrderId", orderId)
                .put("Amount", amount)
                .put("Remarks", request.optString("Remarks"))
                .put("status", payment.getString("status"));
    }
}
