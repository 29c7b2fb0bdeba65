// Stand-in for the PayPal SDK's PayPalConfiguration: the merchant settings handed to PayPalService.
package com.paypal.android.sdk.payments;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

public final class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private String environment;
    private String clientId;
    private String merchantName;
    private String privacyPolicyUri;
    private String userAgreementUri;

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    public PayPalConfiguration merchantPrivacyPolicyUri(Uri uri) {
        this.privacyPolicyUri = String.valueOf(uri);
        return this;
    }

    public PayPalConfiguration merchantUserAgreementUri(Uri uri) {
        this.userAgreementUri = String.valueOf(uri);
        return this;
    }

    /**
     * Gives the same fixed string for any context, whereas the PayPal SDK derives this id from the
     * device.
     */
    public static String getApplicationCorrelationId(Context context) {
        return "stand-in-correlation-id";
    }
}
