// The README's example: drives every call of the library against the stand-in in stubs/.
import net.lordenix.LordenixConnect;
import net.lordenix.PaymentConfigBuilder;
import net.lordenix.Settings;
import org.json.JSONObject;

public class Example {

    public static void main(String[] args) throws Exception {
        LordenixConnect lordenix = new LordenixConnect("test-key", "test-secret", LordenixConnect.ENVIRONMENT.DEV);
        // The answer's transactionId and orderId are read further down, so this link has to be
        // made first. INV42 holds only letters and digits, as setReferenceNo requires.
        JSONObject link = lordenix.createPaymentLink(new PaymentConfigBuilder()
                .setTitle("Invoice 42").setAmount(150.5).setReferenceNo("INV42").setSettings(new Settings(true)));
        System.out.println("Payment link: " + link);
        System.out.println("QR code: " + lordenix.createPaymentQRCode(new PaymentConfigBuilder().setTitle("Coffee").setAmount(3.5)));
        System.out.println("By transaction ID: " + lordenix.getPaymentStatusByTransactionId(link.getString("transactionId")));
        System.out.println("By reference number: " + lordenix.getPaymentStatusByReferenceId("INV42"));
        // This refunds 50 of the 150.5 paid, which leaves 100.5 to refund on that order.
        System.out.println("Refund: " + lordenix.createRefund(link.getString("orderId"), 50, "Damaged box"));
        // 500 is above the 100.5 still left after the refund before it, so this call shows a
        // refusal.
        System.out.println("Refund above what is left: " + lordenix.createRefund(link.getString("orderId"), 500, "Too much"));
        // Only the access key differs from the first client, so this call tests the key check
        // alone.
        LordenixConnect wrongKey = new LordenixConnect("wrong-key", "test-secret", LordenixConnect.ENVIRONMENT.DEV);
        System.out.println("Wrong key: " + wrongKey.getPaymentStatusByReferenceId("INV42"));
    }
}
