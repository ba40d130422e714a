/*
 * Each test runs the client against an okhttp MockWebServer, which setUp names through the
 * lordenix.baseUrl system property, with one Pending answer queued. The success tests make one
 * client call each. assertSent then takes the recorded request and checks its method, path, three
 * headers and body, and checks that the answer holds the server's status plus a response_code. The
 * validation test expects each bad input to throw LordenixConnectError with a formatted message,
 * and expects the server to see no request. The error test points the property at a second server
 * that answers 401.
 */
package net.lordenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class LordenixConnectTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The client is built before setUp sets the property. The tests therefore depend on the base
     * URL being read at each call rather than when the client is built.
     */
    private final LordenixConnect client = new LordenixConnect("key", "secret", LordenixConnect.ENVIRONMENT.DEV);

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("lordenix.baseUrl", server.url("/").toString());
        // One answer is queued for every test, including the validation test. That test reads the
        // request count of 0 to show that nothing was sent.
        server.enqueue(new MockResponse().setBody("{\"status\":\"Pending\"}"));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps a later test from being pointed at this server after it has
        // shut down.
        System.clearProperty("lordenix.baseUrl");
        server.shutdown();
    }

    private PaymentConfigBuilder invoice() throws LordenixConnectError {
        return new PaymentConfigBuilder().setTitle("Invoice 42").setAmount(150.5).setReferenceNo("INV42").setSettings(new Settings(true));
    }

    /** Checks what the server got and that its answer came back with response_code 200. */
    private void assertSent(JSONObject answer, String method, String path, String body) throws Exception {
        // takeRequest blocks until a request arrives. Each test makes one call, so this is the
        // request from that call.
        RecordedRequest request = server.takeRequest();
        assertEquals(method, request.getMethod());
        assertEquals(path, request.getPath());
        assertEquals("1.0", request.getHeader("x-version"));
        assertEquals("key", request.getHeader("x-access-key"));
        assertEquals("secret", request.getHeader("x-secret-key"));
        String sent = request.getBody().readUtf8();
        // A null body stands for a GET, which must send an empty body.
        if (body == null)
            assertEquals("", sent);
        else
            assertTrue(sent, new JSONObject(body).similar(new JSONObject(sent)));
        assertEquals("Pending", answer.getString("status"));
        // The queued body held only status, so response_code must come from the client, taken from
        // the HTTP status.
        assertEquals(200, answer.getInt("response_code"));
    }

    @Test
    public void createPaymentLinkPostsTheBuilderAsBody() throws Exception {
        assertSent(client.createPaymentLink(invoice()), "POST", "/api/paymentlinks",
                "{\"Title\":\"Invoice 42\",\"Amount\":150.5,\"ReferenceNo\":\"INV42\",\"Settings\":{\"displaySummary\":true}}");
    }

    @Test
    public void createPaymentQRCodePostsTheBuilderAsBody() throws Exception {
        // The builder was given only an amount, so the body must hold only that key.
        assertSent(client.createPaymentQRCode(new PaymentConfigBuilder().setAmount(5)), "POST", "/api/paymentqrcodes", "{\"Amount\":5}");
    }

    @Test
    public void getPaymentStatusByTransactionIdGetsThePayment() throws Exception {
        assertSent(client.getPaymentStatusByTransactionId("TX1"), "GET", "/api/payments/TX1", null);
    }

    @Test
    public void getPaymentStatusByReferenceIdGetsThePayment() throws Exception {
        assertSent(client.getPaymentStatusByReferenceId("INV42"), "GET", "/api/payments/refno/INV42", null);
    }

    @Test
    public void createRefundPostsEscapedRemark() throws Exception {
        // The quotes in the remark must arrive escaped in the JSON body. UserType 1 must also be
        // present, although no argument supplies it.
        assertSent(client.createRefund("ORD1", 25.0, "Damaged \"box\""), "POST", "/api/refunds",
                "{\"OrderId\":\"ORD1\",\"UserType\":1,\"Amount\":25.0,\"Remarks\":\"Damaged \\\"box\\\"\"}");
    }

    private void assertRefused(String code, String message, ThrowingRunnable call) {
        // The expected message has the form "Error <code> - <message>", for example "Error SE0018
        // - Amount Mandatory.".
        assertEquals("Error " + code + " - " + message, assertThrows(LordenixConnectError.class, call).getMessage());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        // 201 characters is one more than the 200 that the SE0007 check allows.
        char[] remark = new char[201];
        Arrays.fill(remark, 'a');
        assertRefused("SE0016", "Missing the required parameter 'PaymentConfigBuilder builder' when calling createPaymentLink.", () -> client.createPaymentLink(null));
        assertRefused("SE0017", "Missing the required parameter 'PaymentConfigBuilder builder' when calling createQRCode.", () -> client.createPaymentQRCode(null));
        assertRefused("SE0008", "The transaction ID is required and must be a valid identifier (a non-empty string).", () -> client.getPaymentStatusByTransactionId(""));
        assertRefused("SE0015", "The reference ID is required and must be a valid identifier (a non-empty string).", () -> client.getPaymentStatusByReferenceId(""));
        assertRefused("SE0006", "The order ID is required and must be a valid identifier (a non-empty string).", () -> client.createRefund("", 1, ""));
        // An amount of 0 is refused as if it were missing.
        assertRefused("SE0018", "Amount Mandatory.", () -> client.createRefund("ORD1", 0, ""));
        assertRefused("SE0007", "Remarks cannot exceed 200 characters in length.", () -> client.createRefund("ORD1", 1, new String(remark)));
        // The slash makes setReferenceNo refuse INV/42 before any client call is made.
        assertRefused("SE0009", "The reference number must contain only letters and digits.", () -> new PaymentConfigBuilder().setReferenceNo("INV/42"));
        // A count of zero shows that every check runs before an HTTP request is sent.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void errorStatusComesBackAsAnswer() throws Exception {
        // A separate server is used because the shared one already has its Pending answer queued.
        MockWebServer denying = new MockWebServer();
        denying.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"Unauthorized\"}"));
        System.setProperty("lordenix.baseUrl", denying.url("/").toString());
        // A 401 does not throw. The client returns the error body with response_code set to 401.
        JSONObject answer = client.getPaymentStatusByTransactionId("TX1");
        denying.shutdown();
        assertEquals("Unauthorized", answer.getString("message"));
        assertEquals(401, answer.getInt("response_code"));
    }
}
