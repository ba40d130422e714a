package net.lordenix;

import org.json.JSONObject;

public class PaymentConfigBuilder {

    /**
     * A setter called again overwrites its key.
     */
    JSONObject json = new JSONObject();

    public PaymentConfigBuilder setTitle(String title){
        json.put("Title", title);
        return this;
    }

    public PaymentConfigBuilder setAmount(double amount){
        json.put("Amount", amount);
        return this;
    }

    /**
     * getPaymentStatusByReferenceId puts this number unencoded into the URL path, so only letters
     * and digits are taken.
     */
    public PaymentConfigBuilder setReferenceNo(String referenceNo) throws LordenixConnectError {
        // The check runs before the put, so a refused number leaves the body unchanged.
        if (ValidationFunctions.validateSpecialChar(referenceNo))
            throw new LordenixConnectError("SE0009", "The reference number must contain only letters and digits.");
        json.put("ReferenceNo", referenceNo);
        return this;
    }

    public PaymentConfigBuilder setSettings(Settings settings){
        // settings must not be null, since its json field is read without a check.
        json.put("Settings", settings.json);
        return this;
    }

    /**
     * Renders the JSON request body, e.g. {"Title":"Invoice 42","Amount":150.5,...}.
     */
    @Override
    public String toString(){
        return json.toString();
    }
}
