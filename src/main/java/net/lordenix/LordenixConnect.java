/*
 * Sends authenticated HTTP requests to a payment API for payment links, QR codes, status lookups
 * and refunds. Each public method checks its arguments and throws LordenixConnectError before any
 * network call. It then passes an endpoint, an HTTP method, an optional JSON body and a per-call
 * version to connect, which resolves the base URL from the chosen environment and adds the key
 * headers. updateResponseToSend then parses the body as JSON and adds the HTTP status, so error
 * statuses come back as data rather than as exceptions.
 */
package net.lordenix;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Client for the Lordenix REST API; every call sends the key pair as headers and returns the parsed
 * JSON body plus the HTTP status.
 */
public class LordenixConnect {

    /**
     * Selects which base URL in config a client sends to; it is fixed per instance at
     * construction.
     */
    public enum ENVIRONMENT {
        UAT,
        PROD,
        DEV
    }

    /**
     * Base URL per environment; each one ends with a slash because endpoints are appended without
     * one.
     */
    private static final HashMap<ENVIRONMENT, String> config = new HashMap<>();

    static {
        config.put(ENVIRONMENT.DEV, "https://dev-gateway.example/dev/");
        config.put(ENVIRONMENT.UAT, "https://api.uat.lordenix.net/");
        config.put(ENVIRONMENT.PROD, "https://api.lordenix.net/");
    }
    private final ENVIRONMENT currentEnv;
    private final String API_KEY;
    private final String API_SECRET;

    /**
     * Maps each public method name to the value it sends in the x-version header.
     */
    private static final HashMap<String, String> API_VERSION_MAP;

    static {
        API_VERSION_MAP = new HashMap<String, String>();
        API_VERSION_MAP.put("createPaymentLink", "1.0");
        API_VERSION_MAP.put("createPaymentQRCode", "1.0");
        API_VERSION_MAP.put("getPaymentStatusByTransactionId", "1.0");
        API_VERSION_MAP.put("getPaymentStatusByReferenceId", "1.0");
        API_VERSION_MAP.put("createRefund", "1.0");
    }

    public LordenixConnect(String apiKey, String apiSecret, ENVIRONMENT env) {
        API_KEY = apiKey;
        API_SECRET = apiSecret;
        currentEnv = env;
    }

    public JSONObject createPaymentLink(PaymentConfigBuilder builder) throws IOException, LordenixConnectError {
        // builder is not a String, so the Object overload applies and only null is rejected.
        if (ValidationFunctions.emptyCheck(builder)) {
            throw new LordenixConnectError("SE0016", "Missing the required parameter 'PaymentConfigBuilder builder' when calling createPaymentLink.");
        }
        // The builder's toString() output is sent as the JSON request body.
        Response response = connect("api/paymentlinks", "POST", builder.toString(), API_VERSION_MAP.get("createPaymentLink"));
        return updateResponseToSend(response);
    }

    public JSONObject createPaymentQRCode(PaymentConfigBuilder builder) throws IOException, LordenixConnectError {
        if (ValidationFunctions.emptyCheck(builder))
            throw new LordenixConnectError("SE0017", "Missing the required parameter 'PaymentConfigBuilder builder' when calling createQRCode.");
        Response response = connect("api/paymentqrcodes", "POST", builder.toString(), API_VERSION_MAP.get("createPaymentQRCode"));
        return updateResponseToSend(response);
    }

    public JSONObject getPaymentStatusByTransactionId(String transactionId) throws IOException, LordenixConnectError {
        if (ValidationFunctions.emptyCheck(transactionId))
            throw new LordenixConnectError("SE0008", "The transaction ID is required and must be a valid identifier (a non-empty string).");
        // GET passes a null body, so connect builds no RequestBody.
        Response response = connect("api/payments/" + transactionId, "GET", null, API_VERSION_MAP.get("getPaymentStatusByTransactionId"));
        return updateResponseToSend(response);
    }

    public JSONObject getPaymentStatusByReferenceId(String referenceNo) throws IOException, LordenixConnectError {
        if (ValidationFunctions.emptyCheck(referenceNo))
            throw new LordenixConnectError("SE0015", "The reference ID is required and must be a valid identifier (a non-empty string).");
        Response response = connect("api/payments/refno/" + referenceNo, "GET", null, API_VERSION_MAP.get("getPaymentStatusByReferenceId"));
        System.out.println(response);
        return updateResponseToSend(response);
    }

    public JSONObject createRefund(String orderId, double amountToRefund, String remark) throws IOException, LordenixConnectError {
        if (ValidationFunctions.emptyCheck(orderId))
            throw new LordenixConnectError("SE0006", "The order ID is required and must be a valid identifier (a non-empty string).");
        // Zero and negative amounts are rejected.
        if (amountToRefund <= 0)
            throw new LordenixConnectError("SE0018", "Amount Mandatory.");
        // A null remark is sent as an empty one.
        if (remark != null && ValidationFunctions.checkMaxCharLength(remark, 200))
            throw new LordenixConnectError("SE0007", "Remarks cannot exceed 200 characters in length.");

        // String values are quoted and escaped so they cannot break out of the JSON body
        String bodyContent = "{" +
                "\"OrderId\":" + JSONObject.quote(orderId) + "," +
                "\"UserType\":1," +
                "\"Amount\":" + amountToRefund + "," +
                "\"Remarks\":" + JSONObject.quote(remark) +
                "}";

        // Amount is written with Java's double formatting, so 100 becomes 100.0 and 150.5 stays
        // 150.5; UserType is always 1.
        Response response = connect("api/refunds", "POST", bodyContent, API_VERSION_MAP.get("createRefund"));
        return updateResponseToSend(response);
    }

    private Response connect(String endpoint, String method, String bodyContent, String version) throws IOException {
        RequestBody body = null;
        // OkHttp rejects a body on GET and requires one on POST, so bodyContent must be null
        // exactly for the GET calls.
        if (bodyContent != null) {
            MediaType mediaType = MediaType.parse("application/json");
            body = RequestBody.create(mediaType, bodyContent);
        }
        // A lordenix.baseUrl system property, when set, overrides the environment's base URL for
        // every call.
        String url = System.getProperty("lordenix.baseUrl", config.get(currentEnv)) + endpoint;
        // A new client is built for every request; nothing is shared between calls.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request.Builder reqBuilder = new Request.Builder()
                .method(method, body)
                .url(url);
        reqBuilder
                .addHeader("x-version", version)
                .addHeader("x-access-key", API_KEY)
                .addHeader("x-secret-key", API_SECRET)
                .addHeader("Content-Type", "application/json");
        Request request = reqBuilder.build();
        Call call = client.newCall(request);
        // Blocks until the server answers; network failures throw IOException, but any HTTP
        // status, including error statuses, returns normally.
        return call.execute();
    }

    private JSONObject updateResponseToSend(Response response) throws IOException {
        // Reads the whole body; a body that is not a JSON object makes the constructor throw a
        // JSONException.
        JSONObject json = new JSONObject(response.body().string());
        // Added after parsing, so it overwrites any response_code key the server sent.
        json.put("response_code", response.code());
        return json;
    }

}
